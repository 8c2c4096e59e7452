/*
 * Fetches invite material (picture and copy) for one user and passes the raw server response to a
 * listener. The constructor records a non-empty uid with ImageLoader, posts it through
 * HyGrowingXCommonReqApi.commonReqApi, and routes the outcome to the success or error callback. A
 * null or empty uid skips the request and reports PortConfig.secondaryPort.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetPicToShareListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：获取邀请图片和文案
 * <p>
 * 需要默认：用户登录sdk，用户已登录
 * <p>
 * 必需参数：参数uid：指定用户唯一标识
 */
public class HyGrowingXGetPicToShare {

    /**
     * Captured by the callback below and checked for null before each use.
     */
    private HyGrowingXGetPicToShareListener listener;

    public HyGrowingXGetPicToShare(String uid, HyGrowingXGetPicToShareListener hyGrowingXGetPicToShareListener) {
        if (uid != null && !uid.isEmpty()) {
            // Done before validation's else-branch, so only a usable uid reaches ImageLoader.
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXGetPicToShareListener;
        if (uid != null && !uid.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识

            String url = "https://sdk-api.example/api/getInviteMaterial";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {

                        if (listener != null) {
                            // The whole response object is forwarded unparsed; the listener picks
                            // out the fields it needs.
                            listener.onGetPicToShareSuccess(code, response);
                        }
                    } catch (Exception e) {
                        // The catch wraps the listener call itself, so an exception thrown inside
                        // onGetPicToShareSuccess is turned into a second, error callback.
                        HyGrowingXErrorHandler.handler(e);
                        if (listener != null) {
                            listener.onGetPicToShareError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        // Request failures pass through with the request layer's own code and
                        // message.
                        listener.onGetPicToShareError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onGetPicToShareError(PortConfig.secondaryPort, "接口参数uid为空");
            }
        }
    }

}
