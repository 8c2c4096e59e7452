/*
 * Requests reminder data for a session and passes only its data object to a listener. The
 * constructor puts t, session_id, duration and uid into the request unchecked and posts them
 * through HyGrowingXCommonReqApi.commonReqApi. Nulls go into the map as they are.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXNoticeAlertListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：请求提醒数据，成功时返回data内容
 * 需要默认：无
 * 必需参数：
 * 参数t
 * 参数session_id：当前对话id
 * 参数duration：停留时长
 * 参数uid：指定用户唯一标识
 */
public class HyGrowingXNoticeAlert {

    private HyGrowingXNoticeAlertListener listener;

    public HyGrowingXNoticeAlert(String t, String sessionId, int duration, String uid, HyGrowingXNoticeAlertListener hyGrowingXNoticeAlertListener) {
        this.listener = hyGrowingXNoticeAlertListener;

        // No field is validated, so a null argument is sent as a null value instead of being
        // reported.
        HashMap<String, Object> map = new HashMap<>();
        map.put("t", t);
        map.put("session_id", sessionId);
        // duration is autoboxed to Integer in the map.
        map.put("duration", duration);
        map.put("uid", uid);

        String url = "https://sdk-api.example/api/alert";

        HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
            @Override
            public void onCommonReqSuccess(int code, JSONObject response) {
                try {
                    if (listener != null) {
                        // When data is null or missing, neither callback fires.
                        if(!response.isNull("data")){
                            listener.onNoticeAlertDataSuccess(code, response.getJSONObject("data"));
                        }
                    }
                } catch (Exception e) {
                    // Reached when data is present but not an object, or when the listener itself
                    // throws.
                    HyGrowingXErrorHandler.handler(e);
                    if (listener != null) {
                        listener.onNoticeAlertDataError(PortConfig.primaryPort, e.toString());
                    }
                }

            }

            @Override
            public void onCommonReqError(int errorCode, String errMsg) {
                if (listener != null) {
                    listener.onNoticeAlertDataError(errorCode, errMsg);
                }
            }
        });
    }

}
