/*
 * When run, sends a "delete" record to the fixed report endpoint through
 * DeleteMobileIdHelper.sendRecord, with the shared cipherKey and this task as the last argument.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DeleteStatusTask implements Runnable {
    final DeleteMobileIdHelper helper;

    DeleteStatusTask(DeleteMobileIdHelper setting) {
        this.helper = setting;
    }

    @Override
    public void run() {
        Log.logInfo("DeleteMobileId", "run get delete status task");
        this.helper
                .sendRecord(
                        "https://ea.vendor.example:8800/index.php/awork_record/report_record",
                        DeleteMobileIdHelper.cipherKey, "delete", this);
    }
}
