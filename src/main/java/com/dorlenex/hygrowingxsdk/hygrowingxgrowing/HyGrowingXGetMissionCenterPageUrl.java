/*
 * Asks the server for one user's mission-center page link and, once it arrives, opens it in
 * HyGrowingXActivityWebView. The uid is first stored through ImageLoader.setUid, then sent by
 * HyGrowingXCommonReqApi. The url in the answer's data goes to the listener's success callback
 * first, and only then into the Intent. A blank uid, a failed request and an answer that cannot be
 * read each go to the error callback, each with its own code.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.content.Intent;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.activity.HyGrowingXActivityWebView;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetMissionCenterPageUrlListener;
import com.dorlenex.hygrowingxsdk.utils.DeepLinkUtils;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：获取任务中心页面的H5链接地址，并打开该页面
 * 需要默认：用户登录sdk，用户已登录
 * 必需参数：参数uid：指定用户唯一标识
 */
public class HyGrowingXGetMissionCenterPageUrl {

    /**
     * May be null; every callback below checks it before use.
     */
    private HyGrowingXGetMissionCenterPageUrlListener listener;

    /**
     * As HyGrowingXGetRewardPageUrl: the listener is told first, then the page opens in
     * HyGrowingXActivityWebView under the "loadUrl" extra.
     */
    public HyGrowingXGetMissionCenterPageUrl(final Activity activity, String uid, HyGrowingXGetMissionCenterPageUrlListener hyGrowingXGetMissionCenterPageUrlListener) {
        // A null or empty uid skips the store, so Global.UID and the saved uid keep their earlier
        // values.
        if (uid != null && !uid.isEmpty()) {
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXGetMissionCenterPageUrlListener;
        if (uid != null && !uid.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识

            String url = "https://sdk-api.example/api/getMissionPage";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {
                        // isNull is also true when the key is missing. An answer without data, or
                        // with data set to null, ends here and neither callback runs.
                        if (!response.isNull("data")) {
                            // getJSONObject and getString throw JSONException when data is not an
                            // object or has no url. In that case the success callback is never
                            // reached and the catch reports an error instead.
                            String missionCenterPageUrl = response.getJSONObject("data").getString("url");

                            if (listener != null) {
                                listener.onGetMissionCenterPageUrlSuccess(code, missionCenterPageUrl);
                            }

                            Intent i = new Intent(activity, HyGrowingXActivityWebView.class);
                            i.putExtra("loadUrl", missionCenterPageUrl);
                            // activity is always an Activity here, so openWithIntent adds no
                            // new-task flag.
                            DeepLinkUtils.openWithIntent(activity, i);
                        }
                    } catch (JSONException e) {
                        HyGrowingXErrorHandler.handler(e);

                        if (listener != null) {
                            // A JSON error is reported under PortConfig.primaryPort, not under the
                            // HTTP code the request returned.
                            listener.onGetMissionCenterPageUrlError(PortConfig.primaryPort, e.toString());
                        }
                    }
                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        listener.onGetMissionCenterPageUrlError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // A blank uid sends no request and reports PortConfig.secondaryPort as the code.
                listener.onGetMissionCenterPageUrlError(PortConfig.secondaryPort, "接口参数uid为空");
            }
        }
    }

}
