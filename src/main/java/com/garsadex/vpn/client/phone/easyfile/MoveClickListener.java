/*
 * Prepares the activity's shared state for moving the selected files, following the same steps as
 * the copy listener but with the move labels. It refills selectedFiles from the adapter, sets the
 * labels and the directory text, and records the source and target paths. No file is moved here.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class MoveClickListener implements View.OnClickListener {

    final EsBaseFileActivity activity;

    MoveClickListener(EsBaseFileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String opeater;

        if (activity.morePopup != null && activity.morePopup.isShowing()) {
            activity.morePopup.dismiss();
        }
        // Clearing before the refill keeps an earlier selection from leaking into this move.
        activity.selectedFiles.clear();
        activity.selectedFiles.addAll(activity.adapter.getSelectedFiles());
        activity.onWrongTimesChanged(3);
        activity.opeaterNameView.setText(R.string.move_file);
        // The first selected file's name is read, so the selection must not be empty. With three
        // files and the first named b.doc, the text is operater_info formatted with b.doc, then 3,
        // then the move_action string.
        opeater = activity.getString(R.string.operater_info, ((FileEntry) activity.adapter
                .getSelectedFiles().get(0)).getName())
                + activity.adapter.getSelectedFiles().size()
                + activity.getString(R.string.move_action);
        activity.fileNameView.setText(opeater);
        activity.opeaterOkButton.setText(R.string.move_opeater);
        activity.fileDirView.setText(ESCommon.getInstance()
                .displayPathFromAbsolutePath(activity,
                        activity.fileBrowser.getCurrentAbsoluteDir(),
                        R.string.file_local, R.string.file_private,
                        R.string.file_public));
        // Source and target both begin at the directory now shown.
        activity.previousPath = activity.fileBrowser.getCurrentAbsoluteDir();
        activity.remoteCurrentDir = activity.previousPath;
        // 2 marks a move, in contrast to 1 for copy.
        activity.operationType = 2;
    }
}
