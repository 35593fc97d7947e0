/*
 * Shows the list of file transfers and lets the user pause, resume, open, clean or manage each
 * entry, while a badge counts active remote sessions. onCreate builds everything through onLogout.
 * onResume then registers this activity and its handler with the shared TransferFM and registers a
 * broadcast receiver, and onPause undoes both. Per-item state lives in each FileEntry's metadata
 * (count, index, timestamp), which clicks, progress updates, saved SettingManager records and
 * transfer broadcasts all rewrite before the matching row is redrawn. Results from the file
 * managers arrive through onResult and onStatusChanged.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.data.EsToolView;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.phone.easyfile.data.TransferFileAdapter;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.connection.RdpVisitor;
import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.CloudFMListener;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.FileMetadata;
import com.garsadex.vpn.client.service.easyfile.LocalFM;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class EsTransferFileActivity extends BaseActivity implements AdapterView.OnItemClickListener, CloudFMListener {

    private static final String TAG = "EsTransferFile";

    /**
     * Runs RefreshTask every second after a one-second delay; it is created in startProgramTimer
     * and cancelled in onDestroy.
     */
    private Timer refreshTimer = null;
    /**
     * Compared with the live session count in refreshProgramStatus and reset to -1 by
     * startProgramTimer.
     */
    private int lastProgramCount = -1;
    private BadgeDrawable programBadge;
    private ImageView programListButton;
    private EsToolView toolView;

    private ImageView backButton = null;
    private ListView transferListView = null;//传输列表
    private EsTransferBroadReciver transferReceiver;
    /**
     * Created in onLogout and handed to TransferFM in onResume; onDestroy clears its queued
     * messages and drops it.
     */
    private Handler transferHandler;

    TransferFileAdapter transferAdapter = null;

    private CloudFM cloudFM = null;
    private LocalFM localFM = null;

    /**
     * Entry whose popup was opened by showItemMenu for an index 2 item; the next type 20 result or
     * status reads its delete tag and then clears it.
     */
    private FileEntry pendingItem = null;

    private ImageButton cleanButton = null;

    /**
     * Read once when the activity object is constructed; handleIntentTransfer strips this prefix
     * from destination paths.
     */
    private String userLocalHomeDir = ESCommon.getInstance().getUserLocalHomeDir();

    /**
     * Updated only when a click passes the check in onItemClick, so a rapid burst is measured from
     * its last accepted click.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_file_transfer);
        // All views, managers, the handler and the session timer are built here, so this call must
        // come before onResume uses transferAdapter and transferHandler.
        onLogout();
    }

    @Override
    protected void onResume () {
    	super.onResume();
        this.setTitle(null);
        // The shared TransferFM reports to this activity through the listener and handler set
        // here; onPause sets both back to null.
        TransferFM.getInstance().setListener(this);
        TransferFM.getInstance().setHandler(transferHandler);        
        
        this.transferReceiver = EsTransferBroadReciver.getInstance();      
        this.transferReceiver.setListener(new TransferIntentReceiver(this));       
        // Only broadcasts with this action reach the receiver.
        IntentFilter filer = new IntentFilter("com.garsadex.efs.transfer");
        EasyFileUtils.registerAppReceiver(this, this.transferReceiver, filer);
        
        // Reloads the adapter's data each time the activity returns to the foreground.
        transferAdapter.refresh();
    }

    @Override
    protected void onPause () {
        // Pairs with the receiver registration in onResume.
        this.unregisterReceiver(this.transferReceiver);
        // onResume sets both again, so the shared instance holds no reference while paused.
        TransferFM.getInstance().setListener(null);
        TransferFM.getInstance().setHandler(null);
        super.onPause();
    }

    @Override
    protected void onDestroy () {
        // Cancelling and purging stops further RefreshTask runs from being scheduled after
        // destruction.
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if(null != transferHandler){
        	// Passing null removes every pending callback and message, so nothing already queued
        	// is handled after destruction.
        	transferHandler.removeCallbacksAndMessages(null);
        	transferHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    /**
     * Creates the tool view, both file managers and the handler, initialises the managers, binds
     * the list, buttons and session badge, and starts the session timer.
     */
    public void onLogout () {
        toolView = new EsToolView(this);

        cloudFM = new CloudFM(this, this);
        localFM = new LocalFM(this, this);
        transferHandler = new TransferMessageHandler(this);
        localFM.init();
        cloudFM.init();

        transferListView = (ListView)findViewById(R.id.file_tranction);
        transferListView.setSelector(R.drawable.rcgrp_indicator);

        backButton = (ImageView)findViewById(R.id.tranction_back);
        cleanButton = (ImageButton)findViewById(R.id.btn_clean);

        cleanButton.setVisibility(View.VISIBLE);

        // onItemClick and the update methods index into this adapter's getFiles list, so it must
        // exist before any click or update arrives.
        transferAdapter = new TransferFileAdapter(this);

        transferListView.setOnItemClickListener(this);
        transferListView.setAdapter(transferAdapter);

        backButton.setOnClickListener(new TransferBackClickListener(this)); 
        cleanButton.setOnClickListener(new TransferCheckClickListener(this));

        Resources resources = getResources();
        programListButton = (ImageView)findViewById(R.id.btn_program_list);
        programBadge = new BadgeDrawable(this,
                resources.getDrawable(R.drawable.btn_session_home),
                resources.getDrawable(R.drawable.redpoint));
        // The red point is offset by 7 dp and stays hidden until refreshProgramStatus finds active
        // sessions.
        programBadge.setOffsetDp(7, 7);
        programBadge.setBadgeVisible(false);
        programListButton.setImageDrawable(programBadge);
        startProgramTimer();
        // The line after this casts getParent to ResourceTabActivity, so this activity must be
        // hosted inside one.
        programListButton.setOnClickListener(new TransferProgramListClickListener(this));
        ((ResourceTabActivity)getParent()).setUserNote(EsTransferFileActivity.class.getName());
    }
    
    /**
     * Asks for confirmation before cleaning the transfer list: OK goes to TransferDeleteListener
     * and Cancel goes to TransferCleanCancelListener.
     */
    final void showRootDeniedDialog () {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.clean_transfer_hint))
                .setNegativeButton(R.string.cancel, new TransferCleanCancelListener(this))
                .setPositiveButton(R.string.ok, new TransferDeleteListener(this)).create().show();
    }

    private void startProgramTimer () {
        // The reset and the immediate refresh make the badge correct before the first timer tick
        // one second later.
        lastProgramCount = -1;
        refreshProgramStatus();
        refreshTimer = new Timer("Program Counter Refresh Timer");
        refreshTimer.schedule(new RefreshTask(this), 1000, 1000);
    }

    /**
     * Reads the active session count from RdpManager and, when it differs from lastProgramCount,
     * hides the button for zero sessions or shows it with the count on the badge; for example, 3
     * sessions make the button visible with a badge of 3.
     */
    final void refreshProgramStatus () {
        int programCount = RdpManager.getInstance().countActiveSessions();
        final boolean isVisibleTmp;
        if (programCount != lastProgramCount) {
            if (programCount == 0) {
                isVisibleTmp = false;
                programBadge.setBadgeVisible(isVisibleTmp);
                programListButton.setVisibility(View.INVISIBLE);
            } else {
                programBadge.setBadgeVisible(true);
                programBadge.setCount(programCount);
                programListButton.setVisibility(View.VISIBLE);
            }
            // Forces a redraw so the changed badge drawable is painted.
            programListButton.invalidate();
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks that follow the previous one within 300 ms
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastClickTime < 300) {
            Log.logDebug("efs", "click to fast###################");
            return;
        }
        // The time is read again after the check, and only accepted clicks move it forward.
        lastClickTime = System.currentTimeMillis();
        // position indexes the adapter's list directly, so the list and the rows on screen must
        // stay in the same order.
        FileEntry item = transferAdapter.getFiles().get(position);

        if (item == null) {
            Log.logError(TAG, "return-->item is null");
            return;
        }
        // For count 0 or 1, the item gets count 2 and its task is paused, unless the timestamp
        // already equals the size or the index is 2; for example, timestamp 400, size 1000 and
        // index 0 pause it.
        if ( (item.getMetadata().getCount() == 1) || (item.getMetadata().getCount() == 0)) {
            if ( (item.getMetadata().getTimestamp() != item.getSize()) && (item.getMetadata().getIndex() != 2)) {
                item.getMetadata().setCount(2);
                TransferFM.getInstance().initContext(this).pauseTask(item, null);
                refreshItemView(item, position);
            } else {
                Log.logError(TAG, "file has completed, file:" + item.getName());
            }
        } else if (item.getMetadata().getCount() == 2) {
            TransferFM.getInstance().initContext(this).resumeTask(item, null);
            item.getMetadata().setCount(0);
            refreshItemView(item, position);
        } else {
            // Any other count acts only on index 2 entries and opens the file with the manager
            // that matches the path prefix; cloud files are not opened during an offline login.
            if (item.getMetadata().getIndex() == 2) {
                if (item.getPath().startsWith("/__local") == true) {
                    localFM.openFile(item);
                } else if ( (item.getPath().startsWith("/__cloud") == true)
                        && (SettingManager.getInstance().isOfflineLogin() == false)) {
                    cloudFM.openFile(item);
                }
            }
        }
    }

    /**
     * Applies a progress report to every list entry equal to it, but only when both the listed
     * entry and the report have count 1, so a row moved to count 2 by a pause click is left alone.
     * Timestamp, index, retry limit, count and modified time are copied, and the visible row is
     * redrawn from the report.
     */
    void handleProgressUpdate (FileEntry item) {

        item = item.copy();
        ArrayList<FileEntry> arrFiles = transferAdapter.getFiles();

        for (int i = 0; i < arrFiles.size(); i++) {
            FileMetadata fileMeta;
            FileEntry itemTmp = arrFiles.get(i);

            if (item.equals(itemTmp) == true) {
                if ( (item == null) || (item.getMetadata() == null)) {
                    Log.logDebug(TAG, "handleUpdateProgress not find json file, file name:" + item.getName());
                    return;
                }
                fileMeta = itemTmp.getMetadata();

                if ( (fileMeta.getCount() == 1) && (item.getMetadata().getCount() == 1)) {
                    fileMeta.setTimestamp(item.getMetadata().getTimestamp());
                    fileMeta.setIndex(item.getMetadata().getIndex());
                    fileMeta.setRetryLimit(item.getMetadata().getRetryLimit());
                    fileMeta.setCount(item.getMetadata().getCount());
                    itemTmp.setModifiedTime(item.getModifiedTime());

                    refreshItemView(item, i);
                }
            }
        }
    }

    /**
     * Reloads the first equal list entry that has a SettingManager record, then re-sorts and
     * redraws the list; when no equal entry has a saved record, the whole adapter is refreshed
     * instead.
     */
    final void refreshItemFromSettings (FileEntry item) {
        item = item.copy();
        ArrayList<FileEntry> arrFiles = transferAdapter.getFiles();

        for (int i = 0; i < arrFiles.size(); i++) {
            FileEntry itemTmp = arrFiles.get(i);

            if (item.equals(itemTmp) == true) {
                FileEntry savedItem = SettingManager.getInstance().getTransferInfo(itemTmp);

                if (savedItem != null) {
                    itemTmp.getMetadata().setTimestamp(savedItem.getMetadata().getTimestamp());
                    itemTmp.getMetadata().setIndex(savedItem.getMetadata().getIndex());
                    itemTmp.getMetadata().setCount(savedItem.getMetadata().getCount());
                    itemTmp.setModifiedTime(savedItem.getModifiedTime());

                    refreshList();

                    return;
                }
            }
        }
        transferAdapter.refresh();
    }

    @Override
    public void onResult (int what, Object result) {
        Log.logError(TAG, "did sucess msg type=" + what);

        // Results can arrive after finish(), and skipping them keeps a closing screen from
        // starting activities or showing toasts.
        if (isFinishing() == true) {
            return;
        }

        switch (what) {
        // Type 3 carries either an Intent that opens the file in another app or program
        // information for RdpVisitor.
        case 3: {
            if (result instanceof Intent) {
                // startActivity throws when no app handles the intent, and that case shows
                // no_application.
                try {
                    Intent intent = (Intent)result;
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.no_application, Toast.LENGTH_SHORT).show();
                }

                break;
            }

            try {
                ResourceTabActivity parentActivity = (ResourceTabActivity)getParent();
                RdpVisitor localhostExecute = new RdpVisitor();
                // The RDP client comes from the parent ResourceTabActivity, so this branch also
                // depends on being hosted in one.
                localhostExecute.setRdpClient(parentActivity.checkTwfidLogout());
                // Any failure below, including result not being a Map, shows open_fail.
                Map programInfo = (Map)result;
                localhostExecute.visit(this, programInfo);
            } catch (Exception e) {
                Toast.makeText(this, R.string.open_fail, Toast.LENGTH_SHORT).show();
            }

            break;
        }

        // Type 20 completes the popup action started in showItemMenu: an item tagged delete is
        // passed to convertToLocal, its saved transfer record is removed and its row is dropped.
        case 20: {
            if (pendingItem != null) {
                if ( (pendingItem.getTag() != null) && (pendingItem.getTag().toString().equals("delete"))) {
                    EasyFileUtils.convertToLocal(pendingItem);
                    SettingManager.getInstance().removeTransferInfo(pendingItem, null);
                    transferAdapter.removeFile(pendingItem);
                    Toast.makeText(this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
                }
                // Cleared whatever the tag was, so a later type 20 callback cannot act on an old
                // item.
                pendingItem = null;
            }
            toolView.refreshProgramState();
            break;
                 }
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged (int what, int state) {
        Log.logError(TAG, "did fail msg type=" + what + "error=" + state);

        if (isFinishing() == true) {
            return;
        }

        switch (what) {
        // Works like type 20 in onResult, except that removeTransferInfo receives the value
        // returned by convertToLocal and no success toast is shown.
        case 20: {
            if (pendingItem != null) {
                if ( (pendingItem.getTag() != null) && (pendingItem.getTag().toString().equals("delete"))) {
                    SettingManager.getInstance().removeTransferInfo(EasyFileUtils.convertToLocal(pendingItem), null);
                    transferAdapter.removeFile(pendingItem);
                }
                pendingItem = null;
            }
            toolView.refreshProgramState();
            break;
        }
            default:
                // Every other failure refreshes the tool view and turns state into an error
                // message.
                toolView.refreshProgramState();
                onWrongTimesChanged(state);
                break;
        }
    }

    /**
     * Maps a result code to a message. Codes of 100 and up index es_local_error_type at code minus
     * 100, and lower codes index es_error_type directly. An index of zero or less, or one past the
     * array end, falls back to 28 or 23 respectively. For example, 105 shows local entry 5, 100
     * shows local entry 28, and 0 shows entry 23.
     */
    private void onWrongTimesChanged (int resultCode) {
        if (resultCode >= 100) {
            int type = resultCode - 100;

            if ( (type >= getResources().getStringArray(R.array.es_local_error_type).length) || (type <= 0)) {
                type = 28;
            }
            Toast.makeText(this, getResources().getStringArray(R.array.es_local_error_type)[type], Toast.LENGTH_SHORT).show();
        } else {
            if ( (resultCode >= getResources().getStringArray(R.array.es_error_type).length) || (resultCode <= 0)) {
                resultCode = 23;
            }
            Toast.makeText(this, getResources().getStringArray(R.array.es_error_type)[resultCode], Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the popup by metadata index: 1 uses localFM, 0 uses cloudFM, and 2 uses the cloud
     * popup with the manager picked from the path prefix; other indexes show nothing.
     */
    public void showItemMenu (View parent, FileEntry item) {
        if (item.getMetadata().getIndex() == 1) {
            toolView.showTransferToolPopup(transferListView, parent, localFM, item);
        } else if (item.getMetadata().getIndex() == 0) {
            toolView.showTransferToolPopup(transferListView, parent, cloudFM, item);
        } else if (item.getMetadata().getIndex() == 2) {
            // Stored even when the prefix check below fails, so the type 20 callbacks in onResult
            // and onStatusChanged can finish a delete chosen in this popup.
            pendingItem = item;
            if (item.getPath().startsWith("/__local") == true) {
                toolView.showCloudToolPopup(transferListView, parent, localFM, item);
            } else if (item.getPath().startsWith("/__cloud") == true) {
                toolView.showCloudToolPopup(transferListView, parent, cloudFM, item);
            } else {
                Toast.makeText(this, R.string.err_location, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts before notifying so the redraw uses the new order.
     */
    private void refreshList () {
        transferAdapter.sortFiles();
        transferAdapter.notifyDataSetChanged();
    }

    //handle intent transfer event
    void handleIntentTransfer(Intent intent){
        // Syncs one transfer named by the broadcast's file_path and file_dst_path extras with its
        // SettingManager record. A listed entry with a record is updated, a listed entry without
        // one is removed, and a record not yet listed is added. A null intent or a missing extra
        // does nothing.
        if(null == intent)
        {
            return;
        }
        String src = intent.getStringExtra("file_path");
        String dst = intent.getStringExtra("file_dst_path");
        if(null == src || null == dst)
        {
            return;
        }
        // This probe entry, keyed by source path with the destination in the hash, is used only to
        // look up the saved record.
        FileEntry item = new FileEntry();
        item.setPath(src);
        item.getMetadata().setHash(dst);

        ArrayList<FileEntry> arrFiles = transferAdapter.getFiles();
        //get the record from my settings
        FileEntry entryTmp = SettingManager.getInstance().getTransferInfo(item);
        int status = -1;
        if(entryTmp != null)
        {
            status = entryTmp.getMetadata().getCount();
        }
        // status is the saved count, or -1 when there is no record; count 3 marks an entry whose
        // display path and source are swapped as done below.
        boolean isHomeDir = status==3;

        int count=0;
        FileEntry fileEntry = null;
        Log.logError("test","test1 esfile src:"+src+" dst:"+dst+" status:"+status);
        //get the record from my list adapter, to see if exist
        while(count<arrFiles.size())
        {
        	FileEntry candidate = arrFiles.get(count);
        	String path = candidate.getPath();
    		String dir = candidate.getParentDir();
        	// Entries with count 3 keep their source path in the hash, so that value is compared
        	// with src.
        	if(candidate.getMetadata().getCount()==3)
    		{
    			path = candidate.getMetadata().getHash();
    		}
        	// An entry matches only when its parent directory also equals the destination.
        	if (path.equals(src)&&dir.equals(dst))
        	{
        		fileEntry = arrFiles.get(count);
        		break;
        	}
        	count++;
        }

        //update the listed record from the stored one
        if((null != fileEntry)&&(null!=entryTmp))
        {
            FileMetadata oldMetaData = fileEntry.getMetadata();
            FileMetadata newMetaData = entryTmp.getMetadata();
            int oldStatus = oldMetaData.getCount();
            Log.logError("test","test1 esfile status:"+oldStatus+" status2:"+status);

            oldMetaData.setIndex(newMetaData.getIndex());

            oldMetaData.setTimestamp(newMetaData.getTimestamp());
            oldMetaData.setRetryLimit(newMetaData.getRetryLimit());
            // The count comes from the saved record, whatever the listed entry held before.
            oldMetaData.setCount(status);
            fileEntry.setModifiedTime(entryTmp.getModifiedTime());

            // For count 3, the destination (minus the user home prefix when present) becomes the
            // displayed path and the source moves to the hash; for example, home /h and dst
            // /h/docs give the path /docs.
            if(isHomeDir)
            {
            	String topPath = dst;
            	if(dst.startsWith(userLocalHomeDir) == true)
            	{
            		topPath = dst.substring(userLocalHomeDir.length());
            	}
            	oldMetaData.setHash(src);
            	fileEntry.setPath(topPath);
            }
            
            // Re-sorts and redraws only when the count changed.
            if(oldStatus != status)
            {
            	refreshList();
            }
            return;
        }
        else if(null!=fileEntry)
        {
            // A listed entry whose saved record is gone is dropped without calling refreshList.
            transferAdapter.removeFile(fileEntry);
            
            return;
        }            
        if((null!=entryTmp))
        {            
            // A record not yet listed goes through convertToRemote, is added, and the list is
            // re-sorted.
            EasyFileUtils.convertToRemote(entryTmp);
            transferAdapter.addFile(entryTmp);
            refreshList();
        }
     
    }

    /**
     * Redraws one row only when it is on screen. getChildAt counts from the first visible row, so
     * with rows 10 to 15 shown, position 12 maps to child 2. Positions off screen are left
     * untouched.
     */
    private void refreshItemView (FileEntry item, int position) {
        //refresh
        if ( (position >= transferListView.getFirstVisiblePosition()) && (position <= transferListView.getLastVisiblePosition())) {
            View view = transferListView.getChildAt(position - transferListView.getFirstVisiblePosition());
            transferAdapter.updateProgress(view, item);
        }
    }

}
