/*
 * Reports whether a click comes within one second of the previous call, using one timestamp shared
 * by every caller.
 */
package com.dorlenex.hygrowingxsdk.utils;

/**
 * 屏蔽连击事件
 */
public class ClickUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        boolean flag = (currentClickTime - lastClickTime) < 1000;
        lastClickTime = currentClickTime;
        return flag;
    }
}
