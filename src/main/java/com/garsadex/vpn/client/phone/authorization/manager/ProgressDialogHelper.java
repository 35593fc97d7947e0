/*
 * Keeps at most one spinner dialog for a screen. show builds and displays a dialog only when none
 * is held, and dismiss closes it and drops the reference, so the next show makes a new one.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

  /** 等待对话框 */
  private ProgressDialog dialog;

  /** 当前Activity的环境 */
  private Context context;

  public ProgressDialogHelper(ProgressDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  /**
   * 弹出等待
   */
  public void show(String title, String message) {
    if (dialog == null) {
      dialog = new ProgressDialog(context);
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setCancelable(true);
      dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      dialog.show();
    }
  }

  /**
   * 取消等待
   */
  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = null;
  }
}
