/*
 * Builds the server addresses used by the web-service classes: static strings composed at class
 * load from configurable host and port values, and instance methods that splice ids, offsets or
 * query values into paths under the same base. Subclasses call these and pass the result to an
 * HTTP client; nothing here sends requests or encodes parameters, so values are inserted into the
 * address exactly as given.
 */
package com.obvifen.service.ws;

import android.text.TextUtils;

public class BasicService {
    // Each server address is read from a system property (obvifen.*) whose default is the address given
    // here; set them before this class loads, since the URL_* constants are computed once.
    public static String BASEURL = System.getProperty("obvifen.host", "api3.heartwatch.example");
    public static String PORT = System.getProperty("obvifen.port", "80");
    public static String IP = System.getProperty("obvifen.ip", "203.0.113.47");
    public static String URL = "http://" + BASEURL + ":" + PORT;
    /**
     * IMAGE_URL and FILE_URL end in "filename=", so a file name is appended as the query value, as
     * the intro and start image constants below do.
     */
    public static String IMAGE_URL = URL + "/api/images?filename=";
    public static String FILE_URL = URL + "/api/files?filename=";
    public static String INTRO_IMAGE_URL1 = IMAGE_URL + "intro1.jpg";
    public static String INTRO_IMAGE_URL2 = IMAGE_URL + "intro2.jpg";
    public static String INTRO_IMAGE_URL3 = IMAGE_URL + "intro3.jpg";
    public static String APP_START_IMAGE_URL = IMAGE_URL + "welcom.jpg";

    public static String BASEURL_Stream = System.getProperty("obvifen.streamHost", "stream2.heartwatch.example");
    public static String BASEURL_Stream1 = System.getProperty("obvifen.streamHost", "stream2.heartwatch.example");
    /**
     * The default builds a ws address from BASEURL_Stream, but setting obvifen.mqUrl replaces the
     * whole address, so the stream host is then ignored.
     */
    public static String mqUrl = System.getProperty("obvifen.mqUrl", "ws://" + BASEURL_Stream + "/api/message/room/chat");
    public static String APP_VERSION = System.getProperty("obvifen.appVersionUrl", "http://api.heartwatch.example");
    /**
     * These constants are final and take URL's value at class load, while the instance methods
     * read URL on every call; reassigning URL at runtime therefore changes method-built addresses
     * but not these constants.
     */
    public static final String URL_SIGN = URL + "/api/app/sign";
    public static final String URL_LOGIN = URL + "/login";
    public static final String URL_LOGIN2 = URL + "/login2";
    public static final String URL_REGISTER = URL + "/api/register";
    public static final String URL_PICTURE_CODE = URL + "/api/verification/captcha";
    public static final String URL_GET_REGISTER_VERIFY_CODE = URL + "/api/account/register/verification";
    public static final String URL_FORGET_PASSWORD = URL + "/api/account/changePassword";
    public static final String URL_GET_FORGET_PASSWORD_VERIFY_CODE = URL + "/api/account/changePassword/sendSmsCode";
    public static final String URL_UPLOAD_IMAGE = URL + "/api/account/avatar";
    public static final String URL_ADD_USER = URL + "/account/me/user/add";
    public static final String URL_GET_ADD_USER_VERIFY_CODE = URL + "/account/me/verification/changuserphone";
    public static final String URL_GET_USERS = URL + "/account/me/users";
    /**
     * This constant ends in "id=" so the caller appends the id; getSetFitpatchUrl builds the same
     * path without the query.
     */
    public static final String URL_SET_FITPATCH = URL + "/api/ecg/fitpatch-h1/saveJson?id=";
    public static final String URL_VERIFY_CODE = URL + "/account/me/user/updateuser/verifycode";
    /**
     * URL_APP_VERSION and URL_FIRMWARE_VERSION differ in base address and in the final path
     * segment only.
     */
    public static final String URL_APP_VERSION = APP_VERSION + "/api/sys/soft/FitPatch-H1/4";
    public static final String URL_FIRMWARE_VERSION = URL + "/api/sys/soft/FitPatch-H1/1";
    public static final String URL_AUTH_ACTIVATE = URL + "/account/me/activate";
    public static final String URL_REMAIN = URL + "/account/me/getUserAuthCodeList";
    public static final String URL_TUTORIALS = URL + "/api/news/listjson?category=3";


