/*
 * Holds the single LocalMdmManager, created when this class is first loaded.
 */
package com.garsadex.vpn.client.service.mdm;

class LocalMdmManagerHolder {

    static final LocalMdmManager instance = new LocalMdmManager();

}
