/*
 * Turns install status codes into toasts: 0 shows the installing message and -1 shows the failure
 * message. Both toasts appear only while the module's installPolicyEnabled flag is false. Any
 * other code is ignored and shows nothing.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class InstallStatusNotifier implements InstallStatusCallback {

    final PackageInstallerModule module;

    InstallStatusNotifier(PackageInstallerModule module) {
        this.module = module;
    }

    @Override
    public void onInstallResult(int resultCode) {
        switch (resultCode) {
            case 0:
                if (!module.installPolicyEnabled) {
                    ToastUtils.showToast(module.context, R.string.package_installing);
                }
                break;
            case -1:
                if (!module.installPolicyEnabled) {
                    ToastUtils.showToast(module.context, R.string.package_install_fail);
                }
                break;
            default:
        }
    }
}
