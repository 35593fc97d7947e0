/*
 * Shows remote programs from RdpManager's session list in a ListView, opens the tapped one, and,
 * as a Handler, applies status updates to the rows. register and unregister attach and detach it
 * under key 2 with RdpManager. Messages 1 and 9 go through the ProgramListAdapter that
 * loadPrograms installs, so loadPrograms has to run before those messages arrive. A click either
 * opens a menu dialog, sends an app option over the session, or switches to or launches the
 * session view, depending on which activity hosts the list.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.ProgramListActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.rdp.session.RefreshableItem;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ProgramListView extends Handler
    implements AdapterView.OnItemClickListener
{

    /**
     * Must be an Activity when the menu dialog is shown; its type also decides how a click opens a
     * session.
     */
    Context context;
    private ListView programListView;
    private ProgramMenuDialog dialog;

    public ProgramListView(Context context)
    {
        this.context = null;
        programListView = null;
        dialog = null;
        this.context = context;
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        programListView = (ListView)layoutinflater.inflate(R.layout.rdp_apps_list_view, null);
        programListView.setOnItemClickListener(this);
        // Placeholder dialog with no session or item until a menu row is clicked;
        // getPendingRequest returns whichever dialog was built last.
        dialog = new ProgramMenuDialog(this, null, null);
    }

    public View getListView()
    {
        return programListView;
    }

    public void register()
    {
        RdpManager.getInstance().attachHandler(2, this);
    }

    public void unregister()
    {
        RdpManager.getInstance().detachHandler(2, this);
    }

    public void loadPrograms(Context context)
    {
        // Each call builds a new adapter from getSessionInfos(true), replacing any earlier list.
        ProgramListAdapter programlistadapter = new ProgramListAdapter(context, RdpManager.getInstance().getSessionInfos(true));
        programListView.setAdapter(programlistadapter);
    }

    public ProgramMenuDialog getPendingRequest()
    {
        return dialog;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long l)
    {
        RefreshableItem refreshableitem = null;
        // Each row carries its RefreshableItem as the view tag; its endTime field is used as the
        // session id in the lookup below.
        refreshableitem = (RefreshableItem)view.getTag();
        if (null == refreshableitem)
        {
            Log.logError("ProgramListView", "get rdp record fail, record is null.");
            return;
        }
        RdpSession rdpsession = RdpManager.getInstance().getSessionById(refreshableitem.endTime);
        if (null == rdpsession)
        {
            Log.logError("ProgramListView", (new StringBuilder()).append("do not exist session , id is:").append(refreshableitem.endTime).toString());
            return;
        }
        // For session types 2 and 5, a row at position 4 opens the menu dialog (dialog id 1) and
        // stops here; any other row sends app option 61475 with the row's lastUsedTime and then
        // goes on to open the session. Other types go straight to opening.
        if (rdpsession.getOptions().rcType == 2 || rdpsession.getOptions().rcType == 5)
            if (refreshableitem.position == 4)
            {
                dialog = new ProgramMenuDialog(this, rdpsession, refreshableitem);
                ((Activity)context).showDialog(1);
                return;
            } else
            {
                rdpsession.getConnector().sendAppOption(61475, refreshableitem.lastUsedTime);
            }
        // Inside RdpViewActivity the tapped session is switched to in place; from
        // ProgramListActivity onLogout is called first and then a new view is started; from any
        // other context a new view is started directly.
        if (context instanceof RdpViewActivity)
        {
            RdpViewActivity rdpviewactivity = (RdpViewActivity)context;
            rdpviewactivity.bindTimeQueryService();
            if (rdpsession.getOptions().rcType != 2 && rdpsession.getOptions().rcType != 5 || refreshableitem.position != 4)
                rdpviewactivity.switchSession(rdpsession);
        } else
        if (context instanceof ProgramListActivity)
        {
            ProgramListActivity programlistactivity = (ProgramListActivity)context;
            programlistactivity.onLogout();
            openSession(RdpManager.getInstance().getContext(), rdpsession.startTime);
        } else
        {
            openSession(RdpManager.getInstance().getContext(), rdpsession.startTime);
        }
    }

    public void handleMessage(Message message)
    {
        RdpSession rdpsession = (RdpSession)message.obj;
        // Drops messages whose session is null or no longer held in RdpManager's sessions, so a
        // late update for a removed session changes nothing.
        if (null == rdpsession || !RdpManager.getInstance().getSessions().containsValue(rdpsession))
        {
            Log.logError("ProgramListView", "program listView handler message, msg obj is null.");
            return;
        }
        switch (message.what)
        {
        default:
            break;

        case 1:
            ((ProgramListAdapter)programListView.getAdapter()).updateProgramStatus(rdpsession, message.arg1);
            break;

        case 9:
            ((ProgramListAdapter)programListView.getAdapter()).updateProgramState(rdpsession, message.arg1, message.arg2);
            break;
        }
    }

    /**
     * Starts RdpViewActivity with the session id passed in the sessionID extra.
     */
    final void openSession(Context context, long sessionId)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("sessionID", sessionId);
        Intent intent = new Intent(context, RdpViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


}
