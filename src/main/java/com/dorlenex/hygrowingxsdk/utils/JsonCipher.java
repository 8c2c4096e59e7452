/*
 * Wraps a JSON payload in an envelope and unwraps replies, passing the actual transformation to
 * CipherUtils with the given app secret.
 */
package com.dorlenex.hygrowingxsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCipher {
    /**
     * Produces {"cipher":1,"message":<encrypted text of the whole object>}. A null input or a
     * JSONException returns null.
     */
    public static JSONObject encrypt(JSONObject jsonObject, String mAppSecret) {
        JSONObject result = null;


        if (jsonObject != null) {
            JSONObject encryptObj = new JSONObject();
            try {
                encryptObj.put("cipher", 1);
                String encode = CipherUtils.encrypt(jsonObject.toString(), mAppSecret);
                encryptObj.put("message", encode);
                result = encryptObj;
            } catch (JSONException e) {
                HyGrowingXErrorHandler.handler(e);
            }

        }

        return result;
    }

    public static JSONObject decrypt(JSONObject respJSONObject, String mAppSecret) {
        JSONObject resp = null;

        if (respJSONObject != null) {
            try {
                // getInt throws if "cipher" is missing or not numeric, which rejects responses
                // without the envelope; its value is not otherwise used. Any failure, including
                // decrypted text that is not valid JSON, is reported and null is returned.
                respJSONObject.getInt("cipher");
                String message = respJSONObject.getString("message");
                //解密返回
                Logger.debug("encrypt_response", message);

                String decryptResponse = CipherUtils.decrypt(message, mAppSecret);
                Logger.debug("decryptResponse", decryptResponse);
                resp = new JSONObject(decryptResponse);
            } catch (Exception e) {
                HyGrowingXErrorHandler.handler(e);
            }
        }

        return resp;
    }
}
