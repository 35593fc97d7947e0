/*
 * Dialog button handler that, when the presenter has a view attached, enables or disables that
 * view according to presenter.reAuthFlag; otherwise it does nothing.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class ReconnectListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  ReconnectListener(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (presenter.isViewAttached()) {
      presenter.view.setEnabled(presenter.reAuthFlag);
    }
  }

}
