/*
 * Builds a scrollable drop-down menu inside a PopupWindow and dims the host activity's window
 * while it is open. Callers chain addItem, the optional background and listener setters, and then
 * a show call; each show call rebuilds the rows from the item list. A tap on a row goes to
 * PopupMenuItemClickListener, which closes the window and reports position and id to itemListener.
 * Closing the window by any route runs PopupMenuDismissListener, which restores window alpha to
 * 1.0.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollingPopupMenu {
    private Activity activity;
    /**
     * Activity window alpha used while the popup shows, 0.5 unless setBackgroundAlpha changes it;
     * dismissal resets it to 1.0.
     */
    private float alpha = 0.5f;
    private View contentView;
    private List<PopupMenuItem> items;
    /**
     * Package-private so PopupMenuItemClickListener can call it; while it is null, a tap only
     * closes the menu.
     */
    PopupMenuItemListener itemListener;
    private LinearLayout itemsLayout;
    /**
     * Package-private so PopupMenuItemClickListener can check and dismiss it.
     */
    PopupWindow popupWindow;
    private ScrollView scrollView;

    public ScrollingPopupMenu(Activity activity) {
        this.activity = activity;
        initPopup();
    }

    /**
     * Size -2 is WRAP_CONTENT, so the window fits its rows; focusable plus outside touchable lets
     * a tap outside or the back key close it.
     */
    private void initPopup() {
        this.items = new ArrayList<>();
        this.contentView = createContentView(this.activity);
        this.popupWindow = new PopupWindow(this.activity);
        this.popupWindow.setContentView(this.contentView);
        this.popupWindow.setHeight(-2);
        this.popupWindow.setWidth(-2);
        this.popupWindow.setAnimationStyle(R.style.PopupMenuStyle);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A ColorDrawable with no colour is transparent, so only the scroll view's own background
        // shows.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable());
        this.popupWindow.setOnDismissListener(new PopupMenuDismissListener(this));
    }

    /**
     * Nests the vertical itemsLayout in a ScrollView in an outer LinearLayout. The minimum width
     * is half the screen width less 80: a screen 1080 wide gives 460.
     */
    private View createContentView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.scrollView = new ScrollView(context);
        this.scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Mode 2 is OVER_SCROLL_NEVER, so no edge glow appears.
        this.scrollView.setOverScrollMode(2);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        this.itemsLayout = new LinearLayout(context);
        this.itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.itemsLayout.setOrientation(1);
        this.itemsLayout.setMinimumWidth((DisplayUtils.getScreenWidth(this.activity) / 2) - 80);
        this.scrollView.addView(this.itemsLayout);
        linearLayout.addView(this.scrollView);
        return linearLayout;
    }

    /**
     * New items appear only on the next show call, since rows are built then.
     */
    public ScrollingPopupMenu addItem(String text, int id) {
        this.items.add(new PopupMenuItem(text, id));
        return this;
    }

    /**
     * Replaces the white background set in createContentView; the per-row backgrounds still draw
     * on top.
     */
    public ScrollingPopupMenu setBackgroundResourceId(int resId) {
        this.scrollView.setBackgroundResource(resId);
        return this;
    }

    /**
     * Stored for the next show, and applied at once if the window is already showing.
     */
    public ScrollingPopupMenu setBackgroundAlpha(float f) {
        this.alpha = f;
        if (this.popupWindow.isShowing()) {
            applyWindowAlpha(f);
        }
        return this;
    }

    public ScrollingPopupMenu setOnItemClickListener(PopupMenuItemListener popupMenuItemListener) {
        this.itemListener = popupMenuItemListener;
        return this;
    }

    /**
     * Rows are rebuilt even when the window is already showing, but the window is opened and
     * dimmed only when it is not.
     */
    public ScrollingPopupMenu showAsDropDownAt(View view, int xOffset, int yOffset) {
        populateItems();
        if (!this.popupWindow.isShowing()) {
            this.popupWindow.showAsDropDown(view, xOffset, yOffset);
            applyWindowAlpha(this.alpha);
        }
        return this;
    }

    /**
     * Same as showAsDropDownAt with zero offsets; a null anchor skips showing, though the rows are
     * still rebuilt.
     */
    public ScrollingPopupMenu showAsDropDown(View view) {
        populateItems();
        if (!this.popupWindow.isShowing() && view != null) {
            this.popupWindow.showAsDropDown(view, 0, 0);
            applyWindowAlpha(this.alpha);
        }
        return this;
    }

    /**
     * Gravity 16 is CENTER_VERTICAL; the clickable row takes the tap and is at least 136 pixels
     * tall.
     */
    private LinearLayout createRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.setGravity(16);
        linearLayout.setPadding(10, 10, 10, 10);
        linearLayout.setClickable(true);
        linearLayout.setMinimumHeight(136);
        return linearLayout;
    }

    private ImageView createIcon(Context context) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(65, 65);
        layoutParams.gravity = 16;
        layoutParams.setMargins(20, 0, 10, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(10, 0, 10, 10);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    private TextView createLabel(Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        layoutParams.setMargins(20, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(10, 0, 10, 10);
        textView.setTextColor(context.getResources().getColor(R.color.black_light_text));
        textView.setTextSize(15.0f);
        return textView;
    }

    private void populateItems() {
        // An empty item list leaves any previously built rows in place, since removeAllViews runs
        // only inside this check.
        if (this.items != null && this.items.size() > 0) {
            this.itemsLayout.removeAllViews();
            for (int i = 0; i <= this.items.size() - 1; i++) {
                PopupMenuItem popupMenuItem = this.items.get(i);
                LinearLayout createRow = createRow(this.activity);
                ImageView createIcon = createIcon(this.activity);
                TextView createLabel = createLabel(this.activity);
                createRow.addView(createIcon);
                createRow.addView(createLabel);
                createLabel.setText(popupMenuItem.text);
                // The default iconRes of -1 hides the icon; 8 is GONE, so the icon takes no space
                // and the label moves left.
                if (popupMenuItem.iconRes < 0) {
                    createIcon.setVisibility(8);
                } else {
                    createIcon.setImageResource(popupMenuItem.iconRes);
                }
                // Rounded backgrounds depend on the row's position in the menu
                if (this.items.size() == 1) {
                    // With three items, row 0 gets popup_top, row 1 popup_middle and row 2
                    // popup_bottom; a lone item gets popup_middle.
                    createRow.setBackgroundResource(R.drawable.popup_middle);
                } else if (i == 0) {
                    createRow.setBackgroundResource(R.drawable.popup_top);
                } else if (i < this.items.size() - 1) {
                    createRow.setBackgroundResource(R.drawable.popup_middle);
                } else {
                    createRow.setBackgroundResource(R.drawable.popup_bottom);
                }
                // Each row's listener keeps its own index, so the reported position matches the
                // order of addItem calls.
                createRow.setOnClickListener(new PopupMenuItemClickListener(this, i, popupMenuItem));
                this.itemsLayout.addView(createRow);
            }
        }
    }

    // Dims the activity window behind the popup
    void applyWindowAlpha(float f) {
        // Called with 1.0 on dismiss; the changed attributes must be passed back through
        // setAttributes before the window picks them up.
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        attributes.alpha = f;
        this.activity.getWindow().setAttributes(attributes);
    }
}
