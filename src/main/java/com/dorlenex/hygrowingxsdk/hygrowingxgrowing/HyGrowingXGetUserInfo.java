/*
 * Fetches a user's basic profile from the server and passes the raw response to a listener. The
 * constructor records a non-empty uid with ImageLoader, posts it through
 * HyGrowingXCommonReqApi.commonReqApi, and routes the result to a success or error callback. A
 * null or empty uid is reported with PortConfig.secondaryPort and no request is made.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetUserInfoListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：用于获取本地用户的基础属性信息
 * 需要默认：用户登录sdk，用户已登录
 * 必需参数：参数uid：指定用户唯一标识
 */
public class HyGrowingXGetUserInfo {

    /**
     * Read from the request callback; may be null, so each call is guarded.
     */
    private HyGrowingXGetUserInfoListener listener;

    public HyGrowingXGetUserInfo(String uid, HyGrowingXGetUserInfoListener hyGrowingXGetUserInfoListener) {
        if (uid != null && !uid.isEmpty()) {
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXGetUserInfoListener;
        if (uid != null && !uid.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识

            String url = "https://sdk-api.example/api/getUser";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {

                        if (listener != null) {
                            // The full response is forwarded; no field of it is checked here.
                            listener.onGetUserInfoSuccess(code, response);
                        }
                    } catch (Exception e) {
                        // An exception thrown by the listener's own success handler lands here and
                        // triggers onGetUserInfoError as well.
                        HyGrowingXErrorHandler.handler(e);
                        if (listener != null) {
                            listener.onGetUserInfoError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        // Request-layer failures keep their original code and message.
                        listener.onGetUserInfoError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // Only uid is validated; the error is delivered before the constructor returns.
                listener.onGetUserInfoError(PortConfig.secondaryPort, "接口参数uid为空");
            }
        }
    }

}
