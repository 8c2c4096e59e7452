package com.dorlenex.hygrowingxsdk.global;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局变量：用户与设备信息，未获取时为空字符串
 */
public class Global {
    /**
     * Empty strings until known, as the class comment says.
     */
    public static String UID = "";
    public static String imei = "";
    public static String androidid = "";
    public static String appPackage = "";
    public static String oaid = "";
    /**
     * 0 before any oaid request, 1 while one runs, 2 once an id has arrived.
     */
    public static AtomicInteger requestOaidOk = new AtomicInteger(0);
    /**
     * The host app brings either androidx or the support library; decided once, by whether
     * androidx's ViewPager can be loaded.
     */
    public static boolean isUseAndroidx = hasClass("androidx.viewpager.widget.ViewPager");

    /**
     * Only ClassNotFoundException means absent. forName also initialises the class, and an error
     * raised there passes through.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
