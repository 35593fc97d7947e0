/*
 * Shows a short toast with the text of the entry tapped in the result list.
 */
package com.garsadex.vpn.client.detect;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

class ResultChildClickListener implements ExpandableListView.OnChildClickListener {

    final DetectActivity activity;

    final DetectMessageHandler handler;

    ResultChildClickListener(DetectMessageHandler handler, DetectActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The group and child positions index activity.results and that group's entries directly.
        DetectResultEntry entry = activity.results.get(groupPosition).getItem(childPosition);
        String text = entry.getText();
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        // Returning true marks the click as handled.
        return true;
    }
}
