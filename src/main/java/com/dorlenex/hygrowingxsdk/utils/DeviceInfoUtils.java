/*
 * Gathers app and device identifiers and builds the pieces of a request signature. The identifier
 * getters read cached values in Global first, fall back to Android system services, and turn null
 * into an empty string. collectDeviceInfo seeds the package cache and starts the OAID lookup,
 * whose listener later fills Global.oaid. sortMap, mapToQueryString and md5 are applied in that
 * order to turn a parameter map into a hex digest, and dateToSeconds supplies the timestamp field.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.oaid.helper.OaidHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备信息获取工具类
 */
public class DeviceInfoUtils {
    /**
     * 获取应用名
     * @param context
     * @return
     */
    public synchronized static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a plain string rather than a resource. getString
            // then throws, the catch prints the exception, and null is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取App包名
     *
     * @param context
     * @return
     */
    public synchronized static String getPackageName(Context context) {
        String packageName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Returns the context's own package name as recorded by the PackageManager, or null if
            // the lookup throws.
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 获取第三方应用包名列表
     *
     * @return
     */
    public synchronized static String getThirdPartyPackages() {
        //命令
        String cmd = "pm list package -3";
        Process process = null;
        StringBuilder packages = new StringBuilder();
        try {
            // Runs the package manager shell command that lists third-party packages. Each output
            // line has the form package:<name>, and the second colon-separated field is kept.
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader bis = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bis.readLine();
            while (line != null) {
                // A comma goes only between entries, so two packages give "a,b" and no output
                // gives an empty string. An IOException keeps whatever was read before it.
                if (packages.length() > 0) {
                    packages.append(",").append(line.split(":")[1]);
                } else {
                    packages.append(line.split(":")[1]);
                }
                line = bis.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams
            if (process != null) {
                process.destroy();
            }
        }
        return packages.toString();
    }

    /**
     * 获取应用信息列表
     * @param thirdAppList
     * @return
     */
    public synchronized static String getAppNameList(String[] thirdAppList) {
        String result;
        // An empty array gives an empty string without touching the PackageManager.
        if (thirdAppList.length==0) {
            result = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < thirdAppList.length; i++) {
                String appNameWithPackage = "";
                try {
                    // Each entry becomes package|label, e.g. "com.a|App A", and entries are joined
                    // by commas in input order.
                    PackageInfo packageInfo = HyGrowingXSdk.getContext().getPackageManager().getPackageInfo(thirdAppList[i], PackageManager.GET_GIDS);
                    appNameWithPackage = thirdAppList[i]+"|"+packageInfo.applicationInfo.loadLabel(HyGrowingXSdk.getContext().getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is reported and still adds an empty entry,
                    // so ["a", "missing"] yields "a|A," and positions stay aligned with the input.
                    HyGrowingXErrorHandler.handler(e);
                }
                if (i == 0) {
                    stringBuilder.append(appNameWithPackage);
                } else {
                    stringBuilder.append(",").append(appNameWithPackage);
                }
            }
            result = stringBuilder.toString();
        }
        return result;
    }



    /**
     * 设备信息收集：包名，并开始获取 oaid，供签名请求使用
     */
    public static void collectDeviceInfo() {
        // Caches the package name first, then starts the OAID request so that Global.oaid can be
        // filled before a signed request reads it.
        Global.appPackage = getAppPackage();
        getOaid();
    }

    /**
     * 获取手机的IMEI
     * @return
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        String imei;
        if (Global.imei != null && !Global.imei.isEmpty()) {
            imei = Global.imei;
        } else {
            // Reached only when Global.imei is empty. The value read here is not stored back, so
            // every such call queries the TelephonyManager again.
            TelephonyManager tm = (TelephonyManager) HyGrowingXSdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = "";
            try {
                // getImei exists from API 26, and older versions use getDeviceId. Any exception,
                // such as a SecurityException without the phone-state permission, leaves imei
                // empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
            }
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * ANDROID_ID
     * @return
     */
    public static String getAndroidId() {
        String androidId;
        if (Global.androidid != null && !Global.androidid.isEmpty()) {
            androidId = Global.androidid;
        } else {
            // Not cached into Global.androidid, so repeated calls re-query the settings provider.
            // A null result becomes an empty string.
            androidId = Settings.System.getString(HyGrowingXSdk.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
        }
        return androidId;
    }

    /**
     * 包名
     * @return
     */
    public static String getAppPackage() {
        String appPackage;
        if (Global.appPackage != null && !Global.appPackage.isEmpty()) {
            appPackage = Global.appPackage;
        } else {
            // getPackageName returns null on failure, which becomes an empty string here. The
            // value is not cached by this method; collectDeviceInfo does that.
            appPackage = DeviceInfoUtils.getPackageName(HyGrowingXSdk.getContext());
            if (appPackage == null) {
                appPackage = "";
            }
        }
        return appPackage;
    }

    /**
     * oaid
     * @return
     */
    public static String getOaid() {
        Logger.debug("oaid", "start:" + System.currentTimeMillis());

        String oaid = "";
        try {
            if (Global.oaid != null && !Global.oaid.isEmpty()) {
                oaid = Global.oaid;
            } else {
                // requestOaidOk is 0 before any request, 1 while a request runs and 2 once an id
                // has arrived. Only the caller that moves it from 0 to 1 starts a request; the others
                // return the current Global.oaid without waiting.
                if (!Global.requestOaidOk.compareAndSet(0, 1)) { // 2 done, 1 requesting, 0 not
                    // 已经有返回值了或者正在获取了，直接把目前的值返回
                    oaid = Global.oaid;
                    return oaid;
                }
                OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidListener() {
                    @Override
                    public void onIdsAvailable(String oaid) {
                        if (oaid != null) {
                            Global.oaid = oaid;
                            Global.requestOaidOk.set(2);

                            Logger.debug("oaid", "end:" + System.currentTimeMillis());
                        }
                    }
                });
                // Whether the listener has run before this returns depends on OaidHelper. The code
                // below returns Global.oaid as it stands afterwards, so a first call can yield an
                // empty string.
                oaidHelper.request(HyGrowingXSdk.getContext());
            }
        } catch (Throwable e) {
            HyGrowingXErrorHandler.handler(e);
            // Resetting the state to 0 lets the next call start a new request after a failure.
            Global.requestOaidOk.set(0);
        }

        // Reads back from Global rather than the local variable, so an id the listener has already
        // stored is returned.
        oaid = Global.oaid;
        if (oaid == null) {
            oaid = "";
        }
        return oaid;
    }

    /**
     * map转为参数字符串
     * @param map
     * @return
     */
    public static String mapToQueryString(Map<String, Object> map) {

        // Keys are joined in the map's iteration order with no URL encoding, so pass the result of
        // sortMap to get a fixed order. {a=1, b=2} gives "a=1&b=2", an empty map gives "", and a
        // null value prints as "null".
        Collection keyset = map.keySet();

        List list = new ArrayList(keyset);

        String queryString = "";

        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                queryString += list.get(i) + "=" + map.get(list.get(i)) + "&";
            } else {
                queryString += list.get(i) + "=" + map.get(list.get(i));
            }
        }
        return queryString;
    }

