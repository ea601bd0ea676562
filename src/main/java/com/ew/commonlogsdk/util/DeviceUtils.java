/*
 * Collects device properties for event payloads and builds a persistent device ID. Most property
 * getters return an empty value or zero while EventJsonBuilder.deviceInfoEnabled is false. getDid
 * ties the rest together: it prefers a DID saved in a hidden file on external storage, then one
 * held by CommonInfo, then derives one from IMEI, Android ID, OAID, GAID or build fields. It
 * records a one-character source status in PrefsHelper, writes the raw value back to the file, and
 * returns a salted SHA-1 hash prefixed by version and status, cached in static fields for the life
 * of the process.
 */
package com.ew.commonlogsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ew.commonlogsdk.core.CommonInfo;
import com.ew.commonlogsdk.core.Constants;
import com.ew.commonlogsdk.core.SdkContext;
import com.ew.commonlogsdk.util.permission.StoragePermission;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceUtils {
    /**
     * Holds only static members; the constructor throws so that even reflective instantiation
     * fails.
     */
    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Resolves through LogUtils.buildTag to "adjust_device".
     */
    private static final String TAG = LogUtils.buildTag("device");

    public static boolean isEmulator() {
        return false;
    }

    private static String placeholderString = null;

    public static String getImsi(Context context) {
        return "";
    }

    /**
     * Treats a non-empty SIM operator code as proof that a SIM is present.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String operator = tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the language code of the current resource configuration, e.g. "en" or "zh".
     */
    public static String getLanguage(Context ctx) {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }

        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * getRawOffset is in milliseconds, so dividing by 3600 then 1000 gives whole hours, truncated
     * toward zero and ignoring daylight saving: UTC+5:30 gives 19800000/3600 = 5500, then /1000 =
     * 5, returned as "+5"; UTC-3 gives "-3" with the sign taken from the number; UTC gives "0"
     * with no sign.
     */
    public static String getTimeZoneOffset() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }

        TimeZone timeZone = TimeZone.getDefault();
        int time = (timeZone.getRawOffset()/3600)/1000;
        return time>0?("+"+time):(time+"");
    }

    private static int sdkVersion = 0;

    /**
     * Returns 0 while deviceInfoEnabled is false, which getDid then treats as an API level below
     * 23.
     */
    public static int getSdkVersion() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return 0;
        }

        // Zero doubles as the "not yet read" marker for the cache.
        if (sdkVersion == 0) {
            sdkVersion = Build.VERSION.SDK_INT;
        }
        return sdkVersion;
    }

    private static String androidId = null;

    /**
     * Resolves once per process: the static cache, then the ANDROID_ID preference, then
     * Settings.Secure, whose result is persisted so later launches reuse it. Unlike most getters
     * here it is not gated by deviceInfoEnabled.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context ctx) {
        if (androidId == null) {
            if (PrefsHelper.getString("ANDROID_ID","").equals("")){
                androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                PrefsHelper.putString("ANDROID_ID", androidId);
            }else{
                androidId = PrefsHelper.getString("ANDROID_ID");
            }
        }
        return androidId;
    }

    public static String getModel() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.MODEL;
    }

    public static String getDevice() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.DEVICE;
    }

    public static String getProduct() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.PRODUCT;
    }

    public static String getBoard() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.BOARD;
    }

    private static String cachedImei = null;

    /**
     * Always returns an empty string, so getDidFromImei always falls through to the Android ID.
     */
    public static String getImei(Context context) {
        return "";
    }

    private static String cachedOaid = "";

    /**
     * Returns the value stored under the OAID preference, cached once non-empty; while it is empty
     * the preference is re-read on every call.
     */
    public static String getOaid() {
        if (cachedOaid.equals("")) {
            cachedOaid = PrefsHelper.getString(Constants.PreferenceKeys.OAID_KEY);
        }
        return cachedOaid;
    }

    /**
     * Blanks the stored OAID preference and its cache, then invokes the callback synchronously on
     * the calling thread.
     */
    public static void clearOaid(Context context,FinishCallback callback) {
        PrefsHelper.putString(Constants.PreferenceKeys.OAID_KEY, "");
        cachedOaid = "";
        callback.finish();
    }

    private static String cachedSerial = null;

    public static String getManufacturer() {
        return "";
    }

    public static String getDisplay() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.DISPLAY;
    }

    public static String getRadio() {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return "";
        }
        return Build.RADIO;
    }

    /**
     * Synchronized on the class, like getDid. Reports true only when the active network is of
     * type 1 or 9 and connected; any other type, no active network, a missing ConnectivityManager
     * or deviceInfoEnabled being false yields false.
     */
    public static synchronized boolean isNetworkConnected(Context context) {
        if (!EventJsonBuilder.deviceInfoEnabled){
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int networkInfoType = networkInfo.getType();
                if (networkInfoType == 1 || networkInfoType == 9) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Parts of the returned DID format: didVersion is its first character, the value stored under
     * didStatusKey follows, then the salted hash; cachedDid stays empty until getDid first
     * completes.
     */
    private static String didSalt = "OjdjsoeNSKSdsw";
    private static String didVersion = "1";
    private static String didStatusKey = "DID_STATUS";
    private static String cachedDid = "";

    /**
     * Synchronized on the class so concurrent first calls compute, store and cache the DID one at
     * a time.
     */
    public static synchronized String getDid(Context context) {
        if (!cachedDid.equals("")) {
            return cachedDid;
        }

        //1.信任保存sdcard中的did
        String preDid = "";
        // Each getDidFromSdCard call rereads the file and, when it holds a value, rewrites the
        // status and sdk_did preferences from it, so the status digit from the file wins.
        if (!getDidFromSdCard().equals("")) {
            preDid = getDidFromSdCard();
        } else if (!CommonInfo.getInstance().getDid().equals("")) { //2.信任协议中获取的did
            preDid = CommonInfo.getInstance().getDid();
        } else {
            // 3.首次生成did，按系统版本选择来源
            if (getSdkVersion() < 23){
                preDid = getDidFromImei(context);
            }else if (getSdkVersion() < 26){
                preDid = getDidFromAndroidId(context);
            }else{
                preDid = getDidFromOaidOrGaid(context);
            }
        }

        // Reached when every source is empty, e.g. no Android ID and no OAID, GAID, display or
        // radio value; the build fields may themselves be empty, leaving mostly the SDK UUID.
        if (preDid.equals("")) { //当各途径都无法获取时，用设备属性加本机的sdk uuid做替代
            String factory = DeviceInfoUtils.getFactory() + getManufacturer() + getModel() + getDevice() + getProduct() + getBoard();
            preDid = factory + getSdkUuid();
            PrefsHelper.putString(didStatusKey, "7");
        }

        // Publishes the raw, unhashed value to CommonInfo before the file write and hashing.
        CommonInfo.getInstance().setDid(preDid);

        //保存到sdcard中
        saveDidToSdCard(preDid);

        //返回构造的did：版本 + 来源状态 + 加盐哈希
        cachedDid = didVersion + PrefsHelper.getString(didStatusKey) + HashUtils.hashSha1(HashUtils.hashSha1(preDid) + didSalt);
        // The value was built just above as didVersion + stored status + SHA-1 of (SHA-1 of the
        // raw DID + didSalt); e.g. an Android ID source gives a DID starting with "12".
        return cachedDid;
    }

    /**
     * Status 1 marks an IMEI-based DID; each fallback sets its own digit only when it succeeds.
     */
    private static String getDidFromImei(Context context){
        String imei = getImei(context);
        if (!imei.equals("")) {
            PrefsHelper.putString(didStatusKey, "1");
            return imei;
        }
        return getDidFromAndroidId(context);
    }

    /**
     * Status 2 marks an Android ID source; an empty ID falls through to OAID and GAID.
     */
    private static String getDidFromAndroidId(Context context){
        String androidid = getAndroidId(context);
        if (!TextUtils.isEmpty(androidid)){
            PrefsHelper.putString(didStatusKey, "2");
            return androidid;
        }
        return getDidFromOaidOrGaid(context);
    }

    /**
     * Source digits: 3 for OAID, 4 for GAID, 5 for build fields plus display, 6 for build fields
     * plus radio. OAIDs starting with eight zeros are rejected along with empty ones. Returns
     * empty, with no status written, when all fail, e.g. deviceInfoEnabled false and no OAID or
     * GAID, since display and radio then read empty.
     */
    private static String getDidFromOaidOrGaid(Context context){
        String oaid = getOaid();
        if (!oaid.equals("") && !oaid.startsWith("00000000")
        ) {
            PrefsHelper.putString(didStatusKey, "3");
            return oaid;
        }
        String gaid = DeviceInfoUtils.getAdvertisingId(context);
        if (!gaid.equals("")) {
            PrefsHelper.putString(didStatusKey, "4");
            return gaid;
        }

        //获取不到OAID和GAID时，采用设备属性生成did
        String factory = DeviceInfoUtils.getFactory() + getManufacturer() + getModel() + getDevice() + getProduct() + getBoard();
        if (!getDisplay().equals("")) {
            PrefsHelper.putString(didStatusKey, "5");
            return factory + getDisplay();
        } else if (!getRadio().equals("")) {
            PrefsHelper.putString(didStatusKey, "6");
            return factory + getRadio();
        }
        return "";
    }

    /**
     * Returns a per-install random ID kept in the E_UUID preference and mirrored to a hidden file
     * when storage permission is granted. Lookup order is preference, then file, then a fresh
     * SHA-256 of Android ID, current time and four random characters. The result is written back
     * to both stores on every call; any exception yields "".
     */
    private static String getSdkUuid() {
        try {
            String SDK_PATH = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
            String UUID = ".spuuid";

            String SDK_UUID = "E_UUID";
            //1、从文件判断
            String uuid = PrefsHelper.getString(SDK_UUID);
            boolean hasRW = StoragePermission.check(SdkContext.getContext());
            if (hasRW) {
                if (TextUtils.isEmpty(uuid)) {
                    StringBuilder sb = FileUtils.readFile(new File(SDK_PATH + UUID).getAbsolutePath(), "UTF-8");
                    if (sb != null) {
                        uuid = StringUtil.normalize(sb.toString());
                    }
                }
            }

            //2、生成guid
            if (TextUtils.isEmpty(uuid)) {
                uuid = StringUtil.normalize(HashUtils.hashSha256(getAndroidId(SdkContext.getContext()) + System.currentTimeMillis() + StringUtil.randomString(4)));
            }

            // 3、更新文件
            PrefsHelper.putString(SDK_UUID, uuid);
            if (hasRW) {
                FileUtils.writeFile(new File(SDK_PATH + UUID).getAbsolutePath(), uuid, false);
            }
            return uuid;
        } catch (Exception e) {
            Log.d("adjust_DeviceUtils","getSdkUUID "+e.toString());
            return "";
        }
    }

    /**
     * The file holds the status digit followed by the raw DID, as written by saveDidToSdCard; e.g.
     * "2abc" gives DID "abc" and status "2". Without storage permission it returns "" without
     * touching preferences.
     */
    private static String getDidFromSdCard() {
        try {
            if (StoragePermission.check(SdkContext.getContext()) == false){
                return "";
            }

            //sdk目录
            String SDK_PATH = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
            String DID = ".spdid";

            String SDK_DID = "sdk_did";
            String did = "";
            //1、从文件判断
            if (TextUtils.isEmpty(did)) {
                StringBuilder sb = FileUtils.readFile(new File(SDK_PATH + DID).getAbsolutePath(), "UTF-8");
                if (sb != null) {
                    String fileContent = StringUtil.normalize(sb.toString());
                    // An empty normalized file makes substring(1, 0) throw, which the catch turns
                    // into "".
                    did = fileContent.substring(1, fileContent.length());
                    PrefsHelper.putString(didStatusKey, fileContent.substring(0, 1));
                    PrefsHelper.putString(SDK_DID, did);
                }
            }
            return did;
        } catch (Exception e) {
            Log.d("adjust_DeviceUtils","getSDCardDID "+e.toString());
            return "";
        }
    }

    /**
     * Writes only when the file holds no DID yet, so the first stored value is kept; prefixing the
     * current status digit matches the layout getDidFromSdCard parses. Failures are logged and
     * swallowed.
     */
    private static void saveDidToSdCard(String did) {
        try {
            if (!getDidFromSdCard().equals("")){
                return;
            }

            boolean hasRW = StoragePermission.check(SdkContext.getContext());

            if (hasRW) {
                //sdk目录
                String SDK_PATH = Environment.getExternalStorageDirectory().getPath() + "/EEventSdk/";
                String DID = ".spdid";
                did = PrefsHelper.getString(didStatusKey) + did;
                FileUtils.writeFile(new File(SDK_PATH + DID).getAbsolutePath(), did, false);
            }
        } catch (Exception e) {
            Log.d("adjust_DeviceUtils","saveDid2SDCard "+e.toString());
        }
    }

    /**
     * Gathers the advertising id and Android ID on the shared pool, then calls finish on that
     * thread.
     */
    public static void initDeviceIds(final Context context, final FinishCallback callback) {
        ThreadPools.Holder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfoUtils.getAdvertisingId(context);
                getAndroidId(context);
                callback.finish();
            }
        });
    }

    /**
     * The id shared by this vendor's apps on the device, which is the Android ID.
     */
    public static String getVendorId(Context ctx) {
        return getAndroidId(ctx);
    }

    /**
     * Called by clearOaid once the stored OAID has been blanked.
     */
    public interface FinishCallback {
        public void finish();
    }
}
