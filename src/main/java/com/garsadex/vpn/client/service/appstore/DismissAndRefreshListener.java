package com.garsadex.vpn.client.service.appstore;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then downloads or installs the secure browser (the default app) through the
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
    owner.downloadOrInstall(owner.appList.getDefaultApp());
  }
}