    /**
     * 参数排序map
     * @param oldMap
     * @return
     */
    public static Map<String, Object> sortMap(Map<String, Object> oldMap) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(oldMap.entrySet());
        // String.compareTo compares UTF-16 code units, so uppercase sorts before lowercase: "B"
        // precedes "a".
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        //排序后
        Map<String, Object> newMap = new LinkedHashMap<String, Object>();
        // A LinkedHashMap keeps insertion order, so iterating the returned map yields keys in
        // sorted order. The values are the same objects as in oldMap.
        for (Map.Entry<String, Object> entry : entries) {
            newMap.put(entry.getKey(), entry.getValue());
        }
        return newMap;
    }

    /**
     * md5
     * @param need2Encode
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String md5(String need2Encode) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so the hash of non-ASCII input depends on
        // that charset.
        byte[] buf = need2Encode.getBytes();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(buf);
        byte[] tmp = md5.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : tmp) {
            // Masking with 0xff maps a negative byte to 0..255. Each byte becomes two lowercase
            // hex digits, so the 16-byte digest gives a 32-character string.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * utc 时间（秒）
     * @param date
     * @return
     */
    public static int dateToSeconds(Date date) {

        int second = 0;
        if (date != null) {
            // Drops the last three digits of the millisecond count instead of dividing: 12345 ms
            // becomes "12", which is 12 seconds. Under four digits (below 1000 ms) or a null date
            // gives 0.
            String timestamp = String.valueOf(date.getTime());
            int len = timestamp.length();
            if (len > 3) {
                second = Integer.valueOf(timestamp.substring(0, len - 3));
            }
        }

        return second;
    }
}
