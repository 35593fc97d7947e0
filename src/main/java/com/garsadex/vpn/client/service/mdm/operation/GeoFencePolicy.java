/*
 * Holds one parsed fence policy and decides which fence, if any, contains a location.
 * checkLocation scans the fences in list order and records the first enabled match, both in
 * validIndex and in preferences, where GeoFenceOperation.checkPermission reads it back with
 * loadValidIndex. equals and clone let GeoFenceOperation keep a snapshot of the last broadcast
 * policy.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

/**
 * 位置策略管理对象
 */
public final class GeoFencePolicy implements Cloneable{
	//是否使能位置策略
	public boolean enabled;
    //位置信息上报周期,单位为毫秒
    public int intervalMs;
	final GeoFenceOperation owner;
    public ArrayList< GeoFence > fences;
    /**
     * Index of the fence that contained the last checked location, or -1 when none did. It takes
     * part in equals.
     */
    public int validIndex;

    public GeoFencePolicy(GeoFenceOperation owner){
    	this.owner = owner;
        this.fences = new ArrayList<>();
        this.validIndex = -1;
    }

    /**
     * 对当前的位置结果进行手机策略进行判断
     * 1.循环遍历位置策略的内外区域
     * @param location 当前位置信息
     * @return true 在区域内 false 在区域外
     */
    public boolean checkLocation(BaiduLocation location) {
        if (fences == null || fences.isEmpty()) {
            // An empty list returns before saving, so the persisted index keeps its previous
            // value.
            return false;
        }
        // 判断用户在哪一个区域里面
        for (int i = 0; i < fences.size(); i++) {
            GeoFence fence = fences.get(i);
            if (!fence.enabled) {
                // 策略不启用，跳过本次判断
                continue;
            }
            if (fence.area.isInside(location)) {
                // 判断在区域内之后，直接返回，不再进行下一个
                this.validIndex = i;
                saveValidIndex(i);
                return true;
            }
        }
        // 不在任何区域内，有效区域标记置为-1
        this.validIndex = -1;
        saveValidIndex(-1);
        return false;
    }

    /**
     * 将当前区域的有效下标进行持久化
     *
     * @param validIndex 有效区域标记
     */
    private void saveValidIndex(int validIndex) {
        EMMPrefs.putInt(owner.context, "key.int.VALID_GEO_FENCE_INDEX", validIndex);
    }

    /**
     * 读取之前缓存的区域标记
     * 主要用于用户判断用户当前所在区域
     *
     * @return int 区域标记
     */
    public int loadValidIndex() {
        // EMMPrefs读取错误默认值为-1
        return EMMPrefs.getInt2(owner.context, "key.int.VALID_GEO_FENCE_INDEX", -1);
    }

    @Override
    public boolean equals(Object obj) {
        GeoFencePolicy another = (GeoFencePolicy) obj;
        if (another == null) {
            return false;
        }
        if (another.fences == null || fences == null) {
            Log.logError("DPMGeoFence", "The GeoFence list is null!");
            return false;
        }
        boolean enableSame = this.enabled == another.enabled;
        boolean timeSame = this.intervalMs == another.intervalMs;
        //简单的逐个域内策略对比
        boolean accessSame = this.fences.equals(another.fences);
        boolean validSame = this.validIndex == another.validIndex;
        return enableSame && timeSame && accessSame && validSame;
    }

    @Override
    public Object clone() {
        Object object = null;
        try {
            // The class implements Cloneable, so this succeeds and returns a shallow copy holding
            // enabled, intervalMs and validIndex as they were at that moment.
            object = super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return object;
    }
}
