/*
 * Notification list backed by MdmService, bound through the application context with
 * NotificationServiceConnection. loadNotifications copies the service's listPolicies result into
 * items and sends message 0 to the handler. refreshList then rebuilds the adapter and toggles the
 * empty view. Tapping an item marks it read locally, calls setPolicyMode with its id and opens the
 * detail screen with its date and message. onDestroy unregisters notifyCallback before unbinding.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmNotification;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.NewNotifyCallback;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表界面
 */
public class MdmNotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private NotificationListAdapter adapter;
	IMdmManager mdmService;
	ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	/**
	 * One shared formatter; the yyyy-MM-dd HH:mm pattern drops seconds from item times.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private LinearLayout emptyLayout;

	/**
	 * A Handler built without a Looper is tied to the thread that creates the activity, so message
	 * 0 is handled there even when a load runs elsewhere.
	 */
	private Handler handler = new NotificationHandler(this);

	private ServiceConnection connection = new NotificationServiceConnection(this);

	NewNotifyCallback notifyCallback = new MdmStatusListener(this);

	final void loadNotifications() {
		try {
			// Any exception here is only logged, including one from a null mdmService, and items
			// is left as it was.
			List<MdmNotification> history = mdmService.listPolicies();
			// Clearing first makes each load replace the list rather than append to it.
			items.clear();
			for (MdmNotification n : history) {
				Date d = new Date(n.getTime());
				// Every item gets the same page_item1 icon; only text, time and state vary.
				NotificationItem item =
						new NotificationItem(this, n.getId(), R.drawable.page_item1,
								n.getMessage(), dateFormat.format(d), n.getState());

				items.add(item);
			}
			// Signals only after the whole list is built, so the handler never sees a partial
			// list.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			Log.logErrorThrowable("MdmNotificationActivity", "get notification fail", e);
		}
	}

	/**
	 * 创建Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CommonUtils.isVpnStateNone()) {
			super.onCreate(null);
			Log.logWarn("MdmNotificationActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mdm_notification);
			// 绑定MDM服务
			Intent serviceIntent = new Intent(this, MdmService.class);
			// Binding through the application context must be matched by unbinding through the
			// same context, as onDestroy does; a failed bind is only logged.
			if (!SFApplication.getContext().bindService(serviceIntent, connection, BIND_AUTO_CREATE)) {
				Log.logError("MdmNotificationActivity", "bind mdm service fail");
			}

			emptyLayout = (LinearLayout) findViewById(R.id.layout_null);

			new TitleBarBuilder(this)
			.setLeftImage(R.drawable.back)
			.setTitle(getString(R.string.mdm_notification))
			.setLeftClickListener(new CloseNotificationOnClickListener(this));
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (mdmService != null) {
				// The listener is removed first, while the service binder is still connected.
				mdmService.unregisterNoticeListener(notifyCallback);
			}
			// unbindService throws if nothing is bound; the catch only logs it so super.onDestroy
			// still runs.
			SFApplication.getContext().unbindService(connection);
		} catch (Exception e) {
			Log.logErrorThrowable("MdmNotificationActivity", "unbind mdm service fail", e);
		}
		super.onDestroy();
	}

	/**
	 * 填充通知列表
	 */
	final void refreshList() {
		// Shows the empty-state layout when there are no items.
		if (items.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		adapter = new NotificationListAdapter(this, this);
		ListView list = (ListView) findViewById(R.id.notifyList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * 列表项点击响应
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		// Ignores positions past the end of items, such as extra rows the list may add.
		if (position < items.size()) {
			ImageView iv = ((ImageView) itemView.findViewById(R.id.notify_item_icon));
			// Clearing the icon background gives an immediate visual read mark.
			iv.setBackgroundResource(0);
			NotificationItem item = items.get(position);
			// State 1 is set locally before the service call, so the item shows as read even if
			// that call fails.
			item.state = 1;
			try {
				if (mdmService != null) {
					mdmService.setPolicyMode(item.id);
				}
			} catch (Exception e) {
				Log.logErrorThrowable("MdmNotificationActivity", "update read state fail", e);
			}

			Intent intent = new Intent(MdmNotificationActivity.this, MdmNotificationDetailActivity.class);
			intent.putExtra("extras.date", item.date);
			intent.putExtra("extras.message", item.message);
			startActivity(intent);
		}
	}
}
