package com.garsadex.vpn.rdp.proto;

/**
 * Stops a running session-config login by closing its socket, off the caller's thread, so that a
 * blocked read in LoginTask returns at once.
 */
class LoginStopThread extends Thread
{
    final LoginTask task;

    LoginStopThread(LoginTask task)
    {
        super("RDP login stop");
        this.task = task;
    }

    @Override
    public void run()
    {
        RdpSocket socket = task.socket;
        if (socket != null)
        {
            socket.close();
        }
    }
}
