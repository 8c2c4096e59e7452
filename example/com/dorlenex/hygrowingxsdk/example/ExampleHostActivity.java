/*
 * Starts the SDK when the activity is created, then asks for the reward page of one fixed user and
 * prints whatever the listener receives, a page url or an error. The key and secret are public
 * constants so that RunExample can give its server the same pair.
 */
package com.dorlenex.hygrowingxsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetRewardPageUrl;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetRewardPageUrlListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

/**
 * Example host app: starts the SDK with the app key and secret that the stand-in server knows,
 * then opens the reward page for a user.
 */
public class ExampleHostActivity extends Activity {
    /**
     * Public, so that RunExample builds its server from this same key and secret.
     */
    public static final String APP_KEY = "example-app-key";
    public static final String APP_SECRET = "example-app-secret";
    public static final String UID = "example-user-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started first, and only then is the reward page requested.
        HyGrowingXSdk.init(this, "1.1.17", 100010017, "example-app-id", APP_SECRET, APP_KEY, "");

        new HyGrowingXGetRewardPageUrl(this, UID, "example", new HyGrowingXGetRewardPageUrlListener() {
            @Override
            public void onGetRewardPageUrlSuccess(int statusCode, String url) {
                // Goes to standard output, where RunExample's console shows it.
                System.out.println("reward page for " + UID + ": " + url + " (HTTP " + statusCode + ")");
            }

            @Override
            public void onGetRewardPageUrlError(int statusCode, String errMsg) {
                System.out.println("reward page failed: " + statusCode + " " + errMsg);
            }
        });
    }
}
