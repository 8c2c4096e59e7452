/*
 * Prepares the clipboard, permissions, settings and installed packages, then starts the host
 * through StandInHost and checks what the SDK did with them. An invite on the clipboard carrying
 * this app's key is reported, saved and cleared, while other clipboard text stays. The notice
 * dialog's two types show their texts, and their buttons either close the dialog or open a web
 * page carrying the uid. Device facts reach the signed request parameters. StandInHost.settle runs
 * after each test.
 */
package com.dorlenex.hygrowingxsdk;

import static com.dorlenex.hygrowingxsdk.StandInHost.await;
import static com.dorlenex.hygrowingxsdk.StandInHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dorlenex.hygrowingxsdk.global.Global;
import com.dorlenex.hygrowingxsdk.utils.DeviceInfoUtils;
import com.dorlenex.hygrowingxsdk.utils.ImageLoader;
import com.dorlenex.hygrowingxsdk.utils.NoticeDisplayer;
import com.dorlenex.hygrowingxsdk.utils.RequestSigner;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkStandInServer;

/**
 * Jobs 2, 4 and 25: init's clipboard invite, the notice dialog, and the device facts that signed
 * requests carry. (Init's reports and minute timers: SdkInitTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @After
    public void settle() throws Exception {
        StandInHost.settle();
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Builds an invite as JSON with the given app key and encodes its UTF-8 bytes as Base64.
     * NO_WRAP keeps the clipboard text on one line with no trailing newline.
     */
    private static String invite(String appKey) throws Exception {
        JSONObject invite = new JSONObject().put("app_key", appKey).put("invite_code", "HY0042")
                .put("share_user_id", 7).put("timestamp", 1700000000).put("bind", true);
        return Base64.encodeToString(invite.toString().getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /** init, then its clipboard check (500 ms) and its flush (5 s). */
    private static Activity startHostAndFlush() throws Exception {
        Activity host = StandInHost.startHost();
        // One 5-second move of the looper's clock covers both the 500 ms clipboard check and the 5
        // s flush.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        return host;
    }

    /**
     * Counts every report_invited_user event the server holds, so callers compare against a count
     * taken before they start.
     */
    private static int invitedReports() throws Exception {
        int count = 0;
        for (JSONObject event : StandInHost.server().events()) {
            count += event.getString("event").equals("report_invited_user") ? 1 : 0;
        }
        return count;
    }

    /**
     * Fails unless the latest dialog is showing; the decor view is the root that findText
     * searches.
     */
    private static View showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void clipboardInviteOfThisApp_isReportedSavedAndCleared() throws Exception {
        // Set before the host starts, since init's clipboard check reads it.
        clipboard().setPrimaryClip(ClipData.newPlainText("invite", invite(StandInHost.APP_KEY)));
        Activity host = startHostAndFlush();
        SdkStandInServer server = StandInHost.server();

        await("report_invited_user", () -> server.events().toString().contains("report_invited_user"));
        for (JSONObject event : server.events()) {
            if (event.getString("event").equals("report_invited_user")) {
                // The invite's fields arrive as a query string in the event's ext, in this order.
                assertEquals("inviteCode=HY0042&shareUserId=7&timestamp=1700000000&bind=true", event.getString("ext"));
            }
        }
        String saved = host.getSharedPreferences("HY_GROWING_SAVE_CLIPBOARD_CONTENT", Context.MODE_PRIVATE)
                .getString("saveClipboardContent", "");
        // The invite JSON is kept in shared preferences, and the clipboard then reads back as
        // null.
        assertEquals("HY0042", new JSONObject(saved).getString("invite_code"));
        assertNull(ImageLoader.getClipboardContent(host));
    }

    @Test
    public void clipboardOfAnotherAppOrNotAnInvite_isLeftAlone() throws Exception {
        // Baseline, because the server's event list can already hold reports from earlier tests.
        int invitedReports = invitedReports();
        String otherApp = invite("some-other-app-key");
        clipboard().setPrimaryClip(ClipData.newPlainText("invite", otherApp));
        Activity host = startHostAndFlush();
        // An invite carrying another app's key stays on the clipboard untouched.
        assertEquals(otherApp, ImageLoader.getClipboardContent(host));

        clipboard().setPrimaryClip(ClipData.newPlainText("text", "see you at 8, ok?"));
        startHostAndFlush();
        assertEquals("see you at 8, ok?", ImageLoader.getClipboardContent(host));

        // Gives any late report time to arrive before counting; neither clipboard text may add
        // one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invitedReports, invitedReports());
    }

    @Test
    public void noticeDialogType1_showsTheMissionTexts_andGoToSeeOpensTheMissionCentre() throws Exception {
        Activity host = startHostAndFlush();
        // The uid set here is the one the mission page URL must carry.
        ImageLoader.setUid("u-dialog-1");

        NoticeDisplayer.showNoticeDialog(host, 1);
        View dialog = showingDialog();
        assertNotNull(findText(dialog, "看看今日任务"));
        assertNotNull(findText(dialog, "完成可以领取奖励哦"));

        // Tapping the button closes the dialog, then starts the web activity with the page URL in
        // its loadUrl extra.
        findText(dialog, "去看看").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await("the mission centre", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals("https://sdk-api.example/page/mission?uid=u-dialog-1", page.getStringExtra("loadUrl"));
    }

    @Test
    public void noticeDialogType2_opensTheRewards_andLaterAndTheXClose() throws Exception {
        Activity host = startHostAndFlush();
        ImageLoader.setUid("u-dialog-2");

        NoticeDisplayer.showNoticeDialog(host, 2);
        assertNotNull(findText(showingDialog(), "积分可以兑换权益哦"));
        findText(showingDialog(), "稍后查看").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NoticeDisplayer.showNoticeDialog(host, 2);
        // The close control is the view whose text is two spaces.
        findText(showingDialog(), "  ").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NoticeDisplayer.showNoticeDialog(host, 2);
        assertNotNull(findText(showingDialog(), "快去看看有哪些新权益"));
        findText(showingDialog(), "去看看").performClick();
        await("the reward page", () -> shadowOf(host).peekNextStartedActivity() != null);
        // Opened from the dialog, the reward page URL carries an empty ext parameter.
        assertEquals("https://sdk-api.example/page/reward?uid=u-dialog-2&ext=",
                shadowOf(host).getNextStartedActivity().getStringExtra("loadUrl"));

        // an activity destroyed under its dialog: the system removes its windows, no button is tapped
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        NoticeDisplayer.showNoticeDialog(gone.get(), 2);
        gone.pause().stop().destroy();
        WindowManagerGlobal.getInstance().closeAll(gone.get().getActivityToken(), "Activity", "Activity");
        shadowOf(Looper.getMainLooper()).idle();
        NoticeDisplayer.showNoticeDialog(host, 1);
        assertNotNull(findText(showingDialog(), "看看今日任务"));
    }

    @Test
    public void deviceFacts_comeFromTheHostsPackageManagerAndSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the SDK reads it through Settings.System, which a device hands on to Settings.Secure
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Granted before the host starts, together with the IMEI set below that the signed
        // parameters must carry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000042");
        // Two packages with labels are installed so that getAppNameList can name them.
        for (String[] installed : new String[][]{{"com.tencent.mm", "微信"}, {"com.sina.weibo", "微博"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = installed[0];
            info.applicationInfo.nonLocalizedLabel = installed[1];
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Points the host app's label at a platform string, so getAppName must return that
        // string's text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.labelRes = android.R.string.ok;

        startHostAndFlush();
        assertEquals(app.getString(android.R.string.ok), DeviceInfoUtils.getAppName(app));
        // Each package gives "package|label", and commas join the entries; the package that is not
        // installed gives an empty entry, hence the double comma.
        assertEquals("com.tencent.mm|微信,,com.sina.weibo|微博",
                DeviceInfoUtils.getAppNameList(new String[]{"com.tencent.mm", "com.not.installed", "com.sina.weibo"}));
        assertEquals(app.getPackageName(), Global.appPackage);

        // Even an empty map gets the device and app fields added.
        JSONObject signed = RequestSigner.buildSignedParams(new HashMap<String, Object>());
        assertEquals("860000000000042", signed.getString("imei"));
        assertEquals("a1b2c3d4", signed.getString("androidid"));
        assertEquals(StandInHost.APP_KEY, signed.getString("ak"));
        assertFalse("the secret is signed, never sent", signed.has("as"));

        // no OAID provider on this device: the lookup answers nothing, and none starts again
        Thread.sleep(300);
        assertEquals("", signed.getString("oaid"));
        assertEquals("", DeviceInfoUtils.getOaid());
        assertEquals(1, Global.requestOaidOk.get());
    }
}
