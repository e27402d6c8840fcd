// Host stand-in: the app's backend server (BasicService.URL and the APP_VERSION host), on mockwebserver.
// One server per JVM on 127.0.0.1; start() points the obvifen.* system properties that BasicService
// reads at it (so it must run before BasicService loads). It keeps accounts, passwords, tokens with
// expiry, profiles, SMS and picture codes, files and settings in memory and answers the account calls
// of data-services.md §4.2, §4.3 and §4.5 from them. Tests read the SMS code as the user would
// (code(phone)), and only setPaid gives an account paid service time: activation codes are refused.
// The same port serves OSS and its STS call (OssServer, obvifen.ossEndpoint / obvifen.ossAuthUrl) and the
// ECG WebSocket (MqServer, obvifen.mqUrl); ECG records (§4.4: create, get, list, close, unfinished, clean
// offline data = drop the account's offline records never uploaded) are kept
// per account, and an account with an open record (no timeend) gets errorCode 1003 with that record on create.
// A record made while the account is paid is a VIP report (vip); no analysis runs here, so a record is made with
// score 0 (not analysed yet) and its events, total statistic and doctor's report are empty lists unless a test
// puts them (putResult, as the server's analysis and the doctor would), and its share code is made from its id.
// Log files posted to /api/logfile are kept (the log timer may run before login, so no token is asked).
// News items (tutorials), the service cards an account bought (addCard; listed, never activatable) and the
// log entries posted to /api/sys/log/saveJson (feedback) are kept as well.
// Sleep quality: the dictionary (good/ok/bad) and each account's answer of the day (putSleepQuality); the
// day's answer, or an empty body before one is given, for getSleepQuality.
// Family: bind requests (a paid requester, within its limitUserNum) that the target agrees to; the requester
// then lists the target and reads its records and location. Baidu's reverse geocoder (obvifen.geocoderUrl)
// answers with an address naming the coordinates.
package com.brisania.bracelet_flutter_app;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvifen.oss.OssConfig;
import com.obvifen.service.ws.BasicService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend extends Dispatcher {

    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final String STOP = "obvifen.backend.stop";
    /** Calls answered without a token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/login", "/api/register",
            "/api/verification/captcha", "/api/account/register/verification",
            "/api/account/changePassword/sendSmsCode", "/api/account/changePassword", "/api/account/find",
            "/api/app/info", "/api/images", "/api/files", "/shop", "/api/logfile", "/geocoder/v2/"));
    /** Profile fields a client may not write. */
    private static final Set<String> FIXED = new HashSet<>(Arrays.asList("id", "phone", "expirationTime",
            "limitUserNum", "userpassword", "verifyCode"));
    private static Backend running;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private volatile boolean stopped;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Long> tokenDeadlines = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fitpatches = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final OssServer oss = new OssServer();
    private final MqServer mq = new MqServer(this::ownsRecord);
    private final Map<Long, JsonObject> records = new java.util.LinkedHashMap<>();
    private final Map<Long, Long> recordOwners = new HashMap<>();
    private final List<byte[]> logFiles = new ArrayList<>();
    /** Family bind requests (AddUserModel JSON; status "1" asked, "2" agreed, "4" unbound), oldest first. */
    private final List<JsonObject> binds = new ArrayList<>();
    /** The analysis results put by tests, by path: /api/ecg/{id}/event, /totalstatistic, /report/lasted. */
    private final Map<String, String> results = new HashMap<>();
    private final List<JsonObject> sysLogs = new ArrayList<>();
    /** OSS objects whose download waits, by request path, until the test releases it. */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private JsonArray news = new JsonArray();
    private String captcha;
    private String appVersion;
    private String firmwareVersion;
    private JsonObject appInfo;
    private JsonArray allergies;
    private JsonArray sleepQualities;
    private long tokenSeconds;
    private long nextId = 1001;

    private static class Account {
        long id;
        String phone, name, password, alarmSetting;
        /** The sleep-quality key put, and the day (yyyy-MM-dd) it was put. */
        String sleepKey, sleepDay;
        int code;
        JsonObject profile = new JsonObject();
        JsonObject location;
        /** The service cards (ServiceCardModel JSON) the account bought to share. */
        JsonArray cards = new JsonArray();
    }

    /** Starts the stand-in once per JVM (or returns the running one) and points BasicService's properties at it. */
    public static synchronized Backend start() {
        if (running != null && !running.stopped) {
            return running;
        }
        Backend backend = new Backend();
        LOG.setLevel(Level.WARNING);
        backend.server.setDispatcher(backend);
        // A second Robolectric sandbox has its own copy of this class: it takes over the port its first start
        // chose. A port given to MockWebServer (not 0) makes it bind with SO_REUSEADDR, which the takeover needs.
        Object previous = System.getProperties().get(STOP);
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            int port;
            if (previous instanceof Runnable) {
                ((Runnable) previous).run();
                port = Integer.parseInt(System.getProperty("obvifen.port"));
            } else {
                try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
                    port = free.getLocalPort();
                }
            }
            backend.server.start(loopback, port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String port = String.valueOf(backend.server.getPort());
        System.setProperty("obvifen.host", "127.0.0.1");
        System.setProperty("obvifen.port", port);
        System.setProperty("obvifen.ip", "127.0.0.1");
        System.setProperty("obvifen.appVersionUrl", "http://127.0.0.1:" + port);
        System.setProperty("obvifen.mqUrl", "ws://127.0.0.1:" + port + MqServer.PATH);
        System.setProperty("obvifen.ossEndpoint", "http://127.0.0.1:" + port);
        System.setProperty("obvifen.ossAuthUrl", "http://127.0.0.1:" + port + OssServer.STS_PATH);
        System.setProperty("obvifen.geocoderUrl", "http://127.0.0.1:" + port + "/geocoder/v2/");
        System.getProperties().put(STOP, (Runnable) () -> {
            backend.stopped = true;
            try {
                backend.server.shutdown();
            } catch (IOException ignored) {
            }
        });
        running = backend;
        backend.reset();
        if (!BasicService.URL.equals(backend.url())) {
            throw new IllegalStateException("BasicService loaded before the backend stand-in started: " + BasicService.URL);
        } else if (!OssConfig.endpoint.equals(backend.url())) {
            throw new IllegalStateException("OssConfig loaded before the backend stand-in started: " + OssConfig.endpoint);
        }
        return backend;
    }

    /** The base address, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Forgets every account, token, code, file and setting. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        tokenDeadlines.clear();
        codes.clear();
        files.clear();
        fitpatches.clear();
        calls.clear();
        oss.reset();
        mq.reset();
        records.clear();
        recordOwners.clear();
        logFiles.clear();
        binds.clear();
        results.clear();
        sysLogs.clear();
        held.values().forEach(CountDownLatch::countDown);
        held.clear();
        news = new JsonArray();
        captcha = appVersion = firmwareVersion = null;
        tokenSeconds = 7 * 24 * 3600;
        appInfo = new JsonObject();
        appInfo.addProperty("storeUrl", url() + "/shop");
        appInfo.add("share", gson.toJsonTree(new String[]{"ECG report", url() + "/shop", url() + "/api/images?filename=share.png"}));
        appInfo.addProperty("tips", "");
        appInfo.add("introductions", gson.toJsonTree(new String[0]));
        appInfo.add("welcome", gson.toJsonTree(new String[0]));
        // The past-medical-history dictionary: the key goes into the profile's allergy, the value is shown.
        allergies = new JsonArray();
        for (String[] entry : new String[][]{{"allergy-none", "无"}, {"allergy-penicillin", "青霉素"}, {"allergy-seafood", "海鲜"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("key", entry[0]);
            item.addProperty("value", entry[1]);
            allergies.add(item);
        }
        sleepQualities = new JsonArray();
        for (String[] entry : new String[][]{{"sleep-quality-good", "好"}, {"sleep-quality-ok", "一般"}, {"sleep-quality-bad", "差"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("key", entry[0]);
            item.addProperty("value", entry[1]);
            sleepQualities.add(item);
        }
    }

    /** Registers an account as the register screen would; returns its profile (live: tests may set fields). */
    public synchronized JsonObject addAccount(String phone, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.password = password;
        a.code = 100001;
        a.profile.addProperty("id", a.id);
        a.profile.addProperty("phone", phone);
        a.profile.addProperty("limitUserNum", 3);
        accounts.add(a);
        return a.profile;
    }

    /** The account's profile as the server keeps it (live), or null. */
    public synchronized JsonObject profile(String phone) {
        Account a = find(phone);
        return a == null ? null : a.profile;
    }

    /** The last SMS code sent to this phone, or null: what the user reads on the phone. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** The text of the last picture captcha handed out: what the user reads off the image. */
    public synchronized String captcha() {
        return captcha;
    }

    /** A purchase: the account is paid for {@code days} from now (negative: it ran out that long ago). */
    public synchronized void setPaid(String phone, int days) {
        find(phone).profile.addProperty("expirationTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L)));
    }

    /** Every token of this account stops being accepted (401). */
    public synchronized void expireTokens(String phone) {
        Account a = find(phone);
        tokens.entrySet().removeIf(e -> e.getValue() == a);
    }

    /** The lifetime, in seconds, of the tokens handed out from now on (default a week). */
    public synchronized void setTokenLifetime(long seconds) {
        tokenSeconds = seconds;
    }

    /** The app version answer (AppVersion JSON); null = no new version (empty body). */
    public synchronized void setAppVersion(String json) {
        appVersion = json;
    }

    /** The firmware version answer (FirmwareVersion JSON); null = none (empty body). */
    public synchronized void setFirmwareVersion(String json) {
        firmwareVersion = json;
    }

    /** The /api/app/info answer (live: storeUrl, share, tips, introductions, welcome). */
    public synchronized JsonObject appInfo() {
        return appInfo;
    }

    /** Serves bytes at /api/images?filename=NAME and /api/files?filename=NAME. */
    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The calls answered so far, "METHOD /path?query", oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The account's alarm settings last saved (the alarmSetting/saveJson body), or null. */
    public synchronized JsonObject alarmSetting(String phone) {
        String saved = find(phone).alarmSetting;
        return saved == null ? null : JsonParser.parseString(saved).getAsJsonObject();
    }

    /** Stores the account's alarm settings as the alarm screen's saveJson would (AlarmSettingModel JSON). */
    public synchronized void setAlarmSetting(String phone, String json) {
        find(phone).alarmSetting = json;
    }

    /** The sleep-quality key the account put today, or null. */
    public synchronized String sleepQuality(String phone) {
        Account a = find(phone);
        return today().equals(a.sleepDay) ? a.sleepKey : null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The patch settings last saved for this MAC (the saveJson body), or null. */
    public synchronized String fitpatch(String mac) {
        return fitpatches.get(mac);
    }

    /** The OSS object's bytes (a copy), e.g. object("data/123.dat"), or null. */
    public byte[] object(String key) {
        return oss.object(key);
    }

    /** Stores an OSS object as the server side would (e.g. its analysis output data/<id>_hrv_out.txt). */
    public void putObject(String key, byte[] bytes) {
        oss.putObject(key, bytes);
    }

    /** The ECG bytes the WebSocket received for a record, in time-index order. */
    public byte[] streamed(long recordId) {
        return mq.streamed(recordId);
    }

    /** The ECG record (EcgDataModel JSON) as the server keeps it (live), or null. */
    public synchronized JsonObject record(long id) {
        return records.get(id);
    }

    /** Stores a real-time record (type 1, status 1, begun now) of the account as POST /api/ecg/record would; returns it (live). */
    public synchronized JsonObject addRecord(String phone) {
        Account a = find(phone);
        long id = nextId++;
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("userid", a.id);
        record.addProperty("type", 1);
        record.addProperty("status", 1);
        record.addProperty("timebegin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.addProperty("vip", paid(a));
        record.addProperty("score", 0);
        records.put(id, record);
        recordOwners.put(id, a.id);
        return record;
    }

    /** The account's last location (FamilyLoactionModel JSON, live), or null. */
    public synchronized JsonObject location(String phone) {
        return find(phone).location;
    }

    /** A record's analysis result as the server's analysis or the doctor leaves it: kind is event, totalstatistic or report/lasted (a JSON array). */
    public synchronized void putResult(long recordId, String kind, JsonArray result) {
        results.put("/api/ecg/" + recordId + "/" + kind, result.toString());
    }

    /** The account's app posts its position (POST /api/location/saveJson). */
    public synchronized void locate(String phone, double latitude, double longitude) {
        locate(find(phone), latitude, longitude);
    }

    /** The account {@code fromPhone}'s app asks to add {@code toPhone} to its family (POST /api/account/bindRequest). */
    public synchronized void requestBind(String fromPhone, String toPhone, String note) {
        String refusal = bindRefusal(find(fromPhone), find(toPhone));
        if (refusal != null) {
            throw new IllegalStateException(refusal);
        }
        bind(find(fromPhone), find(toPhone), note);
    }

    /** The account {@code phone}'s app agrees to the request {@code askerPhone} made (POST /api/account/bind/{id}/agree). */
    public synchronized void agreeBind(String phone, String askerPhone) {
        for (JsonObject bind : binds) {
            if (str(bind, "accountId").equals(String.valueOf(find(askerPhone).id)) && str(bind, "targetAccountId").equals(String.valueOf(find(phone).id))
                    && "1".equals(str(bind, "status"))) {
                bind.addProperty("status", "2");
            }
        }
    }

    /** The family bind requests the account made or received (AddUserModel JSON, live). */
    public synchronized List<JsonObject> binds(String phone) {
        String id = String.valueOf(find(phone).id);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject bind : binds) {
            if (str(bind, "accountId").equals(id) || str(bind, "targetAccountId").equals(id)) {
                list.add(bind);
            }
        }
        return list;
    }

    private JsonObject locate(Account a, double latitude, double longitude) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        a.location = new JsonObject();
        a.location.addProperty("id", a.id);
        a.location.addProperty("accountId", a.id);
        a.location.addProperty("latitude", latitude);
        a.location.addProperty("longitude", longitude);
        a.location.addProperty("create_time", now);
        a.location.addProperty("update_time", now);
        a.location.addProperty("code", String.valueOf(a.code));
        return a.location;
    }

    /** Why the server refuses this bind request, or null: an unknown target, an unpaid requester, or its limitUserNum reached. */
    private String bindRefusal(Account me, Account target) {
        if (target == null || target == me) {
            return "该用户不存在";
        }
        if (!paid(me)) {
            return "未开通服务，无法添加家人";
        }
        int held = 0;
        for (JsonObject bind : binds) {
            if (str(bind, "accountId").equals(String.valueOf(me.id)) && !str(bind, "targetAccountId").equals(String.valueOf(target.id))
                    && ("1".equals(str(bind, "status")) || "2".equals(str(bind, "status")))) {
                held++;
            }
        }
        return held >= me.profile.get("limitUserNum").getAsInt() ? "家人数已达上限" : null;
    }

    /** Stores (or renews) the request of {@code me} to add {@code target}. */
    private JsonObject bind(Account me, Account target, String note) {
        JsonObject bind = null;
        for (JsonObject b : binds) {
            if (str(b, "accountId").equals(String.valueOf(me.id)) && str(b, "targetAccountId").equals(String.valueOf(target.id))) {
                bind = b;
            }
        }
        if (bind == null) {
            bind = new JsonObject();
            bind.addProperty("id", String.valueOf(nextId++));
            bind.addProperty("accountId", String.valueOf(me.id));
            bind.addProperty("targetAccountId", String.valueOf(target.id));
            binds.add(bind);
        }
        if (!"2".equals(str(bind, "status"))) {
            bind.addProperty("status", "1");
        }
        bind.addProperty("verificationInfo", note);
        bind.addProperty("isRead", false);
        return bind;
    }

    /** The files posted to /api/logfile, oldest first. */
    public synchronized List<byte[]> logFiles() {
        return new ArrayList<>(logFiles);
    }

    /** The log entries (LogModel JSON) posted to /api/sys/log/saveJson, oldest first. */
    public synchronized List<JsonObject> sysLogs() {
        return new ArrayList<>(sysLogs);
    }

    /** Publishes a news item (Tutorials.TutorialsItem JSON; category 3 = tutorials) for /api/news/listjson; returns it (live). */
    public synchronized JsonObject addNews(int category, String title, String redirectUrl) {
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        item.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        item.addProperty("title", title);
        item.addProperty("category", category);
        item.addProperty("sort", news.size());
        item.addProperty("redirectUrl", redirectUrl);
        news.add(item);
        return item;
    }

    /**
     * A purchase of a service card (ServiceCardModel JSON) the account may share: its authCode, type
     * ("1".."5"), user limit, bought now and valid for {@code days}. Returns it (live). Like setPaid, only a
     * test's own call adds one; activating any code is still refused.
     */
    public synchronized JsonObject addCard(String phone, int type, int limitUserNum, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject card = new JsonObject();
        card.addProperty("authCode", String.format("%012d", (long) (random.nextDouble() * 1e12)));
        card.addProperty("type", String.valueOf(type));
        card.addProperty("limitUserNum", String.valueOf(limitUserNum));
        card.addProperty("activateTime", format.format(new Date()));
        card.addProperty("expireTime", format.format(new Date(System.currentTimeMillis() + days * 86400000L)));
        find(phone).cards.add(card);
        return card;
    }

    /** Whether the account's paid service time runs now. */
    private static boolean paid(Account a) {
        String until = str(a.profile, "expirationTime");
        return until != null && until.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) > 0;
    }

    private synchronized boolean ownsRecord(Long accountId, Long recordId) {
        return accountId.equals(recordOwners.get(recordId));
    }

    /** The account's record that has no timeend yet, or null. */
    private JsonObject openRecord(Account a) {
        for (Map.Entry<Long, JsonObject> r : records.entrySet()) {
            if (recordOwners.get(r.getKey()) == a.id && str(r.getValue(), "timeend") == null) {
                return r.getValue();
            }
        }
        return null;
    }

    /** Holds the download of an OSS object until the returned release runs (to order two answers the app races). */
    public Runnable hold(String key) {
        CountDownLatch latch = new CountDownLatch(1);
        held.put("/" + OssServer.BUCKET + "/" + key, latch);
        return latch::countDown;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        CountDownLatch latch = held.get(request.getRequestUrl().encodedPath());
        if (latch != null) {
            latch.await();
        }
        synchronized (this) {
            try {
                return answer(request);
            } catch (RuntimeException e) {
                return error(400, 999, "bad request: " + e, null);
            }
        }
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        byte[] bytes = request.getBody().readByteArray();
        calls.add(method + " " + request.getPath());
        if (OssServer.handles(path)) {
            return oss.answer(method, url, request, bytes);
        }
        JsonObject in = null;
        if ("POST".equals(method) && bytes.length > 0 && bytes[0] == '{') {
            in = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String token = request.getHeader("Authorization");
        Account me = token == null ? null : tokens.get(token);
        if (me != null && tokenDeadlines.get(token) <= System.currentTimeMillis()) {
            me = null;
        }
        if (path.equals(MqServer.PATH)) {
            Account owner = tokens.get(url.queryParameter("token"));
            boolean live = owner != null && tokenDeadlines.get(url.queryParameter("token")) > System.currentTimeMillis();
            return live && ("U:" + owner.id).equals(url.queryParameter("username")) ? mq.upgrade(owner.id)
                    : error(401, 1009, "需要重新登录", null);
        }
        if (me == null && !OPEN.contains(path) && !path.startsWith("/api/sys/soft/")) {
            return error(401, 1009, "需要重新登录", null);
        }
        Account a;
        switch (path) {
            case "/login":
                a = find(str(in, "nameOrEmailOrPhone"));
                if (a == null) {
                    return error(400, 1000, "该账号未注册", null);
                } else if (!a.password.equals(str(in, "password"))) {
                    return error(400, 1000, "密码错误", null);
                }
                token = UUID.randomUUID().toString();
                tokens.put(token, a);
                tokenDeadlines.put(token, System.currentTimeMillis() + tokenSeconds * 1000);
                JsonObject login = new JsonObject();
                login.addProperty("accountId", a.id);
                login.addProperty("token", token);
                login.addProperty("expired", tokenSeconds);
                login.addProperty("code", a.code);
                login.add("limitUserNum", a.profile.get("limitUserNum"));
                return json(login);
            case "/api/register": {
                String phone = str(in, "phone"), name = str(in, "name"), verifyCode = str(in, "verifyCode");
                if (phone == null && name == null) {
                    return error(400, 999, "手机号不能为空", "phone");
                } else if (find(phone) != null || find(name) != null) {
                    return error(400, 10001, "该手机号已注册", null);
                } else if (verifyCode != null && !verifyCode.equals(codes.get(phone))) {
                    return error(400, 10004, "验证码错误", "verifyCode");
                }
                // A registration without a code is the partner SDK's (RequestInterfaceService, NorvoTixLoginService).
                codes.remove(phone);
                a = find(addAccount(phone, str(in, "password")).get("id").getAsLong());
                a.name = name;
                String partner = str(in, "code");
                a.code = partner != null && partner.matches("\\d+") ? Integer.parseInt(partner) : a.code;
                return json(a.profile);
            }
            case "/api/verification/captcha":
                captcha = String.format("%04d", random.nextInt(10000));
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(png(captcha)));
            case "/api/account/register/verification":
                if (captcha == null || !captcha.equals(str(in, "captcha"))) {
                    captcha = null;
                    return error(400, 999, "图形验证码错误", null);
                }
                captcha = null;
                if (find(str(in, "phone")) != null) {
                    return error(400, 10001, "该手机号已注册", null);
                }
                return sendCode(str(in, "phone"));
            case "/api/account/changePassword/sendSmsCode":
                return find(str(in, "phone")) == null ? error(400, 1000, "该手机号未注册", null) : sendCode(str(in, "phone"));
            case "/api/account/changePassword":
                a = find(str(in, "phone"));
                String code = str(in, "verificationcode");
                if (a == null) {
                    return error(400, 1000, "该手机号未注册", null);
                } else if (code == null || !code.equals(codes.get(str(in, "phone")))) {
                    return error(400, 999, "验证码错误", "verificationcode");
                }
                codes.remove(str(in, "phone"));
                a.password = str(in, "newpassword");
                return text("");
            case "/api/account/find":
                a = find(url.queryParameter("phone") != null ? url.queryParameter("phone") : url.queryParameter("name"));
                return a == null ? text("") : json(a.profile);
            case "/api/account/getJson":
                a = find(Long.parseLong(url.queryParameter("id")));
                return a == null ? error(400, 1000, "用户不存在", null) : json(a.profile);
            case "/api/account/saveJson":
                if (me.id != Long.parseLong(url.queryParameter("id"))) {
                    return error(400, 1000, "无权修改该用户", null);
                }
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getValue().isJsonNull() && !FIXED.contains(e.getKey())) {
                        me.profile.add(e.getKey(), e.getValue());
                    }
                }
                return json(me.profile);
            case "/api/account/avatar": {
                String name = "avatar_" + me.id + "_" + files.size() + ".png";
                files.put(name, bytes);
                return text("/api/images?filename=" + name);
            }
            case "/api/images":
            case "/api/files":
                byte[] file = files.get(url.queryParameter("filename"));
                return file == null ? error(404, 404, "Not Found", null) : new MockResponse().setBody(new okio.Buffer().write(file));
            case "/shop":
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>Store</body></html>");
            case "/api/app/info":
                return json(appInfo);
            case "/api/sys/dict/allergy":
                return json(allergies);
            case "/api/sys/dict/sleep-quality":
                return json(sleepQualities);
            case "/api/account/sleep/getSleepQuality":
                for (JsonElement q : sleepQualities) {
                    if (today().equals(me.sleepDay) && q.getAsJsonObject().get("key").getAsString().equals(me.sleepKey)) {
                        return json(q);
                    }
                }
                return text("");
            case "/api/account/sleep/putSleepQuality":
                for (JsonElement q : sleepQualities) {
                    if (q.getAsJsonObject().get("key").getAsString().equals(str(in, "sleepKey"))) {
                        me.sleepKey = str(in, "sleepKey");
                        me.sleepDay = today();
                        return text("");
                    }
                }
                return error(400, 999, "睡眠质量无效", "sleepKey");
            case "/api/app/sign":
                return text("ecg-sign-" + me.id);
            case "/api/sys/soft/FitPatch-H1/4":
                return text(appVersion == null ? "" : appVersion);
            case "/api/sys/soft/FitPatch-H1/1":
                return text(firmwareVersion == null ? "" : firmwareVersion);
            case "/api/activation/authorizationCode/activate": {
                // Refused as the activation screens read a refusal: a 2xx body with success false and the message.
                JsonObject refused = new JsonObject();
                refused.addProperty("success", false);
                refused.addProperty("message", "激活码无效");
                return json(refused);
            }
            case "/api/activation/authorizationCode/getUserAuthCodeList":
                return json(me.cards);
            case "/api/news/listjson": {
                JsonArray list = new JsonArray();
                for (JsonElement item : news) {
                    if (String.valueOf(url.queryParameter("category")).equals(str(item.getAsJsonObject(), "category"))) {
                        list.add(item);
                    }
                }
                return json(list);
            }
            case "/api/location/saveJson":
                return json(locate(me, in.get("latitude").getAsDouble(), in.get("longitude").getAsDouble()));
            case "/api/account/bind/listjson": {
                JsonArray list = new JsonArray();
                for (JsonObject bind : binds) {
                    if (str(bind, "accountId").equals(String.valueOf(me.id)) && "2".equals(str(bind, "status"))) {
                        list.add(find(Long.parseLong(str(bind, "targetAccountId"))).profile);
                    }
                }
                return json(list);
            }
            case "/api/account/bindRequest": {
                a = str(in, "targetAccountId") == null ? null : find(Long.parseLong(str(in, "targetAccountId")));
                String refusal = bindRefusal(me, a);
                return refusal != null ? error(400, 1000, refusal, null) : json(bind(me, a, str(in, "verificationInfo")));
            }
            case "/api/account/bindResponseRecords": {
                // The requests made to me, each showing who asks.
                JsonArray list = new JsonArray();
                for (JsonObject bind : binds) {
                    if (str(bind, "targetAccountId").equals(String.valueOf(me.id))) {
                        JsonObject shown = bind.deepCopy();
                        JsonObject asker = find(Long.parseLong(str(bind, "accountId"))).profile;
                        for (String field : new String[]{"fullName", "phone", "imagepath"}) {
                            shown.add(field, asker.get(field));
                        }
                        list.add(shown);
                    }
                }
                return json(list);
            }
            case "/api/account/bind/read":
                for (JsonObject bind : binds) {
                    if (bind.get("id").getAsString().equals(url.queryParameter("id")) && str(bind, "targetAccountId").equals(String.valueOf(me.id))) {
                        bind.addProperty("isRead", true);
                    }
                }
                return text("");
            case "/geocoder/v2/": {
                // Baidu's reverse geocoder (location=lat,lng): an address naming the coordinates.
                String[] at = url.queryParameter("location").split(",");
                JsonObject result = new JsonObject();
                JsonObject point = new JsonObject();
                point.addProperty("lat", Double.parseDouble(at[0]));
                point.addProperty("lng", Double.parseDouble(at[1]));
                result.add("location", point);
                result.addProperty("formatted_address", "北纬" + at[0] + "度东经" + at[1] + "度");
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 0);
                answer.add("result", result);
                return json(answer);
            }
            case "/api/ecg/fitpatch-h1/saveJson":
                fitpatches.put(str(in, "mac"), in.toString());
                return text("");
            case "/api/ecg/fitpatch-h1":
                return text(fitpatches.getOrDefault(url.queryParameter("mac"), ""));
            case "/api/ecg/record": {
                if ("GET".equals(method) && url.queryParameter("accountId") != null) {
                    // The report lists: the account's records, newest first, of type q (all when empty), from offset.
                    long owner = Long.parseLong(url.queryParameter("accountId"));
                    String q = url.queryParameter("q");
                    List<JsonObject> list = new ArrayList<>();
                    for (Map.Entry<Long, JsonObject> r : records.entrySet()) {
                        if (recordOwners.get(r.getKey()) == owner && (q == null || q.isEmpty() || q.equals(str(r.getValue(), "type")))) {
                            list.add(0, r.getValue());
                        }
                    }
                    int offset = url.queryParameter("offset") == null ? 0 : Math.min(list.size(), Integer.parseInt(url.queryParameter("offset")));
                    int limit = url.queryParameter("limit") == null ? list.size() : Integer.parseInt(url.queryParameter("limit"));
                    return json(gson.toJsonTree(list.subList(offset, Math.min(list.size(), offset + limit))));
                } else if (!"POST".equals(method)) {
                    return error(404, 404, "Not Found", null);
                }
                JsonObject open = openRecord(me);
                if (open != null) {
                    // CreateRecordCallback: any code but 1001 means "close the open record first", read from the same body.
                    JsonObject body = open.deepCopy();
                    body.addProperty("errorCode", 1003);
                    body.addProperty("message", "上次测量未结束");
                    return json(body).setResponseCode(400);
                }
                JsonObject record = in.deepCopy();
                long id = nextId++;
                record.addProperty("id", id);
                record.addProperty("vip", paid(me));
                record.addProperty("score", 0);
                records.put(id, record);
                recordOwners.put(id, me.id);
                return json(record);
            }
            case "/api/ecg/record/cleanOfflineData": {
                // The patch's data is being wiped: the account's offline records whose data never arrived go too.
                long owner = me.id;
                records.entrySet().removeIf(r -> recordOwners.get(r.getKey()) == owner
                        && "3".equals(str(r.getValue(), "type")) && str(r.getValue(), "timeuploadend") == null);
                return text("");
            }
            case "/api/ecg/record/unfinished": {
                JsonObject open = openRecord(me);
                return open == null ? text("") : json(open);
            }
            case "/api/logfile":
                logFiles.add(bytes);
                return text("");
            case "/api/sys/log/saveJson":
                sysLogs.add(in);
                return text("");
            case "/api/sys/log/batchSaveJson":
                return text("");
            default:
                String[] part = path.split("/");
                if (path.startsWith("/api/authcode/")) {
                    // The users who activated one of the account's cards: activation is always refused, so none.
                    for (JsonElement card : me.cards) {
                        if (part[3].equals(str(card.getAsJsonObject(), "authCode"))) {
                            return text("[]");
                        }
                    }
                    return error(404, 404, "Not Found", null);
                }
                if (path.matches("/api/ecg/record/\\d+")) {
                    JsonObject record = records.get(Long.parseLong(part[4]));
                    return record == null ? error(404, 404, "Not Found", null) : json(record);
                } else if (path.matches("/api/ecg/\\d+/(event|totalstatistic|report/lasted)")) {
                    return records.containsKey(Long.parseLong(part[3])) ? text(results.getOrDefault(path, "[]")) : error(404, 404, "Not Found", null);
                } else if (path.matches("/api/ecg/shareReport/getShareCode/\\d+")) {
                    return records.containsKey(Long.parseLong(part[5])) ? text("share-" + part[5]) : error(404, 404, "Not Found", null);
                } else if (path.matches("/api/ecg/\\d+/close")) {
                    long id = Long.parseLong(part[3]);
                    JsonObject record = records.get(id);
                    if (record == null || recordOwners.get(id) != me.id) {
                        return error(404, 404, "Not Found", null);
                    }
                    for (String field : new String[]{"status", "timeend", "timeuploadbegin", "timeuploadend", "closeType", "code"}) {
                        if (str(in, field) != null) {
                            record.add(field, in.get(field));
                        }
                    }
                    return json(record);
                } else if (path.matches("/api/account/bind/\\d+/agree|/api/account/unbind/\\d+")) {
                    // Agree: the request the account {id} made to me; unbind: my agreed request to the account {id}.
                    boolean agree = path.endsWith("/agree");
                    String other = part[4], self = String.valueOf(me.id);
                    for (JsonObject bind : binds) {
                        if (agree && str(bind, "accountId").equals(other) && str(bind, "targetAccountId").equals(self) && "1".equals(str(bind, "status"))
                                || !agree && str(bind, "accountId").equals(self) && str(bind, "targetAccountId").equals(other) && "2".equals(str(bind, "status"))) {
                            bind.addProperty("status", agree ? "2" : "4");
                            return text("");
                        }
                    }
                    return error(400, 1000, agree ? "该请求不存在" : "该家人不存在", null);
                }
                // /api/account/{id}/ecg/alarmSetting/getJson|saveJson, /api/account/{id}/charger, /api/location/account/{id}
                a = part.length > 3 && part[3].matches("\\d+") ? find(Long.parseLong(part[3])) : null;
                if (a == null && part.length > 4 && part[4].matches("\\d+")) {
                    a = find(Long.parseLong(part[4]));
                }
                if (a == null) {
                    return error(404, 404, "Not Found", null);
                } else if (path.endsWith("/ecg/alarmSetting/getJson")) {
                    return text(a.alarmSetting == null ? "" : a.alarmSetting);
                } else if (path.endsWith("/ecg/alarmSetting/saveJson")) {
                    a.alarmSetting = in.toString();
                    return text("");
                } else if (path.endsWith("/charger")) {
                    return text("");
                } else if (path.startsWith("/api/location/account/")) {
                    return a.location == null ? text("") : json(a.location);
                }
                return error(404, 404, "Not Found", null);
        }
    }

    private MockResponse sendCode(String phone) {
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return text("");
    }

    private Account find(String phoneOrName) {
        for (Account a : accounts) {
            if (phoneOrName != null && (phoneOrName.equals(a.phone) || phoneOrName.equals(a.name))) {
                return a;
            }
        }
        return null;
    }

    private Account find(long id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private static String str(JsonObject in, String key) {
        return in == null || !in.has(key) || in.get(key).isJsonNull() ? null : in.get(key).getAsString();
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(body));
    }

    private static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain;charset=UTF-8").setBody(body);
    }

    /** The error body of §4.2: {errorCode, message, fieldErrors{field: message}}. */
    private MockResponse error(int status, int code, String message, String field) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("message", message);
        if (field != null) {
            JsonObject fields = new JsonObject();
            fields.addProperty(field, message);
            body.add("fieldErrors", fields);
        }
        return json(body).setResponseCode(status);
    }

    /** A grey-scale PNG showing the digits in a 3x5 dot font, 4 pixels a dot. */
    private static byte[] png(String digits) {
        String[] font = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717"};
        int w = digits.length() * 16 + 8, h = 28;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int d = (x - 4) / 16, col = (x - 4) % 16 / 4, row = (y - 4) / 4;
                boolean ink = x >= 4 && d < digits.length() && col < 3 && y >= 4 && row < 5
                        && (font[digits.charAt(d) - '0'].charAt(row) - '0' & 4 >> col) != 0;
                raw.write(ink ? 0 : 255);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            new DataOutputStream(ihdr).writeInt(w);
            new DataOutputStream(ihdr).writeInt(h);
            ihdr.write(new byte[]{8, 0, 0, 0, 0});
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw.toByteArray());
            }
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        o.write(typeBytes);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
