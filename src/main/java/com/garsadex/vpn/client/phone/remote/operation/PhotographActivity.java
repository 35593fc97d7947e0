package com.garsadex.vpn.client.phone.remote.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

/**
 * Remote photograph for the MDM GetImage command: takes a picture with the camera app and sends it
 * to the server through the MDM service.
 */
public class PhotographActivity extends Activity {
    static final String TAG = "PhotographActivity";
    private static final int REQUEST_CAPTURE = 1;

    private final RemoteOperationConnection connection = new RemoteOperationConnection();
    private String commandUuid;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandUuid = getIntent().getStringExtra(ScreenshotActivity.EXTRA_COMMAND_UUID);
        bindService(new Intent(this, MdmService.class), connection, Context.BIND_AUTO_CREATE);
        photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.logErrorThrowable(TAG, "no camera app", e);
            new SendResultAsyncTask(1, "photograph", "no camera", connection.service).execute();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && photo.isFile()) {
                new SendResultAsyncTask(0, commandUuid, "send.image", photo.getAbsolutePath(), connection.service).execute();
            } else {
                new SendResultAsyncTask(1, "photograph", "photograph cancelled", connection.service).execute();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
