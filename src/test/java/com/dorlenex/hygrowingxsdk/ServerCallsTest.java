/*
 * Runs each SDK server call as a host would, with a listener that records what it was handed. Each
 * test waits for that record, then checks both the answer and the test server's state. Every test
 * first starts the host and moves the looper 5 seconds, and StandInHost.settle runs after it.
 * Besides the successful calls, the tests cover input refused before any request, a tampered
 * signature, a wrong app secret, an HTTP error, the error reporter, and a server that accepts
 * connections but never answers.
 */
package com.dorlenex.hygrowingxsdk;

import static com.dorlenex.hygrowingxsdk.StandInHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlenex.hygrowingxsdk.activity.HyGrowingXActivityWebView;
import com.dorlenex.hygrowingxsdk.config.PortConfig;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetMissionCenterPageUrl;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetPicToShare;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetRewardPageUrl;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXGetUserInfo;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXJsBridgeRequest;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXNoticeAlert;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXReportFinishMission;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXReportInviteCode;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXUpdateActivityStatus;
import com.dorlenex.hygrowingxsdk.hygrowingxgrowing.HyGrowingXUpdateUser;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXActivityPageListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetMissionCenterPageUrlListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetPicToShareListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetRewardPageUrlListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXGetUserInfoListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXNoticeAlertListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXReportFinishMissionListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXReportInviteCodeListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXUpdateActivityStatusListener;
import com.dorlenex.hygrowingxsdk.interfoot.HyGrowingXUpdateUserListener;
import com.dorlenex.hygrowingxsdk.net.JsonHttpRequest;
import com.dorlenex.hygrowingxsdk.sdk.HyGrowingXSdk;
import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;
import com.dorlenex.hygrowingxsdk.utils.JsonCipher;
import com.dorlenex.hygrowingxsdk.utils.RequestSigner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkStandInServer;

