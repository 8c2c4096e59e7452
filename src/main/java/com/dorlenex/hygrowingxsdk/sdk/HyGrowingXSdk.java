/*
 * Static SDK entry point: init stores the app credentials and application context, saves the start
 * time, reports startup events and starts two tasks on one shared daemon Timer. Each task just
 * posts a Message to the static handler, which runs on the looper of the thread that first loaded
 * this class. Message 1 reports seconds online since the last report, and message 2 fetches
 * notice-alert data and may show a dialog. Both run every minute at first and switch to every five
 * minutes once five minutes have passed since the saved start time. With no saved uid, init also
 * checks the clipboard for a Base64 invite payload.
 */
package com.dorlenex.hygrowingxsdk.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXNoticeAlert;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXNoticeAlertListener;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.AppLifecycleManager;
import com.dorlenex.hygrowingxsdk.utils.NoticeDisplayer;
import com.dorlenex.hygrowingxsdk.utils.DeviceInfoUtils;
import com.dorlenex.hygrowingxsdk.utils.Logger;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.utils.EventReporter;
import com.dorlenex.hygrowingxsdk.utils.DeepLinkUtils;
import com.dorlenex.hygrowingxsdk.utils.InviteCodeValidator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HyGrowingXSdk {
    private static final String TAG = "HyGrowingXSdk";
    public static String mAppId;
    public static String mAppSecret;
    public static String mAppKey;
    private static Context mContext;
    private static String mOpenSdkVersion;
    private static int mOpenSdkVersionCode;

    /**
     * Empty until init assigns a generated id; while it is empty, message 2 skips the notice-alert
     * request.
     */
    public static String sessionId = "";
    private static boolean onlineReportEveryFiveMinutes = false; //开启上报登录用户在线时长至服务端轮训
    /**
     * Millisecond time of the previous duration report, so each report covers only the time since
     * then.
     */
    private static long lastOnline = 0; //上一次上报时长时间
    /**
     * Kept so the task can be cancelled when init runs again or the interval switches to five
     * minutes; task drives message 1 and task2 drives message 2.
     */
    private static TimerTask task; //定时器
    private static TimerTask task2; //定时器
    /**
     * One daemon thread runs both tasks in turn and does not keep the process alive. A cancelled
     * TimerTask cannot be scheduled again, so every interval change builds a new one.
     */
    private static Timer timer = new Timer(true); //定时器实例
    private static boolean noticePollEveryFiveMinutes = false; //用来启动定时器,进行通知栏弹窗

    /**
     * 功能描述：用于记录app在线时间
     */
    private static long appOnlineBeginTime;

    //上报一次用户在线时长
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        // Dispatches on msg.what: 1 reports online duration, 2 polls for a notice, and any other
        // value is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //上报一次用户在线时长
            if (msg.what == 1) {
                Logger.debug(TAG, "start trace");
                long now = System.currentTimeMillis();
                // Seconds since the previous report. Example: the first run fires at delay 0,
                // right after init set lastOnline, so it sends duration=0; the run a minute later
                // sends duration=60.
                long diff = (now - lastOnline) / 1000;
                lastOnline = now;

                String ext = "duration=" + diff; //上报在线时长API
                EventReporter.report("online-10", ext);

                // getContext() is set here because init assigns mContext before scheduling any
                // task. The start time is read back from preferences; if the key were absent, the
                // default 0 would make the elapsed time count from the epoch.
                appOnlineBeginTime = getContext().getSharedPreferences("SAVE_APP_ONLINE_BEGIN_TIME",
                        Activity.MODE_PRIVATE).getLong("saveAppOnlineBeginTime", 0);
                // Runs once, since onlineReportEveryFiveMinutes stays true. After 5 minutes online,
                // the 1-minute task is replaced by a 5-minute one. Example: the switch happens at
                // the 5-minute tick, and the next report carries duration=300.
                if (!onlineReportEveryFiveMinutes && ((System.currentTimeMillis() - appOnlineBeginTime) / 1000 / 60 >= 5)) {
                    Logger.debug(TAG, "app use time more than 5 minutes" );

                    if (task != null) {
                        // Cancels the one-minute task that posted this message, so only the
                        // five-minute task keeps reporting.
                        task.cancel();
                        task = null;
                    }
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    };
                    //延迟5分钟执行，每5分钟执行一次
                    timer.schedule(task, 5 * 60 * 1000, 5 * 60 * 1000);
                    onlineReportEveryFiveMinutes = true;
                }
            }
            //获取通知弹窗信息
            else if (msg.what == 2) {
                appOnlineBeginTime = getContext().getSharedPreferences("SAVE_APP_ONLINE_BEGIN_TIME",
                        Activity.MODE_PRIVATE).getLong("saveAppOnlineBeginTime", 0);
                // Seconds since the saved start time, sent with the request; for example, five
                // minutes online gives 300.
                int onlineDuration = (int) ((System.currentTimeMillis() - appOnlineBeginTime)/1000);
                String saveUid = getContext().getSharedPreferences("HY_GROWING_SAVE_UID", Activity.MODE_PRIVATE)
                        .getString("saveUid", "");
                // Both a saved uid and a session id are needed; without them no request is made,
                // but the interval switch below still runs.
                if (!saveUid.isEmpty() && !HyGrowingXSdk.sessionId.isEmpty()) {
                    HyGrowingXNoticeAlert getNoticeAlert = new HyGrowingXNoticeAlert("notice-alert",
                            HyGrowingXSdk.sessionId, onlineDuration,
                            saveUid, new HyGrowingXNoticeAlertListener() {
                        @Override
                        public void onNoticeAlertDataSuccess(int statusCode, JSONObject jsonObject) {
                            Logger.debug("onNoticeAlertDataSuccess", jsonObject.toString() );

                            //更新
                            try {
                                // Both fields are read before the check, so a missing or mistyped
                                // notice_type throws and no dialog is shown even when need_notice
                                // is true.
                                boolean need_notice = jsonObject.getBoolean("need_notice");
                                int notice_type = jsonObject.getInt("notice_type");
                                if (need_notice){
                                    // The top activity comes from the lifecycle tracking that init
                                    // registers.
                                    NoticeDisplayer.showNoticeDialog(AppLifecycleManager.getInstance().getTopActivity(), notice_type);
                                }
                            } catch (JSONException e) {
                                HyGrowingXErrorHandler.handler(e);
                            }
                        }

                        @Override
                        public void onNoticeAlertDataError(int statusCode, String errMsg) {
                            Logger.debug("onNoticeAlertDataError", errMsg );
                        }
                    });
                }

                // This is the same one-time switch as for message 1. task2 first fires one minute
                // after init, so with init at 0 it runs at minutes 1 to 5, switches at the
                // 5-minute tick and next runs at 10 minutes.
                if (!noticePollEveryFiveMinutes && ((System.currentTimeMillis() - appOnlineBeginTime)/1000/60 >= 5)) {
                    Logger.debug(TAG, "app online time more than 5 minutes" );

                    if (task2 != null) {
                        task2.cancel();
                        task2 = null;
                    }
                    task2 = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    };
                    //延迟5分钟执行，每5分钟执行一次
                    timer.schedule(task2, 5*60 * 1000, 5*60 * 1000);
                    noticePollEveryFiveMinutes = true;
                }
            }
        }
    };

    /**
     * Must be called on a thread with a Looper, such as the main thread, because it creates
     * Handlers for the delayed clipboard check and flush. mContext is set before the timers are
     * scheduled, since the handler reads preferences through getContext().
     */
    public static void init(final Context context, String sdkVersion, int sdkVersionCode, String appId, String appSecret,
                            String appKey, String wechatAppId) {
        // The cast assumes the application context is an Application; registration lets
        // getTopActivity supply the activity for notice dialogs.
        AppLifecycleManager.getInstance().register((Application) context.getApplicationContext());

        // 生成随机 session_id
        HyGrowingXSdk.sessionId = ImageLoader.generateSessionId();

        // lastOnline and the saved start time share one value, so the first duration report and
        // the five-minute checks both measure from here; commit() writes synchronously before the
        // timers start.
        lastOnline = System.currentTimeMillis();
        context.getSharedPreferences("SAVE_APP_ONLINE_BEGIN_TIME", Activity.MODE_PRIVATE).edit()
                .putLong("saveAppOnlineBeginTime", lastOnline).commit();

        // Only the application context is kept in the static field, not the caller's context.
        mContext = context.getApplicationContext();
        mOpenSdkVersion = sdkVersion;
        mOpenSdkVersionCode = sdkVersionCode;
        mAppId = appId;
        mAppSecret = appSecret;
        mAppKey = appKey;

        DeepLinkUtils.checkPermission(mContext, Manifest.permission.INTERNET);

        Global.imei = DeviceInfoUtils.getImei();
        Global.androidid = DeviceInfoUtils.getAndroidId();

        // 日志初始化
        Logger.setLogLevel(Log.DEBUG);

        // 设备信息收集
        DeviceInfoUtils.collectDeviceInfo();

        // A second init replaces the tasks of the first, and the 5-minute switch starts over.
        if (task != null) {
            task.cancel();
        }
        if (task2 != null) {
            task2.cancel();
        }
        onlineReportEveryFiveMinutes = false;
        noticePollEveryFiveMinutes = false;
        //上报一次用户在线时长，1分钟上报一次
        task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread and only posts a Message, which leaves
                // the reporting to the handler's thread.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        //延迟0s执行，每1分钟执行一次
        timer.schedule(task, 0, 1 * 60 * 1000);

        //获取通知弹窗信息
        task2 = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        //延迟1分钟执行，每1分钟执行一次
        timer.schedule(task2, 1 * 60 * 1000, 1 * 60 * 1000);


        EventReporter.report("report_start_app", "");
        EventReporter.report("login-15", "");

        try {
            String saveUid = context.getSharedPreferences("HY_GROWING_SAVE_UID", Activity.MODE_PRIVATE)
                    .getString("saveUid", "");
            // The outer try covers only this setup; exceptions thrown later inside the delayed
            // Runnable, other than JSONException, are not caught here.
            if (saveUid.isEmpty()) {
                // 延迟 500ms 后获取剪切板内容
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms later on the thread that called init.
                        String clipboardContent = ImageLoader.getClipboardContent(context);
                        //  判断内容是否为 Base64
                        if (clipboardContent != null && !clipboardContent.isEmpty() && ImageLoader.isBase64Content(clipboardContent)) {
                            // Only content that passes the Base64 check is decoded; the decoded
                            // text is then validated and parsed as a JSON object.
                            String clipboardContentBase64 = new String(Base64.decode(clipboardContent.getBytes(),
                                    Base64.DEFAULT));

                            Logger.debug("clipboardContent", clipboardContentBase64);
                            //复制的内容有效
                            boolean validate = InviteCodeValidator.getInstance().validate(clipboardContentBase64);
                            if (validate) {
                                try {
                                    JSONObject jsonObject = new JSONObject(clipboardContentBase64);
                                    String appKey = jsonObject.getString("app_key");
                                    // Payloads for another app_key are ignored and left on the
                                    // clipboard.
                                    if(appKey.equals(mAppKey)) {
                                        String inviteCode = jsonObject.getString("invite_code");
                                        int shareUserId = jsonObject.getInt("share_user_id");
                                        int timestamp = jsonObject.getInt("timestamp");
                                        // All five fields must be present with the right types, or
                                        // a JSONException skips the report, the save and the
                                        // clipboard clearing.
                                        boolean is_share_effective = jsonObject.getBoolean("bind");

                                        //自身上报数据
                                        String ext = "";
                                        // With no invite code, ext starts with "&". Example:
                                        // "inviteCode=AB&shareUserId=7&timestamp=100&bind=true".
                                        if (inviteCode!=null && !inviteCode.isEmpty()) {
                                            ext += "inviteCode=" + inviteCode;
                                        }

                                        ext += "&shareUserId=" + shareUserId;
                                        ext += "&timestamp=" + timestamp;
                                        ext += "&bind=" + is_share_effective;

                                        EventReporter.report("report_invited_user", ext);
                                        //如果邀请码生效，保存clipboardContent字符串到本地
                                        if (is_share_effective) {
                                            context.getSharedPreferences("HY_GROWING_SAVE_CLIPBOARD_CONTENT", Activity.MODE_PRIVATE).edit()
                                                    .putString("saveClipboardContent", clipboardContentBase64).commit();
                                        }
                                        //清除剪贴板内容
                                        ImageLoader.clearClipboard(context);
                                    }
                                } catch (JSONException e) {
                                    HyGrowingXErrorHandler.handler(e);
                                }
                            }
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            HyGrowingXErrorHandler.handler(e);
        }

        // 延迟 5s 后上报数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5 seconds after init, after the startup reports and any invite report have
                // been issued.
                EventReporter.flush();
            }
        }, 5000);
    }

    public static Context getContext() {
        // Null until init runs.
        return mContext;
    }

    public static String getOpenSdkVersion() {
        // Version name passed to init; null before init.
        return mOpenSdkVersion;
    }

    public static int getOpenSdkVersionCode() {
        return mOpenSdkVersionCode;
    }
}
