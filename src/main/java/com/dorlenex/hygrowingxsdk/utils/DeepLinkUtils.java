package com.dorlenex.hygrowingxsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * DeepLink 跳转与权限工具类
 */
public class DeepLinkUtils {
    private static final String TAG = "DeepLinkUtils";

    /**
     * A link whose scheme is neither http nor https, such as weixin://.
     */
    public static boolean isDeepLink(String url) {
        // Text with no scheme, such as a relative path, parses to a null scheme and is not a deep
        // link.
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    /**
     * True when an installed activity handles ACTION_VIEW of the url.
     */
    public static boolean canOpenDeepLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // On Android 11 and later, another app's activity may not resolve unless the manifest
        // declares it in queries.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The app's name for the schemes the pages use; "" for any other.
     */
    public static String getAppName(String url) {
        String scheme = Uri.parse(url).getScheme();
        // These compare the scheme case-sensitively, unlike isDeepLink.
        if ("weixin".equals(scheme)) {
            return "微信";
        } else if ("mqq".equals(scheme)) {
            return "QQ";
        } else if ("sinaweibo".equals(scheme)) {
            return "微博";
        }
        return "";
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also passes when the caller of a current IPC holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only warns in the log; nothing is requested.
     */
    public static void checkPermission(Context context, String permission) {
        if (!hasPermission(context, permission)) {
            Logger.warn(TAG, "Missing permission: " + permission);
        }
    }

    /**
     * A context that is not an Activity needs a new task to start one.
     */
    public static void openWithIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
