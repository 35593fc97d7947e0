package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * R9: the session records the microphone while its screen is shown; leaving the screen pauses the recording, and
 * coming back starts it again.
 */
public class RdpMicrophoneTest extends RdpTestBase {
	private final AtomicInteger reads = new AtomicInteger();

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void leavingTheSessionPausesTheMicrophone() {
		// The phone's microphone: each read takes 10 ms, as a real one's buffer fills.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				reads.incrementAndGet();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
		openDesktop("Office desktop");
		for (int i = 0; i < 20 && reads.get() == 0; i++) {
			device.waitFor(500);
		}
		assertTrue(reads.get() > 0);

		device.command("key HOME");
		device.waitFor(1000);
		int paused = reads.get();
		device.waitFor(2000);
		assertEquals(paused, reads.get());

		device.command("open");
		for (int i = 0; i < 20 && reads.get() == paused; i++) {
			device.waitFor(500);
		}
		assertTrue(reads.get() > paused);
	}
}
