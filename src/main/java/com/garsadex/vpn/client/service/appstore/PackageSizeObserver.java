/*
 * Receives one size callback per request from AppReporter, writes the sizes into the matching
 * report item and counts finished callbacks. Once the count reaches appCount, it opens the
 * condition that reportInstalledApps waits on.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.lang.ref.WeakReference;

class PackageSizeObserver extends IPackageStatsObserver.Stub {
    private static final Object lock = new Object(); // 对App大小相关数据更新加锁，避免发生数据混乱
    private WeakReference<AppReporter> reporter;

    PackageSizeObserver(AppReporter reporter) {
        this.reporter = new WeakReference<>(reporter);
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        final AppReporter r = reporter.get();
        if (r == null) return;

        if (succeeded) {
            synchronized (lock) {
                // 通过包名获取应用，更新bundleSize和dynamicSize数据
                AppReportItem item = r.appsByPkg.get(stats.packageName);
                item.codeSize = stats.codeSize;
                // The dynamic size adds data and cache, for example 4096 + 1024 = 5120 bytes.
                item.dataAndCacheSize = stats.dataSize + stats.cacheSize;
            }
        }

        // Counted even on failure, so a failed lookup still lets the waiting report proceed.
        r.pendingCount.incrementAndGet();

        // 防止有应用size数据获取失败的情况无法上报
        if (r.pendingCount.get() >= r.appCount) {
            // 所有应用都已经获取size信息，激活等待的发送线程
            r.condition.open();
        }
    }
}
