/*
 * Callback for reporting a finished mission, which gets only a status code on success, or an error
 * message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXReportFinishMissionListener {
    public void onReportFinishMissionSuccess(int statusCode);

    public void onReportFinishMissionError(int statusCode, String errMsg);

}
