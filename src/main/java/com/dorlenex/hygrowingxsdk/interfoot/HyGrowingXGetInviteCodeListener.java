/*
 * Callback that delivers an invite code string on success, or a status code and error message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXGetInviteCodeListener {
    public void onGetInviteCodeSuccess(int statusCode, String inviteCode);

    public void onGetInviteCodeError(int statusCode, String errMsg);

}
