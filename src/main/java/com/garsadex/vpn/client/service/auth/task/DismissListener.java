/*
 * Dialog button handler that only dismisses the dialog; onClick never uses the stored presenter.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  DismissListener(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
