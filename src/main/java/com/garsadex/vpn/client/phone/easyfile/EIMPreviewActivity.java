/*
 * Shows a preview of one image from a content URI and uploads it through the remote session's
 * channel in one of three sizes: raw, middle or small. onCreate binds the views, finds the session
 * from the intent extras, registers the event handler on it and reads the saved size choice;
 * loadImage then turns the URI into a file path, decodes a downsampled preview rotated by its EXIF
 * orientation, and decides which sizes are offered. computeScaleVisibility sets middleScale and
 * smallScale as a side effect and may switch scaleType back to raw, so it must run before
 * buildSizeLabel. updateProgress, setUploadState and showUploadError are not private, so code
 * outside this class can call them while an upload runs, and recycleActivity is the common exit
 * path.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.SvpnActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.IOException;

public class EIMPreviewActivity extends SvpnActivity implements View.OnClickListener {

    ImageView iconView = null;
    private ImageView backView = null;
    Button uploadButton = null;
    Button cancelButton = null;
    private ImageView previewImage = null;
    /**
     * The values 5 and 6 are also the request codes that the back arrow passes to
     * startActivityForResult and that onActivityResult checks. Any other value makes the back
     * arrow just close the screen.
     */
    private int startType = 0;// 0 normal,5 capture, 6 picture

    PopupWindow scalePopup = null;
    private View popupView = null;

    private LinearLayout scaleRawLayout = null; // layout of raw size
    private LinearLayout scaleMiddleLayout = null; // layout of middle size
    private LinearLayout scaleSmallLayout = null; // layout of small size
    private LinearLayout scaleCancelLayout = null;
    private TextView scaleRawName = null;
    private TextView scaleMiddleName = null;
    private TextView scaleSmallName = null;

    TextView nameView = null;
    RdpSession rdpSession = null;
    int taskId = 0;
    RelativeLayout progressLayout = null;
    ProgressBar progressBar = null;
    private TextView progressValue = null;

    /**
     * Also used as an index into scaleCheckIds and saved under the "scale_type" preference, so it
     * must stay within 0..2.
     */
    private int scaleType = 0; // images scaled type,0 raw ,1 middle, 2 small
    private final int SCALE_UNSET = -1;// SCALE_UNSET
    private final int SCALE_RAW = 0; // raw size
    private final int SCALE_MIDDLE = 1; // middle size
    private final int SCALE_SMALL = 2; // small size
    /**
     * The order must match SCALE_RAW, SCALE_MIDDLE and SCALE_SMALL, because updateScaleChecks
     * shows the check mark whose index equals scaleType.
     */
    private int[] scaleCheckIds = { R.id.scale_raw_check, R.id.scale_middle_check, R.id.scale_small_check };

    private final int maxProgress = 100;
    private Uri captureUri;
    private File imageFile;
    private Bitmap bitmap;

    private final int initialType = 0; // init value
    private Dialog errorDialog = null;
    /**
     * Resize factors for the middle and small sizes, filled in by computeScaleVisibility; they
     * stay 1.0 until it runs for that size.
     */
    private float middleScale = 1.0f;
    private float smallScale = 1.0f;

    /**
     * Pixel size of the original file, taken from the bounds-only decode, not the size of the
     * downsampled preview bitmap.
     */
    private int imageHeight = 0;
    private int imageWidth = 0;
    /**
     * Set only on first use, when no size has been saved yet. The popup waits for
     * onWindowFocusChanged because it sizes itself from previewImage, which has no width or height
     * before layout.
     */
    private boolean pendingScaleChoice = false;

    private Handler eventHandler = new PreviewMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.es_preview);

        bindViews();

        // A result of SCALE_UNSET (-1) means the preference has never been written.
        scaleType = EasyFileUtils.getSharedInt(this, "scale_type", SCALE_UNSET);

        if (SCALE_UNSET == scaleType) {
            // First use starts on the middle size and then asks the user to choose.
            scaleType = 1;
            pendingScaleChoice = true;
        }

        if (null != getIntent().getData()) {
            // getIntent().getData() be not null;
            loadImage(getIntent().getData());
            // Read after loadImage, which does not depend on it; it only matters later for the
            // back arrow.
            startType = getIntent().getIntExtra("start_type", 0);
        } else {
            // no image given, close the activity
            recycleActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.logInfo("EIMPreviewActivity", "onDestroy =" + progressBar.getProgress());
        if (previewImage != null) {
            previewImage.destroyDrawingCache();
            previewImage = null;
        }
        // Frees the preview's pixel memory now, rather than waiting for garbage collection.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // While the upload progress is showing, back does nothing; the user has to use the cancel
        // button.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (null != rdpSession) {
            // Cancels the remote task under the same id that was passed to startCompress.
            rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
        }
        recycleActivity();
        super.onBackPressed();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.preview_name);
        iconView = (ImageView) findViewById(R.id.preview_icon);
        backView = (ImageView) findViewById(R.id.preview_back);
        uploadButton = (Button) findViewById(R.id.preview_upload);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        cancelButton = (Button) findViewById(R.id.preview_cancel);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.eim_progressBar);
        progressValue = (TextView) findViewById(R.id.eim_progress_value);

        iconView.setOnClickListener(this);
        backView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The extras must carry "sessionID" and "TASK_ID"; the task id ties every channel call in
        // this screen to one remote transfer.
        Bundle bundle = getIntent().getExtras();// Get the Bundle that stores the data..
        // get current session information
        long sessionId = bundle.getLong("sessionID");
        rdpSession = RdpManager.getInstance().getSessionById(sessionId);
        taskId = bundle.getInt("TASK_ID");

        // With no live session the screen shows a disconnect message and finishes, but onCreate
        // still goes on to load the image.
        if (null == rdpSession) {
            Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT).show();
            recycleActivity();
        } else {
            // Registered under key 1; recycleActivity unregisters the same key, so the session
            // stops sending events here once the screen closes.
            rdpSession.registerHandler(1, eventHandler);
        }
    }

    @Override
    public void onLogout() {
        recycleActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.preview_icon:
            // popup screen,to select picture size.
            showScalePopup();
            break;
        case R.id.preview_back:
            // Starts the camera or the picker again so another image can be chosen; the result
            // comes back to onActivityResult and loadImage runs again.
            if (startType == 5) {
                // capture
                startActivityForResult(createCaptureIntent(), 5);
            } else if (startType == 6) {
                // from gallery
                startActivityForResult(createPickIntent(), 6);
            } else {
                recycleActivity();
            }
            break;
        case R.id.preview_upload:
            // A busy channel is treated the same as a lost connection: the upload does not start.
            if (null == rdpSession || rdpSession.getConnector().getRdpConn().eimVChannel.isBusy()) {
                Log.logInfo("EIMPreviewActivity", "eim network disconnect.");
                showDisconnectDialog();
                break;
            }

            // taskId is narrowed to short, so values outside the short range wrap; for example
            // 40000 becomes -25536.
            rdpSession.getConnector().getRdpConn().eimVChannel.startCompress(imageFile.getPath(), (short) taskId, scaleType);

            // The layout must be visible before updateProgress is called, because updateProgress
            // does nothing while the layout is hidden.
            progressLayout.setVisibility(View.VISIBLE);
            updateProgress(0);

            // start upload
            setUploadState(1);
            break;
        case R.id.preview_cancel:
            // Disables the cancel button so it cannot be pressed twice; the "canceling" text stays
            // until setUploadState is called with another state.
            setUploadState(0);// stop upload
            progressValue.setText(R.string.trans_canceling);

            if (null != rdpSession) {
                rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
            }
            break;
        default:
            break;
        }
    }

    private void showDisconnectDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.eim_disconnect_title)
                .setMessage(R.string.eim_disconnect_info)
                .setPositiveButton(R.string.ok, new PreviewClickListener(this))
                .show();
        // The dialog can only be closed with its OK button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void loadImage(Uri imageUri) {
        // find image path from imageUri
        String[] projection = { MediaStore.Images.Media.DATA };
        // Looks up the MediaStore DATA column to turn the content URI into a file path; the
        // activity manages the cursor's lifetime.
        Cursor cursor = managedQuery(imageUri, projection, null, null, null);
        String img_path = null;
        if (null != cursor) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A path is read only when the column exists and the cursor has at least one row.
            if (column_index >= 0 && cursor.moveToFirst()) {
                img_path = cursor.getString(column_index);
            }
        }

        // If no local path is found, the pending task is cancelled and the screen closes, because
        // upload needs a real file.
        if (null == img_path || img_path.equals("")) {
            if (null != rdpSession) {
                rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
            }
            Toast.makeText(this, R.string.file_remote, Toast.LENGTH_SHORT).show();
            recycleActivity();
        } else {
            // get image file
            imageFile = new File(img_path);
            if (imageFile.exists() && imageFile.canRead()) {
                Log.logInfo("EIMPreviewActivity", "img_path=" + img_path);

                // When an image is loaded again after the camera or picker, the earlier preview
                // bitmap is released first.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // load image boundary info first
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(img_path, options);
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;

                Display display = getWindowManager().getDefaultDisplay();
                final int targetHeight = display.getHeight();
                final int targetWidth = display.getWidth();
                options.inJustDecodeBounds = false;

                final float imageScaledHeight = options.outHeight;
                final float imageScaledWidth = options.outWidth;
                // Example: a 4000x3000 image on a 1080x1920 display gives heightRatio
                // ceil(3000/1920)=2 and widthRatio ceil(4000/1080)=4, so inSampleSize becomes 4
                // and the preview decodes at about 1000x750.
                int heightRatio = (int) Math.ceil(imageScaledHeight / (float) targetHeight);
                int widthRatio = (int) Math.ceil(imageScaledWidth / (float) targetWidth);

                // If the image already fits the display, the sample size stays at 1.
                if (heightRatio > 1 || widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        options.inSampleSize = heightRatio;
                    } else {
                        options.inSampleSize = widthRatio;
                    }
                }

                // load image in preview size, may need reload.
                int retryCount = 1;
                while (true) {
                    try {
                        bitmap = BitmapFactory.decodeFile(img_path, options);
                        if (null != bitmap || retryCount > 4) {
                            break;
                        }
                        retryCount++;
                        options.inSampleSize *= 2;
                    } catch (OutOfMemoryError e) {
                        // out of memory: retry with a smaller sample
                        options.inSampleSize *= 2;
                    }
                }

                // display preview image
                if (null != bitmap) {
                    // Rotates about the bitmap's centre by the EXIF angle; createBitmap returns a
                    // rotated copy, and 90 or 270 degrees swap its width and height.
                    Matrix matrix = new Matrix();
                    matrix.setRotate(getExifRotation(img_path), ((float) bitmap.getWidth()) / 2,
                            ((float) bitmap.getHeight()) / 2);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    previewImage.setImageBitmap(bitmap);
                }

                // Files of 4*1024*1024 = 4194304 bytes or more are always sent raw, matching
                // computeScaleVisibility, which hides middle and small for them.
                if (imageFile.length() >= 4 * 1024 * 1024) {
                    scaleType = SCALE_RAW;
                } else {
                    // Reads the saved choice again instead of keeping the value in memory, so
                    // every new image starts from the saved preference.
                    scaleType = EasyFileUtils.getSharedInt(this, "scale_type", SCALE_UNSET);
                    if (scaleType == SCALE_UNSET) {
                        scaleType = 1;
                    }
                }

                // Called for its side effects: for a middle or small choice it computes that
                // factor and may fall back to raw, which buildSizeLabel on the next line depends
                // on.
                computeScaleVisibility(scaleType);
                nameView.setText(getString(R.string.upload) + " : " + buildSizeLabel(scaleType));

            } else {
                if (null != rdpSession) {
                    rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
                }
                Toast.makeText(this, R.string.read_file_error, Toast.LENGTH_SHORT).show();
                recycleActivity();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus after first use. Saving 1 means later launches find a
        // stored value and do not open the popup by themselves.
        if (hasFocus && pendingScaleChoice) {
            pendingScaleChoice = false;
            showScalePopup();
            EasyFileUtils.putSharedInt(this, "scale_type", 1);
        }
    }

    /**
     * Show scale choice popup window.
     */
    @SuppressWarnings("deprecation")
    protected void showScalePopup() {
        // Only one popup at a time; each opening inflates a new view and binds the popup fields
        // again.
        if (scalePopup == null || !scalePopup.isShowing()) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            popupView = layoutInflater.inflate(R.layout.es_popwindow_preview, null);

            // 找资源
            scaleRawLayout = (LinearLayout) popupView.findViewById(R.id.scale_raw);
            scaleMiddleLayout = (LinearLayout) popupView.findViewById(R.id.scale_middle);
            scaleSmallLayout = (LinearLayout) popupView.findViewById(R.id.scale_small);
            scaleCancelLayout = (LinearLayout) popupView.findViewById(R.id.scale_cancel);

            scaleRawName = (TextView) popupView.findViewById(R.id.scale_raw_name);
            scaleMiddleName = (TextView) popupView.findViewById(R.id.scale_middle_name);
            scaleSmallName = (TextView) popupView.findViewById(R.id.scale_small_name);

            // Height fraction of the preview: 1.0 minus 0.2 for each hidden option, times 0.75. No
            // option hidden gives 0.75, one hidden gives 0.6, both hidden give 0.45.
            float popheight = 1f;
            if (computeScaleVisibility(SCALE_MIDDLE) == View.GONE) {
                popheight = popheight - 0.2f;
            }
            if (computeScaleVisibility(SCALE_SMALL) == View.GONE) {
                popheight = popheight - 0.2f;
            }
            popheight = popheight * 0.75f;

            // Full preview width; the last argument makes the popup focusable so it gets key and
            // touch input.
            scalePopup = new PopupWindow(popupView, previewImage.getWidth(), (int) (popheight * previewImage.getHeight()), true);

            // A background drawable together with setOutsideTouchable lets a tap outside the popup
            // dismiss it.
            scalePopup.setBackgroundDrawable(new ColorDrawable(0));
            scalePopup.setOutsideTouchable(true);
            scalePopup.setFocusable(true);
            scalePopup.setContentView(popupView);
            scalePopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

            // 设置项可见性
            scaleMiddleLayout.setVisibility(computeScaleVisibility(SCALE_MIDDLE));
            scaleSmallLayout.setVisibility(computeScaleVisibility(SCALE_SMALL));
            scaleRawName.setText(buildSizeLabel(SCALE_RAW));
            scaleMiddleName.setText(buildSizeLabel(SCALE_MIDDLE));
            scaleSmallName.setText(buildSizeLabel(SCALE_SMALL));
            popupView.findViewById(R.id.scale_middle_grap).setVisibility(computeScaleVisibility(SCALE_MIDDLE));
            popupView.findViewById(R.id.scale_small_grap).setVisibility(computeScaleVisibility(SCALE_SMALL));

            // 设置回调
            scaleRawLayout.setOnClickListener(new PreviewSlot0Listener(this));
            scaleMiddleLayout.setOnClickListener(new PreviewSlot1Listener(this));
            scaleSmallLayout.setOnClickListener(new PreviewSlot2Listener(this));
            scaleCancelLayout.setOnClickListener(new DismissDialogListener(this));

            // Puts the check mark on the size that is selected now.
            updateScaleChecks();
        }
    }

    private void updateScaleChecks() {
        for (int i = 0; i < scaleCheckIds.length; i++) {
            if (i == scaleType) {
                popupView.findViewById(scaleCheckIds[i]).setVisibility(View.VISIBLE);
            } else {
                popupView.findViewById(scaleCheckIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Always closes the popup; the check marks are updated and the choice is saved only if the
     * size actually changed.
     */
    void selectScale(int scale) {
        if (null != scalePopup && scalePopup.isShowing()) {
            scalePopup.dismiss();
        }
        if (scale != scaleType) {
            scaleType = scale;
            updateScaleChecks();
            EasyFileUtils.putSharedInt(this, "scale_type", scaleType);
        }
    }

    private Intent createCaptureIntent() {
        // The camera writes into a new MediaStore row; captureUri keeps that row's URI so
        // onActivityResult can load it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, EasyFileUtils.buildImageFileName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        EasyFileUtils.restrictToGalleryApp(this, intent);
        return intent;
    }

    private Intent createPickIntent() {
        // Generic image picker; the chosen image's URI comes back in the result intent's data.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        EasyFileUtils.restrictToGalleryApp(this, intent);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the screen is already closing are ignored.
        if (!isFinishing()) {
            if (resultCode == RESULT_OK && requestCode == 5) {
                loadImage(captureUri);
            } else if (resultCode == RESULT_OK && requestCode == 6) {
                loadImage(data.getData());
            } else {
                if (null != rdpSession) {
                    rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
                }
                recycleActivity();
            }
        }
    }

    /**
     * Common exit path: unregisters the handler so the session no longer sends events here,
     * dismisses the popup so it is not left attached, then finishes.
     */
    final void recycleActivity() {
        Log.logInfo("EIMPreviewActivity", "recycle");
        if (null != rdpSession) {
            rdpSession.unregisterHandler(1, eventHandler);
        }
        if (null != scalePopup && scalePopup.isShowing()) {
            Log.logInfo("EIMPreviewActivity", "dissmiss");
            scalePopup.dismiss();
        }
        finish();
    }

    final void updateProgress(int progress) {
        Log.logError("test", "progress=" + progress);
        if (progressLayout.getVisibility() == View.VISIBLE) {
            // Values above maxProgress (100) are ignored.
            if (progress <= maxProgress) {
                progressBar.setProgress(progress);
                // The byte count is an estimate: file length times the factor of the chosen size.
                // Example: a 2,000,000-byte file at middleScale 0.5 gives 1,000,000 bytes, and 40%
                // shows 400,000 of 1,000,000.
                long sendLen = imageFile.length();
                if (scaleType == SCALE_MIDDLE) {
                    sendLen = (long) (sendLen * middleScale);
                } else if (scaleType == SCALE_SMALL) {
                    sendLen = (long) (sendLen * smallScale);

                }
                // Computed in long, so progress times a large file length does not overflow int.
                final long sendLenVal = (progress * sendLen) / 100;
                progressValue.setText(getString(R.string.uploading_file) + "\n(" + progress + "%, "
                        + EasyFileUtils.formatFileSize(this, sendLenVal) + "/"
                        + EasyFileUtils.formatFileSize(this, sendLen) + ")");
            }
        }
    }

    /**
     * States: 0 canceling, 1 uploading, 2 finished successfully; any other value changes nothing.
     */
    final void setUploadState(int iUploadState) {
        if (iUploadState == 0) {
            // upload canceling
            cancelButton.setEnabled(false);
        } else if (iUploadState == 1) {
            // uploading
            uploadButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            iconView.setEnabled(false);
            backView.setEnabled(false);
            cancelButton.setEnabled(true);
        } else if (iUploadState == 2) {
            // upload success
            uploadButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            iconView.setEnabled(true);
            backView.setEnabled(true);
            // A successful upload also closes the screen.
            recycleActivity();
        }
    }

    final void showUploadError(int strId) {
        // Any error dialog already showing is dismissed, so only one is shown at a time.
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        errorDialog = new AlertDialog.Builder(this).setTitle(R.string.upload_failed).setMessage(strId)
                .setPositiveButton(R.string.ok, new UploadErrorClickListener(this)).show();
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
    }

    /*
     * Get a image file size descriptor by the given scale type.
     */
    final String buildSizeLabel(int scale) {
        // Returns an empty string when the file no longer exists or the scale value is not one of
        // the three.
        String lable = "";
        if (imageFile.exists()) {
            switch (scale) {
            case SCALE_RAW:
                lable = getString(R.string.raw_size) + "(" + imageWidth + "x" + imageHeight + ", "
                        + EasyFileUtils.formatFileSize(this, imageFile.length()) + ")";
                break;
            case SCALE_MIDDLE:
                // The estimated size is file length × scale² × 0.5. Example: a 3,000,000-byte
                // 2048x1536 image with middleScale 1024/2048 = 0.5 shows 1024x768 and 375,000
                // bytes.
                lable = getString(R.string.middle_size) + "(" + (int) (imageWidth * middleScale) + "x" + (int) (imageHeight * middleScale)
                        + ", "
                        + EasyFileUtils.formatFileSize(this, (long) (imageFile.length() * middleScale * middleScale * 0.5f)) + ")";
                break;
            case SCALE_SMALL:
                lable = getString(R.string.small_size) + "(" + (int) (imageWidth * smallScale) + "x" + (int) (imageHeight * smallScale)
                        + ", "
                        + EasyFileUtils.formatFileSize(this, (long) (imageFile.length() * smallScale * smallScale * 0.5f)) + ")";
                break;
            default:
                break;
            }
        }
        return lable;
    }

    /**
     * Returns VISIBLE or GONE. For middle and small it also sets that size's factor and, when the
     * size is not available, moves a matching scaleType back to raw and saves it.
     */
    private int computeScaleVisibility(int scale) {
        int vis = View.VISIBLE;
        // Same 4 MiB limit as loadImage; at or above it only raw is offered.
        boolean smallImage = imageFile.length() < 4 * 1024 * 1024;
        switch (scale) {
        case SCALE_RAW:
            break;
        case SCALE_MIDDLE:
            // The factor shrinks the longer side to 1024 pixels; for example 3000x2000 gives
            // 1024/3000 ≈ 0.341. An image whose longer side is 1024 pixels or less hides this
            // option.
            if (smallImage) {
                middleScale = 1.0f;
                if (imageHeight > imageWidth) {
                    if (imageHeight > 1024) {
                        middleScale = 1024f / imageHeight;
                    } else {
                        if (scaleType == SCALE_MIDDLE) {
                            scaleType = SCALE_RAW;
                            EasyFileUtils.putSharedInt(this, "scale_type", scaleType);
                        }
                        vis = View.GONE;
                    }
                } else {
                    if (imageWidth > 1024) {
                        middleScale = 1024f / imageWidth;
                    } else {
                        if (scaleType == SCALE_MIDDLE) {
                            scaleType = SCALE_RAW;
                            EasyFileUtils.putSharedInt(this, "scale_type", scaleType);
                        }
                        vis = View.GONE;
                    }
                }
            } else {
                vis = View.GONE;
            }
            break;
        case SCALE_SMALL:
            // Same rule as the middle size, with a limit of 800 pixels; for example 1600x1200
            // gives smallScale 0.5, and 800x600 hides the option.
            if (smallImage) {
                smallScale = 1.0f;
                if (imageHeight > imageWidth) {
                    if (imageHeight > 800) {
                        smallScale = 800f / imageHeight;
                    } else {
                        if (scaleType == SCALE_SMALL) {
                            scaleType = SCALE_RAW;
                            EasyFileUtils.putSharedInt(this, "scale_type", scaleType);
                        }
                        vis = View.GONE;
                    }
                } else {
                    if (imageWidth > 800) {
                        smallScale = 800f / imageWidth;
                    } else {
                        if (scaleType == SCALE_SMALL) {
                            scaleType = SCALE_RAW;
                            EasyFileUtils.putSharedInt(this, "scale_type", scaleType);
                        }
                        vis = View.GONE;
                    }
                }
            } else {
                vis = View.GONE;
            }
            break;
        default:
            // Any value other than the three sizes counts as hidden.
            vis = View.GONE;
            break;
        }
        return vis;
    }

    /**
     * Get image rotate value
     *
     * @param imgPath
     *            image file path
     * @return rotation angle in degrees
     */
    public int getExifRotation(String imgPath) {
        try {
            // Only the three pure rotations are mapped to degrees; normal, missing or mirrored
            // orientations give 0.
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            return rotationAngle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
