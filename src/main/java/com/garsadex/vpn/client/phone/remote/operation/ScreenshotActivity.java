package com.garsadex.vpn.client.phone.remote.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote screenshot for the MDM GetImage command: draws the app's screen under this translucent
 * window into a PNG and sends it to the server through the MDM service ("send.image", with the
 * command id as extra).
 */
public class ScreenshotActivity extends Activity {
    static final String TAG = "ScreenshotActivity";
    public static final String EXTRA_COMMAND_UUID = "extra.command_uuid";

    private final Handler handler = new Handler();
    private final RemoteOperationConnection connection = new RemoteOperationConnection();
    private String commandUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandUuid = getIntent().getStringExtra(EXTRA_COMMAND_UUID);
        bindService(new Intent(this, MdmService.class), connection, Context.BIND_AUTO_CREATE);
        // The window is drawn once before the capture.
        handler.postDelayed(new ScreenshotRunnable(this), 500);
    }

    final void captureImage() {
        View root = getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This window is translucent and empty: the picture is the app's windows under it, drawn
        // in the order they were added, each at its place on the screen.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View window = windows.getRootView(name);
            if (window != null && window != root && window.getVisibility() == View.VISIBLE) {
                int[] place = new int[2];
                window.getLocationOnScreen(place);
                canvas.save();
                canvas.translate(place[0], place[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File(getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            new SendResultAsyncTask(0, commandUuid, "send.image", file.getAbsolutePath(), connection.service).execute();
        } catch (IOException e) {
            Log.logErrorThrowable(TAG, "save screenshot fail", e);
            new SendResultAsyncTask(1, "screenshot", "screenshot fail", connection.service).execute();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.logWarn(TAG, "close screenshot file fail");
                }
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unbindService(connection);
        super.onDestroy();
    }
}
