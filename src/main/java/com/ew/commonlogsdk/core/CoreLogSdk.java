/*
 * Keeps one logging client per appkey that stores events locally and uploads them in signed
 * batches to a configured host. customEvent and loginEvent put events on an in-memory queue.
 * flushPendingEvents then writes them to the record store, tagged with upload level 0 for actions
 * named by the remote config and level 1 for all others. After init finishes device-id setup,
 * startSdk fetches client IPs, registers a connectivity receiver, sends the init request and
 * fetches the remote action list; only a successful init response sets sdkReady and starts two
 * fixed-rate timers. The normal timer, reconnects, onResume and onDestroy upload level-1 records,
 * the fast timer uploads capped level-0 batches, and a successful upload deletes the sent ids from
 * their tables.
 */
package com.ew.commonlogsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ew.commonlogsdk.bean.EventRecord;
import com.ew.commonlogsdk.bean.NetworkChangeBroadcastReceiver;
import com.ew.commonlogsdk.bean.ResponseData;
import com.ew.commonlogsdk.bean.SdkConfig;
import com.ew.commonlogsdk.open.Callback;
import com.ew.commonlogsdk.open.DBCallback;
import com.ew.commonlogsdk.open.DidCallback;
import com.ew.commonlogsdk.open.EEventExtend;
import com.ew.commonlogsdk.open.EEventInitConfig;
import com.ew.commonlogsdk.open.EEventInstanceConfig;
import com.ew.commonlogsdk.open.EEventLoginConfig;
import com.ew.commonlogsdk.open.EEventSDK;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.open.ICommonLogSDK;
import com.ew.commonlogsdk.open.SimpleCallback;
import com.ew.commonlogsdk.util.AppInfo;
import com.ew.commonlogsdk.util.CryptoHelper;
import com.ew.commonlogsdk.util.CryptoUtils;
import com.ew.commonlogsdk.util.DeviceUtils;
import com.ew.commonlogsdk.util.EventJsonBuilder;
import com.ew.commonlogsdk.util.GzipUtils;
import com.ew.commonlogsdk.util.LogUtils;
import com.ew.commonlogsdk.util.MapUtils;
import com.ew.commonlogsdk.util.PrefsHelper;
import com.ew.commonlogsdk.util.SdkTracker;
import com.ew.commonlogsdk.util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreLogSdk implements ICommonLogSDK {
    private static final String TAG = LogUtils.buildTag("Core");
    /**
     * Maps each appkey to its instance, created lazily by getInstance. customEvent, loginEvent and
     * fetchRemoteConfig also read it to reach the instance registered under this config's appkey.
     */
    private static Map<String, CoreLogSdk> instances;
    private Context context;
    /**
     * Holds the credentials, host, channels, the derived AES key and the remote upload interval
     * and count. The same object is handed to DBManager and bound to SdkTracker, so later changes
     * are seen there too.
     */
    private SdkConfig config = new SdkConfig();
    /**
     * Set by preInit so that this instance opens the record store only once.
     */
    private boolean preInitDone = false;
    /**
     * True while a level-1 upload and its deletion are in flight. reportNormalRecords drops new
     * batches while it is set; the deletion callback or onError clears it.
     */
    private volatile boolean normalReporting = false;
    /**
     * The level-0 counterpart of normalReporting, used by reportJitRecords.
     */
    private volatile boolean jitReporting = false;
    // 即时上报的方法集合
    private ArrayList<String> hpActionList = new ArrayList<>();

    /**
     * Returns the live list, so a caller that modifies it changes which event names are uploaded
     * immediately.
     */
    public ArrayList<String> getHpActionList() {
        return hpActionList;
    }

    /**
     * Replaces the list reference; action names from the remote config are appended to whichever
     * list is current.
     */
    public void setHpActionList(ArrayList<String> hpActionList) {
        this.hpActionList = hpActionList;
    }

    /**
     * Appends without a duplicate check; contains() in customEvent still matches once any copy is
     * present.
     */
    public void addHpAction(String hpAction) {
        this.hpActionList.add(hpAction);
    }

    /**
     * initInProgress is set when init starts and cleared by either init response. sdkReady
     * turns true only on a successful init response and gates the reconnect, resume and destroy
     * uploads.
     */
    private volatile boolean initInProgress, sdkReady;
    /**
     * No code shown here sets this to true. When it is true, context must be an Activity, because
     * every toast path casts it.
     */
    private boolean toastEnabled=false;
    /**
     * Opened in preInit at construction, so the store can be written before init() runs, as
     * reportStartup does.
     */
    private DBManager recordStore;

    /**
     * Thread-safe hand-off point for new events; flushPendingEvents drains it into one batch
     * before the store write.
     */
    private final ConcurrentLinkedQueue<EventRecord> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Runs the outdated-record cleanup and the post-init timer start, keeping that work off the
     * request callback thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Handles to the two scheduled upload loops; only the fast one can be cancelled, through
     * cancelFastReportTimer.
     */
    private ScheduledFuture<?> normalReportFuture, fastReportFuture;

    /**
     * The connectivity receiver, registered once; a retried init keeps it.
     */
    private NetworkChangeBroadcastReceiver registeredReceiver;

    /**
     * Copies credentials and host from the instance config, derives a 16-character AES key from
     * the app secret, and opens the record store through preInit.
     */
    private CoreLogSdk(Context ctx, EEventInstanceConfig instanceConfig) {
        this.context = ctx;
        this.config.setAppkey(instanceConfig.getAppkey());
        this.config.setAppsec(instanceConfig.getAppsec());
        this.config.setHost(instanceConfig.getHost());
        // aeskey
        String keyText = instanceConfig.getAppsec();
        // A secret shorter than 16 characters is right-padded with zeros. For "abc", padLen is 13,
        // the template is "%013d", and keyText becomes "abc" followed by thirteen '0' characters.
        if (keyText.length() < 16) {
            int padLen = 16 - keyText.length();
            String padTemplate = "%0" + padLen + "d";
            keyText = keyText + String.format(padTemplate, 0);
        }

        // The key is the first 16 characters of the Base64 text of the padded secret. The padded
        // secret itself is used only when the encoded text has fewer than 16 characters.
        String base64Encoded = String.valueOf(CryptoUtils.encodeBase64(keyText.getBytes()));
        if (base64Encoded.length() >= 16) {
            this.config.setAesKey(base64Encoded.substring(0, 16));
        } else {
            this.config.setAesKey(keyText);
        }
        // Both flags start false, so the first init() call proceeds.
        this.initInProgress = false;
        this.sdkReady = false;
        // preInitDone is false on a new object, so construction always runs preInit.
        if (!preInitDone) {
            preInit();
        }
    }

    /**
     * Returns the cached instance for the config's appkey and builds it on the first request. A
     * later call with the same appkey returns the existing object, and the new secret and host are
     * ignored.
     */
    public static synchronized CoreLogSdk getInstance(Context context, EEventInstanceConfig config) {
        String appKey = config.getAppkey();
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.get(appKey) == null) {
            synchronized (EEventSDK.class) {
                CoreLogSdk newInstance = new CoreLogSdk(context, config);
                instances.put(appKey, newInstance);
            }
        }
        return instances.get(appKey);
    }

    @Override
    public void setHost(String inputHost) {
        this.config.setHost(inputHost);
    }

    @Override
    public void getDid(final DidCallback didCallback) {

        // An empty OAID starts device-id initialisation first, and the id is delivered from its
        // finish hook. Otherwise the callback is answered at once on the caller's thread.
        if (DeviceUtils.getOaid().equals("")) {
            DeviceUtils.initDeviceIds(context, new DeviceUtils.FinishCallback() {
                @Override
                public void finish() {
                    didCallback.success(DeviceUtils.getDid(SdkContext.getContext()));
                }
            });
        } else {
            didCallback.success(DeviceUtils.getDid(SdkContext.getContext()));
        }
    }

    @Override
    public String getDid() {
        return DeviceUtils.getDid(SdkContext.getContext());
    }

    @Override
    public void onAppLaunch() {
        reportStartup();

    }

    /**
     * Sets up the SDK context and logging, then gets the DBManager for this config and opens it.
     * The guard makes a second call do nothing.
     */
    private void preInit() {
        if (!preInitDone) {
            preInitDone = true;
            Log.d(TAG, "preInitSDK");
            SdkContext.initSdk(context);
            LogUtils.initLogging(context);
            recordStore = DBManager.getInstance(context, config);
            recordStore.openDatabase();
        }
    }

    /**
     * Writes the startup record to the store directly on the calling thread, bypassing
     * pendingEvents. The uid is empty and the level is 1, so the record leaves only with a normal
     * upload.
     */
    private void reportStartup() {
        Log.d(TAG, "onAppLaunch");
        List<EventRecord> comEvents = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("what", "startup");
        long timestamp = System.currentTimeMillis();
        map.put("time", timestamp);
        map.put("uid", "");
        EventRecord comEvent = new EventRecord(null, timestamp, map, 1);
        comEvents.add(comEvent);
        recordStore.insertEvents(comEvents, config.getAesKey());
    }

    @Override
    public void init(EEventInitConfig initConfig) {
        // Returns early while startup is running or after it has succeeded. A failed init response
        // clears initInProgress, so init can then be called again.
        if (initInProgress || sdkReady) {
            return;
        }
        this.initInProgress = true;
        // 设置主渠道
        this.config.setMainChannel(initConfig.getMainChannel());
        // 设置副渠道
        this.config.setSecondChannel(initConfig.getSecondChannel());
        this.config.setGlobalDataParam(initConfig.getGlobalDataParam());
        this.config.setExtendChannel(initConfig.getExtendChannel());
        this.config.setGlobalEnvinfoParam(initConfig.getEnvinfoParam());
        this.config.setVersion(initConfig.getVersion());
        // 获取traceId
        this.config.setTraceId(this.getTraceId());

        SdkTracker.getInstance().bind(this.config);

        // Optional fields are copied only when non-null. A failing device code falls back to an
        // empty string, while a failing appid or biz is only logged.
        if (initConfig.getDevicecode()!=null) {
             try {
                this.config.setDevicecode(initConfig.getDevicecode());
            } catch (Exception e) {
                this.config.setDevicecode("");
             }
        }
        if (initConfig.getAppid()!=null) {
             try {
                this.config.setAppid(initConfig.getAppid());
            } catch (Exception e) {
                 Log.d(TAG,"no appid");
             }
        }

        if (initConfig.getBiz()!=null) {
             try {
                this.config.setBiz(initConfig.getBiz());
            } catch (Exception e) {
                 Log.d(TAG,"no biz");

             }
        }
        // The flag is written before device-id initialisation starts below.
        PrefsHelper.save("isAgreePir",true);

        // Everything after this runs from the device-id finish hook. Old-record cleanup is handed
        // to executor, while startSdk runs on the hook's own thread.
        DeviceUtils.initDeviceIds(context, new DeviceUtils.FinishCallback() {
            @Override
            public void finish() {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        clearOutdatedRecords();
                    }
                });


                startSdk();
            }
        });


    }

    /**
     * 获取traceId
     *
     * @return
     */
    @Override
    public String getTraceId() {
        if (this.config.getTraceId() == null) {
            this.config.setTraceId(AppInfo.getTraceId());
        }
        return this.config.getTraceId();
    }

    /**
     * Runs once device ids are ready. It marks initialisation as in progress, enables device info
     * in payloads, listens for connectivity changes, then fires the init and config requests. The
     * IP lookups started first finish independently of the init result.
     */
    private void startSdk() {
        fetchClientIps();
        this.initInProgress = true;
        EventJsonBuilder.deviceInfoEnabled = true;
        // 监听网络状态变化
        IntentFilter intentFilter = new IntentFilter();
        // The receiver uploads only when sdkReady, so a reconnect before a successful init
        // response does nothing.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // 注册广播接收器
        NetworkChangeBroadcastReceiver networkReceiver = new NetworkChangeBroadcastReceiver(new NetworkChangeBroadcastReceiver.Listener() {
            @Override
            public void onConnected() {
                if (sdkReady) {
                    if (toastEnabled) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "网络可用，检查数据", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    reportUnsentRecords();
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        if (registeredReceiver == null) {
            registeredReceiver = networkReceiver;
            SdkContext.getContext().registerReceiver(networkReceiver, intentFilter);
        }
        // The init and config requests run concurrently. The timers start from the init response,
        // so the fast timer takes whatever upload interval config holds at that moment, which may
        // come before the remote config is applied.
        sendInitRequest();
        fetchRemoteConfig();
        checkSdkUpdate();
    }

    /**
     * Sends init=1 to the host. On success it passes the response's tmp value to
     * CommonInfo.setFixTime, marks the SDK ready, saves the returned method under "LastMethod",
     * and starts the timers on executor.
     */
    private void sendInitRequest() {
        ServerTimeRequest api = new ServerTimeRequest();
        api.addParam("init", "1");
        api.setRequestExecutor(ThreadPools.Holder.getExecutor());
        api.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        api.setCallback(new Callback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                CommonInfo.getInstance().setFixTime(data.getTmp());
                sdkReady = true;
                initInProgress = false;
                PrefsHelper.save(Constants.PreferenceKeys.LAST_METHOD_KEY, data.getMethod());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        startReportTimers();
                    }
                });

            }

            @Override
            public void onError(ExError e) {

                // On failure only initInProgress is cleared. sdkReady stays false, so no timers
                // start and init() may be retried.
                initInProgress = false;
            }
        });
        api.execute(config.getHost());
    }

    /**
     * Posts {"platform":"app"} with confVersion=1 and applies the returned upload settings and
     * immediate-action names to this config.
     */
    private void fetchRemoteConfig() {
        ConfRequest getConfApi = new ConfRequest();
        getConfApi.addParam("confVersion", "1");
        getConfApi.setRequestExecutor(ThreadPools.Holder.getExecutor());
        getConfApi.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        JSONObject body = new JSONObject();
        try {
            body.put("platform", "app");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        getConfApi.setRawBody(body + "");
        getConfApi.setCallback(new Callback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                try {
                    // The response data is gzip-compressed JSON. hpActionConf supplies
                    // reportIntervalMs and queueSize, and optInt yields 0 when either is absent.
                    String bodyJson = GzipUtils.decompressString(data.getData());
                    JSONObject confJson = new JSONObject(bodyJson);
                    JSONObject hpActionConfObj = confJson.getJSONObject("hpActionConf");
                    int reportInterval = hpActionConfObj.optInt("reportIntervalMs");
                    config.setUploadInterval(reportInterval);
                    int queueSize = hpActionConfObj.optInt("queueSize");
                    config.setUploadCount(queueSize);
                    JSONArray hpActionConfListObj = hpActionConfObj.optJSONArray("list");
                    // Without a list, the interval and count set above are kept, but no action
                    // names are added.
                    if (hpActionConfListObj == null || hpActionConfListObj.length() == 0) {
                        return;
                    }
                    if (hpActionConfListObj.length() > 0) {
                        for (int outIndex = 0; outIndex < hpActionConfListObj.length(); outIndex++) {
                            JSONObject listObject = hpActionConfListObj.getJSONObject(outIndex);
                            String who = listObject.optString("who");
                            // Only the entry whose who equals this appkey contributes. An empty
                            // actions array in that entry stops the whole scan through break.
                            if (who.equals(config.getAppkey())) {
                                JSONArray actions = listObject.optJSONArray("actions");
                                if (actions == null || actions.length() == 0) {
                                    break;
                                }
                                for (int inIndex = 0; inIndex < actions.length(); inIndex++) {
                                    Object action = actions.get(inIndex);
                                    // Each action is added in its string form. For example,
                                    // actions ["login"] makes later loginEvent records level 0 and
                                    // so part of the fast upload.
                                    instances.get(config.getAppkey()).addHpAction(action.toString());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only logged, and the settings already applied remain in
                    // config.
                    Log.d(TAG, "conf error " + e);
                }
            }

            @Override
            public void onError(ExError e) {

            }
        });
        getConfApi.execute(config.getHost());
    }

    /**
     * Sends the app's EEvent_SDK_VERSION meta-data and os=android to host + "/up". It logs a
     * warning banner with the current and latest versions unless the response marks the version as
     * new.
     */
    private void checkSdkUpdate() {
        UpdateCheckRequest checkUpdateApi = new UpdateCheckRequest();
        String curSDKVersion = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            curSDKVersion = info.metaData.getString("EEvent_SDK_VERSION");
            checkUpdateApi.addParam("v", curSDKVersion);
            checkUpdateApi.addParam("os", "android");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checkUpdateApi.setRequestExecutor(ThreadPools.Holder.getExecutor());
        checkUpdateApi.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        // Copied into a final local so the anonymous callback can read it; it stays empty when the
        // lookup failed.
        String finalCurSDKVersion = curSDKVersion;
        checkUpdateApi.setCallback(new Callback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                // Only isNew == 1 counts as current; any other value prints the banner.
                if (data.getIsNew() == 1) {
                    LogUtils.debug(TAG, "eevent sdk is new");
                } else {
                    Log.w("eevent SDK", " \n" +
                            "|=============================================================================|\n" +
                            " |-----------------------------------------------------------------------------|\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             eevent sdk 需要更新                               |\n" +
                            "|                             当前sdk版本： " + finalCurSDKVersion + "\n" +
                            "|                             最新sdk版本： " + data.getLast() + "\n" +
                            "|                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |                              !!!!!!注意!!!!!!                                |\n" +
                            " |------------------------------------------------------------------------------|\n" +
                            "|==============================================================================|\n");
                }
            }

            @Override
            public void onError(ExError e) {
                LogUtils.debug(TAG, "获取更新失败" + e);
            }
        });
        checkUpdateApi.execute(config.getHost() + "/up");
    }

    /**
     * Starts two independent lookups whose results are stored in config. A failure is only logged
     * and leaves the earlier value in config unchanged.
     */
    private void fetchClientIps() {
        AddressRequest getIpv4AddressApi = new AddressRequest();
        getIpv4AddressApi.addParam("v4ClientVersion", "1");
        getIpv4AddressApi.setRequestExecutor(ThreadPools.Holder.getExecutor());
        getIpv4AddressApi.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        getIpv4AddressApi.setCallback(new Callback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                config.setIpv4ForServer(data.getData());
            }

            @Override
            public void onError(ExError e) {
                Log.d(TAG, "获取的ipv4地址error： " + e);
            }
        });
        getIpv4AddressApi.execute(config.getIpv4Url());
        AddressRequest getIpv6AddressApi = new AddressRequest();
        getIpv6AddressApi.addParam("v6ClientVersion", "1");
        getIpv6AddressApi.setRequestExecutor(ThreadPools.Holder.getExecutor());
        getIpv6AddressApi.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        getIpv6AddressApi.setCallback(new Callback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                config.setIpv6ForServer(data.getData());

            }

            @Override
            public void onError(ExError e) {
                Log.d(TAG, "获取的ipv6地址error： " + e);
            }
        });
        getIpv6AddressApi.execute(config.getIpv6Url());

    }

    /**
     * Runs after a successful init response. It starts both timers, and their started flags make a
     * repeat call harmless.
     */
    private void startReportTimers() {
        if (shouldSkipReport()) {
            // When reporting is skipped, events still waiting in memory are discarded rather than
            // saved.
            pendingEvents.clear();
            return;
        }
        startNormalReportTimer();
        startFastReportTimer();
    }

    /**
     * Guard flags so each timer is scheduled at most once. Only cancelFastReportTimer resets one
     * of them.
     */
    boolean normalTimerStarted = false;
    boolean fastTimerStarted = false;

    private void startNormalReportTimer() {
        if (normalTimerStarted) {
            return;
        }
        normalTimerStarted = true;

        // Each loop gets its own new single-thread scheduler.
        if (null == normalReportFuture || normalReportFuture.isDone()) {
            // 创建一个定时任务，每10秒执行一次，第一次执行不延迟
            normalReportFuture = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (toastEnabled) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "执行2分钟上报", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Exceptions are swallowed because an exception escaping a
                        // scheduleAtFixedRate task stops all of that task's later runs.
                        reportUnsentRecords();
                    } catch (Exception ignored) {
                    }
                }
            }, 0, 10, TimeUnit.SECONDS);
        }

    }

    /**
     * Cancels the fast loop with interruption and clears its flag, so startFastReportTimer can
     * schedule a new loop with the current upload interval.
     */
    private void cancelFastReportTimer() {
        if (null != this.fastReportFuture) {
            this.fastReportFuture.cancel(true);
        }
        fastTimerStarted = false;
    }

    /**
     * The period is read from config once, when the loop is scheduled. A later change to the
     * upload interval takes effect only after a cancel and restart.
     */
    private void startFastReportTimer() {
        if (fastTimerStarted) {
            return;
        }
        fastTimerStarted = true;
        if (null == fastReportFuture || fastReportFuture.isDone()) {
            // 创建一个定时任务，按上报间隔（毫秒）执行，第一次执行不延迟
            fastReportFuture = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (toastEnabled) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "执行快速上报", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Each tick uploads at most uploadCount level-0 records.
                        reportRecordsJit();
                    } catch (Exception ignored) {

                    }
                }
            }, 0, this.config.getUploadInterval(), TimeUnit.MILLISECONDS);
        }

    }

    @Override
    public void customEvent(String eventName, EEventExtend eEventExtend) {
        customEvent(eventName, eEventExtend, 1);
    }

    @Override
    public void customEvent(String eventName, EEventExtend eEventExtend, int uploadLevel) {

        Map<String, Object> map = new HashMap<>();
        // The extension and envinfo maps are included only when non-empty, under ev_extend and
        // ev_envinfo_extend.
        if (eEventExtend != null && eEventExtend.getExtentMap().size() > 0) {
            map.put("ev_extend", eEventExtend.getExtentMap());
        }
        if (eEventExtend != null && eEventExtend.getEnvinfoParam().size() > 0) {
            map.put("ev_envinfo_extend", eEventExtend.getEnvinfoParam());
        }
        map.put("what", "event");
        map.put("action", eventName);
        long timestamp = System.currentTimeMillis();
        map.put("time", timestamp);
        // 判断事件名称是否属于即时事件
        int uploadLevelUpdate = instances.get(config.getAppkey()).getHpActionList().contains(eventName) ? 0 : uploadLevel;
        // For example, with an immediate list of ["pay"], customEvent("pay", x, 1) is stored at
        // level 0 and customEvent("view", x, 1) keeps level 1.
        EventRecord comEvent = new EventRecord(null, timestamp, map, uploadLevelUpdate);
        pendingEvents.offer(comEvent);
        flushPendingEvents();
    }

    @Override
    public void loginEvent(EEventLoginConfig eEventLoginConfig) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", eEventLoginConfig.getUserId());
        map.put("lg_is_new", eEventLoginConfig.getRegister());
        map.put("lg_register_time", eEventLoginConfig.getRegisterTime());
        map.put("what", "login");
        long timestamp = System.currentTimeMillis();
        map.put("time", timestamp);
        int uploadLevel = instances.get(config.getAppkey()).getHpActionList().contains("login") ? 0 : 1;
        EventRecord comEvent = new EventRecord(null, timestamp, map, uploadLevel);
        pendingEvents.offer(comEvent);
        flushPendingEvents();
    }

    @Override
    public void onResume() {

        if (sdkReady) {
            if (toastEnabled) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "后台切换到应用，上报数据", Toast.LENGTH_LONG).show();
                    }
                });
            }
            reportUnsentRecords();
        }
    }

    @Override
    public void onDestroy() {

        if (sdkReady) {
            if (toastEnabled) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "退出应用，上报数据", Toast.LENGTH_LONG).show();
                    }
                });
            }
            reportUnsentRecords();
        }
    }

    /**
     * Queues a store read of all level-1 records and passes the result to reportNormalRecords. The
     * synchronized lock covers only the enqueue call.
     */
    private synchronized void reportUnsentRecords() {
        EventTaskManager.getInstance().enqueue(new CallbackTask<>("checkNotReportRecords", new Callable<List<EventRecord>>() {
            @Override
            public List<EventRecord> call() throws Exception {
                int uploadLevel = 1;
                List<EventRecord> list = recordStore.queryEvents(config.getAesKey(), uploadLevel);
                return list;
            }
        }, new SimpleCallback<List<EventRecord>>() {
            @Override
            public void callback(List<EventRecord> result) {
                reportNormalRecords(result);
            }
        }));
    }

    /**
     * Same pattern for level 0, but the query is capped at config's uploadCount. With queueSize
     * 50, each fast tick reads at most 50 records.
     */
    private synchronized void reportRecordsJit() {

        EventTaskManager.getInstance().enqueue(new CallbackTask<>("checkNotReportRecords", new Callable<List<EventRecord>>() {
            @Override
            public List<EventRecord> call() throws Exception {
                int uploadLevel = 0;
                List<EventRecord> list = recordStore.queryEventsWithLimit(config.getAesKey(), uploadLevel, config.getUploadCount());
                return list;
            }
        }, new SimpleCallback<List<EventRecord>>() {

            @Override
            public void callback(List<EventRecord> result) {
                reportJitRecords(result);
            }
        }));

    }

    /**
     * Uploads one batch of level-1 records unless another normal upload is in flight. On success
     * the sent ids are deleted before the flag is cleared.
     */
    private synchronized void reportNormalRecords(final List<EventRecord> list) {

        try {
            if (MapUtils.isEmpty(list)) {
                if (toastEnabled) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "无数据上报", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }

            // A batch that arrives while another is running is dropped, not queued. Its records
            // stay in the store and are read again on a later tick.
            if (normalReporting) {
                return;
            }
            normalReporting = true;
            uploadEvents(list, new Callback<ResponseData>() {
                @Override
                public void onSuccess(ResponseData data) {
                    // The response's tmp value goes to CommonInfo before the sent ids are deleted.
                    CommonInfo.getInstance().setFixTime(data.getTmp());
                    splitAndDeleteReported(list, new DBCallback() {
                        @Override
                        public void finish(int result) {
                            normalReporting = false;
                        }
                    });
                }

                @Override
                public void onError(ExError e) {
                    normalReporting = false;
                }
            });
        } catch (Exception e) {
            Log.d("eeventSDK", "report: " + e);
        }
    }

    /**
     * Level-0 counterpart of reportNormalRecords, guarded by jitReporting instead of
     * normalReporting.
     */
    private synchronized void reportJitRecords(final List<EventRecord> list) {
        try {
            if (MapUtils.isEmpty(list)) {
                return;
            }

            if (jitReporting) {
                return;
            }
            jitReporting = true;
            uploadEvents(list, new Callback<ResponseData>() {
                @Override
                public void onSuccess(ResponseData data) {
                    CommonInfo.getInstance().setFixTime(data.getTmp());
                    splitAndDeleteReported(list, new DBCallback() {
                        @Override
                        public void finish(int result) {
                            jitReporting = false;
                        }
                    });
                }

                @Override
                public void onError(ExError e) {
                    jitReporting = false;
                }
            });
        } catch (Exception e) {
            Log.d("eeventSDK", "JIT report: " + e);
        }
    }

    /**
     * Serialises the batch, signs it and posts it to the host with c=1. A null array, from an
     * empty batch or a record with an empty envinfo, is reported as onError(null), which clears
     * the caller's in-flight flag.
     */
    private void uploadEvents(List<EventRecord> list, Callback<ResponseData> callback) {
        JSONArray jsonArray = buildUploadJson(list);
        if (jsonArray == null) {
            callback.onError(null);
            return;
        }
        AppRequest api = new AppRequest();
        api.addParam("c", 1);
        // The signature is computed over exactly the text sent as the body.
        api.addParam("sign", signPayload(jsonArray.toString()));
        api.setRawBody(jsonArray.toString());
        api.setCallbackExecutor(ThreadPools.Holder.getExecutor());
        api.setCallback(callback);
        api.execute(this.config.getHost());
    }

    /**
     * Turns each stored record into a full payload through EventJsonBuilder, adding this appkey as
     * who when the payload lacks one.
     */
    private JSONArray buildUploadJson(List<EventRecord> list) {
        if (MapUtils.isEmpty(list)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (EventRecord record : list) {

            JSONObject json = EventJsonBuilder.buildPayload(SdkContext.getContext(), config, record.getContent());
            JSONObject jsonObject = null;
            try {
                json.getString("who");
            } catch (JSONException e) {
                try {
                    json.put("who", config.getAppkey());
                } catch (JSONException ex) {
                    Log.d(TAG, "-----未找到who----");
                }
            }
            // A record whose context or envinfo cannot be read is skipped. A record with an empty
            // envinfo makes the whole batch return null: if the second of three records has
            // envinfo {}, nothing is sent.
            try {
                jsonObject = json.getJSONObject("context");
                JSONObject envinfo = jsonObject.getJSONObject("envinfo");
                if (envinfo.length() < 1) {
                    Log.d(TAG, "error---- ");
                    return null;
                }
            } catch (Exception e) {
                Log.d(TAG, "error " + e);
                continue;
            }

            jsonArray.put(json);

        }
        return jsonArray;
    }

    /**
     * Hashes the body, appends the app secret and hashes again, so sign = hash(hash(body) +
     * appsec).
     */
    private String signPayload(String rawStr) {
        return CryptoHelper.hash(CryptoHelper.hash(rawStr) + this.config.getAppsec());
    }

    /**
     * Splits record ids by upload level: level 0 goes to the jn table and every other level to the
     * normal table. Records with a null or non-positive id are ignored.
     */
    private synchronized void splitAndDeleteReported(final List<EventRecord> list, final DBCallback dbCallback) {
        if (MapUtils.isEmpty(list)) {
            return;
        }
        List<Long> normalList = new ArrayList<>();
        List<Long> jnList = new ArrayList<>();
        for (EventRecord eventRecord : list) {
            if (eventRecord == null || eventRecord.getId() == null || eventRecord.getId() <= 0) {
                continue;
            }
            if (eventRecord.getUploadLevel() == 0) {
                jnList.add(eventRecord.getId());
            } else {
                normalList.add(eventRecord.getId());
            }
        }

        deleteReportedRecords(normalList, jnList, dbCallback);
    }

    /**
     * Deletes both id lists in one queued task and then reports 1 to dbCallback, which is what
     * clears the caller's in-flight flag.
     */
    private synchronized void deleteReportedRecords(final List<Long> normalList, final List<Long> jnList, final DBCallback dbCallback) {
        if (MapUtils.isEmpty(normalList) && MapUtils.isEmpty(jnList)) {
            return;
        }

        EventTaskManager.getInstance().enqueue(new CallbackTask<>("clearReportedRecords", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (!MapUtils.isEmpty(normalList)) {
                    List<Long> idList = new ArrayList<>();
                    for (Long mid : normalList) {
                        // Ids are filtered again here because this method takes its lists directly
                        // and does not rely on the filtering in splitAndDeleteReported.
                        if (mid == null || mid <= 0) {
                            continue;
                        }
                        idList.add(mid);
                    }
                    recordStore.deleteEvents(config.getDbTableName(), idList);
                }

                if (!MapUtils.isEmpty(jnList)) {
                    List<Long> jnIdList = new ArrayList<>();
                    for (Long mid : jnList) {
                        if (mid == null || mid <= 0) {
                            continue;
                        }
                        jnIdList.add(mid);
                    }
                    recordStore.deleteEvents(config.getJnDbTableName(), jnIdList);
                }
                return 1;
            }
        }, new SimpleCallback<Integer>() {

            @Override
            public void callback(Integer result) {
                dbCallback.finish(1);
            }
        }));
    }

    /**
     * Deletes normal-table records older than now minus CACHE_DURATION_MS. The jn table is not
     * touched. It is called from init's device-id hook through executor.
     */
    private void clearOutdatedRecords() {
        long delTime = System.currentTimeMillis() - Constants.CommonValues.CACHE_DURATION_MS;
        EventTaskManager.getInstance().enqueue(new CallbackTask<>("clearOutdated", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                return recordStore.deleteOldEvents(config.getDbTableName(), delTime, config.getAesKey());
            }
        }, new SimpleCallback<Integer>() {

            @Override
            public void callback(Integer result) {
            }
        }));
    }

    // 目前总是允许上报
    private boolean shouldSkipReport() {
        return false;
    }

    /**
     * Drains every queued event into one batch and queues a single insert. The lock keeps
     * concurrent callers from splitting one drain, while offers made during the drain join this
     * batch.
     */
    private synchronized void flushPendingEvents() {

        try {
            if (!pendingEvents.isEmpty()) {
                List<EventRecord> tmp = new ArrayList<>();
                while (!pendingEvents.isEmpty()) {
                    EventRecord rec = pendingEvents.poll();
                    if (rec != null) {
                        tmp.add(rec);
                    }
                }

                EventTaskManager.getInstance().enqueue(new CallbackTask<>("saveRecords", new Callable<List<Long>>() {
                    @Override
                    public List<Long> call() throws Exception {
                        // The task captures this batch; the returned row ids are not used by the
                        // callback.
                        return recordStore.insertEvents(tmp, config.getAesKey());
                    }
                }, new SimpleCallback<List<Long>>() {

                    @Override
                    public void callback(List<Long> result) {

                    }
                }));
            }


        } catch (Exception e) {
            Log.d("eeventSDK", "save: " + e.getMessage());
        }
    }
}
