/*
 * Shows a fingerprint unlock screen inside a lock activity and closes that activity once
 * fingerprint authentication succeeds. Two values from the activity's intent, along with the
 * ticket manager and fingerprint availability, decide what the extra operation button offers. Each
 * resume re-reads the lock state, then either finishes the activity at once or brings up the
 * fingerprint dialog. This fragment implements that dialog's listener callbacks. The host activity
 * receives button operations, logout and switch requests only when it implements the listener
 * interfaces.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintDialog;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintDialogBuilder;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintDialogListener;
import com.garsadex.vpn.client.service.ticket.fingerprint.FingerprintAuthenticator;
import com.garsadex.vpn.client.service.ticket.fingerprint.NegativeTag;
import com.garsadex.vpn.client.service.ticket.fingerprint.PositiveTag;
import com.garsadex.vpn.client.service.utils.BitmapCache;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.InputStream;

public class FingerFragment extends Fragment implements View.OnClickListener, FingerprintDialogListener {

	/**
	 * Shared lock state from the app state; it is refreshed on every resume before it is read.
	 */
	private LockModelEditor lockState;
	private TextView describeText;
	private Button operateButton;
	private TicketAuthManager ticketManager = null;
	private LockOperationListener operateListener = null;
	private FingerprintAuthenticator fingerprintManager = null;
	private NavigationManager navigationManager = null;
	/**
	 * Set only while attached to a host that implements WrongTimesListener, otherwise null.
	 */
	private WrongTimesListener lockVerifyCallback = null;
	private boolean isFromSettings;
	/**
	 * Defaults to 0 when the extra is missing; with 0, an unlocked state closes the activity in
	 * onResume.
	 */
	private int authType = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ticketManager = TicketAuthManager.getInstance();
		fingerprintManager = FingerprintAuthenticator.getInstance();
		navigationManager = AWorkAppState.getInstance().getNavigationManager();
		lockState = AWorkAppState.getInstance().getActivityLockListener();

		// The extras are read only here, so a later intent delivered to the same activity does not
		// change these two fields.
		readIntentExtras();
	}

	private void readIntentExtras() {
		// Without an activity, both fields keep their defaults of false and 0.
		if (getActivity() != null) {
			isFromSettings = getActivity().getIntent().getBooleanExtra("Lock.IsFromSettings", false);
			authType = getActivity().getIntent().getIntExtra("EasyApp.Lock.AuthType", 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The translucent status flag exists from API level 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		View root = inflater.inflate(R.layout.fragment_finger, container, false);
		// 背景
		RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.layout_finger_fragment_back);
		// Both images come through loadAsset, so later views reuse cached bitmaps instead of
		// decoding the assets again.
		Bitmap bitmap = loadAsset(inflater.getContext(), "pattern_lock_bg_phone.png");
		layout.setBackground(new BitmapDrawable(getResources(), bitmap));
		// 钥匙孔
		bitmap = loadAsset(inflater.getContext(), "pattern_lock_keyhole.png");
		((ImageView) root.findViewById(R.id.iv_lock_keyhole)).setImageBitmap(bitmap);

		describeText = (TextView) root.findViewById(R.id.tv_describe);
		operateButton = (Button) root.findViewById(R.id.tv_operate);
		root.findViewById(R.id.iv_fingerprint).setOnClickListener(this);
		operateButton.setOnClickListener(this);

		describeText.setText(R.string.unlock_by_fingerprint);
		// Must run after operateButton is assigned, because it sets that button's visibility, tag
		// and text.
		updateOperateButton();

		return root;
	}

	/**
	 * Picks the tag that onClick later hands to the host, using isFromSettings, whether Touch ID
	 * is configured, and the ticket auth type. Example: Touch ID configured, type TICKET_AUTH_BOTH
	 * and a gesture configured gives TAG_OPERATE_SWITCH_AND_LOGOUT; with no gesture it gives
	 * TAG_OPERATE_LOGOUT.
	 */
	private void updateOperateButton() {
		if (isFromSettings) {
			// INVISIBLE hides the button but keeps its space in the layout, unlike the GONE used
			// below.
			operateButton.setVisibility(View.INVISIBLE);
		} else {
			if (!ticketManager.isTouchIdConfigured()) {

				switch (ticketManager.getTicketAuthType()) {
				case TICKET_AUTH_FIGURE:
					// With fingerprint available the button leaves the layout entirely; otherwise
					// it offers switching to gesture.
					if (fingerprintManager.isAvailable()) {
						operateButton.setVisibility(View.GONE);

					} else {
						operateButton.setTag(LockOperation.TAG_OPERATE_SWITCH_GESTURE);
						operateButton.setText(R.string.more_operate);
					}
					break;
				case TICKET_AUTH_BOTH:
					operateButton.setTag(LockOperation.TAG_OPERATE_SWITCH_GESTURE);
					operateButton.setText(R.string.more_operate);
					break;
				case TICKET_AUTH_INVALID:
					operateButton.setTag(LockOperation.TAG_OPERATE_SWITCH_AND_SKIP);
					operateButton.setText(R.string.more_operate);
					break;
				// Any other type, such as TICKET_AUTH_FREE in this branch, sets no tag, so
				// clicking the button only logs.
				default:
					break;
				}

			} else {

				switch (ticketManager.getTicketAuthType()) {
				case TICKET_AUTH_FIGURE:
					operateButton.setTag(LockOperation.TAG_OPERATE_LOGOUT);
					operateButton.setText(R.string.more_operate);
					break;
				case TICKET_AUTH_BOTH:
				case TICKET_AUTH_INVALID:
				case TICKET_AUTH_FREE:
					if (!ticketManager.isGestureConfigured()) {
						operateButton.setTag(LockOperation.TAG_OPERATE_LOGOUT);
						operateButton.setText(R.string.more_operate);

					} else {
						operateButton.setTag(LockOperation.TAG_OPERATE_SWITCH_AND_LOGOUT);
						operateButton.setText(R.string.more_operate);
					}
					break;
				default:
					break;
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing first makes the decision below use the current lock state rather than the
		// state from the last resume.
		lockState.refresh();
		// Example: authType 0 with the lock released finishes the activity; authType 0 while
		// locked, or any nonzero authType, shows the dialog.
		if (authType == 0 && !lockState.isLocked()) {
			getActivity().finish();
		} else {
			showFingerprintDialog(); // 必须初始化指纹时调用
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both interfaces are optional; with neither, the null checks elsewhere turn the host
		// callbacks into no-ops.
		if (context instanceof LockOperationListener) {
			Log.logInfo("FingerFragment", "Finger fragment callback registered");
			operateListener = (LockOperationListener) context;
		}
		if (context instanceof WrongTimesListener) {
			Log.logInfo("FingerFragment", "Lock verify callback registered");
			lockVerifyCallback = (WrongTimesListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing both references keeps callbacks that arrive after detach from reaching the old
		// activity.
		operateListener = null;
		lockVerifyCallback = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_fingerprint:
			showFingerprintDialog();
			break;

		case R.id.tv_operate:
			if (operateListener != null) {

				Log.logError("FingerFragment", "mOperateBtn.getTag():" + operateButton.getTag());
				// A missing tag means updateOperateButton chose no operation for the current
				// state.
				if (operateButton.getTag() == null) {
					Log.logError("FingerFragment", "Get operate text Tag Fail.");
					break;
				}
				// The cast relies on updateOperateButton storing only LockOperation values as this
				// tag.
				LockOperation operate = (LockOperation) operateButton.getTag();

				operateListener.onOperate(operate);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示指纹识别
	 */
	private FingerprintDialog showFingerprintDialog() {
		// An existing dialog under the same tag is reused and shown only when it is not already
		// visible, so repeated resumes and icon taps do not stack dialogs; lookup and show must
		// use the same tag string.
		FingerprintDialog fingerprintDialog = (FingerprintDialog) getFragmentManager()
				.findFragmentByTag("FRAGMENT_TAG_FINGERPRINT_DIALOG");
		if (fingerprintDialog != null) {
			if (!fingerprintDialog.isVisible()) {
				fingerprintDialog.show(getFragmentManager(), "FRAGMENT_TAG_FINGERPRINT_DIALOG");
			}
		} else {
			FingerprintDialogBuilder builder = new FingerprintDialogBuilder();
			builder.setCancelable(true).setDismissOnly(false).setAnimation(-1).setTextSize(35);

			fingerprintDialog = builder.build();
			fingerprintDialog.setTargetFragment(this, 0);
			fingerprintDialog.show(getFragmentManager(), "FRAGMENT_TAG_FINGERPRINT_DIALOG");
		}
		return fingerprintDialog;
	}

	@Override
	public void onAuthSuccess(FingerprintDialog dialog) {
		Log.logInfo("FingerFragment", "Fingerprint auth success");
		// The dialog is dismissed only while it is visible, before the activity's result is set.
		if (dialog != null && dialog.isVisible()) {
			dialog.dismiss();
		}

		// A host that implements WrongTimesListener is told 1 before the page closes.
		if (lockVerifyCallback != null) {
			lockVerifyCallback.onWrongTimesChanged(1);
		}
		Intent it = new Intent();
		// The starting activity receives RESULT_OK with Key.Type.UnLock equal to 1.
		it.putExtra("Key.Type.UnLock", 1);

		// After detach there is no activity, so no result is set, no service is started and
		// nothing finishes.
		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, it);
			// 指纹解锁成功，启动 MdmService
			getActivity().startService(new Intent(getActivity(), MdmService.class));
			getActivity().finish();
		}
	}

	@Override
	public void onAuthError(FingerprintDialog dialog) {
		// Only logs; the page stays open and the dialog is not dismissed here.
		Log.logInfo("FingerFragment", "Fingerprint auth failed");
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onPositiveClick(PositiveTag tag, FingerprintDialog dialog) {
		// Each positive tag maps to one action, and tags not listed are ignored.
		switch (tag) {
		case TAG_POSITIVE_DISMISS:
			if (dialog != null && dialog.isVisible()) {
				dialog.dismiss();
			}
			break;

		case TAG_POSITIVE_LOGOUT:
			// 注销
			if (operateListener != null) {
				operateListener.onLogout();
			}
			break;

		case TAG_POSITIVE_RECORD:
			if (dialog != null && dialog.isVisible()) {
				dialog.dismiss();
			}
			// 跳转到系统设置页面
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;

		case TAG_POSITIVE_SWITCH_GESTURE:
			// Without a host listener nothing happens, not even a dismiss; with one, the dialog
			// closes before onFinish(true) is sent.
			if (operateListener != null) {
				if (dialog != null && dialog.isVisible()) {
					dialog.dismiss();
				}
				operateListener.onFinish(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeClick(NegativeTag tag, FingerprintDialog dialog) {
		// Only the dismiss tag is handled; any other negative tag does nothing.
		switch (tag) {
		case TAG_NEGATIVE_DISMISS:
			if (dialog != null && dialog.isVisible()) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * @param mContext
	 * @param path_name
	 *            assets下文件路径
	 * @return 获取图片Bitmap
	 */
	private static Bitmap loadAsset(Context mContext, String path_name) {
		Bitmap bitmap = null;
		BitmapCache cache = AWorkAppState.getInstance().getThrottleHelper();

		// The asset path is the cache key; on a hit the stored bitmap is returned without opening
		// the asset.
		bitmap = cache.get(path_name);

		if (bitmap == null) {
			InputStream is = null;
			try {
				is = mContext.getAssets().open(path_name);
				bitmap = BitmapFactory.decodeStream(is);
				cache.put(path_name, bitmap);

			} catch (Exception e) {
				// If opening or decoding throws, bitmap stays null and null is returned to the
				// caller.
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the stream is closed either way.
				CommonUtils.closeQuietly(is);
			}
		}

		return bitmap;
	}
}
