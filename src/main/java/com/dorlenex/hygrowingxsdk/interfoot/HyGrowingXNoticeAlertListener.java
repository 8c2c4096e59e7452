/*
 * Callback for notice-alert data; HyGrowingXSdk reads need_notice and notice_type from the success
 * JSON.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import org.json.JSONObject;

public interface HyGrowingXNoticeAlertListener {
    public void onNoticeAlertDataSuccess(int statusCode, JSONObject jsonObject);

    public void onNoticeAlertDataError(int statusCode, String errMsg);
}
