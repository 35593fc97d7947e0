/*
 * Handler that turns messages from the session and from timers into activity actions, chosen by
 * msg.what. Each message carries its session in msg.obj, and ReconnectTask, for example, fills
 * that with the activity's session when it fires. Messages are dropped while the help page or
 * program list is shown, when msg.obj is not the current session, or when RdpManager no longer
 * holds a session under the current startTime.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;

class MessageHandler extends Handler
{
    MessageHandler(RdpViewActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        // Ignore messages that do not belong to the current, still registered session
        if ((activity.isHelpPageShown()) || (activity.isProgramListShown()) || (!activity.session.equals(msg.obj))
            || (RdpManager.getInstance().getSessionById(activity.session.startTime) == null))
            return;
        Vibrator vib;
        switch (msg.what)
        {
            case 3:
                activity.goOffline();
                break;
            case 15:
                RdpViewActivity.scheduleRefresh(activity, msg.arg1, true);
                break;
            case 19:
                RdpViewActivity.showOpenDocumentResult(activity, msg.arg1, msg.arg2);
                break;
            case 1:
                RdpViewActivity.handleSessionEvent(activity, msg.arg1);
                break;
            case 20:
                activity.startCamera(msg.arg1);
                break;
            case 21:
                activity.startAlbum(msg.arg1);
                break;
            case 31:
                Toast.makeText(activity, R.string.open_camera_albums, 0).show();
                break;
            case 4:
                activity.setKeyboardVisible(true);
                break;
            case 5:
                RdpViewActivity.showErrorDialog(activity, R.string.rdp_connect_fail_title, R.string.rdp_connect_fail_msg);
                break;
            case 6:
                activity.checkTwfidLogout();
                break;
            case 7:
                // The coordinates come from the message's Bundle, and a missing key reads as 0.
                int x = msg.getData().getInt("x");
                int y = msg.getData().getInt("y");
                activity.lightView.showAt(true, x, y);
                break;
            case 8:
                vib = (Vibrator)activity.getSystemService("vibrator");
                vib.vibrate(50L);
                break;
            case 9:
                // Only arg2 values 1, 2 and 6 refresh the toolbar text. Other values are ignored.
                if ((msg.arg2 == 1) || (msg.arg2 == 2) || (msg.arg2 == 6))
                    activity.toolBar.refreshPnText();
                break;
            case 10:
                // arg1 is the state that ReconnectionTimer was scheduled with, and each state
                // restarts using the other one. For example, a task scheduled with 1 leads to
                // startReconnect(2).
                if (msg.arg1 == 1)
                {
                    activity.reconnectTask = null;
                    activity.startReconnect(2);
                }
                else if (msg.arg1 == 2)
                {
                    activity.reconnectTask = null;
                    activity.startReconnect(1);
                }
                break;
        }
    }

    final RdpViewActivity activity;
}
