/*
 * Click handler for the sheet's cancel button that dismisses the owning dialog.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.view.View;

class SheetDismissListener implements View.OnClickListener {

    final SheetDialog sheetDialog;

    SheetDismissListener(SheetDialog sheetDialog) {
        this.sheetDialog = sheetDialog;
    }

    @Override
    public void onClick(View v) {
        // getDialog is null before the dialog is created or after it is torn down; the click is
        // then ignored.
        if (sheetDialog.getDialog() != null) {
            sheetDialog.getDialog().dismiss();
        }
    }

}
