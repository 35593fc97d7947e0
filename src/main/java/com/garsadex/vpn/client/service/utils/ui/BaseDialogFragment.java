/*
 * Base for dialog fragments that build their own content view and get a rounded, colored
 * background with no title. Subclasses supply the view in createContentView and tune appearance
 * with the protected setters. These setters only take effect when called before onCreateView,
 * which reads color, radius and alpha, and before onStart, which applies the window settings. In
 * onStart the window gets a transparent background, a width that is a share of the screen,
 * gravity, animations and dimming, all before the dialog is shown.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {

    private int gravity = Gravity.CENTER;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    private float widthRatio = 0.8F;
    private boolean dimBehind = true;
    private int backgroundColor = Color.WHITE;
    /**
     * A radius in pixels for each corner of the background drawable.
     */
    private int cornerRadius = 35;
    /**
     * 0 keeps the window's default animations; applyWindowParams skips it.
     */
    private int windowAnimations;
    private float alpha = 1.0F;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the no-title style to apply.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = createContentView(getContext(), inflater, container);
        // Replaces any background the content view had with the rounded shape.
        root.setBackground(new RoundedShapeDrawable(backgroundColor, cornerRadius));
        root.setAlpha(alpha);
        return root;
    }

    @Override
    public void onStart() {

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            applyWindowParams(dialog);
        }

        // Settings are applied before super.onStart, which shows the dialog, so the window appears
        // already sized and styled.
        super.onStart();
    }

    private void applyWindowParams(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {

            // A transparent window background lets the rounded corners of the content background
            // show.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics d = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
            // For example, a 1080px-wide display with a ratio of 0.8 gives a window 864px wide.
            params.width = (int) (d.widthPixels * widthRatio);
            params.gravity = gravity;
            if (windowAnimations != 0) {
              window.setWindowAnimations(windowAnimations);
            }

            if (dimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            window.setAttributes(params);

        }
    }

    public abstract View createContentView(Context context, LayoutInflater inflater, ViewGroup container);

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the transaction when the fragment is already added, so a second show call adds no
        // duplicate; commitAllowingStateLoss lets it run after the host saved its state.
        if (!this.isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }


    protected void setGravity(int gravity) {
        this.gravity = gravity;
    }

    protected void setCanceledOnTouchOutside(boolean outsideTouchable) {
        this.canceledOnTouchOutside = outsideTouchable;
    }

    protected void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void setWidthRatio(@FloatRange(from = 0.0, to = 1.0) float widthRatio) {
        this.widthRatio = widthRatio;
    }

    protected void setWindowAnimations(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }

    protected void setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
    }

    protected void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    protected void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    protected void setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        this.alpha = alpha;
    }
}
