/*
 * Callback for a common request, which receives a JSON result with its status code or an error
 * message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXCommonReqApiListener {
    public void onCommonReqSuccess(int statusCode, JSONObject jsonObject);

    public void onCommonReqError(int statusCode, String errMsg);

}
