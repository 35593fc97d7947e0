/*
 * The start of the device stand-in (README's start command): starts the stand-in servers on 127.0.0.1,
 * prints their addresses, then runs the app under Robolectric with commands from standard input (DeviceSession).
 */
package com.garsadex.stubs.device;

import com.garsadex.stubs.gateway.GatewayServer;
import com.garsadex.stubs.mdm.MdmServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class DeviceMain {
	public static void main(String[] args) throws Exception {
		GatewayServer gateway = GatewayServer.start(Integer.getInteger("gateway.port", 0));
		MdmServer mdm = MdmServer.start(Integer.getInteger("mdm.port", 0), Integer.getInteger("mdm.session.port", 0));
		gateway.setMdm(mdm);
		// The device runs in Robolectric's class loader: its mdm command finds this server through the properties.
		System.getProperties().put("device.mdm", mdm);
		mdm.installTrust();
		DeviceTrust.install(gateway.address());
		// The client's bug reports (log upload without MDM) go to the gateway stand-in.
		System.setProperty("bugreport.url", gateway.address() + "/report.php");
		// The diagnosis' internet check probes the gateway stand-in instead of public sites.
		System.setProperty("detect.internet", gateway.address());
		System.out.println("gateway: " + gateway.address());
		System.out.println("mdm: " + mdm.address() + " (session channel port " + mdm.sessionPort() + ")");
		Result result = new JUnitCore().run(DeviceSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		gateway.stop();
		mdm.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
