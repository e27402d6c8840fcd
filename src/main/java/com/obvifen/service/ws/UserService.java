/*
 * Collects the user-related requests: profile reads and edits, the user list, image upload, follow
 * requests, reports, location, sleep quality, tutorials, allergies, hospitals and doctors, app
 * info and authorisation codes. Every method builds a URL, mostly through BasicService helpers,
 * and gets the shared client from AsynHttpClient.defaultInstance with the constructor's Context.
 * It then sends a GET, JSON POST, binary POST or DELETE whose response goes only to the callback.
 * Many edits read the logged-in account id from AppPrefs and post only the changed fields to the
 * same update URL, so the server receives a partial body.
 */
package com.obvifen.service.ws;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obvifen.model.AddUserModel;
import com.obvifen.model.LocationModel;
import com.obvifen.model.SleepQuality;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.Json;

import java.util.HashMap;
import java.util.Map;

public class UserService extends BasicService
{

  /**
   * The Context passed at construction; it is used for AppPrefs reads and to obtain the HTTP
   * client on every call.
   */
  Context mContext;

  public UserService(Context mContext)
  {
    this.mContext = mContext;
  }
  
  /**
   * 获取添加用户验证码
   * @param phone
   * @param callback
   */
  public void getAddUserVerifyCode(String phone, 
                                      ResponseCallback<AsynClient.Result> callback){
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    // Logs the parameter map at debug level before the request, in HashMap's "{phone=...}" text
    // form.
    Log.d("map======",params.toString());
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_GET_ADD_USER_VERIFY_CODE, params, callback);
  }

  /**
   * 添加用户
   */
  public void addUser(UserModel userModel, ResponseCallback<AsynClient.Result> callback)
  {
    // The whole UserModel is serialised, so every field Json writes becomes part of the body.
    String json = Json.toJson(userModel).toString();
    Log.d("json==========", json);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_ADD_USER, json, callback);
  }

  /**
   * 获取用户信息
   */
  public void getUser(ResponseCallback<AsynClient.Result> callback)
  {
    // The no-argument form reads the stored user id, while getUserByAccountId passes the stored
    // account id to the same getUserUrl helper.
    String userId = AppPrefs.getUserId(mContext);
    String url = getUserUrl(userId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 获取用户信息
   */
  public void getUser(String userId, ResponseCallback<AsynClient.Result> callback)
  {
    String url = getUserUrl(userId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  
  /**
   * 修改用户信息
   * 
   * @param user
   * @param callback
   */
  public void updateUserInfo(UserModel user,
                             ResponseCallback<AsynClient.Result> callback)
  {

    // Posts the full model to the update URL of the logged-in account read from AppPrefs.
    String json = Json.toJson(user).toString();
    Log.d("json==========", json);
    String accountId = AppPrefs.getAccountId(mContext);
    String base = updateUserInfoUrl(accountId);
    Log.d("updateUserInfoUrl===", base);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(base, json, callback);

  }
  
  /**
   * 修改用户信息
   * 
   * @param user
   * @param accountId:后修改的用户accountId
   * @param callback
   */
  public void updateUserInfo(String accountId,UserModel user,
                             ResponseCallback<AsynClient.Result> callback)
  {

    String json = Json.toJson(user).toString();
    Log.d("update json========", json);
    // As in the single-argument form, the URL comes from the account id held in AppPrefs.
    String mainAccountId = AppPrefs.getAccountId(mContext);
    String base = updateUserInfoUrl(mainAccountId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(base, json, callback);

  }

  /**
   * 修改名字
   * @param name
   * @param callback
   */
  public void updateUserName(String name, ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    // Only fullName goes in the body, so the server sees a one-field partial update; the update
    // methods below follow the same shape with their own keys.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("fullName", name);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }


  /**
   * 修改用户性别
   *
   * @param gender
   * @param callback
   */
  public void updateGender(int gender, ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // The map holds a boxed int, so the gender is sent as a JSON number.
    params.put("gender", gender);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 修改生日
   * @param birth
   * @param callback
   */
  public void updateBirth(String birth,ResponseCallback<AsynClient.Result> callback){
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // The birth date is passed through as the caller's string, with no parsing or format check
    // here.
    params.put("dateOfBirth", birth);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 更新居住的地址
   *
   * @param province
   * @param city
   * @param address
   * @param callback
   */
  public void updateAddress( String province, String city, String address,
                             ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    // The three address parts go under separate keys, and HashMap accepts null values, so a null
    // argument stays in the map as a key.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("province", province);
    params.put("city", city);
    params.put("address", address);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }


  /**
   * 修改紧急联系人信息
   *
   * @param contacts
   * @param contactsPhone
   * @param callback
   */
  public void updateEmergencyContacts(String contacts,
                                      String contactsPhone,
                                      ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // The contact's name and phone are sent together in one request.
    params.put("emergencyContacts", contacts);
    params.put("emergencyContactsPhone", contactsPhone);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 修改身高
   *
   * @param height
   * @param callback
   */
  public void updateHeight(int height, ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // Height is sent as an integer, and no unit is attached here; updateWeight works the same way
    // with the "weight" key.
    params.put("height", height);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 修改体重
   *
   * @param weight
   * @param callback
   */
  public void updateWeight(int weight, ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("weight", weight);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 修改生活习惯
   *
   * @param smoke
   * @param drink
   * @param sport
   * @param callback
   */
  public void updateLife(boolean smoke, boolean drink, String sport,
                         ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // The two flags are sent as JSON booleans and sport as text, all in one request.
    params.put("smoke", smoke);
    params.put("drink", drink);
    params.put("sport", sport);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }


  /**
   * 修改过敏源
   *
   * @param allergy
   * @param callback
   */
  public void updateAllergy(String allergy,
                            ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("allergy", allergy);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }

  /**
   * 修改是否使用起搏器
   *
   * @param isPaceMaker
   * @param callback
   */
  public void updatePace(boolean isPaceMaker,
                         ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    String url = updateUserInfoUrl(accountId);
    Map<String, Object> params = new HashMap<String, Object>();
    // The key is "isPaceMaker" exactly as written, with the flag sent as a boolean.
    params.put("isPaceMaker", isPaceMaker);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, params, callback);
  }


  /**
   * 获取用户列表
   *
   * @param callback
   */
  public void getUserList(ResponseCallback<AsynClient.Result> callback)
  {
    // The list URL is a fixed constant, and no account id is added to it.
    String url = URL_GET_USERS;
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 上传图片
   */
  public void uploadImage(byte[] data,
                          ResponseCallback<AsynClient.Result> callback)
  {
    String url = URL_UPLOAD_IMAGE;
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    // The image is posted as raw bytes, so the caller supplies the already encoded file data.
    instance.PostBinary(url, data, callback);
  }

  /**
   * 删除用户
   */
  public void deleteUser(String userId,
      ResponseCallback<AsynClient.Result> callback)
  {
    String url = deleteUserUrl(userId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    // Uses the client's Delete; it is the only DELETE request in this class.
    instance.Delete(url, callback);
  }

  /**
   * 验证码请求
   */
  public void provingVerifyCode(UserModel userModel,
                                ResponseCallback<AsynClient.Result> callback)
  {
    // Same serialisation as addUser, written with the fully qualified Json class name.
    String json = com.obvifen.utils.Json.toJson(userModel).toString();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_VERIFY_CODE, json, callback);
  }


  /**
   * 通过accountID获取
   */
  public void getUserByAccountId(ResponseCallback<AsynClient.Result> callback)
  {
    String accountId = AppPrefs.getAccountId(mContext);
    // Here getUserUrl receives the account id, not the user id that getUser() passes.
    String url = getUserUrl(accountId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 通过用户名手机号查询用户信息
   *
   * @param name     用户名
   * @param callback
   */
  public void getUserByPhone(String name, ResponseCallback<AsynClient.Result> callback)
  {
    // The name argument is handed to getUserByPhoneUrl, which builds the query URL.
    String url = getUserByPhoneUrl(name);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  /**
   * 根据用户name获取用户信息（姓名或手机号码）
   * @param name
   * @param callback
   */
  public void getKangarooUserByPhone(String name , ResponseCallback<AsynClient.Result> callback){
    // Differs from getUserByPhone only in the URL helper, getUserByNameUrl.
    String url = getUserByNameUrl(name);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 获取关注列表
   *
   */
  public void getFamillyList(ResponseCallback<AsynClient.Result> callback)
  {
    String url = getFamillyListUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 添加关注
   */
  public void addFamilly(AddUserModel requestModel,
                         ResponseCallback<AsynClient.Result> callback)
  {
    // The AddUserModel is serialised whole and posted to the add-follow URL.
    String json = Json.toJson(requestModel).toString();
    String url = getAddFamillyUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, json, callback);
  }

  /**
   * 获取关注记录
   */
  public void getAddRequestList(ResponseCallback<AsynClient.Result> callback)
  {
    String url = getRequestRecordUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  /**
   * 关注消息已读设置
   * @param id
   * @param callback
   */
  public void updateReadFlag(String id ,ResponseCallback<AsynClient.Result> callback){
    String url = updateReadFlag(id);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    // The id travels in the URL, so the body is just the empty JSON object "{}"; agreeAddRequest
    // and deleFamilly post the same empty body.
    instance.PostJson(url, "{}", callback);
  }

  /**
   * 同意加关注
   */
  public void agreeAddRequest(String id,
      ResponseCallback<AsynClient.Result> callback)
  {
    String url = agreeAddUrl(id);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, "{}", callback);
  }

  /**
   * 删除关注
   */
  public void deleFamilly(String id, 
                          ResponseCallback<AsynClient.Result> callback)
  {
    String url = deletFanilly(id);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, "{}", callback);
  }

  /**
   * 获取该用户的所有ecg检测报告
   *
   * @param accountId
   * @param callback
   */
  public void getFamillyReportList(String accountId,
      ResponseCallback<AsynClient.Result> callback)
  {
    // Lists reports for the given account, which need not be the logged-in one.
    String url = getEcgDatasUrl(accountId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 获取检测报告，通过accountId
   */
  public void getReportList(String accountId, String type, int start,
      int limit, ResponseCallback<AsynClient.Result> callback)
  {
    // Passes type, accountId, start and limit to getReportsURL, so one call fetches a single page
    // of results for one account.
    String url = getReportsURL(type, accountId, start, limit);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 获取定位信息
   */
  public void getUserLocation(String accountId,
      ResponseCallback<AsynClient.Result> callback)
  {
    String url = getLocationUrl(accountId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * 获取位置信息
   */
  public void getLocationDetail(double latitude, double longitute,
      ResponseCallback<AsynClient.Result> callback)
  {
    // The geocoder base can be replaced through the obvifen.geocoderUrl system property; otherwise
    // the Baidu geocoder v2 address is used.
    String base = System.getProperty("obvifen.geocoderUrl", "http://api.map.baidu.com/geocoder/v2/") + "?location=";
    String LocationDetailUrlTag = "&output=json&pois=1&mcode=YOUR_BAIDU_MCODE&ak=YOUR_BAIDU_AK";
    // Coordinates go latitude first, joined by a comma. For 31.2 and 121.5 the query starts
    // "?location=31.2,121.5", followed by the fixed output, pois and key parameters.
    String url = base + latitude + "," + longitute + LocationDetailUrlTag;
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    // Sent through GetWithoutAuthority, unlike the other GETs here, since the target is the map
    // service rather than a BasicService URL.
    instance.GetWithoutAuthority(url, callback);
  }

  /**
   * 上传定位信息
   */
  public void uploadLocation(LocationModel locationModel,
      ResponseCallback<AsynClient.Result> callback)
  {
    String url = uploadLocationUrl();
    // The location model is serialised whole into the body.
    String json = Json.toJson(locationModel).toString();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, json, callback);
  }
  
  /**
   * 获取所有的类型
   * @param callback
   */
  public void getSleepQulityList(ResponseCallback<AsynClient.Result> callback){
    String url= getSleepQulityListUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  /**
   * 获取指定用户的睡眠相关评分
   * @param callback
   */
  public void getUserSleepQuality(ResponseCallback<AsynClient.Result> callback){
    String url= getSleepQuality();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  /**
   * 提交睡眠质量
   * @param callback
   */
  public void postUserSleepQuality(SleepQuality sleepQuality,long id ,ResponseCallback<AsynClient.Result> callback){
    String url = getFractionUrl(id);
    // The body is built by string concatenation, so a key "good" gives {"key":"good"}. The id only
    // selects the URL through getFractionUrl and is not part of the body.
    String json = "{\"key\":" + "\"" + sleepQuality.key + "\"" + "}";
    Log.d("UserService","url--"+url);
    Log.d("UserService","json--"+json);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, json, callback);
    
  }
  
  /**
   * 更新睡眠时间
   * @param sleepKey
   * @param callback
   */
  
  public void putSleepQuality(String sleepKey ,ResponseCallback<AsynClient.Result> callback){
    Map<String, Object> params = new HashMap<String, Object>();
    // Posts only sleepKey to the fixed URL_PUT_SLEEP_QUALITY through a JSON POST, not a PUT.
    params.put("sleepKey", sleepKey);
    Log.d("map======",params.toString());
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_PUT_SLEEP_QUALITY, params, callback);
  }

  /**
   * Fetches the tutorial list from the fixed URL_TUTORIALS with a plain GET.
   */
  public void getTutoriialsList(ResponseCallback<AsynClient.Result> callback){
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(URL_TUTORIALS, callback);
  }
  
  
  /**
   * 获取过敏源
   * @param callback
   */
  public void getAllergyList(ResponseCallback<AsynClient.Result> callback){
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(URL_ALLERGY, callback);
  }

  /**
   * Posts the logged-in account id and an authorisation code to the activation URL in a hand-built
   * JSON body.
   */
  public void postActiviteInfo(String authcode,
                               ResponseCallback<AsynClient.Result> callback){
    String url = getActiviteUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    // authCode 以 JSON 字符串形式转义写入
    String json = "{ \n" +
                  "\"accountId\":" + AppPrefs.getAccountId(mContext) + ",\n " +
                  "\"authCode\": " + new Gson().toJson(authcode) + "\n" +
                  "}";

    // accountId is inserted unquoted, so the stored id must be numeric text for the body to parse;
    // an authcode of ab"c is written as "ab\"c".
    instance.PostJson(url, json, callback);
  }

  /**
   * 获取医院列表
   * @param callback
   */
  public void getHispitalList(ResponseCallback<AsynClient.Result> callback){
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(URL_HOSPITAL, callback);
  }

  /**
   * 根据医院ID查询医生列表
   * @param id
   * @param callback
   */
  public void getDoctorList(String id,ResponseCallback<AsynClient.Result> callback){
    // The hospital id is passed to doctorUrl to build the list URL.
    String url = doctorUrl(id);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }
  
  /**
   * 获取APP信息
   * @param callback
   */
  public void getAPPInfo(ResponseCallback<AsynClient.Result> callback){
    String url = getAPPInfoURL();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * Fetches the authorisation code list from the URL given by getUserAuthCodeListUrl, with no
   * argument added.
   */
  public void getUserAuthCodeList(ResponseCallback<AsynClient.Result> callback){
    String url = getUserAuthCodeListUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

  /**
   * The URL comes from the one-argument getAuthList overload that returns a String, not from this
   * method.
   */
  public void getAuthList(String userid,ResponseCallback<AsynClient.Result> callback){
    String url = getAuthList(userid);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);
  }

}
