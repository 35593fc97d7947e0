/*
 * Holds the single MdmSession, created when this class is first initialized.
 */
package com.garsadex.vpn.client.service.mdm.settings;

class MdmSessionHolder {
  static final MdmSession instance = new MdmSession();
}
