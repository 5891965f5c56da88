package com.syvoria.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Version names from the package manifest: the release name for the User-Agent and About screen,
 * the debug name adds the version code.
 */
public class VersionUtil implements IVersionUtil {

    @Inject
    Context context;

    @Override
    public String getReleaseVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * For example "1.2.0 (build 42)".
     */
    @Override
    public String getDebugVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : String.format("%s (build %d)", packageInfo.versionName, packageInfo.versionCode);
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
