/*
 * Small helpers the SDK calls from several places: the stored user id, session ids, the clipboard,
 * text checks, and pictures. setUid and both save methods go through HyGrowingXSdk.getContext(),
 * so they need the SDK context to be set first. loadImage is the only method that leaves the
 * calling thread. It downloads on a new thread and posts the picture back to the activity's UI
 * thread.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * SDK 通用工具：uid 缓存、会话 id、剪贴板、图片加载与保存
 */
public class ImageLoader {
    /**
     * Also allows CR and LF, because Base64.DEFAULT output wraps lines. The + means an empty
     * string never matches.
     */
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+$");
    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * Keeps the uid in Global.UID and under HY_GROWING_SAVE_UID / saveUid, where init's notice
     * poll and the notice dialog read it.
     */
    public static void setUid(String uid) {
        // Memory is set first, then preferences. commit writes synchronously, so a reader right
        // after this call sees the new uid.
        Global.UID = uid;
        HyGrowingXSdk.getContext().getSharedPreferences("HY_GROWING_SAVE_UID", Activity.MODE_PRIVATE).edit()
                .putString("saveUid", uid).commit();
    }

    public static String generateSessionId() {
        // A random UUID with its four hyphens removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The first item of the primary clip as text, or null when the clipboard is empty.
     */
    public static String getClipboardContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A clip with no items gives null, just as having no clip does.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists only from API 28. Older systems get an empty plain-text clip
        // instead, so getClipboardContent then returns "" rather than null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Only Base64 characters, and the text decodes.
     */
    public static boolean isBase64Content(String text) {
        // The pattern rejects foreign characters. decode then catches text with the wrong length:
        // "a" passes the pattern, but decode throws IllegalArgumentException for it.
        if (!BASE64.matcher(text).matches()) {
            return false;
        }
        try {
            Base64.decode(text, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isPhoneValid(String phone) {
        // The whole string must be 1 followed by exactly ten digits. A leading + or country code,
        // or any 10-digit or 12-digit string, fails.
        return PHONE.matcher(phone).matches();
    }

    /**
     * Downloads on a thread of its own; on the UI thread the picture goes into an ImageView, or
     * becomes the background of any other view.
     */
    public static void loadImage(final Activity activity, final String url, final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for every read, so a dead host ends the
                    // thread with an exception instead of hanging it.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data that is not an image. The throw below
                    // turns that into an exception so the handler reports it.
                    final Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    if (bitmap == null) {
                        throw new IllegalStateException("not a picture: " + url);
                    }
                    // Views may only be changed on the UI thread, so the result is posted back
                    // through the activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                // As a background, the picture is stretched to the view's bounds.
                                view.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                            }
                        }
                    });
                } catch (Exception e) {
                    // A network or decoding failure only reaches the error handler; the view keeps
                    // whatever it showed before.
                    HyGrowingXErrorHandler.handler(e);
                }
            }
        }).start();
    }

    /**
     * Saves into the device's pictures, where WeChat's picker finds it.
     */
    public static void saveBitmap(Bitmap bitmap) {
        // The title carries the current time in milliseconds, so repeated saves get different
        // names.
        MediaStore.Images.Media.insertImage(HyGrowingXSdk.getContext().getContentResolver(), bitmap,
                "hygrowingx_" + System.currentTimeMillis(), null);
    }

    /**
     * Writes a PNG under the app's files, in the folder the SDK's FileProvider shares; null on
     * failure.
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        File dir = new File(HyGrowingXSdk.getContext().getFilesDir(), "hygrowingx");
        // The file name never changes, so each call overwrites the previous picture.
        File file = new File(dir, "share.png");
        try {
            // mkdirs returns false when the folder already exists. The result is not needed,
            // because a folder that truly cannot be made makes the stream below throw.
            dir.mkdirs();
            FileOutputStream output = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            return file;
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
            return null;
        }
    }
}
