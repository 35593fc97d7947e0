/*
 * Backs the session list. The constructor turns a map of RdpSession objects into SessionItem rows:
 * one per session, followed in display mode 4 or higher, for rcType 2 or 5, by one row per open
 * program that has a title. A row is shown only while it is not closed and is a session row or has
 * enterArrow set; getCount and getItem apply that filter in the same way, so positions skip hidden
 * rows. The close button marks rows closed and adds to the activity's counter, and the activity
 * finishes once counter reaches the total number of rows.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SessionListAdapter extends BaseAdapter implements View.OnClickListener {
    final SessionsMListActivity activity;
    /**
     * All rows, hidden ones included; closed rows stay in the list and are filtered on every read.
     */
    public List<SessionItem> items = null;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public SessionListAdapter(SessionsMListActivity activity, Map sessionMap) {
        this.activity = activity;
        items = new ArrayList<SessionItem>();
        
        for (RdpSession session : ((Map<Object, RdpSession>)sessionMap).values()) {
            SessionItem sessionItem = new SessionItem();
            sessionItem.isSession = true;
            sessionItem.type = session.getOptions().rcType;
            // startTime serves as the session id that onClick uses to find sibling rows and that
            // closeSessionById receives.
            sessionItem.sessionId = session.startTime;
            sessionItem.title = session.getOptions().rcName;
            // A session row gets enterArrow only when it is the sole session, of rcType 2 or 5, in
            // display mode 4 or higher.
            if (sessionMap.size() == 1
                    && (session.getOptions().rcType == 2 || session.getOptions().rcType == 5)
                    && RdpManager.getInstance().getDisplayMode() >= 4) {
                sessionItem.enterArrow = true;
            }
            items.add(sessionItem);
            
            if (RdpManager.getInstance().getDisplayMode() >= 4
                    && (session.getOptions().rcType == 2 || session.getOptions().rcType == 5)) {
                // The program map is iterated while holding its own lock.
                synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
                    for (RdpProgram item : session.getConnector().getRdpConn().rdpProgramMap.values()) {
                        // Closed programs and programs with an empty title get no row.
                        if (!item.closed && item.title.length() != 0) {
                            SessionItem appItem = new SessionItem();
                            appItem.isSession = false;
                            appItem.type = session.getOptions().rcType;
                            appItem.sessionId = session.startTime;
                            appItem.icon = item.icon;
                            appItem.title = item.title;
                            // Program rows show only with enterArrow, so with two or more sessions
                            // they are added but never shown; e.g. two sessions with three
                            // programs each give 8 rows and a count of 2.
                            if (sessionMap.size() == 1) {
                                // 只有1个会话时，放大显示
                                appItem.enterArrow = true;
                            }
                            items.add(appItem);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public int getCount() {
        int count = 0;
        for (SessionItem item : items) {
            if (!item.closed && (item.isSession || item.enterArrow)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Counts only visible rows to find the item, e.g. for [session, hidden program, session],
        // position 1 returns the third row; a position past the end returns null.
        for (SessionItem item : items) {
            if (!item.closed && (item.isSession || item.enterArrow)) {
                if (0 == position) {
                    return item;
                }
                position--;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // index numbers the titles of rcType 2 or 5 sessions; it is reset when position 0 is drawn
        // and raised by one for each such session row drawn.
        if (0 == position) {
            this.activity.index = 0;
        }
        
        SessionItem sessionItem = (SessionItem)getItem(position);
        // On null, an error is logged and convertView is returned as passed in.
        if (null == sessionItem) {
            Log.logError("SessionsMListActivity", "out of bound, position:" + position);
        } else {
            if (sessionItem.isSession) {
                // A new row is inflated on every call; convertView is not reused, and session and
                // program rows use different layouts.
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.rdp_session_m_list_item, parent, false);
                ImageView sessionIconImageView = (ImageView)convertView.findViewById(R.id.SMIcon);
                if (sessionItem.enterArrow) {
                    // 待确认下，哪个短横线好看些？sm_arrow_enter2好像好点
                    sessionIconImageView.setImageResource(R.drawable.sm_arrow_enter2);
                } else {
                    sessionIconImageView.setImageResource(R.drawable.sm_arrow_enter1);
                }
                
                TextView sessionTitle = (TextView)convertView.findViewById(R.id.SMTitleTextView);
                if (sessionItem.type == 2 || sessionItem.type == 5) {
                    activity.index++;
                    // E.g. the second such session drawn after position 0 gets the
                    // sm_rapp_session_title text followed by 2.
                    sessionTitle.setText(convertView.getContext().getString(R.string.sm_rapp_session_title) + activity.index);
                } else {
                    sessionTitle.setText(sessionItem.title);
                }
                
                Button button = (Button)convertView.findViewById(R.id.SMCloseButton);
                // The adapter itself handles the click, and the tag tells onClick which row to
                // close.
                button.setOnClickListener(this);
                button.setTag(sessionItem);
            } else {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.rdp_session_m_app_list_item, parent, false);
                TextView appTitleTextView = (TextView)convertView.findViewById(R.id.TitleTextView);
                appTitleTextView.setText(sessionItem.title);
                
                ImageView appIconImageView = (ImageView)convertView.findViewById(R.id.RdpAppsIcon);
                appIconImageView.setImageDrawable(sessionItem.icon);
            }
            
            convertView.setTag(sessionItem);
        }
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        SessionItem sessionItem = (SessionItem)(v.getTag());

        if (null != sessionItem) {
            // Only the close Button closes rows; other views tagged with a SessionItem go straight
            // to the finish check.
            if (v instanceof Button) {
                // counter counts closed items, including app rows. For example, a session with
                // two open apps adds 3.
                sessionItem.closed = true;
                ++ activity.counter;

                if (sessionItem.type == 2 || sessionItem.type == 5) {
                    for (SessionItem item : items) {
                        // Siblings are matched by sessionId; the session row was closed just
                        // above, so it is not counted twice.
                        if (item.sessionId == sessionItem.sessionId && !item.closed) {
                            item.closed = true;
                            ++ activity.counter;
                        }
                    }
                }
                this.notifyDataSetChanged();

                // Rows are hidden and the list refreshed before RdpManager is asked to close the
                // session.
                RdpManager.getInstance().closeSessionById(sessionItem.sessionId);
            }

            // counter is compared with every row, hidden program rows included, e.g. one rcType 1
            // session and one rcType 2 session with one program give 3 rows, and closing both
            // brings counter to 3.
            if (activity.counter >= items.size()) {
                activity.finish();
            }
        }
    }
}
