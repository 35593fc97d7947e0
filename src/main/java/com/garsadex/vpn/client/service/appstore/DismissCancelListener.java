/*
 * Dialog button handler that only dismisses the dialog; the stored hub reference is never read.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnClickListener{

  final AppServiceHub owner;

  DismissCancelListener(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
