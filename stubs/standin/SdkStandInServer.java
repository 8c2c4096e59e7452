package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN SERVER, not the SDK's real one (which can't be had here): it replaces
 * https://sdk-api.example, https://api.sdk-vendor.example and the picture hosts on 127.0.0.1:443.
 * Requests are {"cipher":1,"message":...}, AES/ECB/PKCS5Padding under the MD5 of the app secret,
 * signed with the MD5 of the sorted k=v&... string that includes as=secret. Users, invite codes,
 * finished missions, attributions and reported events are kept in memory. Pictures are the
 * placeholder PNGs beside this file.
 * Start alone: mvn -q test-compile exec:exec@stand-in (README); the tests and the example start it
 * in their own JVM.
 */
public class SdkStandInServer {
    public static final String HOST = "https://sdk-api.example";

    private final String appKey;
    private final String appSecret;
    private final String wxAppId;
    private final String pictureDir;
    private HttpsServer server;

    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> inviteCodes = new HashMap<>();
    private final Set<String> finishedMissions = new HashSet<>();
    private final Map<String, String> attributions = new HashMap<>();
    private final Set<String> noticedSessions = new HashSet<>();
    private final List<JSONArray> reportBatches = new ArrayList<>();
    private final Map<String, Integer> apiRequests = new HashMap<>();

