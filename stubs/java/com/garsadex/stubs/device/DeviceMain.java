/*
 * The start of the device stand-in (README's start command): starts the stand-in servers on 127.0.0.1,
 * prints their addresses, then runs the app under Robolectric with commands from standard input (DeviceSession).
 */
package com.garsadex.stubs.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceMain {
	public static void main(String[] args) throws Exception {
		for (String server : new String[] {"com.garsadex.stubs.gateway.GatewayServer"}) {
			try {
				Object running = Class.forName(server).getMethod("start", int.class).invoke(null, 0);
				System.out.println(server.substring(server.lastIndexOf('.') + 1) + ": " + running.getClass().getMethod("address").invoke(running));
			} catch (ClassNotFoundException e) {
				System.out.println(server + ": not built");
			}
		}
		Result result = new JUnitCore().run(DeviceSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
