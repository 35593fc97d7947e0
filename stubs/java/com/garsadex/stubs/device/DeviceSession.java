/*
 * Part of the device stand-in (see Device): runs the app in Robolectric and hands it the commands that
 * arrive on standard input, one a line, printing each answer on standard output. DeviceMain starts it.
 */
package com.garsadex.stubs.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DeviceSession {
	@Test
	public void run() throws IOException {
		// -Ddevice.background=true: the app's process starts in the background (as at boot), without its launcher activity.
		Device device = Boolean.getBoolean("device.background") ? new Device().startInBackground() : new Device().start();
		System.out.println(device.command("screen"));
		System.out.println("> ");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("quit")) {
				break;
			}
			System.out.println(device.command(line));
			System.out.println("> ");
			System.out.flush();
		}
		if (System.getProperty("device.data") != null) {
			Device.keepData(org.robolectric.RuntimeEnvironment.getApplication());
		}
	}
}