    public SdkStandInServer(String appKey, String appSecret, String wxAppId, String pictureDir) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.wxAppId = wxAppId;
        this.pictureDir = pictureDir;
    }

    public static void main(String[] args) throws Exception {
        SdkStandInServer server = new SdkStandInServer(args[0], args[1], args.length > 2 ? args[2] : "", "stubs");
        server.start(System.getProperty("stub.keystore"), 443);
        System.out.println("stand-in server on 127.0.0.1:443 for app key " + args[0]);
    }

    public void start(String keystore, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Not "TLS","SunJSSE": under Robolectric, Conscrypt answers and the JDK's provider fails.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // What the server stored, for its callers to read.

    public synchronized JSONObject user(String uid) {
        return users.get(uid);
    }

    public synchronized boolean missionFinished(String uid, String missionId) {
        return finishedMissions.contains(uid + "/" + missionId);
    }

    public synchronized String attributedCode(String uid) {
        return attributions.get(uid);
    }

    /** How many requests came for the endpoint, e.g. "getUser". */
    public synchronized int apiRequests(String endpoint) {
        Integer count = apiRequests.get(endpoint);
        return count == null ? 0 : count;
    }

    public synchronized List<JSONArray> reportBatches() {
        return new ArrayList<>(reportBatches);
    }

    /** Every reported event, in the order they came. */
    public synchronized List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONArray batch : reportBatches) {
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.optJSONObject(i));
            }
        }
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(pictureDir, pictureFile(path))));
            } else if (path.startsWith("/page/")) {
                String page = "<html><head><title>" + path.substring(6) + "</title></head><body>"
                        + exchange.getRequestURI() + "</body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JSONObject answer = answer(path.substring(5), request);
                JSONObject wrapped = new JSONObject().put("cipher", 1).put("message", encrypt(answer.toString()));
                send(exchange, 200, "application/json", wrapped.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String pictureFile(String path) {
        if (path.contains("/poster/")) {
            return "poster.png";
        } else if (path.contains("/qrcode/")) {
            return "qrcode.png";
        } else if (path.contains("/icon/user")) {
            return "icon.png";
        }
        return "picture.png";
    }

    /** Decrypts, checks ak and sign, then answers the endpoint. */
    private JSONObject answer(String endpoint, JSONObject request) throws Exception {
        synchronized (this) {
            apiRequests.put(endpoint, apiRequests(endpoint) + 1);
        }
        String message;
        try {
            message = decrypt(request.getString("message"));
        } catch (Exception e) {
            return error("无法解密请求");
        }
        JSONObject params = new JSONObject(message);
        if (!appKey.equals(params.optString("ak"))) {
            return error("ak 无效");
        }
        if (!sign(params).equals(params.optString("sign"))) {
            return error("签名错误");
        }
        String uid = params.optString("uid");
        synchronized (this) {
            switch (endpoint) {
                case "getUser":
                    return ok(userOf(uid));
                case "updateUser":
                    JSONObject user = userOf(uid);
                    for (String key : new String[]{"unionid", "openid", "phone", "name", "icon", "app_register_time"}) {
                        if (params.has(key)) {
                            user.put(key, params.get(key));
                        }
                    }
                    users.put(uid, user);
                    return ok(user);
                case "finishMissionV2":
                    if (!finishedMissions.add(uid + "/" + params.getString("mission_id"))) {
                        return error("任务已完成");
                    }
                    return ok(new JSONObject().put("uid", uid).put("mission_id", params.getString("mission_id")));
                case "attributionInviteCode":
                    return attribute(uid, params.getString("invite_code"));
                case "getInviteMaterial":
                    return ok(inviteMaterial(uid));
                case "getMissionPage":
                    return ok(new JSONObject().put("url", HOST + "/page/mission?uid=" + uid));
                case "getRewardPage":
                    return ok(new JSONObject().put("url", HOST + "/page/reward?uid=" + uid + "&ext=" + params.optString("ext")));
                case "alert":
                    // A session is noticed once, after its first minute; a user who has finished a
                    // mission is sent to the rewards (2), others to the missions (1).
                    boolean needNotice = params.getInt("duration") >= 60 && noticedSessions.add(params.getString("session_id"));
                    return ok(new JSONObject().put("need_notice", needNotice).put("notice_type", hasFinishedMission(uid) ? 2 : 1));
                case "report":
                    reportBatches.add(new JSONArray(params.getString("events")));
                    return ok(new JSONObject());
                default:
                    return error("未知接口 " + endpoint);
            }
        }
    }

    private JSONObject userOf(String uid) throws JSONException {
        JSONObject user = users.get(uid);
        return user != null ? user : new JSONObject().put("uid", uid);
    }

    private boolean hasFinishedMission(String uid) {
        for (String finished : finishedMissions) {
            if (finished.startsWith(uid + "/")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject attribute(String uid, String code) throws JSONException {
        String owner = null;
        for (Map.Entry<String, String> issued : inviteCodes.entrySet()) {
            if (issued.getValue().equals(code)) {
                owner = issued.getKey();
            }
        }
        if (owner == null) {
            return error("邀请码不存在");
        }
        if (owner.equals(uid)) {
            return error("不能填写自己的邀请码");
        }
        attributions.put(uid, code);
        return ok(new JSONObject().put("uid", uid).put("share_user_id", owner));
    }

    /** Each uid gets one invite code; the posters, QR code and texts are built from it. */
    private JSONObject inviteMaterial(String uid) throws JSONException {
        String code = inviteCodes.get(uid);
        if (code == null) {
            code = String.format("HY%04d", inviteCodes.size() + 1);
            inviteCodes.put(uid, code);
        }
        JSONObject user = userOf(uid);
        String shortUrl = HOST + "/page/invite?code=" + code;
        return new JSONObject()
                .put("background_urls", new JSONArray()
                        .put("https://res.sdk-vendor.example/poster/" + code + "/1.png")
                        .put("https://res.sdk-vendor.example/poster/" + code + "/2.png"))
                .put("qrcode_url", "https://res.sdk-vendor.example/qrcode/" + code + ".png")
                .put("icon", user.optString("icon", "https://res.sdk-vendor.example/icon/user.png"))
                .put("user_name", user.optString("name", uid))
                .put("invite_code", code)
                .put("short_url", shortUrl)
                .put("activity_title", "邀请好友")
                .put("share_content", "我的邀请码 " + code + "，下载领奖励：" + shortUrl)
                .put("wx_appid", wxAppId);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("error_msg", "").put("data", data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("error_msg", message);
    }

    /** MD5 of the k=v&... string of every field but sign and ak, with as=secret, keys sorted. */
    private String sign(JSONObject params) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("sign") && !key.equals("ak")) {
                sorted.put(key, String.valueOf(params.get(key)));
            }
        }
        sorted.put("as", appSecret);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(query.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(appSecret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
