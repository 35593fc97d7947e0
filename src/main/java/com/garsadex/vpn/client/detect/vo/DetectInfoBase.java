/*
 * Base for detection results: it keeps an ordered list of result groups that subclasses register
 * with addItem. getItems hands out that same live list, so groups refilled later show through to
 * callers.
 */
package com.garsadex.vpn.client.detect.vo;

import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.model.NetTaskResult;

import java.util.ArrayList;
import java.util.List;

public abstract class DetectInfoBase implements NetTaskResult {
    private static final String TAG = DetectInfoBase.class.getSimpleName();
    private List<DetectResultGroup> items = new ArrayList<DetectResultGroup>();

    protected void addItem(DetectResultGroup group) {
        if (group == null) {
            throw new RuntimeException("error data!");
        }

        items.add(group);
    }

    @Override
    public List<DetectResultGroup> getItems() {
        return this.items;
    }

}
