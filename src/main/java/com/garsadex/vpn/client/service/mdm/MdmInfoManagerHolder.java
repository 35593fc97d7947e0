/*
 * Holds the single MdmInfoManager, built when this holder is first used.
 */
package com.garsadex.vpn.client.service.mdm;

final class MdmInfoManagerHolder {
    static final MdmInfoManager instance = new MdmInfoManager();
}
