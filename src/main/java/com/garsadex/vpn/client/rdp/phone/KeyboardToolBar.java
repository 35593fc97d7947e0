/*
 * Builds the on-screen keyboard toolbar and keeps its mode state. That state covers sticky Win,
 * Ctrl and Alt toggles, plus Combo, Fn and hot-text buttons that switch between panels. Modifier
 * state lives in KtSelectButton views, which are looked up by id on each query. comboActive and
 * fnActive are plain fields that can be read through the is... methods and cleared through
 * releaseModifiers, resetCombo and resetFn. Turning Win on releases Ctrl and Alt, turning Ctrl or
 * Alt on releases Win, and opening Combo or Fn closes the other and hides the hot-text bar. Panel
 * changes are delegated to the RdpViewActivity behind the context.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpView;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class KeyboardToolBar
    implements View.OnClickListener
{
    private Context context = null;
    private RdpView session = null;
    private RelativeLayout root = null;
    private View[] buttons = null;
    /**
     * Index 0 is the normal image. Only resetHotText reads this array.
     */
    private int[] drawableIds = { R.drawable.kt_text_key_normal, R.drawable.kt_text_key_active };

    private int[] buttonIds = { R.id.WinBtn, R.id.CtrlBtn, R.id.AltBtn, R.id.ComboBtn, R.id.FnBtn, R.id.HotTxtBtn };

    /**
     * comboActive and fnActive are never both true, because turning either one on resets the
     * other.
     */
    private boolean comboActive = false;
    private boolean fnActive = false;

    private ImageButton offButton = null;
    private HotTextBar hotTextBar = null;

    public KeyboardToolBar(Context context, RdpView session)
    {
        this.context = context;
        this.session = session;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");

        this.root = ((RelativeLayout)inflater.inflate(R.layout.kb_tool_bar, null));

        this.offButton = ((ImageButton)this.root.findViewById(R.id.KtOffButton));
        this.offButton.setOnClickListener(this);

        // The hot-text bar looks up views inside this toolbar's layout, so it must be built after
        // root is inflated.
        this.hotTextBar = new HotTextBar(context, session, this.root);

        this.buttons = new View[this.buttonIds.length];
        for (int i = 0; i < this.buttonIds.length; i++)
        {
            this.buttons[i] = this.root.findViewById(this.buttonIds[i]);
            this.buttons[i].setOnClickListener(this);
        }
    }

    public View getView()
    {
        return this.root;
    }

    /**
     * The toolbar and its hot-text bar both send to the session, so setSession updates both
     * together.
     */
    public void setSession(RdpView session)
    {
        this.session = session;
        this.hotTextBar.setSession(session);
    }

    public void detach()
    {
        // A toolbar that was never added, or was already detached, has no parent and is left
        // alone. Any parent must be a RelativeLayout for the cast below.
        if (this.root.getParent() != null)
        {
            RelativeLayout parent = (RelativeLayout)this.root.getParent();
            parent.removeView(root);
        }
    }

    private void releaseWin()
    {
        // Each release passes its key code and the session to setOff. The codes used for Win, Ctrl
        // and Alt must match those given to setOn in onSelectClick.
        KtSelectButton win = (KtSelectButton)root.findViewById(R.id.WinBtn);
        win.setOff(session, 219);
    }

    private void releaseCtrl()
    {
        KtSelectButton ctrl = (KtSelectButton)root.findViewById(R.id.CtrlBtn);
        ctrl.setOff(session, 29);
    }

    private void releaseAlt()
    {
        KtSelectButton alt = (KtSelectButton)root.findViewById(R.id.AltBtn);
        alt.setOff(session, 56);
    }

    /**
     * This only resets the flag and the image. Unlike the Combo toggle in onKeyButtonClick, it
     * does not call setKeyboardVisible.
     */
    public void resetCombo()
    {
        this.comboActive = false;
        ImageButton comboButton = (ImageButton)root.findViewById(R.id.ComboBtn);
        comboButton.setImageResource(R.drawable.kt_combo_key_normal);
    }

    public void resetFn()
    {
        this.fnActive = false;
        ImageButton fnButton = (ImageButton)root.findViewById(R.id.FnBtn);
        fnButton.setImageResource(R.drawable.kt_fn_key_normal);
    }

    public void releaseModifiers()
    {
        // All three releases run without checking isOn first.
        releaseWin();
        releaseAlt();
        releaseCtrl();
    }

    public void resetHotText()
    {
        ImageButton hotText = (ImageButton)root.findViewById(R.id.HotTxtBtn);
        hotText.setImageResource(drawableIds[0]);
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        hotTextBar.setBarVisibility(View.INVISIBLE);
    }

    public boolean isWinSelected()
    {
        KtSelectButton win = (KtSelectButton)root.findViewById(R.id.WinBtn);
        return win.isOn();
    }

    public boolean isCtrlSelected()
    {
        KtSelectButton ctrl = (KtSelectButton)root.findViewById(R.id.CtrlBtn);
        return ctrl.isOn();
    }

    public boolean isAltSelected()
    {
        KtSelectButton alt = (KtSelectButton)root.findViewById(R.id.AltBtn);
        return alt.isOn();
    }

    public boolean isComboActive()
    {
        return this.comboActive;
    }

    public boolean isFnActive()
    {
        return this.fnActive;
    }

    public void onClick(View view)
    {
        // The off button is checked first. Any other view that is not a KtSelectButton is cast to
        // ImageButton in onKeyButtonClick.
        if (view.equals(this.offButton))
            onOffClick(view);
        else if ((view instanceof KtSelectButton))
            onSelectClick(view);
        else
            onKeyButtonClick(view);
    }

    private void onOffClick(View view)
    {
        RdpViewActivity activity = (RdpViewActivity)this.context;
        activity.registerVpnWrapper();
    }

    private void onSelectClick(View view)
    {
        KtSelectButton button = (KtSelectButton)view;

        switch (view.getId())
        {
            case R.id.WinBtn:
                // Turning Win on first releases Alt and Ctrl. For example, with Ctrl held, tapping
                // Win leaves only Win on.
                if (button.isOn())
                    releaseWin();
                else
                {
                    releaseAlt();
                    releaseCtrl();

                    button.setOn(session, 219);

                    // Picking a modifier while the combo panel is open closes that panel and asks
                    // the activity to show the keyboard again.
                    if (this.comboActive)
                    {
                        resetCombo();
                        RdpViewActivity activity = (RdpViewActivity)this.context;
                        activity.setKeyboardVisible(true);
                    }
                }
                break;
            case R.id.CtrlBtn:
                if (button.isOn())
                {
                    releaseCtrl();
                }
                else
                {
                    // Ctrl releases Win but leaves Alt alone, so Ctrl and Alt can be held
                    // together, and the same holds for Alt below.
                    releaseWin();

                    button.setOn(session, 29);

                    if (this.comboActive)
                    {
                        resetCombo();
                        RdpViewActivity activity = (RdpViewActivity)this.context;
                        activity.setKeyboardVisible(true);
                    }
                }
                break;
            case R.id.AltBtn:
                if (button.isOn())
                {
                    releaseAlt();
                }
                else
                {
                    releaseWin();

                    button.setOn(session, 56);

                    if (this.comboActive)
                    {
                        resetCombo();
                        RdpViewActivity activity = (RdpViewActivity)this.context;
                        activity.setKeyboardVisible(true);
                    }
                }
                break;
            default:
                Log.logError("RdpViewKBToolBar", "unknow select button");
        }
    }

    private void onKeyButtonClick(View view)
    {
        ImageButton button = (ImageButton)view;

        switch (view.getId())
        {
            case R.id.ComboBtn:
                // Tapping Combo while it is open closes it and shows the keyboard. Opening it
                // first releases every modifier and closes Fn, so the combo panel starts with
                // nothing held.
                if (this.comboActive)
                {
                    this.comboActive = false;
                    button.setImageResource(R.drawable.kt_combo_key_normal);
                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.setKeyboardVisible(true);
                }
                else
                {
                    releaseWin();
                    releaseAlt();
                    releaseCtrl();
                    resetFn();

                    this.comboActive = true;
                    // The bar is hidden only when it is currently shown, so the slide-out never
                    // runs on a bar that is already hidden.
                    if (this.hotTextBar.isBarShown())
                        this.hotTextBar.hide();
                    button.setImageResource(R.drawable.kt_combo_key_active);

                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.clearLogoutState();
                }
                break;
            case R.id.FnBtn:
                // Unlike opening Combo, opening Fn keeps held modifiers, so a Fn key can be sent
                // while Ctrl or Alt is on.
                if (this.fnActive)
                {
                    this.fnActive = false;
                    button.setImageResource(R.drawable.kt_fn_key_normal);
                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.setKeyboardVisible(true);
                }
                else
                {
                    resetCombo();
                    this.fnActive = true;
                    if (this.hotTextBar.isBarShown())
                        this.hotTextBar.hide();
                    button.setImageResource(R.drawable.kt_fn_key_active);

                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.restartEc();
                }
                break;
            case R.id.HotTxtBtn:
                // The hot-text button closes whichever of Combo or Fn is open and restores the
                // session view. show then runs in every case, even when the bar is already
                // visible.
                if (this.comboActive)
                {
                    resetCombo();

                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.showSessionView();
                }
                else if (this.fnActive)
                {
                    resetFn();

                    RdpViewActivity activity = (RdpViewActivity)this.context;
                    activity.showSessionView();
                }
                this.hotTextBar.show();
        }
    }
}
