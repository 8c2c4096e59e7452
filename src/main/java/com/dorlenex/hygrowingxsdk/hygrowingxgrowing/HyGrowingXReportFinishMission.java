/*
 * Reports that a user finished a mission, so the server can grant its reward, and tells a listener
 * only the outcome code. The constructor records a non-empty uid with ImageLoader, then sends uid
 * and mission_id through HyGrowingXCommonReqApi.commonReqApi only when both are non-empty. A
 * missing value of either kind is reported with PortConfig.secondaryPort.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXReportFinishMissionListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：用户完成任务施行奖励接口
 * <p>
 * 需要默认：用户登录sdk，用户已登录
 * <p>
 * 必需参数：
 * 参数uid：指定用户唯一标识
 * 参数mission_id：任务唯一标识
 */
public class HyGrowingXReportFinishMission {

    /**
     * Used by the request callback; null is tolerated.
     */
    private HyGrowingXReportFinishMissionListener listener;

    public HyGrowingXReportFinishMission(String uid, String mission_id, HyGrowingXReportFinishMissionListener hyGrowingXReportFinishMissionListener) {
        if (uid != null && !uid.isEmpty()) {
            // The uid is recorded even when mission_id turns out to be empty and no request is
            // sent.
            ImageLoader.setUid(uid);
        }

        this.listener = hyGrowingXReportFinishMissionListener;
        // Both values must be non-null and non-empty; for example, uid "u1" with mission_id ""
        // goes to the else-branch.
        if (uid != null && !uid.isEmpty() && mission_id != null && !mission_id.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识
            map.put("mission_id", mission_id);  //任务唯一标识


            String url = "https://sdk-api.example/api/finishMissionV2";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {

                        if (listener != null) {
                            // Only the code is passed on; the response body is not exposed to the
                            // listener.
                            listener.onReportFinishMissionSuccess(code);
                        }
                    } catch (Exception e) {
                        // Reached if the listener's success handler throws, which then also
                        // triggers the error callback.
                        HyGrowingXErrorHandler.handler(e);
                        if (listener != null) {
                            listener.onReportFinishMissionError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        listener.onReportFinishMissionError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // A single message covers either missing field, so the listener cannot tell which
                // one was empty.
                listener.onReportFinishMissionError(PortConfig.secondaryPort, "接口参数uid或者mission_id为空");
            }
        }
    }

}
