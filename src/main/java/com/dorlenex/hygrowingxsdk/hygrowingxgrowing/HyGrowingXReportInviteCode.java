/*
 * Reports that an invite code was attributed to a user, passing the server's code and any
 * error_msg to a listener. The constructor sends uid and invite_code through
 * HyGrowingXCommonReqApi.commonReqApi only when both are non-empty. Unlike the other uid-based
 * calls, it does not record the uid with ImageLoader.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXReportInviteCodeListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：配合邀请动态页面使用，邀请平台下发邀请码后，需通过SDK邀请码归因接口上报归因成功
 * <p>
 * 需要默认：用户登录sdk，用户已登录
 * <p>
 * 必需参数：
 * 参数uid：指定用户唯一标识
 * 参数invite_code：邀请码
 */
public class HyGrowingXReportInviteCode {

    /**
     * Read later by the request callback; may be null.
     */
    private HyGrowingXReportInviteCodeListener listener;

    public HyGrowingXReportInviteCode(String uid, String invite_code, HyGrowingXReportInviteCodeListener hyGrowingXReportInviteCodeListener) {
        this.listener = hyGrowingXReportInviteCodeListener;
        // Both uid and invite_code must be non-null and non-empty or no request is made.
        if (uid != null && !uid.isEmpty() && invite_code != null && !invite_code.isEmpty()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);  //对接方app中用户唯一标识
            map.put("invite_code", invite_code);  //邀请码

            String url = "https://sdk-api.example/api/attributionInviteCode";

            HyGrowingXCommonReqApi.commonReqApi(url, map, new HyGrowingXCommonReqApiListener() {
                @Override
                public void onCommonReqSuccess(int code, JSONObject response) {
                    try {
                        // Stays empty when the response has no error_msg or it is JSON null, so
                        // the listener gets "" rather than null.
                        String error_msg = "";
                        if (!response.isNull("error_msg")) {
                            error_msg = response.getString("error_msg");  //返回报错信息
                        }
                        if (listener != null) {
                            // A message reported in the body still arrives through the success
                            // callback, so the listener must inspect error_msg.
                            listener.onReportInviteCodeSuccess(code, error_msg);
                        }
                    } catch (Exception e) {
                        // Also reached when the listener's own success handler throws, followed by
                        // an error callback.
                        HyGrowingXErrorHandler.handler(e);
                        if (listener != null) {
                            listener.onReportInviteCodeError(PortConfig.primaryPort, e.toString());
                        }
                    }

                }

                @Override
                public void onCommonReqError(int errorCode, String errMsg) {
                    if (listener != null) {
                        listener.onReportInviteCodeError(errorCode, errMsg);
                    }
                }
            });
        } else {
            if (listener != null) {
                // Reported synchronously with one message for either empty field.
                listener.onReportInviteCodeError(PortConfig.secondaryPort, "接口参数uid或invite_code为空");
            }
        }
    }

}
