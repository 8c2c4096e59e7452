/*
 * Callback that receives the JSON payload of a share-picture request with its status code, or an
 * error.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXGetPicToShareListener {
    public void onGetPicToShareSuccess(int statusCode, JSONObject jsonObject);

    public void onGetPicToShareError(int statusCode, String errMsg);

}
