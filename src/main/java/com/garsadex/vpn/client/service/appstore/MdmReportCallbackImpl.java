/*
 * Reacts to the MDM service's new-report notice by fetching the current reports from the hub's
 * mdmService and passing them to applyReports; a RemoteException is logged and the reports
 * dropped.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.RemoteException;

import com.garsadex.vpn.client.service.mdm.NewReportAppCallbackStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.List;

class MdmReportCallbackImpl extends NewReportAppCallbackStub {

  final AppServiceHub owner;

  MdmReportCallbackImpl(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void onNewReportApp() {
    Log.logInfo("AppStore", "Get new report result");
    try {
      List<ReportItem> reportItemList = owner.mdmService.getAppInfos();
      owner.applyReports(reportItemList);
    } catch (RemoteException e) {
      Log.logErrorThrowable("AppStore", "Catch remote exception.", e);
    }
  }
}
