/*
 * Sends the telephone change off the calling thread and posts message what 4 to
 * SettingListActivity's handler.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Message;

import com.garsadex.vpn.client.service.setting.UserSettingsHelper;

class TelephoneUpdateThread extends Thread {
    
    TelephoneUpdateThread(final TelephoneEditClickListener parent,
            final String telephone) {
        this.parent = parent;
        this.telephone = telephone;
    }
    
    
    final TelephoneEditClickListener parent;
    final String telephone;

    @Override
    public void run() {
        int result = new UserSettingsHelper().changeTelephone(telephone);
        
        Message msg = Message.obtain();
        msg.what = 4;
        // The result code goes in obj as a boxed Integer, not in arg1.
        msg.obj = result;
        
        parent.activity.handler.sendMessage(msg);
        
    }

}
