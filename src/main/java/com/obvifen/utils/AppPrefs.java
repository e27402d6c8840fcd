/*
 * Stores and reads small app values in private Android SharedPreferences files, such as login
 * state, token and deadline, ids, device name and address, update info, filter settings and
 * measurement state, with one static setter and getter per value. Every method gets the
 * application context from LienBaseApplication itself, so the Context argument some methods take
 * is replaced before use and may even be null. Setters write with commit(), which saves
 * synchronously on the calling thread, and its boolean result is dropped. Several values share one
 * file under different keys, and each getter supplies its own default for a key never written.
 */
package com.obvifen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvifen.ui.component.LienBaseApplication;

/**
* @describe : SharedPreferences工具类
*/
public class AppPrefs {

    /**
     * Writes into the "UserInfo" file; passing null removes the key, because SharedPreferences
     * treats a null string as remove.
     */
    public static void setNumber(String number) {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        preferences.edit().putString("Number", number).commit();
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers can test isEmpty() without a
     * null check.
     */
    public static String getNumber() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return preferences.getString("Number", "");
    }


    /**
     * The login flag lives in "sp_login" together with the token, its deadline, the first-register
     * flag and the isShow flag, so clearing that file would reset all of them at once.
     */
    public static void setLoggedIn(boolean isLoggedIn, Context context) {

        // The caller's context is overwritten here and only the application context is used, so
        // passing null or any Context gives the same result.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hasLogin", isLoggedIn).commit();
    }

    /**
     * Defaults to false, so a fresh install or a removed key reads as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        return preferences.getBoolean("hasLogin", false);
    }

    /**
     * The key string must stay exactly "is_frist_register" for values already saved on devices to
     * be read back.
     */
    public static void setFirstRegister(boolean isFirst, Context context) {

        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("is_frist_register", isFirst).commit();
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean isFirstRegister(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_frist_register", false);
    }

    /**
     * A null token removes the key, after which getToken falls back to "".
     */
    public static void setToken(Context context, String token) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        preferences.edit().putString("token", token).commit();
    }

    /**
     * An empty result means no token is stored; nothing here compares it with getTokenDeadline, so
     * expiry has to be checked by the caller.
     */
    public static String getToken(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }

    //用户ID
    public static void setUserId(Context context, String userId) {
        // userId shares the "add_user" file with AgentCode under a separate key, so writing one
        // leaves the other intact.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("add_user", Context.MODE_PRIVATE);
        preferences.edit().putString("userId", userId).commit();
    }

    /**
     * Returns "" until setUserId has stored a value.
     */
    public static String getUserId(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("add_user", Context.MODE_PRIVATE);
        return preferences.getString("userId", "");
    }

    //AccountId
    public static void setAccountId(Context context, String userId) {
        // The parameter named userId is stored as the account id, in the separate "account_id"
        // file, so it never overwrites the value getUserId reads.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("account_id", Context.MODE_PRIVATE);
        preferences.edit().putString("AccountId", userId).commit();
    }

    /**
     * Returns "" when no account id was saved.
     */
    public static String getAccountId(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("account_id", Context.MODE_PRIVATE);
        return preferences.getString("AccountId", "");
    }

