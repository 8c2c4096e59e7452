/*
 * Does the same two routes for plain text. shareText() registers the WeChat open SDK under appId
 * and sends a WXTextObject message to a chat or to the timeline. shareLink() opens an ACTION_SEND
 * text/plain chooser aimed at a fixed package and activity chosen by req. Both return true only
 * once the hand-off is made; exceptions go to HyGrowingXErrorHandler and yield false.
 */
package com.dorlenex.hygrowingxsdk.hygrowingxgrowing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXShareToWeChatListener;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.AppInstallUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 增长SDK  分享文本的工具类
 * app开发工程师可以直接使用以下方法
 * @see #shareText(String appId, int req, String shareContent) Text文本分享至微信(微信sdk)
 * @see #shareLink(int type, String shareContent) 直接使用系统方法 分享至微信、QQ、微博
 *
 */
public class HyGrowingXShareLinkToWeChat {

    //分享是否成功的回调
    public HyGrowingXShareToWeChatListener listener = null;

    /**
     * Replaced on each call with a non-empty appId; an empty appId reuses the handle from the last
     * call, or leaves it null on the first call.
     */
    private IWXAPI api;

    private Activity activity;

    public HyGrowingXShareLinkToWeChat(Activity activity, HyGrowingXShareToWeChatListener hyGrowingXOpenShareToWeChatListener) {
        this.listener = hyGrowingXOpenShareToWeChatListener;
        this.activity = activity;
    }

    /**
     * 功能特征/使用方法：
     *  使用微信的sdk分享Text文本至微信朋友圈、微信好友
     *
     * 参数说明：
     * @param appId     微信appid, 用于启动微信分享
     * @param req       0: 分享到微信好友, 1: 分享到朋友圈
     * @param shareContent   要分享的内容
     * @return boolean  分享时候报错,return: false
     *
     */
    public boolean shareText(String appId, int req, String shareContent) {
        // Set true only after sendReq returns; a missing client or an exception leaves it false.
        boolean result = false;

        try {
            if (null != appId && !appId.isEmpty()) {
                api = WXAPIFactory.createWXAPI(HyGrowingXSdk.getContext(), appId, true);
                api.registerApp(appId);
            }
            //判断是否安装了微信客户端
            if (null != api && !api.isWXAppInstalled()) {
                // The toast is the only signal to the user; the method still returns false.
                Toast.makeText(activity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // 初始化一个 WXTextObject 对象，填写分享的文本内容
                WXTextObject textObj = new WXTextObject();
                textObj.text = shareContent;
                // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                // 构造一个Req
                SendMessageToWX.Req requestMsg = new SendMessageToWX.Req();
                requestMsg.transaction = buildTransaction("text");  // transaction字段用于唯一标识一个请求
                requestMsg.message = msg;
                // Only 0 and 1 set a scene; other values still send, with scene left as
                // constructed.
                switch (req) {
                    case 0:
                        requestMsg.scene = SendMessageToWX.Req.WXSceneSession;
                        break;
                    case 1:
                        requestMsg.scene = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                }
                // 调用api接口，发送数据到微信
                api.sendReq(requestMsg);
                result = true;
            }
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
        }
        return  result;
    }

    /**
     * 功能特征/使用方法：
     *  系统分享至微信, QQ, 微博(分享至微信朋友圈时直接返回false)
     *
     * 参数说明：
     * @param req 分享类型   0: 微信, 1: 微信朋友圈, 2: QQ, 3: 微博(int类型)
     * @param shareContent 要分享的内容
     * @return boolean  分享时候报错,return: false
     *
     */
    public boolean shareLink(int req, String shareContent) {
        // Starts false, so req 1 and a missing app both return false; only a started chooser sets
        // it true.
        boolean result = false;
        String packageName = "";
        String activityName = "";
        //未安装时的提示
        String notInstallTips = "";
        if (0 == req) {
            packageName = "com.tencent.mm";
            activityName = "com.tencent.mm.ui.tools.ShareImgUI";
            notInstallTips = "未安装微信客户端";
        } else if (1 == req) {
            // Sharing text to the timeline through the system share sheet is not attempted; this
            // returns before any install check or toast.
            return result;
        } else if (2 == req) {
            packageName = "com.tencent.mobileqq";
            activityName = "com.tencent.mobileqq.activity.JumpActivity";
            notInstallTips = "未安装QQ客户端";
        } else if (3 == req)  {
            packageName = "com.sina.weibo";
            activityName = "com.sina.weibo.EditActivity";
            notInstallTips = "未安装微博客户端";
        }
        try {
            // For req outside 0..3, packageName is still the empty string when it is checked here.
            if (AppInstallUtils.isAppInstalled(activity, packageName)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//添加分享内容标题
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);//添加分享内容
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For req 3 only the package is pinned, so the system chooses the activity inside
                // it; the other values use an exact ComponentName.
                if (req == 3) {
                    intent.setPackage(packageName);
                } else {
                    intent.setComponent(new ComponentName(packageName, activityName));
                }
                // The send intent is wrapped in a chooser and carries FLAG_ACTIVITY_NEW_TASK on
                // the inner intent.
                activity.startActivity(Intent.createChooser(intent, "Share text to.."));
                result = true;
            } else {
                Toast.makeText(activity, notInstallTips, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
        }
        return  result;
    }

    /**
     * Same format as in the image class: type plus current millis, or millis alone when type is
     * null; e.g. "text1500" at 1500 ms.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
