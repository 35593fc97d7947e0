/*
 * Turns authorization policies into display text. buildRightsList maps each policy to a row map
 * with the keys status, right_settings, id, vacationId and applicationTiem. setRightsText writes
 * one policy's summary into a TextView. Both build the summary the same way: an optional applicant
 * name, the unlock label, then one label per set bit of the rights value in the fixed order 2, 4,
 * 8, 0x10, with the last character removed.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把权限封装好展示
 * 
 */
public class RightsFormatter {

    /**
     * When from equals "application", the applicant name is left out; any other value, null
     * included, puts it first. An empty input list gives an empty result.
     */
    public List<Map<String, Object>> buildRightsList(
            List<AuthorizationPolicy> childAuthorizationList, String from, Context context) {

        List<Map<String, Object>> favGroups = new ArrayList<Map<String, Object>>();
        for (AuthorizationPolicy authz : childAuthorizationList) {
            Map<String, Object> v = new HashMap<String, Object>();
            String drights;
            if ("application".equals(from)) {
                drights = context.getResources().getString(R.string.application_unlock);
            } else {
                drights = authz.getApplicant()
                        + context.getResources().getString(R.string.application_unlock);
            }
            // 权限由那些东西组成
            int rightSettings = authz.getRightSettings();
            // 这里决定顺序
            if ((rightSettings & 2) != 0) {
                drights += context.getResources().getString(R.string.gps);
            }
            if ((rightSettings & 4) != 0) {
                drights += context.getResources().getString(R.string.telephone);
            }

            if ((rightSettings & 8) != 0) {
                drights += context.getResources().getString(R.string.message);
            }
            if ((rightSettings & 0x10) != 0) {
                drights += context.getResources().getString(R.string.go_internet);
            }
            // 表示申请通过
            String status = authz.getStatus();
            // "1" maps to the pass label, "0" to waiting, "2" to not agreed. Any other value, null
            // included, shows the overtime label.
            if ("1".equals(status)) {
                v.put("status", context.getResources().getString(R.string.pass));
            } else if ("0".equals(status)) {// 等待审批
                v.put("status", context.getResources().getString(R.string.wait_approval));
            } else if ("2".equals(status)) {
                v.put("status", context.getResources().getString(R.string.not_agree));
            } else {
                // 超时
                v.put("status", context.getResources().getString(R.string.overtime));
            }

            // Removes the last character of the combined text, whichever label supplied it. With
            // no bits set, this trims the unlock label itself.
            v.put("right_settings", drights.substring(0, drights.length() - 1) );
            v.put("id", authz.getId());
            v.put("vacationId", authz.getVacationId());
            // A new picker is made for each row only to call formatMonthDay on the policy's
            // current time.
            DateTimePickDialog dateTimePickDialog = new DateTimePickDialog();
            v.put("applicationTiem",
                    dateTimePickDialog.formatMonthDay(authz.getCurrentTime()));
            favGroups.add(v);
        }
        return favGroups;
    }

    /**
     * 设置权限组成
     */
    public void setRightsText(AuthorizationPolicy mAuthorization,
            Context context, TextView text) {
        // 这里要计算一下组成权限的东西
        int rightSettings = mAuthorization.getRightSettings();
        String drights = "";
        // Unlike buildRightsList, this adds the applicant whenever it is non-empty, with no check
        // on where the call came from.
        if (!TextUtils.isEmpty(mAuthorization.getApplicant())) {
            drights += mAuthorization.getApplicant();
        }
        drights += context.getResources().getString(R.string.application_unlock);
        // 这里决定顺序
        if ((rightSettings & 2) != 0) {
            drights += context.getResources().getString(R.string.gps);
        }

        if ((rightSettings & 4) != 0) {
            drights += context.getResources().getString(R.string.telephone);
        }

        if ((rightSettings & 8) != 0) {
            drights += context.getResources().getString(R.string.message);
        }
        if ((rightSettings & 0x10) != 0) {
            drights += context.getResources().getString(R.string.go_internet);
        }

        // Same last-character trim as in buildRightsList.
        text.setText(drights.substring(0, drights.length() - 1));

    }
}