/**
 * Jobs 5–12, 14, 15 and 24: the SDK's server calls against the stand-in server, as a host calls
 * them, and the error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /** What a listener was handed: a code and a value, or an error code and its message. */
    static class Got {
        /**
         * The fields are volatile because listeners can run on a thread other than the one polling
         * done(). ok and fail write the value or message before the code, so once done() sees a
         * code, the matching value is already visible.
         */
        volatile Integer code;
        volatile Object value;
        volatile Integer errorCode;
        volatile String error;

        void ok(int code, Object value) {
            this.value = value;
            this.code = code;
        }

        void fail(int code, String error) {
            this.error = error;
            this.errorCode = code;
        }

        boolean done() {
            return code != null || errorCode != null;
        }
    }

    /**
     * Set afresh by startSdk before each test.
     */
    private Activity host;
    private SdkStandInServer server;

    @After
    public void settle() throws Exception {
        StandInHost.settle();
    }

    @Before
    public void startSdk() throws Exception {
        host = StandInHost.startHost();
        server = StandInHost.server();
        // init's flush: from here on every report goes out at once
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }

    /**
     * Each adapter below routes a success to ok and an error to fail on the same Got.
     */
    private static HyGrowingXUpdateUserListener updateUserListener(final Got got) {
        return new HyGrowingXUpdateUserListener() {
            public void onUpdateUserSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onUpDateUserError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        };
    }

    private static HyGrowingXGetUserInfoListener userInfoListener(final Got got) {
        return new HyGrowingXGetUserInfoListener() {
            public void onGetUserInfoSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onGetUserInfoError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        };
    }

    private static HyGrowingXReportInviteCodeListener inviteCodeListener(final Got got) {
        return new HyGrowingXReportInviteCodeListener() {
            public void onReportInviteCodeSuccess(int statusCode, String msg) {
                got.ok(statusCode, msg);
            }

            public void onReportInviteCodeError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        };
    }

    private static HyGrowingXReportFinishMissionListener finishMissionListener(final Got got) {
        return new HyGrowingXReportFinishMissionListener() {
            public void onReportFinishMissionSuccess(int statusCode) {
                // This success hands over no body, so the value stays null and the code alone
                // marks it done.
                got.ok(statusCode, null);
            }

            public void onReportFinishMissionError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        };
    }

    private static HyGrowingXActivityPageListener pageListener(final Got got) {
        return new HyGrowingXActivityPageListener() {
            public void onActivityPageDataSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onActivityPageDataError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        };
    }

    /**
     * Waits until the share call answers and returns its "data" object. It expects a success:
     * after an error, value stays null and the lookup throws.
     */
    private static JSONObject shareMaterial(String uid) throws Exception {
        final Got got = new Got();
        new HyGrowingXGetPicToShare(uid, new HyGrowingXGetPicToShareListener() {
            public void onGetPicToShareSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onGetPicToShareError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        });
        await("share material", got::done);
        return ((JSONObject) got.value).getJSONObject("data");
    }

    @Test
    public void updateUser_storesTheFields_andGetUserInfoReturnsThem() throws Exception {
        Got updated = new Got();
        new HyGrowingXUpdateUser("u-update", "union-1", "open-1", "13800138000", "小明",
                "https://res.sdk-vendor.example/icon/user.png", 1700000000L, updateUserListener(updated));
        await("update user", updated::done);
        // A successful update reports code 200, and the server holds the phone and union id under
        // the uid.
        assertEquals(Integer.valueOf(200), updated.code);
        assertEquals("13800138000", server.user("u-update").getString("phone"));
        assertEquals("union-1", server.user("u-update").getString("unionid"));

        Got info = new Got();
        new HyGrowingXGetUserInfo("u-update", userInfoListener(info));
        await("user info", info::done);
        // getUserInfo answers with the stored name and registration time under "data".
        JSONObject user = ((JSONObject) info.value).getJSONObject("data");
        assertEquals("小明", user.getString("name"));
        assertEquals(1700000000L, user.getLong("app_register_time"));
    }

    @Test
    public void updateActivityStatus_isRecordedByTheServer() throws Exception {
        final Got got = new Got();
        new HyGrowingXUpdateActivityStatus("u-activity", "act-7", new HyGrowingXUpdateActivityStatusListener() {
            public void onUpdateActivityStatusSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onUpdateActivityStatusError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        });
        await("activity status", got::done);
        // The answer echoes the activity id as mission_id, and the server records it as a finished
        // mission for the uid.
        assertEquals("act-7", ((JSONObject) got.value).getJSONObject("data").getString("mission_id"));
        assertTrue(server.missionFinished("u-activity", "act-7"));
    }

    @Test
    public void reportFinishMission_isRecorded_andEmptyIdsAreRefused() throws Exception {
        Got got = new Got();
        new HyGrowingXReportFinishMission("u-mission", "m-1", finishMissionListener(got));
        await("finish mission", got::done);
        assertEquals(Integer.valueOf(200), got.code);
        assertTrue(server.missionFinished("u-mission", "m-1"));

        Got refused = new Got();
        new HyGrowingXReportFinishMission("u-mission", "", finishMissionListener(refused));
        // Checked without waiting: an empty mission id is refused on the caller's thread, with
        // PortConfig.secondaryPort as the error code.
        assertEquals(Integer.valueOf(PortConfig.secondaryPort), refused.errorCode);
    }

    @Test
    public void reportInviteCode_acceptsAnotherUsersCode_andRefusesUnknownAndOwnCodes() throws Exception {
        // A real code is obtained by fetching share material for the inviter.
        String code = shareMaterial("u-inviter").getString("invite_code");

        Got accepted = new Got();
        new HyGrowingXReportInviteCode("u-invitee", code, inviteCodeListener(accepted));
        await("attribution", accepted::done);
        // All three outcomes come through the success callback. An accepted code carries an empty
        // message, while unknown and own codes carry the server's refusal text.
        assertEquals("", accepted.value);
        assertEquals(code, server.attributedCode("u-invitee"));

        Got unknown = new Got();
        new HyGrowingXReportInviteCode("u-other", "NOPE42", inviteCodeListener(unknown));
        await("unknown code", unknown::done);
        assertEquals("邀请码不存在", unknown.value);

        Got own = new Got();
        new HyGrowingXReportInviteCode("u-inviter", code, inviteCodeListener(own));
        await("own code", own::done);
        assertEquals("不能填写自己的邀请码", own.value);
        // Neither refusal attributed a code to the other uid.
        assertNull(server.attributedCode("u-other"));
    }

    @Test
    public void getPicToShare_handsOverPostersQrCodeInviteCodeAndText() throws Exception {
        JSONObject data = shareMaterial("u-share");
        String code = data.getString("invite_code");
        // Two backgrounds; the QR URL embeds the invite code, and the share text embeds the short
        // URL.
        assertEquals(2, data.getJSONArray("background_urls").length());
        assertTrue(data.getString("qrcode_url").contains(code));
        assertTrue(data.getString("share_content").contains(data.getString("short_url")));
        assertEquals("the same uid keeps its code", code, shareMaterial("u-share").getString("invite_code"));
    }

    @Test
    public void rewardAndMissionPages_reachTheListener_andOpenTheWebActivity() throws Exception {
        final Got reward = new Got();
        new HyGrowingXGetRewardPageUrl(host, "u-pages", "banner", new HyGrowingXGetRewardPageUrlListener() {
            public void onGetRewardPageUrlSuccess(int statusCode, String url) {
                reward.ok(statusCode, url);
            }

            public void onGetRewardPageUrlError(int statusCode, String errMsg) {
                reward.fail(statusCode, errMsg);
            }
        });
        await("reward page", reward::done);
        // The ext passed to the call ends up as the URL's ext parameter.
        assertEquals("https://sdk-api.example/page/reward?uid=u-pages&ext=banner", reward.value);
        // getNextStartedActivity takes the intent off the queue, so the mission check below reads
        // the next one.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(HyGrowingXActivityWebView.class.getName(), started.getComponent().getClassName());
        assertEquals(reward.value, started.getStringExtra("loadUrl"));

        final Got mission = new Got();
        new HyGrowingXGetMissionCenterPageUrl(host, "u-pages", new HyGrowingXGetMissionCenterPageUrlListener() {
            public void onGetMissionCenterPageUrlSuccess(int statusCode, String url) {
                mission.ok(statusCode, url);
            }

            public void onGetMissionCenterPageUrlError(int statusCode, String errMsg) {
                mission.fail(statusCode, errMsg);
            }
        });
        await("mission page", mission::done);
        assertEquals("https://sdk-api.example/page/mission?uid=u-pages", mission.value);
        assertEquals(mission.value, shadowOf(host).getNextStartedActivity().getStringExtra("loadUrl"));
    }

    @Test
    public void noticeAlert_handsTheServersDataToTheListener() throws Exception {
        final Got got = new Got();
        new HyGrowingXNoticeAlert("notice-alert", "session-a", 61, "u-notice", new HyGrowingXNoticeAlertListener() {
            public void onNoticeAlertDataSuccess(int statusCode, JSONObject jsonObject) {
                got.ok(statusCode, jsonObject);
            }

            public void onNoticeAlertDataError(int statusCode, String errMsg) {
                got.fail(statusCode, errMsg);
            }
        });
        await("notice data", got::done);
        JSONObject data = (JSONObject) got.value;
        // The server's data object is handed on as is; here it asks for a notice of type 1.
        assertTrue(data.getBoolean("need_notice"));
        assertEquals(1, data.getInt("notice_type"));
    }

    @Test
    public void jsBridgeRequest_returnsTheServersAnswer_andAFailedRequestItsError() throws Exception {
        Got got = new Got();
        new HyGrowingXJsBridgeRequest("https://sdk-api.example/api/getUser",
                new JSONObject().put("uid", "u-bridge"), pageListener(got));
        await("bridge request", got::done);
        assertEquals("u-bridge", ((JSONObject) got.value).getJSONObject("data").getString("uid"));

        Got missing = new Got();
        // Null params for a page that does not exist; the HTTP status 404 becomes the error code.
        new HyGrowingXJsBridgeRequest("https://sdk-api.example/no/such/page", null, pageListener(missing));
        await("failed bridge request", missing::done);
        assertEquals(Integer.valueOf(404), missing.errorCode);
    }

    @Test
    public void errorHandler_reportsSdkErrWithTheMessage() throws Exception {
        HyGrowingXErrorHandler.handler(new IllegalStateException("poster missing"));
        // The message reaches the server form-encoded, with its space turned into "+".
        await("sdk_err on the server", () -> server.events().toString().contains("poster+missing"));
        for (JSONObject event : server.events()) {
            if (event.getString("event").equals("sdk_err")) {
                // ext starts with opt_errmsg= and the exception's class name.
                assertTrue(event.getString("ext").startsWith("opt_errmsg=java.lang.IllegalStateException"));
            }
        }
    }

    @Test
    public void emptyUidAndBadPhone_areRefusedBeforeAnyRequest() throws Exception {
        // Baseline of the user requests the server has seen so far.
        int userRequests = server.apiRequests("getUser") + server.apiRequests("updateUser");
        Got info = new Got();
        new HyGrowingXGetUserInfo("", userInfoListener(info));
        // Refused on the caller's thread with no wait, as is the short phone number below.
        assertEquals(Integer.valueOf(PortConfig.secondaryPort), info.errorCode);

        Got update = new Got();
        new HyGrowingXUpdateUser("u-phone", null, null, "2345", null, null, 0, updateUserListener(update));
        assertEquals(Integer.valueOf(PortConfig.secondaryPort), update.errorCode);

        // Gives any request that did start time to reach the server before the counts are
        // compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(userRequests, server.apiRequests("getUser") + server.apiRequests("updateUser"));
        assertNull(server.user("u-phone"));
    }

    @Test
    public void wrongSignatureOrSecret_isNotTakenAsTheServersAnswer() throws Exception {
        // a request whose sign doesn't match its fields: the server's body says so
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "u-sign");
        JSONObject signed = RequestSigner.buildSignedParams(params);
        // Changed after signing, so the sign no longer matches the fields.
        signed.put("uid", "u-someone-else");
        final JSONObject[] answer = new JSONObject[1];
        shadowOf(Looper.getMainLooper()).idle();
        JsonHttpRequest request = new JsonHttpRequest("https://sdk-api.example/api/getUser", "POST",
                JsonCipher.encrypt(signed, HyGrowingXSdk.mAppSecret));
        // the answer is in before the caller's thread gets to set the listener; it still hears it
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        request.setResponseListener(new JsonHttpRequest.ResponseListener() {
            public void onResponse(int responseCode, JSONObject response) {
                // The answer body is decrypted with the same secret that encrypted the request.
                answer[0] = JsonCipher.decrypt(response, HyGrowingXSdk.mAppSecret);
            }

            public void onError(Exception e) {
            }
        });
        await("signature answer", () -> answer[0] != null);
        assertEquals("签名错误", answer[0].getString("error_msg"));
        // A signature error comes with a null data field.
        assertTrue(answer[0].isNull("data"));

        // the host set a wrong secret: the answer can't be read, and the caller gets an error
        HyGrowingXSdk.mAppSecret = "not-the-secret";
        Got info = new Got();
        new HyGrowingXGetUserInfo("u-sign", userInfoListener(info));
        await("user info with a wrong secret", info::done);
        // The error code 200 is the HTTP status of the answer that could not be decrypted; no
        // value is set.
        assertNull(info.value);
        assertEquals(Integer.valueOf(200), info.errorCode);
    }

    @Test
    public void serverDown_callsFailAndErrorReportsDoNotChain() throws Exception {
        server.stop();
        // stands where the server was: counts the connections made to it and answers none
        final AtomicInteger connections = new AtomicInteger();
        final ServerSocket dead = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    // accept blocks until a client connects; dead.close() in the finally block
                    // makes it throw, which ends the loop and the thread.
                    Socket socket = dead.accept();
                    connections.incrementAndGet();
                    socket.close();
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        acceptor.start();
        try {
            Got info = new Got();
            new HyGrowingXGetUserInfo("u-down", userInfoListener(info));
            await("user info while the server is down", info::done);
            // A connection that yields no answer reaches the listener as error code 0 with a
            // message.
            assertEquals(Integer.valueOf(0), info.errorCode);
            assertNotNull(info.error);

            // the failed send's own sdk_err must not send again by itself
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            // Count taken after a first 1.5 s wait; the second wait must add no connection, so the
            // failed send's sdk_err report did not trigger a further failing send.
            int settled = connections.get();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settled, connections.get());
            // Caps every connection made since the server stopped at 3.
            assertTrue("only the calls themselves went out: " + settled, settled <= 3);
        } finally {
            dead.close();
            // Restores the test server for the next test, even when an assertion above failed.
            StandInHost.restartServer();
        }
    }
}
