/*
 * Reports a finished mission for a user from within the constructor. It caches the uid through
 * ImageLoader and posts uid and mission_id to the finishMissionV2 endpoint via
 * HyGrowingXCommonReqApi. The outcome goes to the listener. An empty uid skips the request and
 * reports an error at once.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXUpdateActivityStatusListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 增长SDK
 * 完成活动的接口
 */
public class HyGrowingXUpdateActivityStatus {

    /**
     * 回调监听
     */
    private HyGrowingXUpdateActivityStatusListener listener;

    /**
     *  功能特征/使用方法：
     *  完成活动的接口
     *
     *  参数说明：
     * @param uid   用户主键id, app开发工程师必须传递的参数, 为空时走失败的回调
     * @param missionId   活动id
     * @param iHyGrowingXUpdateActivityStatusListener    回调函数
     *
     * 调用示例：
     * <调用代码 />
     * HyGrowingXUpdateActivityStatus updateActivityStatus = new HyGrowingXUpdateActivityStatus(uid, missionId, listener);
     */
    public HyGrowingXUpdateActivityStatus(String uid, String missionId,  final HyGrowingXUpdateActivityStatusListener iHyGrowingXUpdateActivityStatusListener) {
        //设置缓存UID
        if (null != uid && !uid.isEmpty()) {
            // Cached before the request starts, so it stays set even if the request then fails.
            ImageLoader.setUid(uid);
        }
        this.listener = iHyGrowingXUpdateActivityStatusListener;
        if (null != uid && !uid.isEmpty()) {
            // missionId is put into the map as given, including null.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", uid);
            params.put("mission_id", missionId);
            String url = "https://api.sdk-vendor.example/api/finishMissionV2";
            HyGrowingXCommonReqApi.commonReqApi(url, params, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int responseCode, JSONObject response) {
                    // If the listener's success handler throws, the same listener then also gets
                    // an error call with PortConfig.primaryPort and the exception text.
                    try {
                        if (null != listener) {
                            listener.onUpdateActivityStatusSuccess(responseCode, response);
                        }
                    } catch (Exception e) {
                        HyGrowingXErrorHandler.handler(e);
                        if (null != listener) {
                            listener.onUpdateActivityStatusError(PortConfig.primaryPort, e.toString());
                        }
                    }
                }

                @Override
                public void onCommonReqError(int responseCode, String error) {
                    if (null != listener) {
                        listener.onUpdateActivityStatusError(responseCode, error);
                    }
                }
            });
        } else {
            if (null != listener) {
                // No request is made: the error uses PortConfig.secondaryPort and a fixed message,
                // and with a null listener nothing happens at all.
                listener.onUpdateActivityStatusError(PortConfig.secondaryPort, "接口参数uid为空");
                return;
            }
        }
    }

}
