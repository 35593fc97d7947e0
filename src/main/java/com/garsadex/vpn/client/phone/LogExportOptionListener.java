package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.PopupMenuItemListener;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

import java.io.File;

/**
 *
 * 下拉选项点击响应，对不同的选项进行处理
 */
class LogExportOptionListener implements PopupMenuItemListener {
    final RealTimeLogActivity activity;
    LogExportOptionListener(RealTimeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int pos, int id) {
        // Ids 1 and 2 act on the real-time log, and ids 3 and 4 act on the engineer log; odd ids
        // clear and even ids export. Each export uses a fixed file name. A null file counts as
        // failure and shows export_fail. A successful real-log export is offered for sharing,
        // while a successful engineer-log export only toasts the path. pos is ignored.
        if (id != -1) {
            switch (id) {
                case 1:
                    activity.clearRealLog();
                    break;
                case 2: {
                    File file = activity.saveLogToFile(activity.getRealLogText(),
                            "realLog.txt");
                    if (null != file) {
                        activity.shareFile(file.getPath());
                    } else {
                        ToastUtils.showToast(activity,
                                R.string.export_fail);
                    }
                    break;
                }
                case 3:
                    activity.clearEngineerLog();
                    break;
                case 4: {
                    File file = activity.saveLogToFile(activity.getEngineerLogText(),
                            "EngineerLog.txt");
                    if (null != file) {
                        ToastUtils.showToast(activity,
                                activity.getString(R.string.log_export_to)
                                        + file.getPath());
                    } else {
                        ToastUtils.showToast(activity,
                                R.string.export_fail);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
