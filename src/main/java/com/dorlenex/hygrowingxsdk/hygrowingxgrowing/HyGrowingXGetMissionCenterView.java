/*
 * Fetches the mission-center page address for one user and gives the caller both that address and
 * a ready-built web view that loads it. The constructor does all the work. It records the uid with
 * ImageLoader and posts it through HyGrowingXCommonReqApi.commonReqApi. On success it reads
 * data.url and hands it to HyGrowingXObtainMissionCenterView to build the view. Each outcome
 * reaches the listener: a null or empty uid gives PortConfig.secondaryPort, a malformed response
 * gives PortConfig.primaryPort, and request errors keep their own code.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.view.View;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetMissionCenterViewListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：提供对接方法用于主动调用获取任务中心页面，返回给对接方View，对接方主动展示任务中心页
 * <p>
 * 需要默认：用户登录sdk，用户已登录
 * <p>
 * 必需参数：参数uid：指定用户唯一标识
 */
public class HyGrowingXGetMissionCenterView {

    /**
     * Read by the anonymous request callback after the constructor returns; it may be null, so
     * every use is guarded.
     */
    private HyGrowingXGetMissionCenterViewListener listener;

    public HyGrowingXGetMissionCenterView(final Activity activity, String uid, HyGrowingXGetMissionCenterViewListener hyGrowingXGetMissionCenterViewListener) {
        // The uid is recorded only when it is non-empty, so a blank call leaves any earlier uid in
        // place.
        if (uid != null && !uid.isEmpty()) {
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXGetMissionCenterViewListener;
        // The same check decides whether a request is sent at all; otherwise the error callback
        // fires at once.
        if (uid != null && !uid.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识

            String url = "https://sdk-api.example/api/getMissionPage";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {
                        // A null or absent data field ends the callback silently, with neither
                        // success nor error reported.
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            String missionCenterPageUrl = data.getString("url");  //任务中心页面的H5链接地址
                            Logger.debug("GetMissionCenterPageUrl", missionCenterPageUrl);

                            if (listener != null) {
                                // The view is built only when someone is listening, so with a null
                                // listener nothing is created.
                                View missionCenterWebPageView = HyGrowingXObtainMissionCenterView.obtainMissionCenterWebPageView(activity, missionCenterPageUrl);
                                listener.onGetMissionCenterViewSuccess(code, missionCenterPageUrl, missionCenterWebPageView);
                            }
                        }
                    } catch (JSONException e) {
                        HyGrowingXErrorHandler.handler(e);

                        if (listener != null) {
                            // This branch covers data that is not an object and a missing or
                            // non-string url.
                            listener.onGetMissionCenterViewError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        listener.onGetMissionCenterViewError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // A null or empty uid is reported here synchronously, before the constructor
                // returns.
                listener.onGetMissionCenterViewError(PortConfig.secondaryPort, "接口参数uid为空");
            }
        }

    }

}
