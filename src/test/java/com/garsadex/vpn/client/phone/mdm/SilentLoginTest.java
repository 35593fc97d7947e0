package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * M9: silent login for trusted apps. After a login of ken (a ticket user) the app is started again in the background,
 * as at boot; a secure app of the store (Notes) binds StartUpService and calls it, and the app signs in with its
 * ticket and shows its home screen. Two runs of the start, as a user would make them (the process must be new).
 */
public class SilentLoginTest {
	@Test
	public void trustedAppLogsInWithTheTicketAfterBoot() throws Exception {
		File data = Files.createTempDirectory("device-data").toFile();
		String keep = "-Ddevice.data=" + data + " -Dgateway.tickets=" + new File(data.getParentFile(), data.getName() + ".tickets");
		String[] address = new String[1];
		String first = run(keep, address, "wait 2500", "type connect_edtVpnAddress ${GW}", "tap Connect", "wait 5000",
				"type auth_username_edit ken", "type auth_password_edit ken123", "tap auth_login_btn", "wait 8000", "screen");
		assertTrue(first, first.contains("activity: com.garsadex.vpn.client.launcher.Launcher_BYOD"));

		String port = address[0].substring(address[0].lastIndexOf(':') + 1);
		String second = run(keep + " -Dgateway.port=" + port + " -Ddevice.background=true", address,
				"broadcast android.intent.action.BOOT_COMPLETED",
				"intent android.intent.action.INSTALL_PACKAGE " + new File("stubs/gateway-data/apps/notes.apk").getAbsolutePath(),
				"bind com.garsadex.vpn.client.phone.keeplive.startup.StartUpService com.example.notes", "wait 8000", "screen");
		// No screen until the call; then the home screen.
		assertTrue(second, second.matches("(?s).*activity: \\(none\\).*called com\\.garsadex\\.vpn\\.client\\.phone\\.keeplive\\."
				+ "startup\\.ISilentLoginManager as com\\.example\\.notes.*activity: com\\.garsadex\\.vpn\\.client\\.launcher\\.Launcher_BYOD.*"));
	}

	/** Runs the start (DeviceMain) with the given options and commands; returns what it printed. */
	private static String run(String options, String[] address, String... commands) throws Exception {
		StringBuilder command = new StringBuilder(System.getProperty("java.home") + "/bin/java " + options
				+ " --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false"
				+ " -Drobolectric.graphicsMode=NATIVE -Drobolectric.conscryptMode=OFF -Djava.library.path=target/native -cp "
				+ "target/test-classes:target/classes:" + new String(Files.readAllBytes(Paths.get("target/classpath.txt")),
						StandardCharsets.UTF_8).trim() + " com.garsadex.stubs.device.DeviceMain");
		Process process = new ProcessBuilder(command.toString().split(" ")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		PrintStream in = new PrintStream(process.getOutputStream(), true, "UTF-8");
		StringBuilder printed = new StringBuilder();
		String line = out.readLine();
		address[0] = line.substring("gateway: ".length());
		for (String next : commands) {
			// Each answer ends with the prompt line "> ".
			while ((line = out.readLine()) != null && !line.equals("> ")) {
				printed.append(line).append('\n');
			}
			in.println(next.replace("${GW}", address[0]));
		}
		while ((line = out.readLine()) != null && !line.equals("> ")) {
			printed.append(line).append('\n');
		}
		in.println("quit");
		process.waitFor();
		return printed.toString();
	}
}