    public static final String URL_ALLERGY = URL + "/api/sys/dict/allergy";
    public static final String URL_HOSPITAL = URL + "/api/organization/find";

    public static final String URL_DELETE_OFFLINE_RECORD = URL + "/api/ecg/record/cleanOfflineData";

    public static final String URL_PUT_SLEEP_QUALITY = URL + "/api/account/sleep/putSleepQuality";

    /**
     * Query values are concatenated without URL encoding, so callers must pass values already fit
     * for a query string; a null String argument becomes the text "null".
     */
    public String doctorUrl(String id) {
        return URL + "/api/organizationUser/getDoctors?orgId=" + id;
    }


    /**
     * Long ids are written in decimal, so id 42 gives URL + "/api/ecg/42/report/lasted".
     */
    public String getResultUrl(long id) {
        return URL + "/api/ecg/" + id + "/report/lasted";
    }

    public String getUserUrl(String id) {
        return URL + "/api/account/getJson?id=" + id;
    }

    public String updatePhotoUrl(String userId) {
        return URL + "/account/me/user/" + userId + "/updateimage";
    }

    public String updateUserInfoUrl(String userId) {
        return URL + "/api/account/saveJson?id=" + userId;
    }

    public String deleteUserUrl(String userId) {
        return URL + "/account/me/user/" + userId;
    }

    public String getEcgAlarmSettingUrl(String AccountId) {
        return URL + "/api/account/" + AccountId + "/ecg/alarmSetting/getJson";
    }

    public String setEcgAlarmSettingUrl(String AccountId) {
        return URL + "/api/account/" + AccountId + "/ecg/alarmSetting/saveJson";
    }

    /**
     * The argument is sent as the mac query value of the fitpatch address.
     */
    public String getFitpatchSetting(String AccountId) {
        return URL + "/api/ecg/fitpatch-h1?mac=" + AccountId;
    }

    public String getSetFitpatchUrl() {
        return URL + "/api/ecg/fitpatch-h1/saveJson";
    }

    public String getEcgDatasUrl(String id) {
        return URL + "/api/ecg/record?accountId=" + id;
    }

    /**
     * Builds a paged record query; type "all", account "7", offset 20 and limit 10 give URL +
     * "/api/ecg/record?q=all&accountId=7&offset=20&limit=10".
     */
    public String getReportsURL(String type, String accountId, int offset, int limit) {
        if (!TextUtils.isEmpty(accountId))
            return URL + "/api/ecg/record?q=" + type + "&accountId=" + accountId + "&offset=" + offset + "&limit=" + limit;
        else
            return URL + "/api/ecg/record?q=" + type + "&accountId=" + accountId + "&offset=" + offset + "&limit=" + limit;
    }

    public String addEcgDataUrl() {
        return URL + "/api/ecg/record";
    }

    /**
     * This, getReportUrl and getAuditStateUrl nest the record under /account/me/user/{userId},
     * whereas most ECG methods here use /api/ecg/{id}.
     */
    public String updateEcgDataUrl(String userId, long id) {
        return URL + "/account/me/user/" + userId + "/ecg/" + id + "/update";
    }

    /**
     * EcgDataService sends each of its close variants and updateUploadTime to this one address.
     */
    public String closeEcgMeasureUrl(long id) {
        return URL + "/api/ecg/" + id + "/close";
    }

    public String deleteEcgDataUrl(long id) {
        return URL + "/api/ecg/record?id=" + id;
    }

    /**
     * The offsets go in as query values; id 5 with offsets 0 and 1000 gives URL +
     * "/api/ecg/5/data?initOffset=0&termOffset=1000", and addDataUrl uses the same path without
     * them.
     */
    public String getDataUrl(long id, long initOffset, long termOffset) {
        return URL + "/api/ecg/" + id + "/data?initOffset=" + initOffset + "&termOffset=" + termOffset;
    }

    public String addDataUrl(long id) {
        return URL + "/api/ecg/" + id + "/data";
    }

    public String getQrsUrl(long id) {
        return URL + "/api/ecg/" + id + "/qrs";
    }

