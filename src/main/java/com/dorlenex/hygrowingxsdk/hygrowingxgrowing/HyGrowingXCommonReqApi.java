package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXCommonReqApiListener;
import com.dorlenex.hygrowingxsdk.net.JsonHttpRequest;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.JsonCipher;
import com.dorlenex.hygrowingxsdk.utils.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 描述：通用请求：参数签名、加密后 POST，返回解密后的内容
 * <p>
 * The body's own error_msg is left to the callers; HTTP and transport failures, and a 200 answer
 * that does not decrypt, go to onCommonReqError, with the HTTP code, or 0 when no answer came.
 */
public class HyGrowingXCommonReqApi {

    public static void commonReqApi(String url, HashMap<String, Object> params, final HyGrowingXCommonReqApiListener listener) {
        // Signing comes before encryption, so the signature travels inside the cipher text.
        // HyGrowingXSdk.mAppSecret must hold the secret before any call.
        JSONObject body = JsonCipher.encrypt(RequestSigner.buildSignedParams(params), HyGrowingXSdk.mAppSecret);

        JsonHttpRequest request = new JsonHttpRequest(url, "POST", body);
        request.setResponseListener(new JsonHttpRequest.ResponseListener() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                // Any code but 200, other 2xx included, is an error, and the body is not
                // decrypted.
                if (responseCode != 200) {
                    listener.onCommonReqError(responseCode, "请求失败: " + responseCode);
                    return;
                }
                // null here means the answer was not cipher text of this secret.
                JSONObject decrypted = JsonCipher.decrypt(response, HyGrowingXSdk.mAppSecret);
                if (decrypted == null) {
                    listener.onCommonReqError(responseCode, "响应解密失败");
                } else {
                    listener.onCommonReqSuccess(responseCode, decrypted);
                }
            }

            @Override
            public void onError(Exception e) {
                // 0 marks that no HTTP answer came at all.
                listener.onCommonReqError(0, e.toString());
            }
        });
    }
}
