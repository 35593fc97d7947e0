/*
 * Fills the arguments Bundle that ProgressDialogFragment reads and attaches it to a new fragment;
 * setters return the builder so calls chain.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.os.Bundle;

public class ProgressDialogFragmentBuilder {

    private Bundle arguments = new Bundle();

    
    public ProgressDialogFragmentBuilder setMessageId(int messageId) {
        arguments.putInt("message_id", messageId);
        return this;
    }
    
    public ProgressDialogFragmentBuilder setCancelable(boolean cancelable) {
        arguments.putBoolean("cancelable", cancelable);
        return this;
    }

    public ProgressDialogFragment createProgressDialogFragment() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Each fragment created here gets the same Bundle instance.
        fragment.setArguments(arguments);
        return fragment;
    }
}
