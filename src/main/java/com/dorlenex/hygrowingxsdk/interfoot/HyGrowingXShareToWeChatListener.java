/*
 * Callback for a WeChat share, where success carries no data and failure carries only an error
 * message.
 */
package com.dorlenex.hygrowingxsdk.interfoot;

public interface HyGrowingXShareToWeChatListener {
    public void onShareToWeChatSuccess();

    public void onShareToWeChatError(String errMsg);

}
