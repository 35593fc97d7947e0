/*
 * Compares the SIM card ids read from the device with the ids saved earlier, both loaded once in
 * the constructor. clear rebuilds the report with one entry per current SIM, marked bound at
 * normal level when its id is among the saved ones and unbound at warn level otherwise.
 */
package com.garsadex.vpn.client.detect.vo;

import android.content.Context;

import com.garsadex.vpn.client.detect.DetectResultEntry;
import com.garsadex.vpn.client.detect.DetectResultGroup;
import com.garsadex.vpn.client.detect.DetectLevel;
import com.garsadex.vpn.client.service.mdm.operation.SimInfoCheck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OtherInfo extends DetectInfoBase {
    public List<String> registeredSims;
    public List<String> simCards;
    private DetectResultGroup reporter = new DetectResultGroup("其他信息");
    private Context context;

    public OtherInfo(Context context) {
        this.context = context;
        loadSimInfo(this.context);
        addItem(reporter);
    }

    private void loadSimInfo(Context context) {
        SimInfoCheck simInfoCheck = new SimInfoCheck(context);
        simCards = simInfoCheck.getSimIccIds(context);
        registeredSims = simInfoCheck.getSavedIccIds();
        // A null reading becomes an empty list, and an empty list gets one placeholder value, so
        // the report always shows at least one SIM row.
        if (simCards == null) {
            simCards = new ArrayList<String>();
        }
        if (simCards.size() == 0) {
            simCards.add("无");
        }
    }

    private static boolean listContains(List<String> list, String value) {
        // A null saved list counts as containing nothing, so every current SIM is then reported as
        // unbound.
        return list != null && list.contains(value);
    }

    @Override
    public void clear() {
        reporter.clear();
        String value = "";
        DetectLevel detectLevel;
        HashSet<String> all = new HashSet<String>();
        if (registeredSims != null && registeredSims.size() > 0) {
            all.addAll(registeredSims);
        }
        DetectResultEntry entry = null;
        if (simCards != null && simCards.size() > 0) {
            all.addAll(simCards);
            for (String sim : simCards) {
                // For example, current [A] and saved [A, B] produce one bound entry for A, and B
                // is not reported.
                boolean registered = listContains(registeredSims, sim);
                detectLevel = registered ? DetectLevel.LEVEL_NORMAL : DetectLevel.LEVEL_WARN;
                value = registered ? "已绑定" : "未绑定";
                entry = new DetectResultEntry(("当前SIM卡：" + sim), value, detectLevel);
                reporter.addItem(entry);
            }
        }
    }
}
