/*
 * Shares a Bitmap from an Activity by one of two routes. share() registers the WeChat open SDK
 * under the given app id. It then wraps the image and a 120x120 PNG thumbnail into a
 * SendMessageToWX request and sends it to a chat or to the timeline. shareImage() saves the bitmap
 * to a file and opens an ACTION_SEND chooser aimed at a fixed package and activity chosen by req,
 * attaching the file as a stream Uri. Both return only whether the hand-off started, not whether
 * the user finished sharing; exceptions go to HyGrowingXErrorHandler and yield false.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXShareToWeChatListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.DeviceInfoUtils;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.AppInstallUtils;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 增长SDK  分享图片的工具类
 * app开发工程师可以直接使用以下方法
 * @see #share(String appId, int req, Bitmap shareImg) 使用的是微信SDK 分享至微信
 * @see #shareImage(int type, Bitmap shareImg) 直接使用系统方法 分享至微信、微信朋友圈、QQ、微博
 *
 */
public class HyGrowingXShareImageToWeChat {

    //分享是否成功的回调
    public HyGrowingXShareToWeChatListener listener = null;

    /**
     * SDK handle kept between calls. share() replaces it whenever a non-empty appId is passed, so
     * a later call with an empty appId reuses the last handle.
     */
    private IWXAPI api;

    /**
     * Context for toasts, install checks, FileProvider Uris and starting the chooser.
     */
    private Activity activity;

    public HyGrowingXShareImageToWeChat(Activity activity, HyGrowingXShareToWeChatListener hyGrowingXOpenShareToWeChatListener) {
        this.listener = hyGrowingXOpenShareToWeChatListener;
        this.activity = activity;
    }

    /**
     * 功能特征/使用方法：
     *  使用微信的sdk分享至微信朋友圈、微信好友
     *
     * 参数说明：
     * @param appId     微信appid, 用于启动微信分享
     * @param req       0: 分享到微信好友, 1: 分享到朋友圈
     * @param shareImg  分享图片，Bitmap类型
     * @return boolean  分享时候报错,return: false
     *
     */
    public boolean share(String appId, int req, Bitmap shareImg) {
        // Stays false unless sendReq returns; a missing client or any exception returns false.
        boolean result = false;

        try {
            if (null != appId && !appId.isEmpty()) {
                api = WXAPIFactory.createWXAPI(HyGrowingXSdk.getContext(), appId, true);
                api.registerApp(appId);
            }
            // With an empty appId and no handle from an earlier call, api is null, so this check
            // is skipped and the else branch runs; sendReq then throws, and the catch returns
            // false.
            if (null != api && !api.isWXAppInstalled()) {
                // 提醒用户没有按照微信客户端
                Toast.makeText(activity, "未安装微信客户端!", Toast.LENGTH_SHORT).show();
            } else {
                WXImageObject imageObject = new WXImageObject(shareImg);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                // Scaled copy used only for the thumbnail; bmpToByteArray encodes it and recycles
                // it, since needRecycle is true.
                Bitmap sendBitmap = Bitmap.createScaledBitmap(shareImg, 120, 120, true);
                msg.thumbData = bmpToByteArray(sendBitmap, true);
                SendMessageToWX.Req mReq = new SendMessageToWX.Req();
                mReq.transaction = buildTransaction("img");
                mReq.message = msg;
                // Only 0 and 1 map to a scene; any other req still sends, with scene left as the
                // Req constructor set it.
                switch (req) {
                    case 0:
                        mReq.scene = SendMessageToWX.Req.WXSceneSession;
                        break;
                    case 1:
                        mReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                }
                api.sendReq(mReq);
                // True means the request was handed to the SDK, not that the user confirmed the
                // share.
                result = true;
            }
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
        }
        return  result;
    }

    /**
     * 功能特征/使用方法：
     * 系统分享至微信,微信朋友圈, QQ, 微博
     *
     * 参数说明：
     * @param req 分享类型   0: 微信, 1: 微信朋友圈, 2: QQ, 3: 微博(int类型)
     * @param shareImg  分享图片， Bitmap类型
     * @return boolean  分享时候报错,return: false
     */
    public boolean shareImage(int req, Bitmap shareImg) {
        // Starts true and is cleared only when the install check fails or an exception is caught.
        boolean result = true;
        String packageName = "";
        String activityName = "";
        //未安装时的提示
        String notInstallTips = "";
        try {
            // Each req value picks the package, the explicit activity and the not-installed toast
            // text; a req outside 0..3 leaves all three empty.
            if (0 == req) {
                packageName = "com.tencent.mm";
                activityName = "com.tencent.mm.ui.tools.ShareImgUI";
                notInstallTips = "未安装微信客户端";
            } else if (1 == req) {
                packageName = "com.tencent.mm";
                activityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                notInstallTips = "未安装微信客户端";
            } else if (2 == req) {
                packageName = "com.tencent.mobileqq";
                activityName = "com.tencent.mobileqq.activity.JumpActivity";
                notInstallTips = "未安装QQ客户端";
            } else if (3 == req) {
                packageName = "com.sina.weibo";
                activityName = "com.sina.weibo.EditActivity";
                notInstallTips = "未安装微博客户端";
            }
            // The bitmap is written to a file before the install check, so it is saved even when
            // the share is then refused.
            File pictureFile = ImageLoader.saveBitmapToFile(shareImg);
            if (AppInstallUtils.isAppInstalled(activity, packageName)) {
                Intent intent = new Intent();
                // For req 3 only the package is pinned and the system picks a matching activity
                // inside it; the other values name an exact activity through ComponentName.
                if (req == 3) {
                    intent.setPackage(packageName);
                } else {
                    intent.setComponent(new ComponentName(packageName, activityName));
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");

                // If saving failed or the file is gone, the intent is still sent, just without an
                // EXTRA_STREAM attachment.
                if (pictureFile != null && pictureFile.isFile() && pictureFile.exists()) {
                    Uri uri;
                    //判断安卓版本架构
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //判断是否使用androidx版本
                        if (Global.isUseAndroidx) {
                            // Global.isUseAndroidx selects the androidx FileProvider or the
                            // support-library one; both use the same authority.
                            uri = FileProvider.getUriForFile(activity, DeviceInfoUtils.getPackageName(HyGrowingXSdk.getContext())+".HyGrowingXOpenFileProvider", pictureFile);
                        } else {
                            uri = android.support.v4.content.FileProvider.getUriForFile(activity, DeviceInfoUtils.getPackageName(HyGrowingXSdk.getContext())+".HyGrowingXOpenFileProvider", pictureFile);
                        }
                    } else {
                        uri = Uri.fromFile(pictureFile);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                // NEW_TASK is set on the inner intent, and the chooser that wraps it is started
                // from the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent, "Share"));
            } else {
                Toast.makeText(activity, notInstallTips, Toast.LENGTH_LONG).show();
                result = false;
            }
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
            result = false;
        }
        return  result;
    }


    /**
     * Returns type followed by the current time in milliseconds, or the milliseconds alone when
     * type is null; e.g. "img" at 1500 ms after the epoch gives "img1500".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes bmp as PNG into a byte array; PNG is lossless, so the quality value 100 has no
     * effect. With needRecycle the bitmap is recycled after compressing and must not be used again
     * by the caller.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // compress has already written all bytes into the stream, so recycling the bitmap first
        // loses nothing here.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
        }
        return result;
    }

}
