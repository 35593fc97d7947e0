/*
 * Lists the recently opened file records kept by EasyFileSession and opens or manages each one
 * through LocalFM or CloudFM, chosen by its "/__local" or "/__cloud" path prefix. CloudFM exists
 * only when not logged in offline, and every cloud path checks that first. A timer updates a badge
 * with the count of active remote-desktop sessions every second until onDestroy cancels it. File
 * manager callbacks arrive in onResult and onStatusChanged; a delete (message 20) drops
 * selectedFile from the recents and redraws the list.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.data.EsToolView;
import com.garsadex.vpn.client.phone.easyfile.data.RecentFileAdapter;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.connection.RdpVisitor;
import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.CloudFMListener;
import com.garsadex.vpn.client.service.easyfile.EasyFileSession;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.LocalFM;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;
import com.garsadex.vpn.client.rdp.RdpManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class EsRecentFileActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CloudFMListener {

    private ImageView backButton = null;
    public ListView fileList = null;
    protected ImageView programButton = null;
    /**
     * -1 makes the first comparison differ from a count of zero, so the first updateProgramBadge
     * always sets the button up.
     */
    private int programCount = -1;
    private Timer refreshTimer = null;
    RecentFileAdapter fileAdapter = null;
    /**
     * Stays null during offline login; every use is guarded by isOfflineLogin.
     */
    private CloudFM cloudFM = null;
    private LocalFM localFM = null;
    private BadgeDrawable badgeDrawable;
    private ImageButton cleanButton = null;
    /**
     * Set by showFileMenu; a delete callback for message 20 removes this entry from the recents.
     */
    private FileEntry selectedFile = null;
    private View tipsView = null;
    private EsToolView toolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_file_recent);
        localFM = new LocalFM(this, this);
        localFM.init();
        // Cloud files can only be opened with an online login.
        if (!SettingManager.getInstance().isOfflineLogin()) {
            cloudFM = new CloudFM(this, this);
            cloudFM.init();
        }
        toolView = new EsToolView(this);
        setupViews();
    }

    private void setupViews() {
        // Registers as the session's listener, so its callbacks reach onResult and
        // onStatusChanged.
        EasyFileSession.getInstance().setListener(this);
        backButton = (ImageView) findViewById(R.id.recent_back);
        backButton.setOnClickListener(this);
        fileList = (ListView) findViewById(R.id.file_list);
        programButton = (ImageView) this.findViewById(R.id.btn_program_list);
        cleanButton = (ImageButton) findViewById(R.id.btn_clean);
        tipsView = findViewById(R.id.recent_tips);
        cleanButton.setVisibility(View.VISIBLE);
        fileAdapter = new RecentFileAdapter(this);
        fileList.setOnItemClickListener(this);
        final Resources resources = getResources();
        programButton = (ImageView) this.findViewById(R.id.btn_program_list);
        // The badge draws a red point over the session-home icon, offset 7 by 7, and stays hidden
        // until sessions are counted.
        badgeDrawable = new BadgeDrawable(this,
                resources.getDrawable(R.drawable.btn_session_home),
                resources.getDrawable(R.drawable.redpoint));

        badgeDrawable.setOffsetDp(7, 7);
        badgeDrawable.setBadgeVisible(false);
        programButton.setImageDrawable(badgeDrawable);
        startRefreshTimer();
        programButton.setOnClickListener(new RecentProgramListClickListener(this));
        backButton.setOnClickListener(new RecentBackClickListener(this));
        cleanButton.setOnClickListener(new CommitClickListener(this));
        // Tells the parent that the recent-files screen is showing; onLogout clears it again.
        ResourceTabActivity activity = (ResourceTabActivity) getParent();
        activity.setUserNote(EsRecentFileActivity.class.getName());
    }

    final void showCleanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.clean_recent_hint));
        DialogInterface.OnClickListener cancelListener = new CleanCancelListener(this);
        DialogInterface.OnClickListener okListener = new ClearHistoryClickListener(this);
        builder.setNegativeButton(R.string.cancel, cancelListener)
                .setPositiveButton(R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Resets the cached count and updates at once, then schedules ProgramCounterTimerTask after a
     * 1000 ms delay and every 1000 ms after that.
     */
    private void startRefreshTimer() {
        programCount = -1;
        updateProgramBadge();
        refreshTimer = new Timer("Program Counter Refresh Timer");
        refreshTimer.schedule(new ProgramCounterTimerTask(this),
                1000L,
                1000L);
    }

    /**
     * The button is only touched when the session count changes. 0 hides it, and any other count,
     * say 2, shows the badge with 2.
     */
    final void updateProgramBadge() {
        int count = RdpManager.getInstance().countActiveSessions();
        if (count != programCount) {
            if (count == 0) {
                badgeDrawable.setBadgeVisible(false);
                programButton.setVisibility(View.GONE);
            } else {
                badgeDrawable.setBadgeVisible(true);
                badgeDrawable.setCount(count);
                programButton.setVisibility(View.VISIBLE);
            }

            programButton.invalidate();
        }
    }

    /**
     * A null or empty record list hides the list and shows the tips view instead.
     */
    final void refreshList() {
        ArrayList<FileEntry> fileEntries = EasyFileSession.getInstance().getRecords();
        if (fileEntries == null || fileEntries.size() == 0) {
            fileList.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            fileList.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            fileAdapter.setFiles(fileEntries);
            fileList.setAdapter(fileAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        onLogout();
    }

    /**
     * Clears the parent's note before closing so it no longer names this screen.
     */
    public void onLogout() {
        ResourceTabActivity activity = (ResourceTabActivity) getParent();
        activity.setUserNote(null);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the file_parent_back id is handled; clicks from other views do nothing.
            case R.id.file_parent_back:
                onLogout();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        TransferFM.getInstance().setListener(this);
        setTitle(null);
        refreshList();
    }

    @Override
    protected void onDestroy() {

        // Cancelling and purging stop further badge updates once the activity is gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final ArrayList<FileEntry> files = fileAdapter.getFiles();
        // Paths with other prefixes, and cloud paths during offline login, are ignored.
        if (files.get(pos).getPath().startsWith("/__local")) {
            localFM.openFile(files.get(pos));
        } else if (files.get(pos).getPath().startsWith("/__cloud")) {
            if (!SettingManager.getInstance().isOfflineLogin()) {
                cloudFM.openFile(files.get(pos));
            }
        }
    }

    @Override
    public void onResult(int msgID, Object result) {
        if (isFinishing()) {
            return;
        }
        // The tool view is refreshed for every callback, before the message ID is checked.
        toolView.refreshProgramState();
        switch (msgID) {
            case 3:
                // An Intent result is started directly. If no app can handle it, a no_application
                // toast shows, and the method returns without refreshing the list.
                if (result instanceof Intent) {
                    try {
                        startActivity((Intent) result);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.no_application, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                try {
                    ResourceTabActivity parent = (ResourceTabActivity) getParent();
                    // Any other result is a map opened through RdpVisitor. Failures end in an
                    // open_fail toast, and the list is refreshed either way.
                    RdpVisitor visitor = new RdpVisitor();
                    visitor.setRdpClient(parent.checkTwfidLogout());
                    visitor.visit(this, (Map<String, Object>) result);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.open_fail, Toast.LENGTH_SHORT).show();
                }
                refreshList();
                break;
            case 20:
                // delete a record means remove it from recent list
                if (selectedFile != null) {
                    ResourceManager.getInstance().removeRecent(selectedFile);
                }
                Toast.makeText(this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
                toolView.refreshProgramState();
                refreshList();
                break;

        }
    }

    @Override
    public void onStatusChanged(int msgID, int wrongTimes) {
        if (isFinishing()) {
            return;
        }
        toolView.refreshProgramState();
        switch (msgID) {
            // A failed delete also removes the record from the recents, so the entry disappears
            // whatever the result.
            case 20:
                toolView.refreshProgramState();
                // delete a record means remove it from recent list
                if (selectedFile != null) {
                    ResourceManager.getInstance().removeRecent(selectedFile);
                }
                refreshList();
                break;
            default:
                // Every other failure is shown as an error toast chosen from the code.
                showErrorToast(wrongTimes);
        }
    }

    /**
     * Codes of 100 or more index es_local_error_type after subtracting 100, and others index
     * es_error_type. Out-of-range or non-positive indexes fall back to 28 and 23, so 103 gives
     * local entry 3 and 0 gives entry 23.
     */
    private void showErrorToast(int wrongTimes) {
        if (wrongTimes >= 100) {
            wrongTimes = wrongTimes - 100;
            if (wrongTimes >= getResources().getStringArray(R.array.es_local_error_type).length
                    || wrongTimes <= 0) {
                wrongTimes = 28;
            }

            Toast.makeText(this,
                    getResources().getStringArray(R.array.es_local_error_type)[wrongTimes],
                    Toast.LENGTH_SHORT).show();
        } else {
            if (wrongTimes >= getResources().getStringArray(R.array.es_error_type).length
                    || wrongTimes <= 0) {
                wrongTimes = 23;
            }
            Toast.makeText(this, getResources().getStringArray(R.array.es_error_type)[wrongTimes],
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Remembers the file for the delete callbacks and shows the popup with the manager that
     * matches its path prefix; a cloud file during offline login gets no popup.
     */
    public void showFileMenu(View anchor, FileEntry file) {
        selectedFile = file;
        if (selectedFile.getPath().startsWith("/__local")) {
            toolView.showCloudToolPopup(this.fileList, anchor, localFM, file);
        } else if (selectedFile.getPath().startsWith("/__cloud")) {
            if (!SettingManager.getInstance().isOfflineLogin()) {
                toolView.showCloudToolPopup(this.fileList, anchor, cloudFM, file);
            }
        }
    }
}
