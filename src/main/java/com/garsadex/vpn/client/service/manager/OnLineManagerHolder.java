/*
 * Holds the single OnLineManager, created when this class first initializes.
 */
package com.garsadex.vpn.client.service.manager;

class OnLineManagerHolder {
  final static OnLineManager instance = new OnLineManager();
}
