/*
 * Tells whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is absent.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装检测工具类
 */
public class AppInstallUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
