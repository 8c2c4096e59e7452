/*
 * Turns request parameters into a signed JSON body. It adds the app secret, a timestamp in
 * seconds, SDK version codes and device identifiers to the caller's map, sorts the keys, and joins
 * them as key=value pairs. The MD5 hex of that string becomes sign. The returned object carries
 * every parameter except as, plus sign and ak; ak is added after hashing, so the signature does
 * not cover it.
 */
package com.dorlenex.hygrowingxsdk.utils;

import com.dorlenex.hygrowingxsdk.BuildConfig;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RequestSigner {
    /**
     * 生成请求参数，该参数会加入：
     * {@link HyGrowingXSdk#mAppSecret}（仅参与签名）
     * {@link HyGrowingXSdk#mAppKey}
     * ts
     * opensdkversion
     * sdkversion
     * imei
     * androidid
     * oaid
     * sign
     */
    public static JSONObject buildSignedParams(HashMap<String, Object> params) {
        int utcTime = DeviceInfoUtils.dateToSeconds(new Date());
        // The passed map is changed in place, and these puts overwrite any caller value with the
        // same key.
        params.put("as", HyGrowingXSdk.mAppSecret);

        params.put("ts", String.valueOf(utcTime));
        params.put("opensdkversion", String.valueOf(HyGrowingXSdk.getOpenSdkVersionCode()));
        params.put("sdkversion", String.valueOf(BuildConfig.VERSION_CODE));
        params.put("imei", DeviceInfoUtils.getImei());
        params.put("androidid", DeviceInfoUtils.getAndroidId());
        // Can be empty while the OAID request started by getOaid has not answered, and that empty
        // value is what gets signed and sent.
        params.put("oaid", DeviceInfoUtils.getOaid());

        Map<String, Object> sortedParams = DeviceInfoUtils.sortMap(params);
        String reqString = DeviceInfoUtils.mapToQueryString(sortedParams);

        JSONObject sign = null;
        try {
            // For a caller map {uid=7}, the hashed string begins androidid=...&as=...&imei=...
            // because keys are sorted before joining.
            String encodedString = DeviceInfoUtils.md5(reqString);
            sign = new JSONObject();

            Iterator keys = sortedParams.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals("as")) {
                    continue;
                }
                sign.put(key, sortedParams.get(key));
            }
            sign.put("sign", encodedString);
            sign.put("ak", HyGrowingXSdk.mAppKey);

        } catch (Exception e) {
            // Any failure returns null rather than a partly filled object.
            HyGrowingXErrorHandler.handler(e);
            sign = null;
        }
        
        return sign;
    }

}
