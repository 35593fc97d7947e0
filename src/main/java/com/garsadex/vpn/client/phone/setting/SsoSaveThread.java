/*
 * Saves SSO credentials in the background. It checks the UTF-8 byte lengths of the name and
 * password, then passes them with the account list to SsoManager. The result is posted to the
 * activity's handler, where SsoSettingHandler deals with it.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Message;

import com.garsadex.vpn.client.service.setting.SsoManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.UnsupportedEncodingException;

class SsoSaveThread extends Thread {
    SsoSaveThread(final SsoSaveClickListener parent) {
        this.parent = parent;
    }
    
    final SsoSaveClickListener parent;

    @Override
    public void run() {
                final String name = parent.nameText.getText().toString();
                final String password = parent.passwordText.getText().toString();
                try {
                    final int nameLength = name.getBytes("utf-8").length;
                    final int passwordLength = password.getBytes("utf-8").length;
                    
                    // The limit is 48 bytes, not characters. Sixteen three-byte characters give 48
                    // and pass; seventeen give 51, send message 2 and skip the save.
                    if (nameLength > 48 ||
                            passwordLength > 48) {
                        parent.activity.handler.sendEmptyMessage(2);
                        return ;
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.logErrorThrowable("SsoSettingListActivity", "", e);
                }
                final int result = SsoManager.getInstance().changeSsoInfo(name, password, parent.accountList);
                Log.logError("SsoSettingListActivity", "change sso conf result " + result);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = result;
                parent.activity.handler.sendMessage(msg);
            }
        
}
