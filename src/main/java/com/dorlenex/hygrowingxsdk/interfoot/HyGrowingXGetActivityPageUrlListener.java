/*
 * Callback that delivers an activity page URL on success, or a status code and error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXGetActivityPageUrlListener {
    public void onGetActivityPageUrlSuccess(int statusCode, String url);

    public void onGetActivityPageUrlError(int statusCode, String errMsg);

}
