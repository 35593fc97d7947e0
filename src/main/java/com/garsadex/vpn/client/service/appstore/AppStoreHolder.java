/*
 * Holds the single AppServiceHub instance, created when this holder class is first initialized.
 */
package com.garsadex.vpn.client.service.appstore;

class AppStoreHolder {

  static final AppServiceHub appStore = new AppServiceHub();
}
