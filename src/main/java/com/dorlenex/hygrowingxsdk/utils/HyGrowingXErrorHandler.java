/*
 * Central handler for SDK exceptions. It prints and logs the throwable, unwraps an
 * InvocationTargetException to the exception thrown by the reflected call, and reports the
 * URL-encoded description as an sdk_err event. The event carries the open SDK version and this
 * build's version code.
 */
package com.dorlenex.hygrowingxsdk.utils;

import com.dorlenex.hygrowingxsdk.BuildConfig;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

/**
 * 异常信息处理
 */
public class HyGrowingXErrorHandler {
    public static void handler(Throwable e) {
        e.printStackTrace();
        Logger.warn("HyGrowingXErrorHandler", e.toString());
        if (e instanceof InvocationTargetException) {
            e = ((InvocationTargetException) e).getTargetException();
            e.printStackTrace();
            Logger.warn("HyGrowingXErrorHandler", "InvocationTargetException.getTargetException " + e.toString());
        }

        try {
            // Encoding keeps characters such as & and = in the message from splitting the
            // opt_errmsg=value parameter.
            String errStr = URLEncoder.encode(e.toString(), "UTF-8");
            EventReporter.report("sdk_err", HyGrowingXSdk.getOpenSdkVersion(),
                    String.valueOf(BuildConfig.VERSION_CODE), "opt_errmsg=" + errStr);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

    }
}
