/*
 * Uploads log data in three forms: one log model, an array of them, or raw file bytes. Each method
 * picks its endpoint from the base class and gets the HTTP client from the application context, so
 * the class keeps no constructor state.
 */
package com.obvifen.service.ws;

import android.util.Log;

import com.obvifen.model.LogModels;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.Json;

/**
 * 日志服务
 */
public class LogService extends BasicService
{

  public static final String TAG = "LogService";

  /**
   * 上传单条日志
   *
   * @param logModelLog
   */
  public void uploadSingleLog(LogModels.LogModel logModelLog,
      ResponseCallback<AsynClient.Result> callback)
  {

    // The JSON text is written to logcat at info level under the class tag before posting.
    String json = Json.toJson(logModelLog).toString();
    Log.i(TAG, "upload json:" + json);
    String base = this.getUploadSingleLogURL();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(LienBaseApplication.getApplicationContext());
    instance.PostJson(base, json, callback);

  }

  /**
   * 上传多条LOG
   *
   * @param models
   * @param callback
   */
  public void uploadBatchLog(LogModels.LogModel[] models, ResponseCallback<AsynClient.Result> callback)
  {

    // The whole array is serialised as one JSON array and sent in a single request.
    String json = Json.toJson(models).toString();
    Log.i(TAG, "upload json:" + json);
    String base = this.getUploadBatchLogURL();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(LienBaseApplication.getApplicationContext());
    instance.PostJson(base, json, callback);

  }

  /**
   * 上传日志文件
   *
   * @param data
   * @param callback
   */
  public void uploadLogFile(byte[] data,
      ResponseCallback<AsynClient.Result> callback)
  {
    String base = this.getUploadLogFileURL();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(LienBaseApplication.getApplicationContext());
    // The bytes are posted as a binary body with no JSON wrapping.
    instance.PostBinary(base, data, callback);
  }

}
