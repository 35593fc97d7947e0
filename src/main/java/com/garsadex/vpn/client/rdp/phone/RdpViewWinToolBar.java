/*
 * A tool bar for the remote session view, made of seven KtExtImageButtons, each paired by index
 * with a RelativeLayout cell, plus a session count button and a handle button that expands the bar
 * and drags it. A click on a button or its cell resolves to one shared index through indexOfId,
 * flips that button's icon via iconFor, then calls into RdpViewActivity, so the context must be
 * that activity for most clicks. The two cursor modes exclude each other: turning one on resets
 * the other's icon. Clicked cells get a fading highlight, and messages use one reused toast.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.util.DensityUtil;
import com.garsadex.vpn.rdp.util.view.KtExtImageButton;

public class RdpViewWinToolBar
implements android.view.View.OnClickListener, android.view.View.OnTouchListener
{

    /**
     * Alpha range of the highlight: fading in goes from 0.3 to 1.0, and fading out goes back from
     * 1.0 to 0.3.
     */
    private static final float weights[] = { 0.3F, 1.0F };
    private android.content.Context context;
    private RelativeLayout toolBar;
    private android.widget.LinearLayout cellLayout;
    private ImageButton toolOnButton;
    private Button pnButton;
    private Toast toast;
    /**
     * Raw screen position where the current touch went down, used by isTapInside to tell a tap
     * from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Raw position of the previous touch event, so each move shifts the bar only by the distance
     * covered since then.
     */
    private float lastX;
    private float lastY;
    /**
     * buttons and layouts run parallel to buttonIds and layoutIds: index k names the same tool in
     * all four, for example 3 is the scroller button and the scroller cell.
     */
    private KtExtImageButton buttons[];
    private int buttonIds[] = {
            R.id.Cursor1Button, R.id.Cursor2Button, R.id.KeyboardButton, R.id.ScrollerButton, R.id.RdpAppsButton, R.id.MenuButton, R.id.OffButton
    };
    private RelativeLayout layouts[];
    private int layoutIds[] = {
            R.id.Cursor1Layout, R.id.Cursor2Layout, R.id.KeyboardLayout, R.id.ScrollerLayout, R.id.RdpAppsLayout, R.id.MenuLayout, R.id.OffLayout
    };
    /**
     * A single fog image shared by all cells, so only one highlight can be attached at a time.
     */
    ImageView highlight;

    public RdpViewWinToolBar(android.content.Context context)
    {
        this.context = null;
        buttons = null;
        layouts = null;
        toolBar = null;
        cellLayout = null;
        toolOnButton = null;
        highlight = null;
        pnButton = null;
        toast = null;
        float f = 0.0F;
        downX = f;
        downY = f;
        lastX = f;
        lastY = f;
        this.context = context;
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        toolBar = (RelativeLayout)layoutinflater.inflate(R.layout.win_tool_bar, null);
        // Every id in buttonIds and layoutIds must exist in win_tool_bar, otherwise findViewById
        // gives null and setting the listener throws.
        buttons = new KtExtImageButton[buttonIds.length];
        for (int k = 0; k < buttonIds.length; k++)
        {
            buttons[k] = (KtExtImageButton)toolBar.findViewById(buttonIds[k]);
            buttons[k].setOnClickListener(this);
        }

        layouts = new RelativeLayout[layoutIds.length];
        for (int l = 0; l < layouts.length; l++)
        {
            layouts[l] = (RelativeLayout)toolBar.findViewById(layoutIds[l]);
            layouts[l].setOnClickListener(this);
        }

        pnButton = (Button)toolBar.findViewById(R.id.PNButton);
        pnButton.setOnClickListener(this);
        // The count is read once here; refreshPnText must be called to show later changes.
        pnButton.setText((new StringBuilder()).append("").append(RdpManager.getInstance().countActiveSessions()).toString());
        cellLayout = (LinearLayout)toolBar.findViewById(R.id.WinToolBarCell);
        toolOnButton = (ImageButton)toolBar.findViewById(R.id.ToolOnButton);
        toolOnButton.setOnTouchListener(this);
        // Created detached; animateHighlight adds it to a cell.
        highlight = new ImageView(context);
        highlight.setImageResource(R.drawable.fog);
    }

    public void setVisibility(int visibility)
    {
        toolBar.setVisibility(visibility);
    }

    public View getView()
    {
        return toolBar;
    }

    public void refreshPnText()
    {
        pnButton.setText((new StringBuilder()).append("").append(RdpManager.getInstance().countActiveSessions()).toString());
    }

    public int getBarHeight()
    {
        // isShown is also false when the bar or any ancestor is hidden, not only after
        // hideToolBar.
        return !cellLayout.isShown() ? 0 : DensityUtil.dpToPx(context, 43F);
    }

    /**
     * Sets a tool's icon from outside without running its click action. Ids resolve as in
     * indexOfId; an unknown id or a tool without icons, such as the off button, changes nothing.
     * Selecting cursor 1 resets the cursor 2 icon and the other way round; clearing either touches
     * nothing else.
     */
    public void setToolState(int id, boolean flag)
    {
        int j = indexOfId(id);
        if (j == -1)
        {
            return;
        }
        KtExtImageButton ktextimagebutton = buttons[j];
        int k = iconFor(ktextimagebutton, flag);
        if (k == -1)
        {
            return;
        }
        ktextimagebutton.setSelectedImage(flag, k);
        if (id == R.id.Cursor1Button || id == R.id.Cursor1Layout)
        {
            if (flag)
            {
                buttons[1].setSelectedImage(false, R.drawable.w_toolbar_extcursor_btn1);
            }
        } else
        if ((id == R.id.Cursor2Button || id == R.id.Cursor2Layout) && flag)
        {
            buttons[0].setSelectedImage(false, R.drawable.w_toolbar_cursor_btn1);
            return;
        }
    }

    /**
     * A button id and its cell id give the same answer; an unknown id logs a warning and returns
     * false.
     */
    public boolean isButtonChecked(int id)
    {
        int j = indexOfId(id);
        if (j == -1)
        {
            Log.logWarn("RdpViewWinToolBar", (new StringBuilder()).append("winToolbar do not contain button, id is:").append(id).toString());
            return false;
        }
        KtExtImageButton ktextimagebutton = buttons[j];
        return ktextimagebutton.selected;
    }

    public void onClick(View view)
    {
        KtExtImageButton ktextimagebutton = null;
        RelativeLayout relativelayout = null;
        // Toggleable tools flip their selected state and icon before the switch, so each case
        // below reads the new state. The handle, off and keyboard tools skip this and leave the
        // button and cell null, and their cases never use them.
        if (isToggleable(view))
        {
            // A toggleable id that resolves to no index or to no icon drops the click entirely.
            int i = indexOfId(view.getId());
            if (i == -1)
            {
                return;
            }
            ktextimagebutton = buttons[i];
            relativelayout = layouts[i];
            int j = iconFor(ktextimagebutton, !ktextimagebutton.selected);
            if (j == -1)
            {
                return;
            }
            ktextimagebutton.setSelectedImage(!ktextimagebutton.selected, j);
        }
        switch (view.getId())
        {
            // PNButton resolves to the apps index, so it toggles the apps button and highlights
            // the apps cell.
            case R.id.RdpAppsLayout:
            case R.id.RdpAppsButton:
            case R.id.PNButton:
                animateHighlight(true, relativelayout);
                // Only the change to selected calls unregisterVpnWrapper; deselecting just shows
                // the highlight.
                if (ktextimagebutton.selected)
                {
                    ((RdpViewActivity)context).unregisterVpnWrapper();
                    return;
                }
                break;

            case R.id.ScrollerLayout:
            case R.id.ScrollerButton:
                animateHighlight(true, relativelayout);
                if (ktextimagebutton.selected)
                {
                    ((RdpViewActivity)context).showFloatingButtons(true);
                    showToast(context, R.string.wt_started_scroller_mode);
                    return;
                }
                ((RdpViewActivity)context).showFloatingButtons(false);
                showToast(context, R.string.wt_closed_scroller_mode);
                return;

            case R.id.KeyboardLayout:
            case R.id.KeyboardButton:
                ((RdpViewActivity)context).setKeyboardVisible(true);
                return;

            case R.id.Cursor2Layout:
            case R.id.Cursor2Button:
                animateHighlight(true, relativelayout);
                // Turning magnifier mode on (2) resets the cursor 1 icon so only one cursor tool
                // looks active; turning it off sets mode 0.
                if (ktextimagebutton.selected)
                {
                    buttons[0].setSelectedImage(false, R.drawable.w_toolbar_cursor_btn1);
                    ((RdpViewActivity)context).setCursorMode2(2);
                    showToast(context, R.string.wt_started_magnifier_mode);
                    return;
                }
                ((RdpViewActivity)context).setCursorMode2(0);
                showToast(context, R.string.wt_closed_magnifier_mode);
                return;

            case R.id.Cursor1Layout:
            case R.id.Cursor1Button:
                animateHighlight(true, relativelayout);
                // Mirrors the magnifier case with mode 1 and a reset of the cursor 2 icon; turning
                // it off also sets mode 0.
                if (ktextimagebutton.selected)
                {
                    buttons[1].setSelectedImage(false, R.drawable.w_toolbar_extcursor_btn1);
                    ((RdpViewActivity)context).setCursorMode2(1);
                    showToast(context, R.string.wt_started_cursor_mode);
                    return;
                }
                ((RdpViewActivity)context).setCursorMode2(0);
                showToast(context, R.string.wt_closed_cursor_mode);
                return;

            case R.id.MenuLayout:
            case R.id.MenuButton:
                animateHighlight(true, relativelayout);
                if (ktextimagebutton.selected)
                {
                    ((RdpViewActivity)context).showMenuDialog(context);
                    return;
                }
                break;

            case R.id.ToolOnButton:
                showToolBar();
                ((RdpViewActivity)context).setScrollerBottomMargin(toolBar.isShown(), toolBar.getHeight(), true);
                return;

            case R.id.OffLayout:
            case R.id.OffButton:
                hideToolBar();
                ((RdpViewActivity)context).setScrollerBottomMargin(toolBar.isShown(), 0, true);
                return;

            default:
                // Any click reaching here comes from a view this bar does not know and is only
                // logged.
                Log.logError("RdpViewWinToolBar", (new StringBuilder()).append("unknown view id:").append(view.getId()).toString());
                break;
        }
    }

    private boolean isToggleable(View view)
    {
        // The handle, off and keyboard tools act the same on every click, so they carry no
        // selected state.
        return view.getId() != R.id.ToolOnButton && view.getId() != R.id.OffButton && view.getId() != R.id.OffLayout && view.getId() != R.id.KeyboardButton && view.getId() != R.id.KeyboardLayout;
    }

    private void showToolBar()
    {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the hidden handle still keeps its space in
        // the layout.
        toolOnButton.setVisibility(4);
        cellLayout.setVisibility(0);
        // Removing the bar and adding it back with full width, wrap height and rule 12
        // (ALIGN_PARENT_BOTTOM) returns it to the bottom, undoing any position left by dragging
        // with layout(). The parent must be a RelativeLayout for the cast to hold.
        if (toolBar.getParent() != null)
        {
            RelativeLayout relativelayout = (RelativeLayout)toolBar.getParent();
            relativelayout.removeView(toolBar);
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
            layoutparams.addRule(12);
            relativelayout.addView(toolBar, layoutparams);
        }
    }

    private void hideToolBar()
    {
        toolOnButton.setVisibility(0);
        // Only the cells become invisible; the bar stays attached so the handle can still be
        // dragged and tapped to reopen it.
        cellLayout.setVisibility(4);
    }



    private int indexOfId(int id)
    {
        // PNButton shares the apps tool's index. Button ids are searched first, then cell ids; for
        // example R.id.ScrollerLayout gives 3, the same as R.id.ScrollerButton, and any other id
        // gives -1.
        if (id == R.id.PNButton)
            id = R.id.RdpAppsButton;
        for (int j = 0; j < buttonIds.length; j++)
            if (buttonIds[j] == id)
                return j;

        for (int k = 0; k < layoutIds.length; k++)
            if (layoutIds[k] == id)
                return k;

        return -1;
    }

    /**
     * Returns a tool's second icon when flag is true and its first when false, keyed by the
     * button's own id; ids with no icons, such as the off button, give -1.
     */
    private int iconFor(KtExtImageButton ktextimagebutton, boolean flag)
    {
        int i = -1;
        switch (ktextimagebutton.getId())
        {


            case R.id.RdpAppsLayout:
            case R.id.RdpAppsButton:
                if (flag)
                {
                    i = R.drawable.w_toolbar_apps_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_apps_btn1;
                }
                break;
            case R.id.ScrollerLayout:
            case R.id.ScrollerButton:
                if (flag)
                {
                    i = R.drawable.w_toolbar_scroller_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_scroller_btn1;
                }
                break;
            case R.id.KeyboardLayout:
            case R.id.KeyboardButton:
                if (flag)
                {
                    i = R.drawable.w_toolbar_keyboard_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_keyboard_btn1;
                }
                break;
            case R.id.Cursor2Layout:
            case R.id.Cursor2Button:
                if (flag)
                {
                    i = R.drawable.w_toolbar_extcursor_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_extcursor_btn1;
                }
                break;
            case R.id.Cursor1Layout:
            case R.id.Cursor1Button:
                if (flag)
                {
                    i = R.drawable.w_toolbar_cursor_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_cursor_btn1;
                }
                break;
            case R.id.MenuLayout:
            case R.id.MenuButton:
                if (flag)
                {
                    i = R.drawable.w_toolbar_menu_btn2;
                } else
                {
                    i = R.drawable.w_toolbar_menu_btn1;
                }
            default:
                break;
        }
        return i;
    }

    void animateHighlight(boolean flag, RelativeLayout relativelayout)
    {
        AlphaAnimation alphaanimation;
        if (flag)
        {
            // While the highlight is still attached to some cell, a new fade-in is skipped, so
            // rapid taps show only one highlight.
            if (highlight.getParent() != null)
            {
                return;
            }
            // The highlight is a square as tall as the cell, centred by rule 13
            // (CENTER_IN_PARENT); its size comes from the cell's laid-out height, so a cell not
            // yet laid out gives a 0 by 0 highlight.
            android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(relativelayout.getHeight(), relativelayout.getHeight());
            layoutparams.addRule(13);
            relativelayout.addView(highlight, layoutparams);
            float af1[] = weights;
            alphaanimation = new AlphaAnimation(af1[0], af1[1]);
            alphaanimation.setDuration(150L);
        } else
        {
            // Fading out reuses the highlight that is already attached and runs slower, 350 ms
            // against 150 ms for fading in.
            float af[] = weights;
            alphaanimation = new AlphaAnimation(af[1], af[0]);
            alphaanimation.setDuration(350L);
        }
        // WinToolBarAnimListener receives the direction and the cell for its animation callbacks.
        alphaanimation.setAnimationListener(new WinToolBarAnimListener(this, flag, relativelayout));
        highlight.startAnimation(alphaanimation);
    }

    /**
     * Touch handler for the handle: down records the start point, move drags the whole bar, and up
     * expands the bar only for a tap. It always returns false, so the event is not consumed here.
     */
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        int j = 0;
        switch (motionevent.getAction())
        {
            default:
                return false;

            // 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP; other actions, such as
            // cancel, do nothing.
            case 0:
                downX = motionevent.getRawX();
                downY = motionevent.getRawY();
                lastX = motionevent.getRawX();
                lastY = motionevent.getRawY();
                return false;

            case 2:
                // drag the collapsed tool bar with the finger
                j = toolBar.getLeft() + (int)(motionevent.getRawX() - lastX);
                // layout() places the bar directly, offset by the move since the last event; for
                // example, a finger moving 12 px right shifts both edges by 12 and keeps the size.
                // A later layout pass of the parent can override this position.
                int k = toolBar.getTop() + (int)(motionevent.getRawY() - lastY);
                toolBar.layout(j, k, j + toolBar.getWidth(), k + toolBar.getHeight());
                lastX = motionevent.getRawX();
                lastY = motionevent.getRawY();
                return false;

            case 1:
                break;
        }
        // A release counts as a tap when the finger ends within half the handle's size of where it
        // went down, so a drag does not also expand the bar.
        if (isTapInside(toolOnButton, motionevent))
        {
            showToolBar();
            ((RdpViewActivity)context).setScrollerBottomMargin(toolBar.isShown(), toolBar.getHeight(), true);
        }
        return false;
    }

    private boolean isTapInside(View view, MotionEvent motionevent)
    {
        // Width and height are halved with integer division; for example, a 61 by 40 handle allows
        // under 30 px horizontally and under 20 px vertically.
        return Math.abs(motionevent.getRawX() - downX) < (float)(view.getWidth() / 2) && Math.abs(motionevent.getRawY() - downY) < (float)(view.getHeight() / 2);
    }
    public void showToast(Context context, int resId)
    {
        // One Toast is reused, so a new message replaces the one on screen instead of queueing
        // behind it; duration 0 is LENGTH_SHORT.
        if (null == toast)
        {
            toast = Toast.makeText(context, resId, 0);
        } else
        {
            toast.setText(resId);
            toast.setDuration(0);
        }
        toast.show();
    }

}
