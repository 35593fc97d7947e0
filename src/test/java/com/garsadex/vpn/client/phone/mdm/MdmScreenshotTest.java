package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** M8: a GetImage command from the MDM server is answered with a screenshot of the device, stored by the server. */
public class MdmScreenshotTest extends MdmTestBase {
	@Test
	public void screenshotRequestIsAnswered() throws IOException {
		loginAndRegister();
		String id = MdmManager.getValue("device_id");
		Map<String, Object> command = new LinkedHashMap<String, Object>();
		command.put("RequestType", "GetImage");
		command.put("parameter", 0L);
		mdm.enqueue(id, command);
		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE");
		awaitRequest("push_image from " + id + " -> {Result=1", 20000);
		String uuid = null;
		for (String line : mdm.requests()) {
			if (line.startsWith("-> command GetImage from " + id + " -> ")) {
				uuid = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		byte[] image = Files.readAllBytes(new File(mdm.uploadDir(), id + "-" + uuid + ".png").toPath());
		assertTrue(image.length > 8);
		assertEquals((byte) 0x89, image[0]);
		assertEquals('P', image[1]);
	}
}
