package com.garsadex.vpn.client.phone.setting.apn;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Debug screen, reached from the APN row of the settings only in debug builds. It shows the
 * active network's type and access point name.
 */
public class ApnSettingActivity extends Activity {

    private static final String TAG = "ApnSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        setContentView(infoView);

        new TitleBarBuilder(this).setLeftImage(R.drawable.back).setTitle("APN")
                .setLeftClickListener(new ApnBackListener(this));

        infoView.setText(describeActiveNetwork());
    }

    private String describeActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            Log.logInfo(TAG, "no active network");
            return "no active network";
        }
        String text = "type: " + info.getTypeName() + " " + info.getSubtypeName()
                + "\nstate: " + info.getState()
                + "\napn: " + info.getExtraInfo();
        Log.logInfo(TAG, text.replace('\n', ' '));
        return text;
    }

    /**
     * The title bar's back button: closes the screen.
     */
    static class ApnBackListener implements View.OnClickListener {
        final Activity activity;

        ApnBackListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
