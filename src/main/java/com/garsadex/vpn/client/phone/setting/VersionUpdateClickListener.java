/*
 * Update button of VersionUpdateActivity. It calls onUpdateClicked() only when updateChecked is
 * true, which VersionUpdateListener sets for VERSION_MUST_UPDATE; otherwise it shows the
 * no_available toast.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class VersionUpdateClickListener implements View.OnClickListener {

    VersionUpdateClickListener(final VersionUpdateActivity activity) {
        this.activity = activity;
    }

    final VersionUpdateActivity activity;

    @Override
    public void onClick(View v) {
        final VersionUpdateActivity activity = this.activity;
        if (activity.updateChecked) {
            this.activity.onUpdateClicked();
        } else {
            ToastUtils.showToast(activity, R.string.no_available);
        }
    }

}
