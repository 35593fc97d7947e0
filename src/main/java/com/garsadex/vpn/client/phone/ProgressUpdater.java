/*
 * Shows the progress of a remote-desktop launch in the resource tab activity's progress views,
 * acting as its RdpCallback. showStartProgress sets an icon and an indeterminate bar and sets
 * m_inited to true. updateProgress switches the bar to determinate. showResult and showRetryDialog
 * clear m_inited; the first toasts failure text and the second opens dialog 6. The views are
 * looked up once, in the constructor, so the activity's layout must already be set.
 */
package com.garsadex.vpn.client.phone;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpCallback;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.setting.ResourceManager;

import java.util.Map;

class ProgressUpdater implements RdpCallback {
	final ResourceTabActivity activity ;
	
	private final TextView progressText;
	private final ProgressBar progressBar;
	private final ImageView progressIcon;
	
	public ProgressUpdater(ResourceTabActivity activity) {
		this.activity = activity;
		progressText =  (TextView) activity.findViewById(R.id.progress_text);
		progressBar = (ProgressBar) activity.findViewById(R.id.progress);
		progressIcon = (ImageView) activity.findViewById(R.id.progress_icon);
	}

	@Override
	public void showStartProgress(String title, CharSequence cs) {
		// A title with no resource entry is treated as a file and gets its icon from the
		// extension; otherwise the cached logo is used, and if that is missing the icon depends on
		// svc below.
		Map rcInfo = ResourceManager.getInstance().getRc(title);
		Drawable image = null;
		
		if (rcInfo == null) {
			
			// For example, "report.pdf" gives "pdf"; a title with no dot gives index -1 + 1 = 0,
			// so the whole title is used.
			String suffixStr = title.substring(title.lastIndexOf(".")+1) ;
			int resId = EasyFileUtils.getFileIconResId(activity, suffixStr);
			image = activity.getResources().getDrawable(resId);
			
		} else {
			image = IconLoader.getCached((String) rcInfo.get("rc_logo"));
		}
		
		
		if (image == null) {
			String svc = null;

			if (rcInfo == null) {
				// REMOTEOPEN matches neither comparison, so a file with no icon falls back to the
				// generic remote icon.
				svc = "REMOTEOPEN";
			} else {
				// Both sides are lowercased, so a value such as "ShareDesk" still matches.
				svc = rcInfo.get("svc").toString().toLowerCase();
			}
			if (svc.equals("SHAREDESK".toLowerCase())) {
				image = activity.getResources().getDrawable(R.drawable.icon_remote_shrd);
			} else if (svc.equals("VIRTUALDESK".toLowerCase())) {
				image = activity.getResources().getDrawable(R.drawable.icon_remote_vtd);
			} else {
				image = activity.getResources().getDrawable(R.drawable.icon_remote_rc);
			}
		}
		progressIcon.setImageDrawable(image);
		progressText.setText(cs);
		progressBar.setIndeterminate(true);
		
		this.activity.m_inited = true;
	}

	@Override
	public void updateProgress(int step, int totalStep, CharSequence cs) {
		// For example, step 3 of 10 fills the bar to 30 percent.
		progressBar.setIndeterminate(false);
		progressBar.setMax(totalStep);
		progressBar.setProgress(step);
		progressText.setText(cs);
	}

	@Override
	public void showResult(boolean connectable, CharSequence cs) {
		if (this.activity.m_inited) {
			this.activity.m_inited = false;
		}
		// A toast appears only for a failed connection with non-null text.
		if (!connectable && cs != null) {
			Toast.makeText(activity, cs, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showRetryDialog() {
		if (this.activity.m_inited) {
			this.activity.m_inited = false;
		}
		
		activity.showDialog(6);
	}

	@Override
	public void showTooFrequent() {
		Toast.makeText(activity, R.string.rdp_too_frequently, Toast.LENGTH_SHORT).show();
	}

}
