/*
 * Dialog button handler that calls AuthPresenter.onCancel for any button, without dismissing the
 * dialog itself.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class RelogListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  RelogListener(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    presenter.onCancel();
  }

}
