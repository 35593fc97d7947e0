/*
 * Dialog button handler that ignores which button was pressed, dismisses the dialog, then reports
 * status 2 for its stored type through AuthPresenter.dispatchAuthStatus.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class AltRetryAuthListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  final int type;

  AltRetryAuthListener(AuthPresenter presenter, int type) {
    this.presenter = presenter;
    this.type = type;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    presenter.dispatchAuthStatus(type, 2);
  }

}
