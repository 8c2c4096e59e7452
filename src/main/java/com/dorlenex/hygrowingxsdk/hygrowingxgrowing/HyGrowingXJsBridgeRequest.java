/*
 * Sends a request on behalf of page script to any path, with parameters copied from a JSON object,
 * and returns the raw response to an activity-page listener. Unlike the uid-based calls, it does
 * no validation and touches no ImageLoader state. The path goes straight to
 * HyGrowingXCommonReqApi.commonReqApi as the request address.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXActivityPageListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：用于js请求数据
 * 需要默认：无
 * 必需参数：path：接口路径
 * 可选参数：params：接口参数
 */
public class HyGrowingXJsBridgeRequest {

    /**
     * Captured by the request callback; may be null.
     */
    private HyGrowingXActivityPageListener listener;

    public HyGrowingXJsBridgeRequest(String path, JSONObject paramJSONObject, HyGrowingXActivityPageListener hyGrowingXActivityPageListener) {
        this.listener = hyGrowingXActivityPageListener;


        HashMap<String, Object> map = new HashMap<>();
        // A null parameter object sends an empty map rather than failing.
        if(paramJSONObject != null){
            Iterator<?> it = paramJSONObject.keys();
            while (it.hasNext()) {
                String paramKey = it.next().toString();
                // Empty keys are dropped; JSONObject keys are unique, so no entry overwrites
                // another.
                if (paramKey != null && !"".equals(paramKey)) {
                    try {
                        // Values are copied as JSONObject returns them, so nested objects, arrays
                        // and JSONObject.NULL reach the request layer unchanged.
                        map.put(paramKey, paramJSONObject.get(paramKey));
                    } catch (JSONException e) {
                        // A key that fails to read is logged and skipped; the remaining keys are
                        // still copied and the request still goes out.
                        HyGrowingXErrorHandler.handler(e);

                    }
                }
            }
        }
        // Path is used unmodified; the caller must supply whatever form commonReqApi expects.
        HyGrowingXCommonReqApi.commonReqApi(path, map, new HyGrowingXCommonReqApiListener() {
            @Override
            public void onCommonReqSuccess(int code, JSONObject response) {
                try {
                    if (listener != null) {
                        listener.onActivityPageDataSuccess(code, response);
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown by the listener's success handler, which then
                    // receives an error callback too.
                    HyGrowingXErrorHandler.handler(e);
                    if (listener != null) {
                        listener.onActivityPageDataError(PortConfig.primaryPort, e.toString());
                    }
                }

            }

            @Override
            public void onCommonReqError(int errorCode, String errMsg) {
                if (listener != null) {
                    listener.onActivityPageDataError(errorCode, errMsg);
                }
            }
        });
    }

}
