/*
 * Collects dialog and list settings into DialogParams and SheetParams, then stores both in a new
 * SheetDialog's arguments under the keys that SheetDialog.readArguments reads. DialogParams fields
 * without a setter here keep their defaults.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.AdapterView;


import java.util.List;

public class SheetDialogBuilder {

    private DialogParams dialogParams = new DialogParams();
    private SheetParams sheetParams = new SheetParams();

    public SheetDialogBuilder setGravity(int gravity) {
        dialogParams.gravity = gravity;
        return this;
    }

    public SheetDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialogParams.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public SheetDialogBuilder setCancelable(boolean cancelable) {
        dialogParams.cancelable = cancelable;
        return this;
    }

    public SheetDialogBuilder setBackgroundColor(int backgroundColor) {
        dialogParams.backgroundColor = backgroundColor;
        return this;
    }

    public SheetDialogBuilder setWindowAnimations(int windowAnimations) {
        dialogParams.windowAnimations = windowAnimations;
        return this;
    }

    /**
     * Items must not be null; the listener may be, which gives rows with no click action.
     */
    public SheetDialogBuilder setItems(@NonNull List<String> items, AdapterView.OnItemClickListener listener) {
        sheetParams.itemClickListener = listener;
        sheetParams.items = items;
        return this;
    }

    public SheetDialog createSheetDialog() {
        SheetDialog dialog = new SheetDialog();
        Bundle arguments = new Bundle();
        // These keys must match the ones SheetDialog.readArguments reads, or the dialog falls back
        // to its defaults.
        arguments.putParcelable("Key.Dialog.Params", dialogParams);
        arguments.putParcelable("Key.Sheet.Dialog.Params", sheetParams);
        dialog.setArguments(arguments);
        return dialog;
    }
}
