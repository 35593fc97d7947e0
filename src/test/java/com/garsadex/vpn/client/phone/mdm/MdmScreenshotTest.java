package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/** M8: a GetImage command from the MDM server is answered with a screenshot of the device's screen, stored by the server. */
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
		// The picture is the home screen under the capture's translucent window, not that empty window.
		BufferedImage image = ImageIO.read(new File(mdm.uploadDir(), id + "-" + uuid + ".png"));
		assertEquals(0xff, image.getRGB(image.getWidth() / 2, image.getHeight() / 2) >>> 24);
	}
}
