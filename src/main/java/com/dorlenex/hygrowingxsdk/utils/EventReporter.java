package com.dorlenex.hygrowingxsdk.utils;

import com.dorlenex.hygrowingxsdk.BuildConfig;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXCommonReqApi;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报
 * Reports wait until the first flush (init flushes after 5 s) and then go out together in one
 * request; after that each goes out at once. While a send is under way, new reports wait for its
 * answer: a success sends them, a failure leaves them for the next report. So a failed send, whose
 * error is itself reported as sdk_err, never sets off another send by itself.
 */
public class EventReporter {
    private static final String URL = "https://sdk-api.example/api/report";

    /**
     * pending, flushed and sending are read and changed only under the class lock: in the
     * synchronized methods and in the callbacks' synchronized blocks.
     */
    private static JSONArray pending = new JSONArray();
    private static boolean flushed = false;
    private static boolean sending = false;

    public static void report(String event, String ext) {
        report(event, HyGrowingXSdk.getOpenSdkVersion(), String.valueOf(BuildConfig.VERSION_CODE), ext);
    }

    public static synchronized void report(String event, String openSdkVersion, String sdkVersionCode, String ext) {
        try {
            JSONObject item = new JSONObject();
            item.put("event", event);
            item.put("opensdkversion", openSdkVersion);
            item.put("sdkversion", sdkVersionCode);
            item.put("ext", ext);
            pending.put(item);
        } catch (JSONException e) {
            Logger.warn("EventReporter", e.toString());
        }
        // Before the first flush, reports only queue up.
        if (flushed && !sending) {
            send();
        }
    }

    public static synchronized void flush() {
        flushed = true;
        if (!sending && pending.length() > 0) {
            send();
        }
    }

    private static void send() {
        HashMap<String, Object> map = new HashMap<>();
        // The whole queue goes as one JSON array string. A fresh queue starts, so reports arriving
        // during the send wait for its answer.
        map.put("events", pending.toString());
        pending = new JSONArray();
        sending = true;
        HyGrowingXCommonReqApi.commonReqApi(URL, map, new HyGrowingXCommonReqApiListener() {
            @Override
            public void onCommonReqSuccess(int statusCode, JSONObject jsonObject) {
                synchronized (EventReporter.class) {
                    sending = false;
                    // Reports queued while this send was out go now, together in one request.
                    if (pending.length() > 0) {
                        send();
                    }
                }
            }

            @Override
            public void onCommonReqError(int statusCode, String errMsg) {
                // The batch that failed is not re-queued. Only events reported later remain,
                // waiting for the next report or flush.
                synchronized (EventReporter.class) {
                    sending = false;
                }
                Logger.warn("EventReporter", "report failed: " + statusCode + " " + errMsg);
            }
        });
    }
}
