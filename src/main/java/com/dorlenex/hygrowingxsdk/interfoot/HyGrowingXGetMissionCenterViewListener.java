/*
 * Callback that delivers a mission center URL together with an Android View, or a status code and
 * error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

import android.view.View;

public interface HyGrowingXGetMissionCenterViewListener {
    public void onGetMissionCenterViewSuccess(int statusCode, String url, View view);

    public void onGetMissionCenterViewError(int statusCode, String errMsg);

}
