/*
 * Holds one fence entry: its area, the raw LocationSettings bitmask, and an enabled flag that
 * GeoFenceOperation sets from bit 0 of that mask. GeoFenceOperation.checkPermission later tests
 * other mode bits of settings.
 */
package com.garsadex.vpn.client.service.mdm.operation;

/**
 * 电子围栏对象
 */
public class GeoFence {
	// 区域封装
	public GeoFenceArea area;
	// 原始位置策略配置
	public long settings;
	// 使能标记
	public boolean enabled;
	final GeoFenceOperation owner;

	public GeoFence(GeoFenceOperation owner){
		this.owner = owner;
	}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GeoFence -- enable:")
                .append(this.enabled)
                .append(" settings:")
                .append(this.settings)
                .append(" areaValid:")
                .append(this.area);
        return builder.toString();
    }
}
