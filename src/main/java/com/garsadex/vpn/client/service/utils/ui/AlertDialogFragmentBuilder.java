/*
 * Fills a Bundle with the keys that AlertDialogFragment.onCreateDialog reads and hands it to a new
 * fragment; each setter returns the builder so calls can be chained.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.os.Bundle;

public class AlertDialogFragmentBuilder {

    private Bundle arguments = new Bundle();

    public AlertDialogFragmentBuilder setTitleId(int titleId) {
        arguments.putInt("title_id", titleId);
        return this;
    }
    
    public AlertDialogFragmentBuilder setMessageId(int messageId) {
        arguments.putInt("message_id", messageId);
        // Clearing the other message key makes the last of setMessageId and setMessageText decide
        // the message, since a non-zero id would otherwise win.
        arguments.putString("message_text", null);
        return this;
    }

    public AlertDialogFragmentBuilder setMessageText(String text) {
        arguments.putString("message_text", text);
        arguments.putInt("message_id", 0);
        return this;
    }

    public AlertDialogFragmentBuilder setPositiveButtonId(int positiveId) {
        arguments.putInt("positive_id", positiveId);
        return this;
    }

    public AlertDialogFragmentBuilder setNegativeButtonId(int negativeId) {
        arguments.putInt("negative_id", negativeId);
        return this;
    }
    
    public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
        arguments.putBoolean("cancelable", cancelable);
        return this;
    }

    public AlertDialogFragment createAlertDialogFragment() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The same Bundle instance is given to every fragment this builder creates.
        fragment.setArguments(arguments);
        return fragment;
    }
    
}
