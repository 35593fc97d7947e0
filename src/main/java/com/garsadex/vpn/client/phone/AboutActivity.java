package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.svpn.LogoutReason;
import com.garsadex.vpn.client.phone.authorization.manager.AuthorzationManagerActivity;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.MdmUnreadCallback;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

/**
 * The "more" page: a list of the MDM notifications (with their unread count), the device policy,
 * the service status, the logs and the copyright screen.
 */
public class AboutActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "AboutActivity";

	/** Set by the settings screen after a forced password change. */
	public static boolean passwordChanged = false;

	IMdmManager mdmService = null;
	final MdmUnreadCallback unreadCountCallback = new AboutServiceCallback(this);
	final ArrayList<AboutItem> aboutItems = new ArrayList<AboutItem>();

	private final Handler handler = new AboutHandler(this);
	private final AboutActivityConnection connection = new AboutActivityConnection(this);
	private AboutListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		aboutItems.add(new AboutItem(this, R.drawable.page_item1, R.string.mdm_notification, 0));
		aboutItems.add(new AboutItem(this, R.drawable.page_item2, R.string.mdm_device_status, 0));
		aboutItems.add(new AboutItem(this, R.drawable.page_item2, R.string.state_status, 0));
		aboutItems.add(new AboutItem(this, R.drawable.page_item2, R.string.logs, 0));
		aboutItems.add(new AboutItem(this, R.drawable.page_item2, R.string.application_authorization, 0));
		aboutItems.add(new AboutItem(this, R.drawable.page_item2, R.string.copyright, 0));

		ListView list = (ListView) findViewById(R.id.about_list);
		adapter = new AboutListAdapter(this, this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		bindService(new Intent(this, MdmService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a forced password change the pending password strategy is cleared.
		if (passwordChanged) {
			passwordChanged = false;
			AWorkAppState.getInstance().getSvpnSession().onPasswordChecked();
		}
	}

	@Override
	protected void onDestroy() {
		if (mdmService != null) {
			try {
				mdmService.unregisterQuotaListener(unreadCountCallback);
			} catch (Exception e) {
				Log.logErrorThrowable(TAG, "unregister unread callback fail", e);
			}
		}
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> target;
		switch (position) {
			case 0:
				target = MdmNotificationActivity.class;
				break;
			case 1:
				target = MdmDevicePolicyActivity.class;
				break;
			case 2:
				target = ServiceStatusActivity.class;
				break;
			case 3:
				target = LogActivity.class;
				break;
			case 4:
				target = AuthorzationManagerActivity.class;
				break;
			default:
				target = CopyrightActivity.class;
				break;
		}
		startActivity(new Intent(this, target));
	}

	/**
	 * Called by the MDM service on a binder thread; the count is handed to the main thread.
	 */
	final void updateUnreadCount(int count) {
		handler.sendMessage(handler.obtainMessage(0, count, 0));
	}

	/**
	 * Shows the unread count of the MDM notifications.
	 */
	final void updateState(int unreadCount) {
		AboutItem item = aboutItems.get(0);
		item.unreadCount = unreadCount;
		if (item.textView != null) {
			showUnreadCount(item.textView, unreadCount);
		}
		adapter.notifyDataSetChanged();
	}

	final void showUnreadCount(TextView view, int count) {
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends the session and leaves the page.
	 */
	final void onLogout() {
		Log.logInfo(TAG, "logout from about page");
		AWorkAppState.getInstance().getSvpnSession().logout(LogoutReason.ACTIVE_LOGOUT);
		finish();
	}
}
