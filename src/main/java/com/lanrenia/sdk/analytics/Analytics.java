/*
 * Static entry point that holds one AnalyConfig and one InitListener. It gathers device
 * identifiers once, caches them in preferences, and forwards each app event to one of four
 * reporter singletons, chosen by the config's integer type. initWithConfig must run first: it
 * stores the config, creates the RequestManager, and then either reports failure, starts at once,
 * or requests runtime permissions and waits for onRequestPermissionsResult to start. Event methods
 * read the uuid and ip back from preferences instead of from the device, so events are dropped
 * while the stored uuid is empty. A type with no case in a given switch ignores that event.
 */
package com.lanrenia.sdk.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lanrenia.sdk.config.SdkConfig;
import com.lanrenia.sdk.network.RequestManager;
import com.lanrenia.sdk.report.GameReporter;
import com.lanrenia.sdk.report.PlatformReporter;
import com.lanrenia.sdk.report.StandardReporter;
import com.lanrenia.sdk.report.ThirdPartyReporter;
import com.lanrenia.sdk.util.ChannelUtils;
import com.lanrenia.sdk.util.DeviceIds;
import com.lanrenia.sdk.util.DeviceInfo;
import com.lanrenia.sdk.util.IpUtils;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PermissionUtils;
import com.lanrenia.sdk.util.Prefs;

import java.util.ArrayList;

public class Analytics {

    /**
     * Shared by every static method below. Only initWithConfig assigns it; isConfigInvalid,
     * startSdk, checkPermissions, onRequestPermissionsResult and each event method read it.
     */
    private static AnalyConfig config;
    /**
     * Must be non-null whenever the config is invalid or startSdk runs, because both paths call
     * onFinish on it directly. Both pass code 0, so only the message string separates "fail" from
     * "success".
     */
    private static InitListener initListener;

    public static void prepare(Context context) {

    }

    /**
     * Besides setting the log level, configureLogger assigns Prefs.prefsName, so this call changes
     * state that later Prefs reads and writes share.
     */
    public static void initSdk(Context context) {

        configureLogger(context);
    }

    public static void release(Context context) {

    }

    /**
     * Can be called at any time. It rewrites the shared SdkConfig.debug flag and reapplies the log
     * level: VERBOSE when true, INFO otherwise, the same mapping configureLogger uses.
     */
    public static void setDebugMode(boolean debug) {
        SdkConfig.debug = debug;
        Logger.setLevel(SdkConfig.debug ? Log.VERBOSE : Log.INFO);
    }

    private static void configureLogger(Context context) {
        Logger.tag = SdkConfig.logTag;
        Logger.setLevel(SdkConfig.debug ? Log.VERBOSE : Log.INFO);

        Logger.info("AnalyAgent SDK \nversionCode:189\nversionName:1.8.9");
        Logger.info("AnalyAgent Log Level:" + Logger.getLevel());
        Prefs.prefsName = "YXKJ_CPS_PREFS";
    }

    public static void initWithConfig(AnalyConfig config, InitListener initListener) {
        // A null config throws before any static field is written, so an earlier config stays in
        // place.
        if (config == null) {
            throw new NullPointerException("AnalyConfig is null");
        }
        Analytics.config = config;
        // RequestManager.init builds its singleton only on the first call, so a second
        // initWithConfig with another context keeps the first context's request queue.
        RequestManager.init(config.context);
        Analytics.initListener = initListener;
        // The freshly stored config is checked here. A missing appId, tgKey or channelId ends init
        // with onFinish(0, "fail"), and no permission request is made.
        if (isConfigInvalid()) {
            Analytics.initListener.onFinish(0, "fail");
        } else {
            // When something is still missing, checkPermissions has already sent a request and
            // returns false; startSdk then runs later from onRequestPermissionsResult instead of
            // here. Below API 23 it returns true and the start happens at once.
            if (checkPermissions(Analytics.config)) {
                startSdk();
            }
        }
    }

