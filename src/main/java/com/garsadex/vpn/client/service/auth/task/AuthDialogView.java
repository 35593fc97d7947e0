/*
 * Declares the screen operations an authentication view offers. These cover alerts, dialogs,
 * toasts and error text, and switching between the login, home, setting, retry, register and
 * password screens. They also cover loading indicators, enabled and option state, the icon, and
 * restoring state from a saved Bundle.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public interface AuthDialogView {
  /**
   * Title, message and button text are passed as ints here, whereas showDialog takes the text
   * itself.
   */
  void showAlertDialog(int titleId, int msg, int strId, DialogInterface.OnClickListener listener);

  void showToast(CharSequence text);

  void showInfo(String cancel, String info, boolean clearInput);

  void showError(String description);

  void showNext();

  void showLogin();

  void showHome();

  void showSetting();

  void showRetry();

  void finishView();

  void showRegister();

  void showPassword();

  void setTitleRes(int checked);

  void setCheckable(boolean checked);

  void setVisible(boolean checked);

  void setOptionEnabled(int id, boolean enabled);

  void setEnabled(boolean visible);

  void restoreState(Bundle savedInstanceState);

  void showDialog(CharSequence title, CharSequence message, int buttonTextId,
      DialogInterface.OnClickListener listener);

  void clearInput();

  void dismissDialog();

  void showLoading();

  void setLoading(boolean status);

  void showLogout();

  void setIcon(Drawable icon);
}
