package com.ew.commonlogsdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ew.commonlogsdk.core.CoreLogSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import collector.CollectionServer;

/**
 * Drives the SDK as a host app does, through EEventSDK, against the collection-server stand-in.
 * The server is shared by all tests; each test uses its own appkey, so its own SDK instance and
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class EEventSDKTest {
    private static final long NORMAL_PERIOD_MS = 10000;
    private static CollectionServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new CollectionServer(0, "1.2.7", 1000, 50);
        }
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initAppliesRemoteActionsAndFillsTheEnvinfo() throws Exception {
        ICommonLogSDK sdk = create("appInit", "secret", "pay");
        long readyAt = ready(sdk, "appInit");
        waitFor(() -> ((CoreLogSdk) sdk).getHpActionList().contains("pay"), 10000);

        sdk.customEvent("pay", null);

        // The action named by the remote config is level 0, so the fast timer sends it before the
        // next normal tick.
        JSONObject event = awaitEvent("appInit", "pay", readyAt + NORMAL_PERIOD_MS);
        JSONObject envinfo = event.getJSONObject("context").getJSONObject("envinfo");
        assertEquals("127.0.0.1", envinfo.getString("ipv4"));
        assertEquals("1.2.7", envinfo.getString("sdkv"));
        assertEquals("android", envinfo.getString("os"));
        assertEquals("com.ew.commonlogsdk.host", envinfo.getString("pkg"));
        assertEquals(sdk.getDid(), envinfo.getString("did"));
        assertFalse(envinfo.getString("osver").isEmpty());
    }

    @Test
    public void onAppLaunchRecordReachesTheServerAfterInit() throws Exception {
        ICommonLogSDK sdk = create("appLaunch", "secret");
        sdk.onAppLaunch();
        assertEquals(1, count("appLaunch", "appLaunch_v5"));

        sdk.init(new EEventInitConfig());

        assertEquals("startup", awaitEvent("appLaunch", "startup", System.currentTimeMillis() + 15000).getString("what"));
        waitFor(() -> count("appLaunch", "appLaunch_v5") == 0, 5000);
    }

    @Test
    public void customEventsAreStoredByLevelThenUploadedAndDeleted() throws Exception {
        ICommonLogSDK sdk = create("appCustom", "secret");
        sdk.customEvent("view", new EEventExtend().putExtent("page", "home"));
        sdk.customEvent("buy", null, 0);
        waitFor(() -> count("appCustom", "appCustom_v5") == 1 && count("appCustom", "appCustom_JN_v5") == 1, 5000);

        sdk.init(new EEventInitConfig());

        JSONObject view = awaitEvent("appCustom", "view", System.currentTimeMillis() + 15000);
        assertEquals("home", view.getJSONObject("context").getJSONObject("data").getString("page"));
        awaitEvent("appCustom", "buy", System.currentTimeMillis() + 15000);
        waitFor(() -> count("appCustom", "appCustom_v5") + count("appCustom", "appCustom_JN_v5") == 0, 5000);
    }

    @Test
    public void loginEventIsUploadedAtOnceWhenTheConfigNamesLogin() throws Exception {
        ICommonLogSDK sdk = create("appLogin", "secret", "login");
        long readyAt = ready(sdk, "appLogin");
        waitFor(() -> ((CoreLogSdk) sdk).getHpActionList().contains("login"), 10000);
        EEventLoginConfig login = new EEventLoginConfig();
        login.setUserId("user-7");
        login.setRegister(1);
        login.setRegisterTime(1700000000000L);

        sdk.loginEvent(login);

        JSONObject event = awaitEvent("appLogin", "login", readyAt + NORMAL_PERIOD_MS);
        JSONObject data = event.getJSONObject("context").getJSONObject("data");
        assertEquals("user-7", data.getString("uid"));
        assertEquals(1, data.getInt("new"));
        waitFor(() -> count("appLogin", "appLogin_JN_v5") == 0, 5000);
    }

    @Test
    public void resumeDestroyAndReconnectUploadStoredRecords() throws Exception {
        ICommonLogSDK sdk = create("appResume", "secret");
        long deadline = ready(sdk, "appResume") + NORMAL_PERIOD_MS;

        sdk.customEvent("resumed", null);
        waitFor(() -> count("appResume", "appResume_v5") == 1, 5000);
        sdk.onResume();
        awaitEvent("appResume", "resumed", deadline);
        waitFor(() -> count("appResume", "appResume_v5") == 0, 5000);

        sdk.customEvent("destroyed", null);
        waitFor(() -> count("appResume", "appResume_v5") == 1, 5000);
        sdk.onDestroy();
        awaitEvent("appResume", "destroyed", deadline);
        waitFor(() -> count("appResume", "appResume_v5") == 0, 5000);

        sdk.customEvent("reconnected", null);
        waitFor(() -> count("appResume", "appResume_v5") == 1, 5000);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitEvent("appResume", "reconnected", deadline);
    }

    @Test
    public void bothDidCallsGiveTheSameIdAndTheTraceIdIsPerProcess() throws Exception {
        ICommonLogSDK sdk = create("appDid", "secret");
        AtomicReference<String> did = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);

        sdk.getDid(id -> {
            did.set(id);
            latch.countDown();
        });

        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertFalse(did.get().isEmpty());
        assertEquals(did.get(), sdk.getDid());
        assertFalse(sdk.getTraceId().isEmpty());
        assertEquals(sdk.getTraceId(), create("appDid2", "secret").getTraceId());
    }

    @Test
    public void unreachableHostFailsInitAndInitWorksAgainOnTheHostSetLater() throws Exception {
        ICommonLogSDK sdk = EEventSDK.getInstance(context, instanceConfig("appHost", "secret", "http://foo.invalid"));
        server.addApp("appHost", "secret");
        sdk.onAppLaunch();

        sdk.init(new EEventInitConfig());

        waitFor(() -> logged("ServerTimeRequest", "code=-100017"), 15000);
        assertTrue(events("appHost").isEmpty());
        sdk.setHost("http://127.0.0.1:" + server.getPort());
        sdk.init(new EEventInitConfig());
        assertEquals("startup", awaitEvent("appHost", "startup", System.currentTimeMillis() + 15000).getString("what"));
    }

    @Test
    public void wrongAppsecIsRefusedAndRecordsStayEncrypted() throws Exception {
        ICommonLogSDK sdk = EEventSDK.getInstance(context, instanceConfig("appWrong", "not-the-secret",
                "http://127.0.0.1:" + server.getPort()));
        server.addApp("appWrong", "secret");
        sdk.customEvent("refused", null);

        sdk.init(new EEventInitConfig());

        waitFor(() -> logged("AppRequest", "code=401"), 15000);
        assertTrue(events("appWrong").isEmpty());
        try (SQLiteDatabase db = database("appWrong");
             Cursor rows = db.rawQuery("SELECT content FROM appWrong_v5", null)) {
            assertTrue(rows.moveToFirst());
            assertFalse(rows.getString(0).isEmpty());
            assertFalse(rows.getString(0).contains("refused"));
        }
    }

    @Test
    public void initRemovesRecordsOlderThanFourteenDays() throws Exception {
        ICommonLogSDK sdk = create("appOld", "secret");
        sdk.customEvent("stale", null);
        waitFor(() -> count("appOld", "appOld_v5") == 1, 5000);
        try (SQLiteDatabase db = database("appOld")) {
            db.execSQL("UPDATE appOld_v5 SET ts = ?", new Object[]{System.currentTimeMillis() - 15L * 24 * 3600 * 1000});
        }

        ready(sdk, "appOld");

        waitFor(() -> count("appOld", "appOld_v5") == 0, 5000);
        for (JSONObject event : events("appOld")) {
            assertEquals("startup", event.getString("what"));
        }
    }

    private ICommonLogSDK create(String appkey, String appsec, String... actions) {
        server.addApp(appkey, appsec, actions);
        return EEventSDK.getInstance(context, instanceConfig(appkey, appsec, "http://127.0.0.1:" + server.getPort()));
    }

    private static EEventInstanceConfig instanceConfig(String appkey, String appsec, String host) {
        EEventInstanceConfig config = new EEventInstanceConfig();
        config.setAppkey(appkey);
        config.setAppsec(appsec);
        config.setHost(host);
        return config;
    }

    /**
     * Inits with a startup record stored, and returns once the first normal tick has sent it.
     */
    private long ready(ICommonLogSDK sdk, String appkey) throws Exception {
        sdk.onAppLaunch();
        sdk.init(new EEventInitConfig());
        awaitEvent(appkey, "startup", System.currentTimeMillis() + 15000);
        return System.currentTimeMillis();
    }

    /**
     * Waits for the event of this appkey with the given action (or kind, such as startup or login,
     * for events without one), and fails when it has not reached the server by the deadline.
     */
    private JSONObject awaitEvent(String appkey, String action, long deadline) throws Exception {
        while (System.currentTimeMillis() < deadline) {
            for (JSONObject event : events(appkey)) {
                JSONObject data = event.getJSONObject("context").getJSONObject("data");
                if (action.equals(data.optString("action", event.getString("what")))) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action + " event from " + appkey);
    }

    private static List<JSONObject> events(String appkey) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String upload : server.uploads()) {
            JSONArray batch = new JSONArray(upload);
            for (int i = 0; i < batch.length(); i++) {
                if (appkey.equals(batch.getJSONObject(i).getString("who"))) {
                    events.add(batch.getJSONObject(i));
                }
            }
        }
        return events;
    }

    private SQLiteDatabase database(String appkey) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(appkey).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private int count(String appkey, String table) {
        try (SQLiteDatabase db = database(appkey); Cursor rows = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }
}
