/*
 * Drives a slide-in text bar whose views sit inside a parent layout supplied by the caller. The
 * user types text, and the send button replays it to the RdpView session as key events. Characters
 * below 128 that KeymapManager maps to a scan code are sent as scan-code press and release events,
 * with code 54 wrapped around upper-case letters and the characters it marks as special. Any other
 * character is sent as its character value. show slides the bar in from the right, hide slides it
 * out, and the context must be an RdpViewActivity because hide casts it.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.KeymapManager;
import com.garsadex.vpn.client.rdp.session.RdpView;

public class HotTextBar
    implements View.OnClickListener
{
    private Context context = null;
    private RdpView session = null;
    private KeymapManager keyMapper = null;
    private Button closeButton = null;
    private Button sendButton = null;
    private EditText inputText = null;
    LinearLayout bar = null;

    public HotTextBar(Context context, RdpView session, View parent)
    {
        this.context = context;
        this.session = session;
        this.keyMapper = KeymapManager.getInstance(context);

        this.closeButton = ((Button)parent.findViewById(R.id.HotTxtCloseButton));

        this.sendButton = ((Button)parent.findViewById(R.id.HotTxtSendButton));

        this.inputText = ((EditText)parent.findViewById(R.id.HotEditText));

        int nImeOptions = this.inputText.getImeOptions();
        // The new bits are ORed in so that the input's existing IME options are kept.
        this.inputText.setImeOptions(nImeOptions | 0x82000000);

        this.bar = ((LinearLayout)parent.findViewById(R.id.KtHotTxtCell));

        this.closeButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
    }

    public void setSession(RdpView session)
    {
        this.session = session;
    }

    public boolean isBarShown()
    {
        return bar.isShown();
    }

    public void setBarVisibility(int visible)
    {
        this.bar.setVisibility(visible);
    }

    public void show()
    {
        focusInput();

        float to = 0.0f;
        // The bar starts offset by its own width and moves to 0 over 150 ms, so it slides in from
        // the right. If the width is still 0 before layout, no movement is seen.
        TranslateAnimation anim = new TranslateAnimation(bar.getWidth(), to, to, to);
        anim.setDuration(150L);
        bar.setVisibility(View.VISIBLE);
        bar.startAnimation(anim);
    }

    public void hide()
    {
        dismissActivityPanel();

        float from = 0.0f;
        // The bar moves from 0 to its own width over 200 ms. HotTextHideListener, set just below,
        // receives the end of this animation.
        TranslateAnimation anim = new TranslateAnimation(from, bar.getWidth(), from, from);
        anim.setDuration(200L);
        bar.startAnimation(anim);
        anim.setAnimationListener(new HotTextHideListener(this));
    }

    private void focusInput()
    {
        this.inputText.requestFocus();
    }

    private void dismissActivityPanel()
    {
        RdpViewActivity activity = (RdpViewActivity)this.context;
        activity.refreshScroller();
    }

    private void sendText()
    {
        String text = this.inputText.getText().toString();
        // Empty input sends nothing and leaves the field as it is.
        if ((text == null) || (text.length() == 0))
            return;
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            int scanCode;
            boolean isSpecialChar = false;
            // Characters of 128 and above skip the keymap and fall through to the character-value
            // path below.
            if (ch < 128)
            {
                scanCode = this.keyMapper.getScanCode(ch);
                if (scanCode != 0)
                    isSpecialChar = this.keyMapper.isSpecialChar(ch);
            }
            else
            {
                scanCode = 0;
            }

            if (scanCode != 0)
            {
                // Upper-case letters and special characters are sent with Shift held
                if (((ch >= 'A') && (ch <= 'Z')) || (isSpecialChar))
                {
                    // The order is Shift down, key down, Shift up, Shift down, key up, Shift up.
                    // So 'A' produces six events, while a mapped lower-case letter produces two.
                    this.session.sendMouseButton(4, 0, 54);

                    this.session.sendMouseButton(4, 0, scanCode);

                    this.session.sendMouseButton(4, 49152, 54);

                    this.session.sendMouseButton(4, 0, 54);

                    this.session.sendMouseButton(4, 49152, scanCode);

                    this.session.sendMouseButton(4, 49152, 54);
                    // continue skips the character-value path, so a mapped character is never sent
                    // twice.
                    continue;
                }
                this.session.sendMouseButton(4, 0, scanCode);

                this.session.sendMouseButton(4, 49152, scanCode);

                continue;
            }
            // No scan code: send the character itself
            this.session.sendMouseButton(5, 0, ch);

            this.session.sendMouseButton(5, 49152, ch);
        }

        // The field is cleared only after a send, so closing the bar keeps any unsent text.
        this.inputText.setText("");
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.HotTxtCloseButton:
                hide();
                break;
            case R.id.HotTxtSendButton:
                sendText();
        }
    }
}
