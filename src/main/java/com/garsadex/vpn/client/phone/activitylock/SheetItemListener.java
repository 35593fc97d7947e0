package com.garsadex.vpn.client.phone.activitylock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Rows of the gesture screen's "more" sheet: 0 is forgot pattern, 1 (shown only when switching
 * user is allowed) logs in again as another user. The sheet is dismissed before the action.
 */
class SheetItemListener implements AdapterView.OnItemClickListener {
    final GestureFragment fragment;

    SheetItemListener(GestureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                fragment.sheetDialog.dismiss();
                fragment.onForgotPatternClicked();
                break;
            case 1:
                fragment.sheetDialog.dismiss();
                fragment.reLogin();
                break;
            default:
                break;
        }
    }
}
