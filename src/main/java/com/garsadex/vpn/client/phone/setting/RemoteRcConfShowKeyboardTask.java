/*
 * Runnable that moves focus to the user name field of RemoteRcConfActivity and asks the input
 * method manager to bring up the soft keyboard for that field.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.inputmethod.InputMethodManager;

class RemoteRcConfShowKeyboardTask implements Runnable {
    final RemoteRcConfActivity activity;

    RemoteRcConfShowKeyboardTask(RemoteRcConfActivity remoteRcConfActivity) {
        this.activity = remoteRcConfActivity;
    }

    @Override
    public void run() {
        this.activity.userNameField.requestFocus();
        // "input_method" is the service name held by Context.INPUT_METHOD_SERVICE.
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        inputMethodManager.toggleSoftInput(0, 3);
        inputMethodManager.showSoftInput(this.activity.userNameField, 0);
    }
}
