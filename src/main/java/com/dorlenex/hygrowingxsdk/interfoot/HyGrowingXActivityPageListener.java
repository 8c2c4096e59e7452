/*
 * Callback that receives either an activity-page JSON payload with its status code, or an error.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXActivityPageListener {
    public void onActivityPageDataSuccess(int statusCode, JSONObject jsonObject);

    public void onActivityPageDataError(int statusCode, String errMsg);

}
