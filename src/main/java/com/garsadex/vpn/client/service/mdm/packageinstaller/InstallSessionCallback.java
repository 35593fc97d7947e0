package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.annotation.TargetApi;
import android.content.pm.PackageInstaller;
import android.os.Build;

/**
 * Shows the install progress screen when a package installer session is created.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class InstallSessionCallback extends PackageInstaller.SessionCallback {
    final SessionCallbackReceiver receiver;

    InstallSessionCallback(SessionCallbackReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCreated(int sessionId) {
        if (receiver.context != null) {
            SessionCallbackReceiver.startInstallProgress(receiver.context, sessionId);
        }
    }

    @Override
    public void onBadgingChanged(int sessionId) {
    }

    @Override
    public void onActiveChanged(int sessionId, boolean active) {
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
    }

    @Override
    public void onFinished(int sessionId, boolean success) {
    }
}
