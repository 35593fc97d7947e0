/*
 * Lists remote programs in a ProgramListView, registering it on resume and unregistering on pause.
 * onLogout sets a flag so the next resume posts a FinishRunnable instead of reloading.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.Dialog;
import android.os.Bundle;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.phone.ProgramListView;

public class ProgramListActivity extends BaseActivity {

    private ProgramListView listView = null;
    /**
     * Set by onLogout and cleared in onResume once the runnable is posted.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.rdp_program_list);
        listView = new ProgramListView(this);
        setContentView(listView.getListView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // Posting queues the runnable on the UI thread, so it runs after this resume returns.
            listView.getListView().post(new FinishRunnable(this));
            pendingRefresh = false;
        } else {
            listView.loadPrograms(this);
            listView.register();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        listView.unregister();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the dialog built by the list view's pending request.
        return listView.getPendingRequest().createDialog();
    }

    public void onLogout() {
        pendingRefresh = true;
    }
}
