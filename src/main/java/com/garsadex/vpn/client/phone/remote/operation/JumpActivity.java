package com.garsadex.vpn.client.phone.remote.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the remote operation screen that the MDM service asks for (extra.operation 1 photograph,
 * otherwise screenshot) from a task of its own, then closes; the activity lock lets it pass.
 */
public class JumpActivity extends Activity {
    public static final String EXTRA_OPERATION = "extra.operation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        Class<?> target = source.getIntExtra(EXTRA_OPERATION, 0) == 1 ? PhotographActivity.class : ScreenshotActivity.class;
        Intent intent = new Intent(this, target);
        intent.putExtra(ScreenshotActivity.EXTRA_COMMAND_UUID, source.getStringExtra(ScreenshotActivity.EXTRA_COMMAND_UUID));
        startActivity(intent);
        finish();
    }
}
