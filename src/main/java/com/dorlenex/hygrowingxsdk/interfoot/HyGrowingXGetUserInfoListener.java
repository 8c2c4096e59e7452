/*
 * Callback that receives user info as a JSON object with its status code, or an error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXGetUserInfoListener {
    public void onGetUserInfoSuccess(int statusCode, JSONObject jsonObject);

    public void onGetUserInfoError(int statusCode, String errMsg);

}
