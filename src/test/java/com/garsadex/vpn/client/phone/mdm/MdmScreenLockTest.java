package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.ScreenLockActivity;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * M5: on a device that the app owns, the server's lost-device rule (lock at once, as policies/lost_lock.plist) shows
 * the lock screen with its reason; the offline password that the server gave at check-in unlocks it, five wrong ones block the input.
 */
public class MdmScreenLockTest extends MdmTestBase {
	@Test
	public void lockScreenTakesTheOfflinePassword() {
		device.command("owner");
		loginAndRegister();
		awaitActivity(Launcher_BYOD.class);
		lock();
		device.command("tap et_unlock");
		device.command("type et_unlock 246810");
		device.command("key ENTER");
		awaitActivity(Launcher_BYOD.class);

		lock();
		EditText input = device.current().findViewById(R.id.et_unlock);
		device.command("tap et_unlock");
		for (int i = 0; i < 5; i++) {
			assertTrue(input.isEnabled());
			device.command("type et_unlock 13579" + i);
			device.command("key ENTER");
		}
		assertFalse(input.isEnabled());
		assertEquals(ScreenLockActivity.class, device.current().getClass());
	}

	/** The server sends the lost-device rule with no days of grace: the phone locks. */
	private void lock() {
		Map<String, Object> rule = new LinkedHashMap<String, Object>();
		rule.put("RequestType", "Settings");
		rule.put("LostCheck", 1L);
		rule.put("LostTimeout", 0L);
		rule.put("LostOperation", 0L);
		mdm.enqueue(MdmManager.getValue("device_id"), rule);
		device.command("network wifi");
		awaitActivity(ScreenLockActivity.class);
		ListView reasons = device.current().findViewById(R.id.lv_lock_reason);
		assertEquals(device.current().getString(R.string.lock_by_device_lost), reasons.getAdapter().getItem(0));
	}

	private void awaitActivity(Class<? extends Activity> cls) {
		for (int waited = 0; waited < 30000 && device.current().getClass() != cls; waited += 500) {
			device.waitFor(500);
		}
		assertEquals(cls, device.current().getClass());
	}
}
