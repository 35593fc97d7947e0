package com.garsadex.vpn.client.service.mdm.operation;

/**
 * State of the secure desktop. While it is active, its own settings replace the device policy's
 * SecSettings and NetworkSettings; there a set bit allows the function (1 call, 2 SMS, 4 screen
 * capture, 8 camera, 0x1000 location, 0x10000 network; network bits 2 Bluetooth, 0x40 Wi-Fi).
 * It is inactive until setState is called.
 */
public final class SecureDesktopPolicy {
	private static volatile boolean active = false;
	private static volatile long secSettings = 0L;
	private static volatile long netSettings = 0L;

	private SecureDesktopPolicy() {
	}

	public static void setState(boolean isActive, long secureSettings, long networkSettings) {
		secSettings = secureSettings;
		netSettings = networkSettings;
		active = isActive;
	}

	public static boolean isSecureDesktopActive() {
		return active;
	}

	public static boolean isSecSettingBit1Set() {
		return (secSettings & 1L) != 0;
	}

	public static boolean isSecSettingBit2Set() {
		return (secSettings & 2L) != 0;
	}

	public static boolean isSecSettingBit4Set() {
		return (secSettings & 4L) != 0;
	}

	public static boolean isSecSettingBit8Set() {
		return (secSettings & 8L) != 0;
	}

	public static boolean isSecSettingBit1000Set() {
		return (secSettings & 0x1000L) != 0;
	}

	public static boolean isSecSettingBit10000Set() {
		return (secSettings & 0x10000L) != 0;
	}

	public static boolean isNetSettingBit2Set() {
		return (netSettings & 2L) != 0;
	}

	public static boolean isNetSettingBit40Set() {
		return (netSettings & 0x40L) != 0;
	}
}
