/*
 * Updates the file activity's selection counter, action buttons and select-all icon whenever the
 * selection changes.
 */
package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.data.SelectionCallback;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class SelectionCallbackImpl implements SelectionCallback {

    final EsBaseFileActivity activity;

    SelectionCallbackImpl(EsBaseFileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int currentSelect, int totalCount) {
        int index;

        // When the list is empty, the counter shows 0/0 whatever currentSelect holds.
        if (totalCount > 0) {
            // For example, 2 selected out of 10 shows 2/10.
            activity.checkCountView.setText(currentSelect + "/" + totalCount);
            if (currentSelect > 0) {
                activity.updateButtons(true);
                // folders can't be downloaded or uploaded
                for (index = 0; index < activity.adapter.getSelectedFiles().size(); index++) {
                    if (((FileEntry) activity.adapter.getSelectedFiles().get(index)).isFolder()) {
                        activity.downloadMenuView.setEnabled(false);
                        activity.uploadMenuView.setEnabled(false);
                        break;
                    }
                }
                // While anything is selected the icon shows es_clean_all; with nothing selected it
                // goes back to es_select_all.
                activity.selectAllView.setBackgroundResource(R.drawable.es_clean_all);
            } else {
                activity.updateButtons(false);
                activity.selectAllView.setBackgroundResource(R.drawable.es_select_all);
            }
        } else {
            activity.checkCountView.setText("0/0");
            activity.updateButtons(false);
            activity.selectAllView.setBackgroundResource(R.drawable.es_select_all);
        }
    }
}
