/*
 * Callback that receives the JSON result of a user update, or a status code and error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXUpdateUserListener {
    public void onUpdateUserSuccess(int statusCode, JSONObject jsonObject);

    public void onUpDateUserError(int statusCode, String errMsg);

}
