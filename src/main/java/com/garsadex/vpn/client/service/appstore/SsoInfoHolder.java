/*
 * Holds the single SsoInfoManager, built when this holder class is first initialized.
 */
package com.garsadex.vpn.client.service.appstore;

final class SsoInfoHolder {
  static final SsoInfoManager instance = new SsoInfoManager();
}
