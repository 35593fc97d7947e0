/*
 * Inflates a strip of shortcut buttons and, when one is tapped, sends that button's key sequence
 * to the current RdpView session. buttonIds and keyCodes are parallel arrays, so the button at
 * index i sends the codes in keyCodes[i]. The context must be an RdpViewActivity, because onClick
 * casts it to read the session options. setSession switches the target session without rebuilding
 * the views.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpView;

public class ComboKeyboard
    implements View.OnClickListener
{
    private Context context = null;
    private RdpView session = null;
    private LinearLayout root = null;
    private RelativeLayout container = null;
    private Button[] buttons = null;
    /**
     * Order matters here. Each id's position selects its row in keyCodes, so adding a button means
     * adding a row at the same index.
     */
    private int[] buttonIds = { R.id.CtrlCButton, R.id.CtrlXButton, R.id.CtrlVButton, R.id.CtrlZButton, R.id.CtrlAltButton, R.id.CtrlTabButton, R.id.AltTabButton, R.id.AltF4Button, R.id.CtrlF4Button, R.id.CtrlEscButton, R.id.CtrlAltDelButton };
    /**
     * Rows may differ in length, and the last row has three codes. The press and release loops
     * below handle any count.
     */
    private int[][] keyCodes = { { 29, 46 }, { 29, 45 }, { 29, 47 }, { 29, 44 }, { 29, 56 }, { 29, 15 }, { 56, 15 }, { 56, 62 }, { 29, 62 }, { 29, 1 }, { 29, 56, 211 } };

    public ComboKeyboard(Context context, RdpView session, boolean parent)
    {
        this.context = context;
        this.session = session;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");

        this.root = ((LinearLayout)inflater.inflate(R.layout.combo_keyboard, null));

        this.container = ((RelativeLayout)this.root.findViewById(R.id.KTRelativeLayout));

        this.buttons = new Button[this.buttonIds.length];
        for (int i = 0; i < this.buttons.length; i++)
        {
            this.buttons[i] = ((Button)this.root.findViewById(this.buttonIds[i]));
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
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the added view fills the container's
        // width and keeps its own height.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);
        container.addView(view, rlp);
    }

    public void onClick(View view)
    {
        for (int i = 0; i < this.buttons.length; i++)
            if (this.buttons[i].equals(view))
            {
                // For example, CtrlZButton is index 3, so codes 29 and then 44 go down, and 44 and
                // then 29 come up.
                RdpViewActivity activity = (RdpViewActivity)context;
                int rcType = activity.registerOomBroadcasts().getOptions().rcType;
                // Only the last index is guarded, so Ctrl+Alt+Del must stay last in both buttonIds
                // and keyCodes.
                boolean bOpenResType = (rcType == 2) || (rcType == 5);
                // The last combo (Ctrl+Alt+Del) is not sent for resource types 2 and 5
                if ((!bOpenResType) || (i != this.buttons.length - 1))
                {
                    // Press the keys in order, then release them in reverse order
                    for (int j = 0; j < this.keyCodes[i].length; j++)
                        this.session.sendMouseButton(4, 0, this.keyCodes[i][j]);
                    for (int j = this.keyCodes[i].length - 1; j >= 0; j--)
                        this.session.sendMouseButton(4, 49152, this.keyCodes[i][j]);
                }

                // A view matches at most one button, so the search stops at the first hit.
                break;
            }
    }
}
