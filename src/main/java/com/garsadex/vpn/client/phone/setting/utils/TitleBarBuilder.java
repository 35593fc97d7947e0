package com.garsadex.vpn.client.phone.setting.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

/**
 * Fills the title bar of an activity: a left button (image and/or text, usually "back"), a centred
 * title and a right button (image and/or text). It is made after setContentView. A screen whose
 * layout holds an empty R.id.titlebar gets the bar in that place; any other screen gets the bar
 * above its content. Each setter returns the builder; {@link #build()} returns the right button so
 * callers can hide it or anchor a popup menu to it.
 */
public class TitleBarBuilder {

    private final View titleBar;

    private final View leftView;

    private final ImageView leftImage;

    private final TextView leftText;

    private final TextView titleText;

    private final View rightView;

    private final ImageView rightImage;

    private final TextView rightText;

    public TitleBarBuilder(Activity activity) {
        View existing = activity.findViewById(R.id.titlebar);
        if (existing != null && existing.findViewById(R.id.titlebar_title) != null) {
            titleBar = existing;
        } else {
            titleBar = LayoutInflater.from(activity).inflate(R.layout.title_bar_layout, null);
            if (existing != null && existing.getParent() instanceof ViewGroup) {
                // The layout keeps a place for the bar: the bar takes it over.
                ViewGroup parent = (ViewGroup) existing.getParent();
                int index = parent.indexOfChild(existing);
                ViewGroup.LayoutParams params = existing.getLayoutParams();
                parent.removeView(existing);
                parent.addView(titleBar, index, params);
            } else {
                addAboveContent(activity);
            }
        }
        leftView = titleBar.findViewById(R.id.titlebar_left);
        leftImage = (ImageView) titleBar.findViewById(R.id.titlebar_left_image);
        leftText = (TextView) titleBar.findViewById(R.id.titlebar_left_text);
        titleText = (TextView) titleBar.findViewById(R.id.titlebar_title);
        rightView = titleBar.findViewById(R.id.titlebar_right);
        rightImage = (ImageView) titleBar.findViewById(R.id.titlebar_right_image);
        rightText = (TextView) titleBar.findViewById(R.id.titlebar_right_text);
    }

    /**
     * Puts the bar and the activity's current content view into a vertical LinearLayout.
     */
    private void addAboveContent(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // The bar keeps the 48dp height of its layout: a wrapped RelativeLayout would take the
        // whole screen.
        int barHeight = (int) (48 * activity.getResources().getDisplayMetrics().density + 0.5f);
        wrapper.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        if (content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            content.removeView(root);
            wrapper.addView(root, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the image of the left button. A resource id of 0 or less hides the image.
     */
    public TitleBarBuilder setLeftImage(int resId) {
        setImage(leftImage, resId);
        return this;
    }

    public TitleBarBuilder setLeftText(String text) {
        setText(leftText, text);
        return this;
    }

    public TitleBarBuilder setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
        return this;
    }

    public TitleBarBuilder setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Sets the image of the right button. A resource id of 0 or less hides the image.
     */
    public TitleBarBuilder setRightImage(int resId) {
        setImage(rightImage, resId);
        updateRightVisibility();
        return this;
    }

    public TitleBarBuilder setRightText(String text) {
        setText(rightText, text);
        updateRightVisibility();
        return this;
    }

    public TitleBarBuilder setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
        return this;
    }

    /**
     * Returns the right button.
     */
    public View build() {
        return rightView;
    }

    private void updateRightVisibility() {
        boolean shown = rightImage.getVisibility() == View.VISIBLE
                || rightText.getVisibility() == View.VISIBLE;
        rightView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private static void setImage(ImageView view, int resId) {
        if (resId > 0) {
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