    /**
     * No config yet, or a null or empty appId, tgKey or channelId, makes every event method a no-op.
     */
    private static boolean isConfigInvalid() {
        return config == null || TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.tgKey) ||
                TextUtils.isEmpty(config.channelId);
    }

    private static void startSdk() {
        if (isConfigInvalid()) {
            return;
        }

        // Identifiers are read from the device only here, once per start. Each later start reads
        // them again and overwrites the stored values.
        String device_uuid = DeviceIds.getUuid(config.context);
        String device_imei = DeviceIds.getImei(config.context);
        String device_mac = DeviceIds.getMac(config.context);
        String device_androidId = DeviceIds.getAndroidId(config.context);
        String device_ip = IpUtils.getIpAddress(config.context);

        // Stored so that later events read them from preferences through getUuid and getDeviceIp
        // rather than querying DeviceIds or IpUtils again.
        Prefs.putString(config.context, "YXKJ_DEVICE_UUID", device_uuid);
        Prefs.putString(config.context, "YXKJ_DEVICE_IMEI", device_imei);
        Prefs.putString(config.context, "YXKJ_DEVICE_MAC", device_mac);
        Prefs.putString(config.context, "YXKJ_DEVICE_ANDROIDID", device_androidId);
        Prefs.putString(config.context, "YXKJ_DEVICE_IP", device_ip);

        // Type 102 is the only type that sends two requests at start: a device report, then a
        // details report with product name and brand. Type 104 is the only one that also passes
        // the ip. Any other type sends nothing here.
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportDevice(config, device_uuid, device_imei, device_mac, device_androidId);
                break;
            case 102:
                PlatformReporter.getInstance().reportDevice(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        device_imei,
                        device_mac,
                        device_androidId
                );

                PlatformReporter.getInstance().reportDetails(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        DeviceInfo.getProductName(config.context),
                        DeviceInfo.getProductBrand(config.context)
                );
                break;
            case 103:
                StandardReporter.getInstance().reportDevice(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        device_imei,
                        device_mac,
                        device_androidId
                );
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportDevice(
                        config,
                        device_uuid,
                        device_imei,
                        device_mac,
                        device_androidId,
                        device_ip
                );
                break;

        }
        // Reached whether or not a case matched, and no result from the reporters is checked
        // before "success" is reported.
        initListener.onFinish(0, "success");
    }

    public static void login(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        // Reads the uuid that startSdk cached. It is empty when startSdk has not stored one yet,
        // for example while permissions are pending, or stored an empty value; the event is then
        // dropped silently.
        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        // Types 101 and 104 report a login. Type 104 marks it with "1" and adds the locale country
        // and the ip, while logout sends the same call with "2".
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportLogin(config, device_uuid, uid, username);
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportLogin(config, device_uuid, uid, username, "1", config.country, device_ip);
                break;
        }
    }

    public static void logout(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            // Only type 104 reports logouts; every other type does nothing here.
            case 104:
                ThirdPartyReporter.getInstance().reportLogin(config, device_uuid, uid, username, "2", config.country, device_ip);
                break;
        }
    }

    public static void bindAccount(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        // Type 101 sends a bind through reportLogin, the same call login uses. Type 104 uses
        // reportBind with "1", and unbindAccount sends "2".
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportLogin(config, device_uuid, uid, username);
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportBind(config, device_uuid, uid, username, "1", device_ip);
                break;
        }
    }

    public static void unbindAccount(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 104:
                ThirdPartyReporter.getInstance().reportBind(config, device_uuid, uid, username, "2", device_ip);
                break;
        }
    }

    public static void register(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportRegister(config, device_uuid, uid, username);
                break;
            // Type 102 sends the register through reportDetails, the method startSdk uses for
            // product name and brand, with uid and username placed in those last two slots.
            case 102:
                PlatformReporter.getInstance().reportDetails(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        uid,
                        username
                );
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportRegister(config, device_uuid, uid, username, "1", device_ip);
                break;
        }
    }

    public static void createOrder(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportCreateOrder(config, device_uuid, uid, username);
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportCreateOrder(config, device_uuid, uid, username, device_ip);
                break;
        }
    }

    public static void exitAccount(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 104:
                // For type 104, exitAccount, loginGoogle and loginFacebook all go through
                // reportRegister. They differ only in the mode string ("2", "google" or
                // "facebook"), while register itself passes "1".
                ThirdPartyReporter.getInstance().reportRegister(config, device_uuid, uid, username, "2", device_ip);
                break;
        }
    }

    public static void loginGoogle(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 104:
                ThirdPartyReporter.getInstance().reportRegister(config, device_uuid, uid, username, "google", device_ip);
                break;
        }
    }

    public static void loginFacebook(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 104:
                ThirdPartyReporter.getInstance().reportRegister(config, device_uuid, uid, username, "facebook", device_ip);
                break;
        }
    }

    public static void switchAccount(String uid, String username) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportSwitchAccount(config, device_uuid, uid, username);
                break;
            case 102:
                PlatformReporter.getInstance().reportSwitchAccount(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        uid,
                        username
                );
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportSwitchAccount(config, device_uuid, uid, username, device_ip);
                break;
        }
    }

    public static void submitRoleInfo(String uid, String username, String sid,
                                      String roleID, String roleName, String level) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        // Role reports carry no uuid to any reporter, yet an empty stored uuid still stops them
        // above. Only type 104 receives roleID; types 101 and 102 drop it.
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportRoleInfo(config, uid, username, sid, roleName, level);
                break;
            case 102:
                PlatformReporter.getInstance().reportRoleInfo(
                        config.appId,
                        config.tgKey,
                        uid,
                        username,
                        sid,
                        roleName,
                        level
                );
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportRoleInfo(config,
                        uid,
                        username,
                        sid,
                        roleID,
                        roleName,
                        level,
                        device_ip
                );
                break;
        }

    }

    public static void pay(String uid, String username, String orderID, String productID,
                           String amount, String currency, String roleID, String sid) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        // Only the type 104 reporter receives productID, currency, roleID and sid. Types 101 and
        // 102 send only orderID and amount with the user fields, and 102 spreads appId, tgKey and
        // channelId as separate arguments.
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportPay(config, device_uuid, uid, username, orderID, amount);
                break;
            case 102:
                PlatformReporter.getInstance().reportPay(
                        config.appId,
                        config.tgKey,
                        device_uuid,
                        config.channelId,
                        uid,
                        username,
                        orderID,
                        amount
                );
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportPay(
                        config,
                        device_uuid,
                        uid,
                        username,
                        orderID,
                        productID,
                        amount,
                        currency,
                        roleID, sid,
                        device_ip
                );
                break;
        }
    }

    public static void reportVersion(int vercode, String vername) {
        if (isConfigInvalid()) {
            return;
        }

        String device_uuid = getUuid(config.context);
        String device_ip = getDeviceIp(config.context);

        if (TextUtils.isEmpty(device_uuid)) {
            return;
        }
        // Only types 101 and 104 report versions.
        switch (config.type) {
            case 101:
                GameReporter.getInstance().reportVersion(config, device_uuid, vercode, vername);
                break;
            case 104:
                ThirdPartyReporter.getInstance().reportVersion(config, device_uuid, vercode, vername, device_ip);
                break;
        }
    }

    private static boolean checkPermissions(AnalyConfig analyConfig) {
        boolean isGranted = true;

        // Runtime permissions exist only from API 23 (M). Below that, everything counts as granted
        // and startSdk runs straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isGranted;
        }

        String[] permissions;
        // Reads the static config, which initWithConfig has just set to the same object passed in.
        // Type 104 checks only the two location permissions; every other type also checks storage
        // write and phone state, four in all.
        if (config.type == 104) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
            };
        }

        ArrayList<String> deniedPermissions = new ArrayList<>();

        // With no activity, the fragment handles both the checks and the request, so one of the
        // two must be set. The public constructor sets only fragment, so activity stays null
        // unless assigned directly.
        if (analyConfig.activity == null) {
            for (String perm : permissions) {
                if (analyConfig.fragment.getContext().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    // The rationale flag only adds a warning to the log; the permission is
                    // requested either way.
                    if (analyConfig.fragment.shouldShowRequestPermissionRationale(perm)) {
                        Logger.warn("please grant the permission used for analysis");
                        Logger.warn("请授予权限，否则无法进行统计分析！");
                    }
                    deniedPermissions.add(perm);
                }
            }

            // Only denied permissions are requested, in an array sized to match. For example,
            // under type 104 with fine location granted and coarse denied, the array holds one
            // entry and false is returned.
            int needRequest = deniedPermissions.size();
            isGranted = needRequest == 0;
            if (!isGranted) {
                // The result arrives in the host's own callback, which has to forward it to
                // Analytics.onRequestPermissionsResult for startSdk to run.
                analyConfig.fragment.requestPermissions(deniedPermissions.toArray(new String[needRequest]),
                        Analytics.config.requestCode);
            }

        } else {
            // Same logic as the fragment branch, with the activity doing the checks and the
            // request.
            for (String perm : permissions) {
                if (analyConfig.activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    if (analyConfig.activity.shouldShowRequestPermissionRationale(perm)) {
                        Logger.warn("please grant the permission used for analysis");
                        Logger.warn("请授予权限，否则无法进行统计分析！");
                    }
                    deniedPermissions.add(perm);
                }
            }

            int needRequest = deniedPermissions.size();
            isGranted = needRequest == 0;
            if (!isGranted) {
                analyConfig.activity.requestPermissions(deniedPermissions.toArray(new String[needRequest]),
                        Analytics.config.requestCode);
            }
        }
        return isGranted;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying other request codes are ignored. startSdk runs even when a permission
        // was refused, so a refusal only changes the log line here.
        if (config != null && requestCode == config.requestCode) {
            if (PermissionUtils.allGranted(grantResults)) {
                Logger.info("成功获取权限");
            } else {
                Logger.warn("please grant the permission used for analysis");
                Logger.warn("请授予权限，否则无法进行统计分析！");
            }
            startSdk();
        }
    }

    public static String getChannel(Context context) {
        // Falls back to SdkConfig's default channel. AnalyConfig calls this when it is given no
        // channelId.
        return ChannelUtils.getChannel(context, SdkConfig.getDefaultChannel());
    }

    public static String getUuid(Context context) {
        // The "" default marks a device that has not started, which every event method checks
        // before reporting.
        return Prefs.getString(context, "YXKJ_DEVICE_UUID", "");
    }

    public static String getDeviceIp(Context context) {
        // Read without an explicit default, unlike getUuid. Event methods pass the result straight
        // to the reporters without checking it for empty.
        return Prefs.getValue(context, "YXKJ_DEVICE_IP");
    }

    /**
     * Built from a Fragment, which supplies both the context and the locale country. An empty
     * channelId is replaced by getChannel, so isConfigInvalid rejects the channel only when that
     * lookup is empty too.
     */
    public static class AnalyConfig {

        private AnalyConfig() {
        }

        public AnalyConfig(Fragment fragment, String appId, String tgKey, String channelId, int type,
                           int requestCode, boolean isCrashEnable) {
            context = fragment.getContext();
            this.fragment = fragment;
            this.appId = appId;
            this.tgKey = tgKey;
            this.channelId = channelId;
            this.type = type;
            this.crashEnabled = isCrashEnable;
            // Taken once, at construction, from the fragment's configuration locale. It is sent
            // with type 104 login and logout events.
            country = context.getResources().getConfiguration().locale.getCountry();
            if (TextUtils.isEmpty(channelId)) {
                this.channelId = Analytics.getChannel(context);
            }
            this.requestCode = requestCode;
        }

        public Context context;
        public String appId = null;
        public String tgKey = null;
        public String channelId = null;
        public int type = 101; //分析数据上报类型
        /**
         * Private, but Analytics reads it directly as the enclosing class. It tags the permission
         * request and filters the result callback.
         */
        private int requestCode;
        public boolean crashEnabled = true;
        public Activity activity = null;
        public Fragment fragment;
        public String country = null;
    }
}
