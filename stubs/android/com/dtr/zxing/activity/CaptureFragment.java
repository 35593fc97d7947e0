/*
 * Stand-in for the QR capture screen (camera): the capture library is not available and the host has no
 * camera. This fragment shows a plain waiting view instead of the preview and takes the text of the code
 * that the camera would have decoded from the broadcast com.dtr.zxing.action.DECODED with the extra "text"
 * (the device stand-in sends it: "broadcast com.dtr.zxing.action.DECODED text=<decoded text>").
 * It hands the text to its activity the way the library does: d.a(Bundle) with key "result" holding the
 * hex string of the text's UTF-8 bytes. It decodes no image.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

public class CaptureFragment extends Fragment {

	/** The broadcast that carries a decoded code. */
	public static final String ACTION_DECODED = "com.dtr.zxing.action.DECODED";

	/** The extra of ACTION_DECODED that holds the decoded text. */
	public static final String EXTRA_TEXT = "text";

	private final DecodedTextReceiver receiver = new DecodedTextReceiver(this);

	private boolean registered;

	/** A capture screen reports one code, like the library, which stops decoding after a hit. */
	private boolean delivered;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setGravity(Gravity.CENTER);
		view.setText("Scanning for a QR code...");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION_DECODED);
		if (Build.VERSION.SDK_INT >= 33) {
			// The code comes from outside the app (the device stand-in), so the receiver is exported.
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
		registered = true;
	}

	@Override
	public void onPause() {
		if (registered) {
			getActivity().unregisterReceiver(receiver);
			registered = false;
		}
		super.onPause();
	}

	/** Hands a decoded text to the activity as the library does. */
	void onDecoded(String text) {
		Activity activity = getActivity();
		if (delivered || text == null || !(activity instanceof d)) {
			return;
		}
		delivered = true;
		Bundle bundle = new Bundle();
		bundle.putString("result", toHex(text.getBytes(StandardCharsets.UTF_8)));
		((d) activity).a(bundle);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder out = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			out.append(String.format("%02x", b & 0xff));
		}
		return out.toString();
	}
}
