/*
 * Inflates a grid of function, navigation and editing keys. When one is tapped, it sends a single
 * press and release of the matching code to the RdpView session. buttonIds and keyCodes are
 * parallel, so index i of each belongs to the same key. After most keys it asks the object
 * returned by registerNetWorkBroadcasts to release the modifiers, but Tab leaves them held. Delete
 * is checked before anything is sent, using the Ctrl and Alt state from that same object and the
 * rcType from the activity's options.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpView;

public class FnKeyboard
    implements View.OnClickListener
{
    private Context context = null;
    private RdpView session = null;
    private LinearLayout root = null;
    private RelativeLayout container = null;
    private View[] buttons = null;
    private int[] buttonIds = { R.id.F1Button, R.id.F2Button, R.id.F3Button, R.id.F4Button, R.id.F5Button, R.id.F6Button, R.id.F7Button, R.id.F8Button, R.id.F9Button, R.id.F10Button, R.id.F11Button, R.id.F12Button, R.id.TabButton, R.id.HomeButton, R.id.PgUpButton, R.id.InsertButton, R.id.UpButton, R.id.DeleteButton, R.id.EscButton, R.id.EndButton, R.id.PgDnButton, R.id.LeftButton, R.id.DownButton, R.id.RightButton };

    /**
     * Each value pairs by position with buttonIds. For example, index 12 pairs TabButton with 15
     * and index 17 pairs DeleteButton with 211.
     */
    private int[] keyCodes = { 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 87, 88, 15, 199, 201, 210, 200, 211, 1, 207, 209, 203, 208, 205 };

    public FnKeyboard(Context context, RdpView session)
    {
        this.context = context;
        this.session = session;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");

        this.root = ((LinearLayout)inflater.inflate(R.layout.fn_keyboard, null));

        this.container = ((RelativeLayout)this.root.findViewById(R.id.KTRelativeLayout));

        this.buttons = new View[this.buttonIds.length];
        for (int i = 0; i < this.buttons.length; i++)
        {
            this.buttons[i] = this.root.findViewById(this.buttonIds[i]);
            this.buttons[i].setOnClickListener(this);
        }
    }

    public View getView()
    {
        return this.root;
    }

    public void setSession(RdpView session)
    {
        this.session = session;
    }

    public void addToContainer(View view)
    {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);
        container.addView(view, rlp);
    }

    public void onClick(View view)
    {
        for (int i = 0; i < this.buttons.length; i++)
            if (this.buttons[i].equals(view))
            {
                if (this.buttonIds[i] == R.id.DeleteButton)
                {
                    RdpViewActivity activity = (RdpViewActivity)context;
                    boolean ctrlSelected = activity.registerNetWorkBroadcasts().isCtrlSelected();
                    boolean altSelected = activity.registerNetWorkBroadcasts().isAltSelected();

                    int rcType = activity.registerOomBroadcasts().getOptions().rcType;
                    boolean bOpenResType = (rcType == 2) || (rcType == 5);
                    // Ctrl+Alt+Del is not sent for resource types 2 and 5
                    if ((bOpenResType) && (ctrlSelected) && (altSelected))
                    {
                        // The modifiers are released and Delete's own code is never sent, because
                        // break leaves the loop before the send calls below.
                        activity.registerNetWorkBroadcasts().releaseModifiers();
                        break;
                    }
                }

                this.session.sendMouseButton(4, 0, this.keyCodes[i]);
                this.session.sendMouseButton(4, 49152, this.keyCodes[i]);

                // Skipping the release for Tab keeps any held modifier down across repeated Tab
                // taps. Every other key ends the chord once it has been sent.
                if (this.buttonIds[i] != R.id.TabButton)
                {
                    ((RdpViewActivity)context).registerNetWorkBroadcasts().releaseModifiers();
                }

                break;
            }
    }
}
