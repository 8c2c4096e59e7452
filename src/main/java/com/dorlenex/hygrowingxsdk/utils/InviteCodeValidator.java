/*
 * Checks pasted invite content. A single shared instance, created by the holder class on first
 * use, accepts only text that parses as a JSON object with an app_key field.
 */
package com.dorlenex.hygrowingxsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码内容校验
 */
public class InviteCodeValidator {

    private InviteCodeValidator() {

    }

    private static class InstanceHolder {
        public static InviteCodeValidator instance = new InviteCodeValidator();
    }

    public static InviteCodeValidator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * True only for a JSON object that carries an app_key.
     */
    public boolean validate(String content) {
        try {
            // Arrays and plain text throw JSONException and count as invalid. A key whose value is
            // JSON null still counts as present.
            return new JSONObject(content).has("app_key");
        } catch (JSONException e) {
            return false;
        }
    }
}
