/*
 * Callback for reporting an invite code, which gets a message string on success, or an error.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXReportInviteCodeListener {
    public void onReportInviteCodeSuccess(int statusCode, String msg);

    public void onReportInviteCodeError(int statusCode, String errMsg);
}
