/*
 * Runs a search when Enter is pressed in a file activity's search field. It hides the keyboard,
 * shows a dialog chosen by whether the activity is the local-file screen, and sets both search
 * flags. If the trimmed key is blank it restores the list from selectedFiles; otherwise it starts
 * a SearchThread that searches through the file browser.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

class SearchKeyListener implements View.OnKeyListener
{
    /**
     * <p>当前EsBaseFileActivity activity.</p>
     */
    final EsBaseFileActivity activity;

    /**
     * Instantiates a new search key listener. 构造SearchKeyListener类的新实例
     * 
     * @param activity
     *            the activity
     */
    SearchKeyListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean flag = false;

        // Only the key-down Enter event is handled and returns true; key-up and every other key
        // return false, so default handling goes on.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            flag = true;
            InputMethodManager localinputMethodManager = (InputMethodManager)v.getContext()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            localinputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (activity instanceof EsLocalFileActivity)
            {
                activity.showRootDeniedDialog();
            }
            else
            {
                activity.showCustomLoadingDialog();
                activity.operationType = 6;
            }

            // Both flags are set before the branch, and RootListThread needs both to be true to
            // call refreshFileList instead of listing the root.
            activity.searchActive = true;
            activity.searchMode = true;
            
            // A blank key skips the thread: the dialogs are closed and the list re-enabled here,
            // and a copy of selectedFiles becomes the shown list.
            if (activity.searchKeyEdit.getText().toString().trim().equals(""))
            {
                activity.dismissLoadingDialogs();
                activity.listView.setEnabled(true);
                activity.onWrongTimesChanged(0);
                ArrayList<FileEntry> files = new ArrayList<FileEntry>();
                files.addAll(activity.selectedFiles);
                activity.setFileList(files);
            }
            else
            {
                new SearchThread(this).start();
            }
        }

        return flag;
    }
}