    /**
     * Stored in a file and under a key both named "code".
     */
    public static void setCode(Context context, String code) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("code", Context.MODE_PRIVATE);
        preferences.edit().putString("code", code).commit();
    }

    /**
     * Falls back to "100001" instead of "", so the result is non-empty unless an empty string was
     * stored on purpose.
     */
    public static String getCode(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("code", Context.MODE_PRIVATE);
        return preferences.getString("code", "100001");
    }


    /**
     * Stored as an int. Reading this key with another type throws ClassCastException, so put and
     * get types must stay matched.
     */
    public static void setLimitUserNum(Context context, int num) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("limitUserNum", Context.MODE_PRIVATE);
        preferences.edit().putInt("limitUserNum", num).commit();
    }

    /**
     * -1 marks that nothing was saved; a stored -1 reads the same.
     */
    public static int getLimitUserNum(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("limitUserNum", Context.MODE_PRIVATE);
        return preferences.getInt("limitUserNum", -1);
    }

    //AgentCode
    public static void setAgentCode(Context context, String agentCode) {
        // Shares the "add_user" file with the user id.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("add_user", Context.MODE_PRIVATE);
        preferences.edit().putString("AgentCode", agentCode).commit();
    }

    /**
     * Defaults to the string "0", not "", so an empty check cannot detect a missing agent code.
     */
    public static String getAgentCode(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("add_user", Context.MODE_PRIVATE);
        return preferences.getString("AgentCode", "0");
    }

    /**
     * Storing false is what makes isFirstLaunch stop returning its default.
     */
    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("is_first", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isFirst", isFirstLaunch).commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false) has
     * been committed.
     */
    public static boolean isFirstLaunch(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("is_first", Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirst", true);
    }

    /**
     * Stored as a long beside the token in "sp_login"; its unit is whatever the caller passes,
     * since nothing here converts it.
     */
    public static void setTokenDeadline(Context context, long deadline) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        preferences.edit().putLong("tokenDeadline", deadline).commit();
    }

    /**
     * Returns 0L when no deadline was saved.
     */
    public static long getTokenDeadline(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        return preferences.getLong("tokenDeadline", 0L);
    }

    /**
     * 高通滤波参数
     *
     * @param fHPFc
     */
    public static void setFitPatchFactor(Context context, float fHPFc) {
        // This factor and the level below share the "fitpatchSetting" file under the keys "fHPFc"
        // and "acF0".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("fitpatchSetting", Context.MODE_PRIVATE);
        preferences.edit().putFloat("fHPFc", fHPFc).commit();
    }

    /**
     * Returns 0.5f when no factor was saved.
     */
    public static float getFitPatchFactor(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("fitpatchSetting", Context.MODE_PRIVATE);
        return preferences.getFloat("fHPFc", (float) 0.5);
    }

    /**
     * 增益值
     *
     * @param level
     */
    public static void setFitPatchLevel(Context context, int level) {
        // Stored under the key "acF0"; keep that key so existing values are still found.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("fitpatchSetting", Context.MODE_PRIVATE);
        preferences.edit().putInt("acF0", level).commit();
    }

    /**
     * Returns 50 when no level was saved.
     */
    public static int getFitPatchLevel(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("fitpatchSetting", Context.MODE_PRIVATE);
        return preferences.getInt("acF0", 50);
    }

    /**
     * 心电签名
     */
    public static void setEcgSign(Context context, String sign) {
        // A null sign removes the key.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("EcgSign", Context.MODE_PRIVATE);
        preferences.edit().putString("sign", sign).commit();
    }

    /**
     * Unlike most getters here, the default is null, so callers must check for null before using
     * the result.
     */
    public static String getEcgSign(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("EcgSign", Context.MODE_PRIVATE);
        return preferences.getString("sign", null);
    }

    //服务端升级版本
    public static void setVersion(Context context, String version) {
        // The "version" file also holds versionDisplay and releaseNote under their own keys.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        preferences.edit().putString("version", version).commit();
    }

    /**
     * Returns "" when no version was saved.
     */
    public static String getVersion(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        return preferences.getString("version", "");
    }

    //apk地址
    public static void setApkPath(Context context, String apkPath) {
        // Kept in its own "apk_path" file under the key "apkPath".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("apk_path", Context.MODE_PRIVATE);
        preferences.edit().putString("apkPath", apkPath).commit();
    }

    /**
     * Returns "" when no path was saved.
     */
    public static String getApkPath(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("apk_path", Context.MODE_PRIVATE);
        return preferences.getString("apkPath", "");
    }

    //服务端升级版本——显示
    public static void setVersionDisplay(Context context, String version) {
        // Same "version" file as setVersion but key "versionDisplay", so the two strings are
        // independent.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        preferences.edit().putString("versionDisplay", version).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getVersionDisplay(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        return preferences.getString("versionDisplay", "");
    }

    //版本更新说明
    public static void setReleaseNote(Context context, String version) {
        // The parameter named version is saved as the release-note text under the key
        // "releaseNote".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        preferences.edit().putString("releaseNote", version).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getReleaseNote(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        return preferences.getString("releaseNote", "");
    }

    /**
     * The parameter named isLoggedIn is stored as the "isShow" flag in "sp_login", not as the
     * login state that setLoggedIn writes.
     */
    public static void setShowFlag(boolean isLoggedIn, Context context) {

        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isShow", isLoggedIn).commit();
    }

    /**
     * Defaults to true, unlike most boolean getters here, which default to false.
     */
    public static boolean isShowFlag(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("sp_login", Context.MODE_PRIVATE);
        return preferences.getBoolean("isShow", true);
    }

    //固件下载路径
    public static void setFirmwarePath(Context context, String path) {
        // The "appPath" file also holds the isFirstInHomepage flag.
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("appPath", Context.MODE_PRIVATE);
        preferences.edit().putString("firmwarePath", path).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getFirmwarePath(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("appPath", Context.MODE_PRIVATE);
        return preferences.getString("firmwarePath", "");
    }

    /**
     * Stored in "appPath" next to the firmware path.
     */
    public static void setFirstInHomepage(Context context, boolean isFirstInHomepage) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("appPath", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isFirstInHomepage", isFirstInHomepage).commit();
    }

    /**
     * Defaults to false until a value is committed.
     */
    public static boolean isFirstInHomepage(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("appPath", Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirstInHomepage", false);
    }

    /**
     * The file and key are both the literal "ble_adress"; that spelling must stay as it is for
     * stored values to be found.
     */
    public static void setBleAddress(Context context, String bleAddress) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ble_adress", Context.MODE_PRIVATE);
        preferences.edit().putString("ble_adress", bleAddress).commit();
    }

    /**
     * Returns "" when no address was saved.
     */
    public static String getBleAddress(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ble_adress", Context.MODE_PRIVATE);
        return preferences.getString("ble_adress", "");
    }

    /**
     * Kept in its own "ble_name" file, separate from the address.
     */
    public static void setBleName(Context context, String bleName) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ble_name", Context.MODE_PRIVATE);
        preferences.edit().putString("ble_name", bleName).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getBleName(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ble_name", Context.MODE_PRIVATE);
        return preferences.getString("ble_name", "");
    }

    /**
     * File "report", key "report_show".
     */
    public static void setReportShown(Context context, boolean isReportShown) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("report", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("report_show", isReportShown).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isReportShown(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("report", Context.MODE_PRIVATE);
        return preferences.getBoolean("report_show", false);
    }

    /**
     * File "vip_state", key "VIP".
     */
    public static void setVip(Context context, boolean vip) {

        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("vip_state", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("VIP", vip).commit();
    }

    /**
     * Defaults to false, so an unset state reads as not VIP.
     */
    public static boolean isVip(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("vip_state", Context.MODE_PRIVATE);
        return preferences.getBoolean("VIP", false);
    }

    /**
     * Key "user" in the file "user_state". setForceUpdate reuses the key name "user" but in
     * another file, so the two flags never overwrite each other.
     */
    public static void setUserState(Context context, boolean userState) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("user_state", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("user", userState).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isUserState(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("user_state", Context.MODE_PRIVATE);
        return preferences.getBoolean("user", false);
    }

    /**
     * Writes the key "user" in the "forceUpdate" file; the parameter is named userState but holds
     * the force-update flag.
     */
    public static void setForceUpdate(Context context, boolean userState) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("forceUpdate", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("user", userState).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isForceUpdate(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("forceUpdate", Context.MODE_PRIVATE);
        return preferences.getBoolean("user", false);
    }

    public static void setPace(Context context, boolean isPace) {
        // The file and key are both "pace".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("pace", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("pace", isPace).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isPace(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("pace", Context.MODE_PRIVATE);
        return preferences.getBoolean("pace", false);
    }

    //测量状态和类型
    public static boolean isMeasureActive() {
        // The measurement active flag and the measurement model share the "MeasureState" file
        // under the keys "state" and "model".
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("MeasureState", Context.MODE_PRIVATE);
        return preferences.getBoolean("state", false);
    }

    public static void setMeasureActive(boolean state) {
        // commit() blocks until the new state is written to disk.
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("MeasureState", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("state", state).commit();
    }

    /**
     * Returns 0 when no model was saved; 0 can also be stored, so it cannot signal absence.
     */
    public static int getMeasureModel() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("MeasureState", Context.MODE_PRIVATE);
        return preferences.getInt("model", 0);
    }

    public static void setMeasureModel(int model) {
        // Stored as an int under the key "model".
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("MeasureState", Context.MODE_PRIVATE);
        preferences.edit().putInt("model", model).commit();
    }

    //发送测量数据时间
    public static void setSendPackTime(long time) {
        // Kept as a long in the "SendPackTime" file under the key "time".
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SendPackTime", Context.MODE_PRIVATE);
        preferences.edit().putLong("time", time).commit();
    }

    /**
     * Returns -1 when no time was saved.
     */
    public static long getSendPackTime() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("SendPackTime", Context.MODE_PRIVATE);
        return preferences.getLong("time", -1);
    }

    //固件版本
    public static void setFirmwareVersion(String version) {
        // File "FirmwareVersion", key "Version", separate from the server version kept in the
        // "version" file.
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("FirmwareVersion", Context.MODE_PRIVATE);
        preferences.edit().putString("Version", version).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getFirmwareVersion() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("FirmwareVersion", Context.MODE_PRIVATE);
        return preferences.getString("Version", "");
    }

    //提醒时间
    public static void setNotifyTime(String time) {
        // The time is kept as a plain string; no format is enforced here.
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NotifyTime", Context.MODE_PRIVATE);
        preferences.edit().putString("Time", time).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getNotifyTime() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NotifyTime", Context.MODE_PRIVATE);
        return preferences.getString("Time", "");
    }

    //存储当前提醒的userId
    public static void setNotifyUserId(long time) {
        // The parameter is named time but holds the user id, stored as a long.
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NotifyUser", Context.MODE_PRIVATE);
        preferences.edit().putLong("UserId", time).commit();
    }

    /**
     * Returns -1 when no user id was saved.
     */
    public static long getNotifyUserId() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("NotifyUser", Context.MODE_PRIVATE);
        return preferences.getLong("UserId", -1);
    }

    //存储URL
    public static void setShopUrl(String url) {
        // File "ShopUrl", key "Url".
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ShopUrl", Context.MODE_PRIVATE);
        preferences.edit().putString("Url", url).commit();
    }

    /**
     * Returns "" when unset.
     */
    public static String getShopUrl() {
        Context context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ShopUrl", Context.MODE_PRIVATE);
        return preferences.getString("Url", "");
    }

    //是否显示教程
    public static void setTutorialsShown(Context context, boolean Tutorials) {
        // The file and key are both "Tutorials".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("Tutorials", Tutorials).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isTutorialsShown(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        return preferences.getBoolean("Tutorials", false);
    }

    //是否提示蓝牙升级
    public static void setBleNewVersion(Context context, boolean BleNewVersion) {
        // The file and key are both "BleNewVersion".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("BleNewVersion", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("BleNewVersion", BleNewVersion).commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isBleNewVersion(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("BleNewVersion", Context.MODE_PRIVATE);
        return preferences.getBoolean("BleNewVersion", false);
    }

    //蓝牙配置的页面类名
    public static void setBleConfig(Context context, String BleConfig) {
        // Stores a class-name string under the file and key "BleConfig".
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("BleConfig", Context.MODE_PRIVATE);
        preferences.edit().putString("BleConfig", BleConfig).commit();
    }

    /**
     * When nothing was saved, this returns a built-in fully qualified class name instead of "", so
     * the result is non-empty unless an empty string was stored.
     */
    public static String getBleConfig(Context context) {
        context = LienBaseApplication.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("BleConfig", Context.MODE_PRIVATE);
        return preferences.getString("BleConfig", "com.norvotix.sdk.ui.activity.NorvoTixLienReportsListActivity");
    }

}
