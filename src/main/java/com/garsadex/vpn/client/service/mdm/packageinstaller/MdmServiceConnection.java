/*
 * Once the MDM service binds, decides whether the activity's pending apk may be installed. The
 * app's own package is installed without any rule check. When audit is on, two listed packages
 * must also pass EMMUtils.isPackagedApp on the apk file, or the activity logs out and closes.
 * Otherwise the service's AppRule for the application name decides. Install branches return right
 * after installPackage, while a null service, a prohibited rule or any exception ends in onLogout
 * and finish.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class MdmServiceConnection implements ServiceConnection {

    final PackageInstallerActivity activity;

    MdmServiceConnection(PackageInstallerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A null interface skips straight to the logout and finish at the end.
        activity.mdmService = MdmManagerStub.asInterface(iBinder);
        if (activity.mdmService == null) {
            Log.logError("PackageInstallerActivity", "bind to MdmService fail!");
        } else {
            try {
                // For the app's own package there is no audit check, no rule lookup and no logout
                // before installing.
                if (activity.activityContext.getPackageName().equals(activity.packageName)) {
                    Log.logDebug("PackageInstallerActivity", "Never limit awork install");
                    activity.installPackage(activity.activityContext,
                            activity.packageUri);
                    return;
                } else {
                    //审计开启时，只允许安装经过封装的微信或QQ
                    if (EMMPrefs.getBoolean2(activity.activityContext, "key.audit.ENABLE", false)) {
                        // Only whether the target package is in this list is tested; the two names
                        // are appended on every connection.
                        activity.packageNames.add("com.tencent.mobileqq");
                        activity.packageNames.add("com.tencent.mm");
                        if (activity.packageNames.contains(activity.packageName)) {
                            String URIPath;
                            // A content URI has no file path, so the copy staged by
                            // ApkStagingTask, whose path is held in apkPath, is checked instead.
                            // For any other URI its own path is used.
                            if (TextUtils.equals("content", activity.packageUri.getScheme())) {
                                URIPath = activity.apkPath;
                            } else {
                                URIPath = activity.packageUri.getPath();
                            }

                            //未经封装的微信或QQ不允许安装
                            if (!EMMUtils.isPackagedApp(activity.activityContext,URIPath)) {
                                Log.logInfo("PackageInstallerActivity", "Not install not packaged WeChat or QQ!");
                                Toast.makeText(activity.activityContext, R.string.not_install_no_packaged_wechat_or_qq,
                                        Toast.LENGTH_SHORT).show();
                                activity.onLogout();
                                activity.finish();
                                return;
                            }
                        }
                    }
                    // Logout runs before the rule lookup and on every path past the audit check,
                    // including those that go on to install.
                    activity.onLogout();
                    AppRule appRule = activity.mdmService.queryProvider(activity.applicationName);
                    // No rule for the application means no restriction.
                    if (appRule == null) {
                        Log.logWarn("PackageInstallerActivity", "Not application rule,not limit apk install");
                        activity.installPackage(activity.activityContext,
                                activity.packageUri);
                        return;
                    } else if (!appRule.isInstallProhibited()) {
                        Log.logDebug("PackageInstallerActivity", "Not prohibited install, install "
                                + activity.applicationName);
                        activity.installPackage(activity.activityContext,
                                activity.packageUri);
                        return;
                    } else {
                        Toast.makeText(activity.activityContext, R.string.apk_prohibited_install, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (Exception e) {
                // Any exception drops the service reference and falls through to logout and
                // finish.
                activity.mdmService = null;
                Log.logErrorThrowable("PackageInstallerActivity", "install Apk fail", e);
            }
        }
        // Reached after a null service, a prohibited rule or an exception; every install branch
        // returns before this.
        activity.onLogout();
        activity.finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
