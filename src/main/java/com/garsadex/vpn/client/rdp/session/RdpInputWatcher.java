/*
 * Turns edits in the session's EditText into key events sent through RdpView.sendMouseButton, and
 * forwards hardware keys that KeyCodeMapper can translate. beforeTextChanged snapshots the old
 * text, and onTextChanged diffs it against the new text, sending backspaces for removed characters
 * and strokes for added ones. When Win, Ctrl or Alt is toggled on the KeyboardToolBar, the typed
 * character goes out as a single keystroke and the modifiers are then released. The context must
 * be an RdpViewActivity, because it is cast for the view lookup and the toolbar.
 */
package com.garsadex.vpn.client.rdp.session;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.phone.KeyboardToolBar;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;
import com.garsadex.vpn.rdp.util.KeyCodeMapper;

public class RdpInputWatcher implements TextWatcher, View.OnKeyListener
{
    private Context         context    = null;
    private RdpView         inputSender = null;
    private KeymapManager   keymap     = null;
    private CharSequence    lastText   = null;
    private EditText        editText   = null;
    /**
     * clearEditText sets this so that the change caused by its own setText is swallowed once
     * instead of being typed to the remote side.
     */
    private boolean         ignoreChange = false;

    public RdpInputWatcher(Context context, RdpView inputSender)
    {
        this.context = context;
        this.inputSender = inputSender;
        keymap = KeymapManager.getInstance(context);
        editText = (EditText) ((RdpViewActivity) context).findViewById(R.id.EditText);
    }

    public void setInputSender(RdpView newInputSender)
    {
        this.inputSender = newInputSender;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Stores a String copy of the text before the edit, which the prefix comparison in
        // onTextChanged reads character by character.
        this.lastText = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        boolean isModifiersSelected = false;

        if(this.ignoreChange) 
        {
            this.ignoreChange = false;
            return;
        }

        KeyboardToolBar kb = ((RdpViewActivity) this.context).registerNetWorkBroadcasts();
        // modifiers are released after the key is sent
        if(kb.isWinSelected() || kb.isCtrlSelected() || kb.isAltSelected()) {
            isModifiersSelected = true;
        } else {
            isModifiersSelected = false;
        }

        // with a modifier held, send only the last typed ascii character as a key stroke
        // (input type 4 carries a scan code, 5 a unicode character)
        if(isModifiersSelected && count > 0 && (s.charAt(start + count - 1) & 0x80) == 0)
        {
            int scanCode = this.keymap.getScanCode((int)s.charAt(start + count - 1));
            // In this case nothing is sent and the modifiers stay selected.
            if(scanCode == 0x26 && kb.isWinSelected() && ((this.inputSender.getRdpConn().options.rcType == 2) || (this.inputSender.getRdpConn().options.rcType == 5)))
            {
                return;
            }
            this.inputSender.sendMouseButton(4, 0, scanCode);
            this.inputSender.sendMouseButton(4, 49152, scanCode);
            kb.releaseModifiers();
            return;
        }

        // last and current mark the end of the changed span in the old and new text, and the loop
        // skips their common prefix. For example, with old "   ab", new "   ac", start 3, before 2
        // and count 2, last and current are both 5. Index 3 matches and index 4 differs, so one
        // backspace is sent and then 'c'.
        int last = start + before;
        int current = start + count;
        int m = Math.min(last, current);
        while(start < m)
        {
            if(s.charAt(start) == this.lastText.charAt(start))
            {
                ++start;
            }
            else
            {
                break;
            }
        }
        // delete text
        for(int i = start; i < last; ++i)
        {
            // backspace
            this.inputSender.sendMouseButton(4, 0, 0x0E);
            this.inputSender.sendMouseButton(4, 49152, 0x0E);
        }
        // The pause happens only when characters were both deleted and inserted, and it falls
        // between the backspaces and the new characters.
        if(start < last && start < current)
        {
            try
            {
                Thread.sleep(150);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // append text
        while(start < current)
        {
            char stub = s.charAt(start);
            // if it is ascii
            if(stub < 128)
            {
                int scanCode = keymap.getScanCode((int)stub);
                if(scanCode != 0)
                {
                    boolean isSpecial = this.keymap.isSpecialChar(stub);
                    // Uppercase letters and the listed punctuation get shift press and release
                    // events around both the key press and the key release.
                    if((stub >= 'A' && stub <= 'Z') || isSpecial)
                    {
                        // press shift
                        this.inputSender.sendMouseButton(4, 0, 0x36);
                        this.inputSender.sendMouseButton(4, 0, scanCode);
                        // release shift
                        this.inputSender.sendMouseButton(4, 49152, 0x36);

                        this.inputSender.sendMouseButton(4, 0, 0x36);
                        this.inputSender.sendMouseButton(4, 49152, scanCode);
                        this.inputSender.sendMouseButton(4, 49152, 0x36);
                    }
                    else
                    {
                        this.inputSender.sendMouseButton(4, 0, scanCode);
                        this.inputSender.sendMouseButton(4, 49152, scanCode);
                    }
                }
                // ascii without a scan code is sent as unicode
                else
                {
                    this.inputSender.sendMouseButton(5, 0, stub);
                    this.inputSender.sendMouseButton(5, 49152, stub);
                }
            }
            // the character is unicode
            else
            {
                this.inputSender.sendMouseButton(5, 0, stub);
                this.inputSender.sendMouseButton(5, 49152, stub);
            }
            ++start;
        }
    }

    public void afterTextChanged(Editable s)
    {
        // Refilling an emptied field leaves characters for the next backspace to remove, so that
        // deletion still produces a change in onTextChanged.
        if(s.toString().length() == 0)
            this.clearEditText();
    }

    public boolean onKey(final View v, final int keyCode, final KeyEvent event)
    {
        boolean done = false;
        int scanCode = KeyCodeMapper.toScanCode(keyCode);
        // Unmapped keys and backspace are not consumed and return false, which leaves backspace to
        // the EditText's own handling.
        if(scanCode != 0 && scanCode != 0x0E)
        {
            switch (event.getAction())
            {
                case KeyEvent.ACTION_DOWN:
                    this.inputSender.sendMouseButton(4, 0, scanCode);
                    done = true;
                    break;
                case KeyEvent.ACTION_UP:
                    this.inputSender.sendMouseButton(4, 49152, scanCode);
                    ((RdpViewActivity) this.context).registerNetWorkBroadcasts().releaseModifiers();
                    done = true;
                    break;
                default:
                    break;
            }
        }

        return done;
    }
    
    public void clearEditText()
    {
    	this.ignoreChange = true;
    	// The three spaces are written while ignoreChange is set, so the reset itself sends
    	// nothing, and the cursor is then moved to the end.
    	this.editText.setText("   ");
    	this.editText.setSelection(this.editText.getText().length());
    }

}