    public String getEventTotalUrl(long id) {
        return URL + "/api/ecg/" + id + "/event/total";
    }

    public String getEventUrl(long id) {
        return URL + "/api/ecg/" + id + "/event";
    }

    public String getIntervalStatisticUrl(long id) {
        return URL + "/api/ecg/" + id + "/intervalstatistic";
    }

    public String getTotalStatisticUrl(long id) {
        return URL + "/api/ecg/" + id + "/totalstatistic";
    }

    public String getTrendUrl(long id) {
        return URL + "/api/ecg/" + id + "/trend";
    }

    public String getHrhistUrl(long id) {
        return URL + "/api/ecg/" + id + "/hrhist";
    }

    public String getReportUrl(String userId, long id) {
        return URL + "/account/me/user/" + userId + "/ecg/" + id + "/report";
    }

    public String getAuditStateUrl(String userId, long id) {
        return URL + "/account/me/user/" + userId + "/ecg/" + id;
    }

    /**
     * This puts the id in the path, while deleteEcgDataUrl sends it as an id query value on the
     * same /api/ecg/record base.
     */
    public String getEcgRecord(long id) {
        return URL + "/api/ecg/record/" + id;
    }
    /****************************************************************************************/
    //  添加亲属 ，获取亲属列表等递接口

    public String getFamillyListUrl() {
        // The binding addresses below cover listing bound accounts, finding an account by phone or
        // name, sending and agreeing to a request, marking records read and unbinding.
        return URL + "/api/account/bind/listjson";
    }

    public String getUserByPhoneUrl(String phone) {
        return URL + "/api/account/find?phone=" + phone;
    }

    public String getUserByNameUrl(String phone) {
        return URL + "/api/account/find?name=" + phone;
    }

    public String getAddFamillyUrl() {
        return URL + "/api/account/bindRequest";
    }

    public String agreeAddUrl(String id) {
        return URL + "/api/account/bind/" + id + "/agree";
    }

    public String getRequestRecordUrl() {
        return URL + "/api/account/bindResponseRecords";
    }

    /**
     * Here the id is a query value, whereas agreeAddUrl and deletFanilly put it in the path.
     */
    public String updateReadFlag(String id) {
        return URL + "/api/account/bind/read?id=" + id;
    }


    public String deletFanilly(String id) {
        return URL + "/api/account/unbind/" + id;
    }


    /****************************************************************************************/
    public String getLocationUrl(String accountId) {
        // Reads locations by account id in the path; uploads go to the fixed saveJson address
        // below.
        return URL + "/api/location/account/" + accountId;
    }

    public String uploadLocationUrl() {
        return URL + "/api/location/saveJson";
    }

    public String getFractionUrl(long id) {
        return URL + "/api/ecg/" + id + "/grade";
    }

    public String getSleepQulityListUrl() {
        return URL + "/api/sys/dict/sleep-quality";
    }

    public String getSleepQuality() {
        return URL + "/api/account/sleep/getSleepQuality";
    }

    //激活
    public String getActiviteUrl() {
        return URL + "/api/activation/authorizationCode/activate";
    }

    public String getAPPInfoURL() {
        return URL + "/api/app/info";
    }

    /**
     * Logs have three upload addresses: one entry, a batch of entries, or a whole log file.
     */
    public String getUploadSingleLogURL() {
        return URL + "/api/sys/log/saveJson";
    }

    public String getUploadBatchLogURL() {
        return URL + "/api/sys/log/batchSaveJson";
    }

    public String getUploadLogFileURL() {
        return URL + "/api/logfile";
    }

    public String getUnfinishRecordURL() {
        return URL + "/api/ecg/record/unfinished";
    }


    public String getUserAuthCodeListUrl() {
        return URL + "/api/activation/authorizationCode/getUserAuthCodeList";
    }

    public String getAuthList(String code) {
        return URL + "/api/authcode/" + code;
    }

    /**
     * The id here is an int, unlike the long record ids taken by the other ECG methods.
     */
    public String getShareCodeUrl(int id) {
        return URL + "/api/ecg/shareReport/getShareCode/" + id;
    }

    public String getSleepBreath(long id) {
        return URL + "/api/ecg/" + id + "/osa";
    }
}
