package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.service.mdm.MdmMessageFactory;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * Carries out the server's GetLocation command: one location request, answered with an
 * acknowledgement holding Latitude and Longitude, or with status Error and the error code.
 */
public class DPMLocation {
	private static final long STOP_DELAY_MS = 120000L;

	private final Context context;
	private final PlistDict command;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean answered = false;

	public DPMLocation(Context context, PlistDict command) {
		this.context = context.getApplicationContext();
		this.command = command;
	}

	public void start() {
		LocationManager.getInstance().init(context);
		int requestId = LocationManager.getInstance().requestLocation(new DPMLocationListener(this), null);
		if (requestId == -1) {
			onLocationResult(-1, null);
			return;
		}
		// A request that never answers is dropped after the stop delay.
		handler.postDelayed(new LocationStopTask(this, requestId), STOP_DELAY_MS);
	}

	/**
	 * Code 0 with a fix is a success; anything else is reported as an error.
	 */
	final synchronized void onLocationResult(int code, BaiduLocation location) {
		if (answered) {
			return;
		}
		answered = true;
		PlistDict ack;
		if (code == 0 && location != null) {
			location = LocationSimulator.simulateLocation(location);
			Log.logInfo("DPMLocation", "location got, " + location);
			ack = MdmMessageFactory.createAcknowledgement(command, "Acknowledged");
			ack.put("Latitude", String.valueOf(location.latitude));
			ack.put("Longitude", String.valueOf(location.longitude));
			ack.putLong("Time", location.time / 1000L);
		} else {
			Log.logErrorFormat("DPMLocation", "get location fail, code:%d", code);
			ack = MdmMessageFactory.createAcknowledgement(command, "Error");
			ack.putInt("ErrorCode", code);
		}
		NetUtils.submitPlist(ack);
	}
}
