package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.device.DeviceMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** M9: a registered phone that keeps its data pulls its commands again from the MDM server after both restart. */
public class MdmRestartTest extends MdmTestBase {
	@BeforeClass
	public static void keepDevices() throws Exception {
		System.setProperty("mdm.devices", File.createTempFile("mdm-devices", ".properties").getPath());
	}

	@Test
	public void keptPhonePullsFromTheRestartedServer() throws Exception {
		loginAndRegister();
		String id = mdm.devices().iterator().next();

		Path kept = Files.createTempDirectory("device-data");
		System.setProperty("device.data", kept.toString());
		Device.keepData(RuntimeEnvironment.getApplication());
		gateway.stop();
		mdm.stop();
		Process restart = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
				"-Drobolectric.graphicsMode=NATIVE", "-Drobolectric.conscryptMode=OFF", "-Djava.library.path=target/native",
				"-Ddevice.data=" + kept, "-Dgateway.port=" + new URL(gateway.address()).getPort(),
				"-Dmdm.port=" + mdm.port(), "-Dmdm.session.port=" + mdm.sessionPort(),
				"-Dmdm.devices=" + System.getProperty("mdm.devices"), "-Dmdm.data=" + System.getProperty("mdm.data"), "-cp",
				"target/test-classes:target/classes:" + new String(Files.readAllBytes(Paths.get("target/classpath.txt")),
						StandardCharsets.UTF_8).trim(), DeviceMain.class.getName()).redirectErrorStream(true).start();
		try (Writer commands = new OutputStreamWriter(restart.getOutputStream(), StandardCharsets.UTF_8)) {
			commands.write("wait 15000\nquit\n");
		}
		String output = new String(restart.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(restart.waitFor(5, TimeUnit.MINUTES));
		assertTrue(output, output.contains("Idle from " + id + " ->"));
		assertFalse(output, output.contains("unknown device"));
	}
}
