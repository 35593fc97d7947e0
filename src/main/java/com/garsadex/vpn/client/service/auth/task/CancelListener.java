/*
 * Dialog button handler that calls AuthPresenter.onCancel for any button and does not dismiss the
 * dialog itself.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  CancelListener(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    presenter.onCancel();
  }
}
