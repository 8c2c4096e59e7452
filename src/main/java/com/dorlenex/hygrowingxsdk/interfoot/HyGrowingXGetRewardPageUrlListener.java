/*
 * Callback that delivers a reward page URL on success, or a status code and error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXGetRewardPageUrlListener {
    public void onGetRewardPageUrlSuccess(int statusCode, String url);

    public void onGetRewardPageUrlError(int statusCode, String errMsg);

}
