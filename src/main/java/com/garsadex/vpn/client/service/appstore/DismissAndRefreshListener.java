package com.garsadex.vpn.client.service.appstore;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then hands the apps the list manager currently holds as pending to the
 * hub.
 */
class DismissAndRefreshListener implements DialogInterface.OnClickListener {

  final AppServiceHub owner;

  DismissAndRefreshListener(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.handlePendingApps(owner.appListManager.getPendingApps());
  }
}
