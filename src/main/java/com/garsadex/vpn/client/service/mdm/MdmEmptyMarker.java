package com.garsadex.vpn.client.service.mdm;

/**
 * 空的标记类
 * 
 */
class MdmEmptyMarker {
}
