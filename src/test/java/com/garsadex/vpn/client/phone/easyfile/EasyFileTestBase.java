package com.garsadex.vpn.client.phone.easyfile;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.service.easyfile.ESCommon;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file manager after a password login, on the user's local folder and on the cloud storages that the gateway's
 * configuration gives the user (the efs stand-in keeps them in "<home>/__cloud/<storage id>").
 */
public abstract class EasyFileTestBase extends GatewayTestBase {
	protected File local;
	protected File cloud;

	/** Logs in, opens the home screen's Files item and finds the user's local folder and cloud store. */
	protected String openFiles() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Files");
		device.waitFor(1500);
		String home = ESCommon.getInstance().getUserLocalHomeDir();
		local = new File(home, "__local");
		cloud = new File(home, "__cloud");
		local.mkdirs();
		return device.command("screen");
	}

	protected static File write(File file, int size, long modified) throws Exception {
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		file.setLastModified(modified);
		return file;
	}

	/** The shown file names, in the order shown. */
	protected String names() {
		StringBuilder out = new StringBuilder();
		Matcher m = Pattern.compile("#file_name \"([^\"]*)\"").matcher(device.command("screen"));
		while (m.find()) {
			out.append(out.length() == 0 ? "" : ",").append(m.group(1));
		}
		return out.toString();
	}

	protected void waitUntil(String text, long millis) {
		for (long t = 0; t < millis && !device.command("screen").contains(text); t += 500) {
			device.waitFor(500);
		}
		assertTrue(device.command("screen"), device.command("screen").contains(text));
	}
}
