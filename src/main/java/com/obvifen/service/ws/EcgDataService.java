/*
 * Sends ECG record requests to the server: creating, updating, closing and deleting records,
 * uploading and downloading raw binary data, and fetching analysis results such as events,
 * statistics, trends and reports. Each method builds its address with a BasicService helper, turns
 * any model or map into a JSON body, and hands the request with the caller's callback to the
 * default AsynHttpClient, except closeRecord, which posts through HttpClientHelper. Some addresses
 * use the account or user id stored in AppPrefs, so those must be saved first. Apart from the
 * Context, no state is kept between calls.
 */
package com.obvifen.service.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.HttpClientHelper;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.Json;
import com.obvifen.utils.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class EcgDataService extends BasicService {

    Context mContext;

    public EcgDataService(Context context) {
        mContext = context;
    }

    /**
     * Lists records by the stored account id alone, without the query type and paging that
     * getReportsURL adds.
     */
    public void getEcgDatas(ResponseCallback<AsynClient.Result> callback) {
        String uri = getEcgDatasUrl(AppPrefs.getAccountId(mContext));
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void addEcgData(final EcgDataModel ecgDataModel, ResponseCallback<AsynClient.Result> callback) {
        String uri = addEcgDataUrl();
        // The new record is posted to the collection address, which takes no id; the JSON body is
        // logged first.
        String body = Json.toJson(ecgDataModel).toString();
        Log.e("addEcgData   ", body);
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, body, callback);
    }

    public void updateEcgData(long ecgId, final EcgDataModel ecgData, ResponseCallback<AsynClient.Result> callback) {
        // Unlike most calls here, this address uses the stored user id instead of the account id.
        String uri = updateEcgDataUrl(AppPrefs.getUserId(mContext), ecgId);
        String body = Json.toJson(ecgData).toString();
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, body, callback);
    }

    public void closeEcgMeasure(long id, short status, int closeType, String timeuploadend, ResponseCallback<AsynClient.Result> callback) {
        String uri = closeEcgMeasureUrl(id);
        // All four keys are put into the map even when timeuploadend is null, unlike the
        // EcgDataModel overloads, which leave out unset values.
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("status", status);
        data.put("timeuploadend", timeuploadend);
        data.put("closeType", closeType);
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, data, callback);
    }

    public void closeEcgMeasure(final long ecgId, EcgDataModel model, ResponseCallback<AsynClient.Result> callback) {
        //结束时发同步服务器的标识码到服务器
        model.code = AppPrefs.getCode(mContext);
        // The model's code field is overwritten in place before serializing, so the caller's
        // object keeps the stored code afterwards.
        String uri = closeEcgMeasureUrl(ecgId);
        String body = Json.toJson(model).toString();
        Log.d("EcgDataService", "结束测量--" + uri + body);
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, body, callback);
    }

    public void closeEcgMeasure(final EcgDataModel item, ResponseCallback<AsynClient.Result> callback) {
        final int ecgId = item.id;
        String uri = closeEcgMeasureUrl(ecgId);
        // Each field is added only when set: boxed fields must be non-null and time strings
        // non-empty, so a model with id 9, status 2 and nothing else posts just id and status.
        Map<String, Object> data = new HashMap<>();
        if (item.id != null) {
            data.put("id", item.id);
        }
        if (item.status != null) {
            data.put("status", item.status);
        }
        if (!TextUtils.isEmpty(item.timeuploadend)) {
            data.put("timeuploadend", item.timeuploadend);
        }
        if (item.closeType != null) {
            data.put("closeType", item.closeType);
        }
        if (!TextUtils.isEmpty(item.timeend)) {
            data.put("timeend", item.timeend);
        }
        if (!TextUtils.isEmpty(item.timeuploadbegin)) {
            data.put("timeuploadbegin", item.timeuploadbegin);
        }
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, data, callback);
    }

    /**
     * Builds the same partial map as the closeEcgMeasure overload above but sends it through
     * HttpClientHelper, so it takes that helper's callback type.
     */
    public void closeRecord(final EcgDataModel item,
                            HttpClientHelper.HttpCallback callback) {
        final int ecgId = item.id;
        String url = closeEcgMeasureUrl(ecgId);
        Map<String, Object> data = new HashMap<>();
        if (item.id != null) {
            data.put("id", item.id);
        }
        if (item.status != null) {
            data.put("status", item.status);
        }
        if (!TextUtils.isEmpty(item.timeuploadend)) {
            data.put("timeuploadend", item.timeuploadend);
        }
        if (item.closeType != null) {
            data.put("closeType", item.closeType);
        }
        if (!TextUtils.isEmpty(item.timeend)) {
            data.put("timeend", item.timeend);
        }
        if (!TextUtils.isEmpty(item.timeuploadbegin)) {
            data.put("timeuploadbegin", item.timeuploadbegin);
        }
        // The map is turned into JSON text with Gson because postJson here is given a string body.
        Gson gson = new Gson();
        String json1 = gson.toJson(data);
        HttpClientHelper.getInstance().postJson(url, json1, callback);
    }

    public void deleteEcgData(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = deleteEcgDataUrl(id);
        AsynHttpClient.defaultInstance(mContext).Delete(uri, callback);
    }

    /**
     * Clears offline records with a DELETE to a fixed address that takes no id.
     */
    public void deleteOfflineEcg(ResponseCallback<AsynClient.Result> callback) {
        AsynHttpClient.defaultInstance(mContext).Delete(URL_DELETE_OFFLINE_RECORD, callback);
    }

    public void getData(long id, long initOffset, long termOffset, ResponseCallback<byte[]> callback) {
        String uri = getDataUrl(id, initOffset, termOffset);
        // The data between initOffset and termOffset comes back as a byte array, not as a parsed
        // Result.
        AsynHttpClient.defaultInstance(mContext).GetBinary(uri, callback);
    }

    public void addData(long id, final byte[] data, ResponseCallback<AsynClient.Result> callback) {
        String uri = addDataUrl(id);
        // The array is sent as a binary PUT body to the same path getData reads, with no offsets.
        AsynHttpClient.defaultInstance(mContext).PutBinary(uri, data, callback);
    }

    public void getQrs(long id, ResponseCallback<byte[]> callback) {
        String uri = getQrsUrl(id);
        AsynHttpClient.defaultInstance(mContext).GetBinary(uri, callback);
    }


    public void getEventTotal(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getEventTotalUrl(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getEvent(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getEventUrl(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getIntervalStatistic(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getIntervalStatisticUrl(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getTotalStatistic(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getTotalStatisticUrl(id);
        Log.e("getTotalStatistic", " " + uri);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getTrend(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getTrendUrl(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getHrhist(long id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getHrhistUrl(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getReport(long ecgId, ResponseCallback<AsynClient.Result> callback) {
        // The stored account id fills the userId segment of the report address.
        String uri = getReportUrl(AppPrefs.getAccountId(mContext), ecgId);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void getEcgSign(ResponseCallback<AsynClient.Result> callback) {
        AsynHttpClient.defaultInstance(mContext).Get(URL_SIGN, callback);
    }

    public void getAuditState(long ecgId, ResponseCallback<AsynClient.Result> callback) {
        // The state is read from the whole record at /api/ecg/record/{id}.
        AsynHttpClient.defaultInstance(mContext).Get(getEcgRecord(ecgId), callback);
    }

    public void getDoctorResult(long ecgId, ResponseCallback<AsynClient.Result> callback) {
        String uri = getResultUrl(ecgId);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    //获取未完成的记录
    public void getUnfinishRecord(ResponseCallback<AsynClient.Result> callback) {
        String uri = getUnfinishRecordURL();
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }


    public void updateUploadTime(int id, int status, String timeuploadend, ResponseCallback<AsynClient.Result> callback) {
        // Reuses the close address with only id, status and timeuploadend; the int id widens to
        // long for closeEcgMeasureUrl.
        String url = closeEcgMeasureUrl(id);
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("status", status);
        data.put("timeuploadend", timeuploadend);
        AsynHttpClient.defaultInstance(mContext).PostJson(url, data, callback);
    }


    public void getShareCode(int id, ResponseCallback<AsynClient.Result> callback) {
        String uri = getShareCodeUrl(id);
        // The id travels in the path, so the POST body is just an empty JSON object.
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, "{}", callback);
    }


    public void getSleepBreath(long id, ResponseCallback<AsynClient.Result> callback) {
        // This one-argument call resolves to the BasicService address builder, not to this method,
        // because the parameter lists differ.
        String uri = getSleepBreath(id);
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

}
