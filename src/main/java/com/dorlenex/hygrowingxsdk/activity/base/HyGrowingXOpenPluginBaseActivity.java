package com.dorlenex.hygrowingxsdk.activity.base;

import android.app.Activity;

/**
 * Base of the SDK's activities. proxy is the activity that shows the page: this one when the
 * system starts it itself.
 */
public class HyGrowingXOpenPluginBaseActivity extends Activity {

    /**
     * Defaults to this activity, so getProxyActivity never returns null unless proxy is
     * reassigned.
     */
    protected Activity proxy = this;

    public Activity getProxyActivity() {
        return proxy;
    }

    /**
     * Subclasses return true when they have handled back themselves.
     */
    public boolean interceptBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back reaches the system only when no subclass has consumed it.
        if (!interceptBackPressed()) {
            super.onBackPressed();
        }
    }
}
