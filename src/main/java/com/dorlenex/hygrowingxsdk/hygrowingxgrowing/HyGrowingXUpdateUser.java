/*
 * Updates a user's profile from within the constructor. After caching the uid through ImageLoader,
 * it checks any given phone with ImageLoader.isPhoneValid. It then builds a map from uid plus each
 * optional field that is non-empty and posts it to the updateUser endpoint via
 * HyGrowingXCommonReqApi. Outcomes go to the listener; an empty uid or an invalid phone fail at
 * once with PortConfig.secondaryPort and send no request.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXUpdateUserListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 增长SDK
 * 更新用户信息的接口
 */
public class HyGrowingXUpdateUser {

    /**
     * 回调监听
     */
    private HyGrowingXUpdateUserListener listener;

    /**
     *  功能特征/使用方法：
     *  更新用户信息的接口
     *
     *  参数说明：
     * @param uid  用户的uid(更新的用户数据是基于这个uid更新的), app开发工程师必须传递的参数, 如果该参数为空则更新失败
     * @param unionId    微信的唯一标志
     * @param openId     openid
     * @param phone   用户的手机号, 手机号格式不正确,会走到失败的回调中
     * @param name     用户的昵称
     * @param icon_url  用户的头像链接
     * @param appRegisterTime   用户的注册时间
     * @param iHyGrowingXUpdateUserListener    回调函数
     *
     * 调用示例：
     * <调用代码 />
     * HyGrowingXUpdateUser updateUser = new HyGrowingXUpdateUser(uid,unionid,openid,phone,
     *  name,icon_url,appRegisterTime, listener);
     */
    public HyGrowingXUpdateUser(String uid, String unionId, String openId, String phone, String name, String icon_url,
                                long appRegisterTime, final HyGrowingXUpdateUserListener iHyGrowingXUpdateUserListener) {
        //设置缓存UID
        if (null != uid && !uid.isEmpty()) {
            // Cached before validation, so it is kept even when the phone check then fails.
            ImageLoader.setUid(uid);
        }
        this.listener = iHyGrowingXUpdateUserListener;
        if (null != uid && !uid.isEmpty()) {
            // Phone is optional: null or empty skips validation and leaves it out of the request,
            // and only a non-empty invalid value stops the update.
            if (null != phone && !phone.isEmpty() && !ImageLoader.isPhoneValid(phone)) {
                if (null != listener) {
                    listener.onUpDateUserError(PortConfig.secondaryPort, "手机号格式不正确,请重新传入！");
                }
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("uid", uid);
                // Optional fields are added only when non-empty, so null or "" omits the key
                // instead of sending a blank value.
                if (null != unionId && !unionId.isEmpty()) {
                    params.put("unionid", unionId);
                }
                if (null != openId && !openId.isEmpty()) {
                    params.put("openid", openId);
                }
                if (null != phone && !phone.isEmpty()) {
                    params.put("phone", phone);
                }
                if (null != name && !name.isEmpty()) {
                    params.put("name", name);
                }
                if (null != icon_url && !icon_url.isEmpty()) {
                    // Sent under the key "icon", not "icon_url".
                    params.put("icon", icon_url);
                }
                // Always sent without a check, so 0 or a negative time goes through as is.
                params.put("app_register_time", appRegisterTime);
                String url = "https://api.sdk-vendor.example/api/updateUser";
                HyGrowingXCommonReqApi.commonReqApi(url, params, new HyGrowingXCommonReqApiListener() {
                    @Override
                    public void onCommonReqSuccess(int responseCode, JSONObject response) {
                        // As in the activity-status call, an exception from the success handler
                        // leads to a second, error callback with PortConfig.primaryPort and the
                        // exception text.
                        try {
                            if (null != listener) {
                                listener.onUpdateUserSuccess(responseCode, response);
                            }
                        } catch (Exception e) {
                            HyGrowingXErrorHandler.handler(e);
                            if (null != listener) {
                                listener.onUpDateUserError(PortConfig.primaryPort, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onCommonReqError(int responseCode, String responseMsg) {
                        if (null != listener) {
                            listener.onUpDateUserError(responseCode, responseMsg);
                        }
                    }
                });
            }
        } else {
            if (null != listener) {
                // For a null or empty uid there is no request and an immediate error with
                // PortConfig.secondaryPort; with a null listener nothing happens.
                listener.onUpDateUserError(PortConfig.secondaryPort, "接口参数uid为空");
                return;
            }
        }
    }

}
