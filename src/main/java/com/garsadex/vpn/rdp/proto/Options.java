/*
 * Holds the settings for one remote desktop or remote application session as public fields with
 * defaults. setOptions fills them from a Bundle, from the connection's csService and from the TCP
 * cipher settings in SystemConfiguration. Its steps run in order: it reads the resource type,
 * loads application parameters for types 2, 3 and 5, copies the VPN endpoint, chooses between SRAP
 * and plain RDP (which can force bpp to 16), and only then derives supportSensor from the SRAP
 * state. toString formats the session fields for logging.
 */
package com.garsadex.vpn.rdp.proto;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class Options {
	
	private static final String TAG = "Options";
	private static final boolean DEBUG = true;
	
	/**
	 * Bit flags for performanceFlags; the values do not follow declaration order (CURSOR_SHADOW is
	 * 0x20 and CURSORSETTINGS is 0x40), and PREF_DEFAULT_FLAGS 15 equals 0x01|0x02|0x04|0x08, the
	 * first four disable bits.
	 */
	public static final int PREF_DISABLE_WALLPAPER = 0x01;
	public static final int PREF_DISABLE_FULLWINDOWDRAG = 0x02;
	public static final int PREF_DISABLE_MENUANIMATIONS = 0x04;
	public static final int PREF_DISABLE_THEMING = 0x08;
	public static final int PREF_DISABLE_CURSORSETTINGS = 0x40;
	public static final int PREF_DISABLE_CURSOR_SHADOW = 0x20;
	public static final int PREF_ENABLE_DESKTOP_COMP = 0x100;
	public static final int PREF_ENABLE_FONT_SMOOTHING = 0x80;
	public static final int PREF_DEFAULT_FLAGS = 15;
	
	/**
	 * setOptions and setVpnCfg both read rdpConn.csService, so this must be non-null before either
	 * runs.
	 */
	public RdpConn rdpConn = null;
	
	public int rcId = -1;
	public int rcType = 0;
	public String rcName = "";
	public int svpnId = -1;
	public int serverId = -1;

	public int retainTime = -1;
	public int logonVCFlag = 0;
	
	public boolean useRdp = false;
	public boolean autoResolution = false;
	public boolean autoReconnect = false;
	public boolean autoKeyboard = false;
	public boolean autoLogon = true;
	public boolean console = false;

	public boolean userdp5 = true;
	public boolean newRapp = true;
	public boolean reuseSessions = true; //重复使用应用会话
	
	public boolean useCookie = false;
	/**
	 * Gates setVpnCfg; it starts as true and setOptions does not change it.
	 */
	public boolean useVpn = true;
	
	// For direct connection
	public int dConnCutTime = 0;
		
	// VPN parameters
	public int vpnVersion = 6;	// default to vpn 6
	public String vpnIp = "";
	public int vpnPort = 443;
	public byte[] vpnTwfid = null;
	public byte[] vpnRandom = null;
		
	// RDP connection parameters
	public String ip = "";
	public int port = 3389;
	public String vpnUser = "";
	public String domain = "";
	public String username = "";
	public String password = "";
	public String localhost = "easyconnect";
	public String command = "";
	public String directory = "";
	public String apppath = "";
	public String appparam = "";
	public String cipherSuite = "";
	public String enginValue = "";
	
	public int storageid = -1;
	public String filepath = "";

	public int arSize = 0;

	public int width = 1280;	
	public int height = 1024;
	/**
	 * The field default is 24, but setOptions uses 16 when the bundle has no "bpp", and the SRAP
	 * path always sets 16.
	 */
	public int bpp = 24;
	public int performanceFlags = PREF_DEFAULT_FLAGS;
	
	// For SRAP
	public boolean isSrap = false;
	public String srapIp = "";
	public int srapPort = 7172;
	public SrapOptions srapOptions = null;
	
	public int serverPid = 0;
	
	// Sensor support
	public boolean usesSensor = false;
	public boolean supportSensor = false;
	
	//protocol configuration
	public boolean clipboardIncomingEnabled = false;
	public boolean clipboardOutgoingEnabled = false;
	public boolean serialPortEnabled = false;
	public boolean sdcardEnabled = false;
	public boolean sdcardW2CEnabled = false;
	public boolean sndEnabled = false;
	public boolean audinEnabled = false;
	
	//是否是伪装成资源
	public boolean isPretendRc = false;
	
	public Options(RdpConn rdpConnObj) {
		rdpConn = rdpConnObj;
	}
	 
	/**
	 * Each missing bundle key falls back to the default given in its call, and some of those
	 * differ from the field initializers.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	public void setOptions(Bundle bundle) throws RdpException {
		/**
		 * 通用
		 */
		vpnUser = getString(bundle, "vpnUser", "");
		rcId = bundle.getInt("rcid", -1);
		rcName = getString(bundle, "rcname", "");

		ip = getString(bundle, "ip", "");
		port = bundle.getInt("port", 3389);

		username = getString(bundle, "username", "");
		password = getString(bundle, "password", "");

		domain = getString(bundle, "domain", "");

		arSize = bundle.getInt("arsize", 0);
		
		width = bundle.getInt("width", 1280);	
		height =bundle.getInt("height", 1024);
		bpp = bundle.getInt("bpp", 16);
		
		// Bundle.getByte returns a signed byte, so it widens with sign: a stored 0x80 becomes -128
		// in logonVCFlag.
		logonVCFlag = bundle.getByte("reserved", (byte)0x00);
		
		autoResolution = bundle.getBoolean("autoresolution", false);
		autoReconnect = bundle.getBoolean("autoreconn", false);
		autoKeyboard = bundle.getBoolean("showkeyboard", false);
		console = bundle.getBoolean("console", false);
		
		usesSensor = bundle.getBoolean("autorotate", false);
		
		useRdp = bundle.getBoolean("useRdp", false);
		
		isPretendRc = bundle.getBoolean("pretend_rc", false);
		
		//for csService
		vpnVersion = rdpConn.csService.getDisplayMode();
		
		/*
		 * for 特性
		 */
		sndEnabled = bundle.getBoolean("soundplay", false);
		audinEnabled = bundle.getBoolean("soundrecord", false);
		clipboardIncomingEnabled = bundle.getBoolean("clipboardIncoming", false);
		clipboardOutgoingEnabled = bundle.getBoolean("clipboardOutgoing", false);
		sdcardEnabled = bundle.getBoolean("sdcardEnable", false);
		sdcardW2CEnabled = bundle.getBoolean("sdcardW2CEnable", false);
		
		rcType = bundle.getInt("rctype", 0);
		// For types 2, 3 and 5, console is turned off and retainTime defaults to 0; setRappParam
		// sets newRapp to true and the next line sets it back to false, so after setOptions it is
		// false for these types.
		if(rcType == 2 || rcType == 3 || rcType == 5) {
			this.console = false;
			this.retainTime = bundle.getInt("retaintime", 0);		
			setRappParam(bundle);
			newRapp = false;
		}
		
		SystemConfiguration sc = SystemConfiguration.getInstance();
		String cipher = sc.getSslCipher("TCP");
		String engin = sc.getSslEigenvalue("TCP");
		// An empty or null cipher keeps whatever cipherSuite already holds, and the same applies
		// to enginValue below.
		if(cipher != null && !cipher.equals(""))
		{
			Log.logInfo(TAG, "cipher is " + cipher);
			cipherSuite = cipher;
		}
		
		if(engin != null && !engin.equals(""))
		{
			Log.logInfo(TAG, "cipher is " + engin);
			enginValue = engin;
		}
		// setVpnCfg runs before setSrapCfg, so if setSrapCfg throws, all the fields assigned above
		// keep their new values.
		setVpnCfg();
		
		setSrapCfg(bundle);
		
		supportSensor = false;
		// && binds tighter than ||, so this reads isSrap && ((type 2/3/5 with retainTime > 0) ||
		// type 1 || type 4); rcType 3 with retainTime 0 gives false, and type 1 never qualifies
		// because setSrapCfg clears isSrap for it.
		if(isSrap && ((rcType == 2 || rcType == 3 || rcType == 5) && retainTime > 0 
				|| rcType == 1 || rcType == 4)) {
			supportSensor = true;
		}
		
		/*
		 * for PC性能调整
		 */
		performanceFlags = bundle.getInt("rdpPerformance", 15);
	}
	
	/**
	 * Reads rctype and rcid again from the bundle, so it also works when called outside
	 * setOptions; type 4 gets an empty command and every other type gets the remote app shell
	 * path.
	 */
	public void setRappParam(Bundle bundle) {
		/*
		 * for 应用
		 */
		rcType = bundle.getInt("rctype", 0);
		newRapp = true;
		rcId = bundle.getInt("rcid", -1);
		apppath = getString(bundle, "apppath", "");
		appparam = getString(bundle, "appparam", "");
		directory = getString(bundle, "appdir", "");
		svpnId = bundle.getInt("svpnid", -1);
		serverId = bundle.getInt("serverid", -1);
		command = rcType == 4 ? "" : "%windir%\\system32\\sfRemoteAppShell.exe";
		this.reuseSessions = bundle.getBoolean("reuse", true);
		
		// Only type 5 loads a storage id (default 0 here, against -1 on the field) and a file
		// path.
		if (this.rcType == 5)
		{
			this.storageid = bundle.getInt("storageid", 0);
			this.filepath = getString(bundle, "filepath", "");
		}
	}
	
	public void setVpnCfg() {
		// Copies the server host address and port, and the byte arrays that csService returns from
		// getUserName and getCertificate, into vpnTwfid and vpnRandom.
		if (useVpn) {
			vpnIp = rdpConn.csService.getServerAddress().getAddress().getHostAddress();
			vpnPort = rdpConn.csService.getServerAddress().getPort();
			vpnTwfid = rdpConn.csService.getUserName();
			vpnRandom = rdpConn.csService.getCertificate();
		}
	}

	/**
	 * Type 1 is always plain RDP; otherwise the "version" byte (0 when the key is absent) decides
	 * the case, and rcType 4 takes the SRAP path at any version.
	 */
	private void setSrapCfg(Bundle bundle) throws RdpException {
		if(rcType == 1) {
			isSrap = false;
			srapOptions = null;
		}else {
			byte version = bundle.getByte("version");
			if(version == 2 || rcType == 4) {
				// The SRAP path needs a serialized SrapOptions under "srapOptions"; if it is
				// missing this throws, otherwise it reuses ip as srapIp, sets srapPort to 0 and
				// forces bpp to 16.
				SrapOptions serializable = (SrapOptions) bundle.getSerializable("srapOptions");
				if (serializable != null) {
					isSrap = true;
					srapOptions = serializable;
					srapIp = ip;
					srapPort = 0;
					bpp = 16;
				}else {
					throw new RdpException("SRAP requested but failed to load SRAP options.");
				}
			}else if(version == 1 || version == 0){
				isSrap = false;
				srapOptions = null;
			}else {				
				isSrap = false;
				srapOptions = null;
				Log.logWarn(TAG, "Unsupported RApp version:" + version + ", assumed RDP.");
			}
		}
	}
	
	/**
	 * Substitutes the default whenever Bundle.getString yields null, whether the key is missing or
	 * its value is null.
	 */
	private String getString(Bundle bundle, String key, String defVal) {
		String val;
		val = bundle.getString(key);
		return val != null ? val : defVal;
	}
	
	/**
	 * Lists identity, flags, endpoint, account, application and display fields on separate lines;
	 * the VPN and SRAP fields are not included.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("rcId = " + rcId + ", rcName = " + rcName + ", svpnId" + svpnId + ", retainTime = " + retainTime + ", reserved = " + logonVCFlag + "\n");
		sb.append("rcType = " + rcType + ", autoResolution = " + autoResolution + ", autoReconnect = " + autoReconnect + ", autoKeyboard = " + autoKeyboard + ", autoLogon = " + autoLogon + ", console = " + console + ", userdp5 = " + userdp5 + ", newRapp = " + newRapp + "\n");
		sb.append("ip = " + ip + ", port = " + port + "\n");
		sb.append("domain = " + domain + ", username = " + username + ", password = " + password + ", localhost = " + localhost + ", command = " + command + ", directory = " + directory + ", apppath = " + apppath + ", appparam = " + appparam + "\n");
		sb.append("cipherSuite = " + cipherSuite + ", enginValue = " + enginValue + "\n");
		sb.append("arSize = " + arSize + ", width = " + width + ", height = " + height + ", bpp = " + bpp);
		
		return sb.toString();
	}
}
