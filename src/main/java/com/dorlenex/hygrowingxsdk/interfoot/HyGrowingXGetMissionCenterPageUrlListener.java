/*
 * Callback that delivers a mission center page URL on success, or a status code and error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXGetMissionCenterPageUrlListener {
    public void onGetMissionCenterPageUrlSuccess(int statusCode, String url);

    public void onGetMissionCenterPageUrlError(int statusCode, String errMsg);

}
