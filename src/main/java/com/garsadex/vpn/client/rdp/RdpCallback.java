package com.garsadex.vpn.client.rdp;

/**
 * Receives the steps of one RdpManager.connect call: start, progress, final result, the session
 * limit and a too-frequent visit.
 */
public interface RdpCallback
{
    /**
     * The connect started for this resource id or file path, with a progress text.
     */
    void showStartProgress(String title, CharSequence cs);

    /**
     * A logon step of totalStep was reached.
     */
    void updateProgress(int step, int totalStep, CharSequence cs);

    /**
     * The connect ended; a failure carries its message.
     */
    void showResult(boolean connectable, CharSequence cs);

    /**
     * The session limit is reached; the user may close sessions and retry.
     */
    void showRetryDialog();

    /**
     * The same resource was visited again too soon.
     */
    void showTooFrequent();
}
