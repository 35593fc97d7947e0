/*
 * When run, sends a "report" record to the fixed report endpoint through
 * DeleteMobileIdHelper.sendRecord. DeleteMobileIdHandler creates it for message 2.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.logger.Log;

class ReportMobileIdTask implements Runnable {
    final DeleteMobileIdHelper helper;

    ReportMobileIdTask(DeleteMobileIdHelper setting) {
        this.helper = setting;
    }

    @Override
    public void run() {
        Log.logInfo("DeleteMobileId", "run report mobileId task");

        this.helper
                .sendRecord(
                        "https://ea.vendor.example:8800/index.php/awork_record/report_record",
                        DeleteMobileIdHelper.cipherKey, "report", this);
    }
}
