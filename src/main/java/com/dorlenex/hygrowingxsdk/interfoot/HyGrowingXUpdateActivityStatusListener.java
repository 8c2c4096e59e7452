/*
 * Callback that receives the JSON result of an activity status update with its status code, or an
 * error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXUpdateActivityStatusListener {
    public void onUpdateActivityStatusSuccess(int statusCode, JSONObject jsonObject);

    public void onUpdateActivityStatusError(int statusCode, String errMsg);

}
