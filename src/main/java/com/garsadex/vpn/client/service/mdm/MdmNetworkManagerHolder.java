package com.garsadex.vpn.client.service.mdm;

/**
 * MdmNetworkManager holder
 */
final class MdmNetworkManagerHolder {
	static final MdmNetworkManager instance = new MdmNetworkManager();
}
