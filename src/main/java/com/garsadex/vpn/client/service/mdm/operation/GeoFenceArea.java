package com.garsadex.vpn.client.service.mdm.operation;

/**
 * 电子围栏区域接口
 */

interface GeoFenceArea {

    /**
     * 判断是否在电子围栏内
     */
    boolean isInside(BaiduLocation location);
}
