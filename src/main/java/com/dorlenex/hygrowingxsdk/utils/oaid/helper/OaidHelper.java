/*
 * Reads a device id from one content provider on a new thread. The result goes to the listener on
 * that same thread, so the listener must not touch views directly. Any failure, including a
 * missing provider, ends as null rather than as an exception.
 */
package com.dorlenex.hygrowingxsdk.utils.oaid.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;

/**
 * 获取 OAID：在后台线程查询设备的 OAID 提供方，设备没有时回调 null
 */
public class OaidHelper {
    private static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    private OaidListener listener;

    public OaidHelper(OaidListener oaidListener) {
        this.listener = oaidListener;
    }

    public void request(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oaid = null;
                Cursor cursor = null;
                try {
                    // An absent provider gives a null cursor, which leaves oaid null.
                    cursor = context.getContentResolver().query(OAID_URI, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex gives -1 when there is no value column. getString then
                        // throws, and the catch leaves oaid null.
                        oaid = cursor.getString(cursor.getColumnIndex("value"));
                    }
                } catch (Exception e) {
                    HyGrowingXErrorHandler.handler(e);
                } finally {
                    if (cursor != null) {
                        // Closed in finally, so the cursor is released even when reading throws.
                        cursor.close();
                    }
                }
                // Runs once for each request, after the cursor has been closed.
                listener.onIdsAvailable(oaid);
            }
        }).start();
    }

    public interface OaidListener {
        /**
         * @param oaid the device's id, or null where the device has none
         */
        void onIdsAvailable(String oaid);
    }
}
