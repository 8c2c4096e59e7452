/*
 * Fetches the reward page address for one user and opens it in the SDK's own web-view activity.
 * The constructor records a non-empty uid with ImageLoader, adds ext only when it is non-empty,
 * and posts both through HyGrowingXCommonReqApi.commonReqApi. On success it reads data.url, gives
 * it to the listener, then starts HyGrowingXActivityWebView with it. A null or empty uid skips the
 * request and reports PortConfig.secondaryPort.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.content.Intent;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.activity.HyGrowingXActivityWebView;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetRewardPageUrlListener;
import com.dorlenex.hygrowingxsdk.utils.DeepLinkUtils;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：获取登录App后默认进入页面的H5链接地址以及开发者可以通过传递ext参数记录打开激励的来源
 * 需要默认：用户登录sdk，用户已登录
 * 必需参数：
 * 参数uid：指定用户唯一标识
 * 可选参数：
 * 参数ext：额外参数，可用于标识激励、任务展示来源
 */
public class HyGrowingXGetRewardPageUrl {

    /**
     * Used after the constructor returns, from the request callback; null is allowed.
     */
    private HyGrowingXGetRewardPageUrlListener listener;

    public HyGrowingXGetRewardPageUrl(final Activity activity, String uid, String ext, HyGrowingXGetRewardPageUrlListener hyGrowingXGetRewardPageUrlListener) {
        if (uid != null && !uid.isEmpty()) {
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXGetRewardPageUrlListener;
        if (uid != null && !uid.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识
            // An empty ext is treated like null and omitted, so the server never sees an empty ext
            // key.
            if (ext != null && !ext.isEmpty()) {
                map.put("ext", ext);
            }


            String url = "https://sdk-api.example/api/getRewardPage";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // Despite the variable name, this holds the url from the getRewardPage
                            // response.
                            String missionCenterPageUrl = data.getString("url");

                            // The listener hears the address before the page is opened, and the
                            // page opens even when no listener was given.
                            if (listener != null) {
                                listener.onGetRewardPageUrlSuccess(code, missionCenterPageUrl);
                            }

                            // The activity reads the address from the loadUrl extra, so that key
                            // must match what HyGrowingXActivityWebView expects.
                            Intent i = new Intent(activity, HyGrowingXActivityWebView.class);
                            i.putExtra("loadUrl", missionCenterPageUrl);
                            // The intent is started from the Activity passed to the constructor,
                            // which must still be usable when the response arrives.
                            DeepLinkUtils.openWithIntent(activity, i);
                        }
                    } catch (JSONException e) {
                        HyGrowingXErrorHandler.handler(e);

                        if (listener != null) {
                            // On a malformed response the page is not opened, because the
                            // exception is thrown before the intent is built.
                            listener.onGetRewardPageUrlError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        listener.onGetRewardPageUrlError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // Reported synchronously; ext is ignored in this case.
                listener.onGetRewardPageUrlError(PortConfig.secondaryPort, "接口参数uid为空");
            }
        }
    }

}
