/*
 * A dialog that lists strings with a cancel button under them, built on BaseDialogFragment.
 * SheetDialogBuilder stores two Parcelable parameter objects in the arguments, which onCreate
 * reads. The dialog settings go to the base class setters, and the items, click listener and
 * divider color go to fields. createContentView then inflates the layout, fills the list through
 * SheetAdapter and wires the cancel button to dismiss the dialog.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.ArrayList;
import java.util.List;

public class SheetDialog extends BaseDialogFragment {

    private DialogParams dialogParams;
    private SheetParams sheetParams;
    /**
     * Stays an empty list when no SheetParams are in the arguments.
     */
    private List<String> items = new ArrayList<>();
    private ListView listView;
    private Button cancelButton;
    private SheetAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private int dividerColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView and onStart read the base class settings.
        readArguments();
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            sheetParams = arguments.getParcelable("Key.Sheet.Dialog.Params");
            dialogParams = arguments.getParcelable("Key.Dialog.Params");

            // Only maxHeight and dividerColor are restored when SheetParams comes from a Parcel,
            // so items and the listener are null in such an instance.
            if (sheetParams != null) {
                items = sheetParams.items;
                itemClickListener = sheetParams.itemClickListener;
                dividerColor = sheetParams.dividerColor;
            }

            if (dialogParams != null) {
                setGravity(dialogParams.gravity);
                setCanceledOnTouchOutside(dialogParams.canceledOnTouchOutside);
                setDialogCancelable(dialogParams.cancelable);
                setWidthRatio(dialogParams.widthRatio);
                setWindowAnimations(dialogParams.windowAnimations);
                setDimBehind(dialogParams.dimBehind);
                setBackgroundColor(dialogParams.backgroundColor);
                setCornerRadius(dialogParams.cornerRadius);
                setAlpha(dialogParams.alpha);
            }
        }


    }


    @Override
    public View createContentView(Context context, LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.diaolg_sheet, container, false);
        listView = view.findViewById(R.id.lv_dialog_sheet);
        cancelButton = view.findViewById(R.id.btn_dialog_sheet);

        adapter = new SheetAdapter(context, items);
        listView.setAdapter(adapter);
        // Any non-zero int selects the configured color, including colors that are negative as an
        // int, e.g. Color.BLACK 0xFF000000. A value of 0 (not configured) gives black.
        listView.setDivider(dividerColor != 0 ? new ColorDrawable(dividerColor) : new ColorDrawable(Color.BLACK));
        // Called after setDivider, which sets the divider height from the drawable.
        listView.setDividerHeight(1);
        // A null listener leaves the items without click handling.
        listView.setOnItemClickListener(itemClickListener);


        cancelButton.setText(R.string.cancel);
        // Uses RoundedStateDrawable's default press color and 35px corners.
        cancelButton.setBackground(new RoundedStateDrawable(0xFFF8F8F8, 35, 35, 35, 35));
        cancelButton.setOnClickListener(new SheetDismissListener(this));

        return view;
    }
}
