/*
 * Declares the app's HTTP calls as a Retrofit service interface: Retrofit builds an implementation
 * from these annotations, and each method, once its Observable is subscribed, sends one request
 * whose relative path comes from a CMD constant and whose response is converted to BaseResultBean.
 * Form methods send an application/x-www-form-urlencoded body from their @Field parameters,
 * multipart methods build parts from @PartMap and @Part, and GET methods append @Query parameters
 * to the URL. Some calls take the token as an explicit header argument; the rest add none
 * themselves. The wire key for every value is the annotation string, not the Java parameter name.
 */
package com.selbelor.heartbeat.api;

import com.selbelor.heartbeat.bean.BaseResultBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface Api {
    @FormUrlEncoded
    @POST(CMD.getCode)
    Observable<BaseResultBean> getCode(
            @Field("mobile") String mobile,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST(CMD.register)
    Observable<BaseResultBean> register(
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("pwd") String pwd
    );

    @FormUrlEncoded
    @POST(CMD.login)
    Observable<BaseResultBean> login(
            @Field("mobile") String mobile,
            @Field("pwd") String pwd
    );

    @FormUrlEncoded
    @POST(CMD.forgetPassword)
    Observable<BaseResultBean> forgetPwd(
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("pwd") String pwd
    );

    @GET(CMD.getUserInfo)
    Observable<BaseResultBean> getUserInfo();

    @FormUrlEncoded
    @POST(CMD.completeUserInfo)
    Observable<BaseResultBean> completeUserInfo(
            @Field("name") String name,
            @Field("sex") String sex,
            @Field("birthday") String birthday,
            @Field("drug") String drug
    );

    /**
     * Overload of the method above that omits drug; both post to the same path, so the server gets
     * a request with no drug field at all rather than an empty one.
     */
    @FormUrlEncoded
    @POST(CMD.completeUserInfo)
    Observable<BaseResultBean> completeUserInfo(
            @Field("name") String name,
            @Field("sex") String sex,
            @Field("birthday") String birthday
    );

    /**
     * Shares CMD.modifyUserInfo with the two multipart variants below; this one declares no
     * parameters, so it sends no form fields.
     */
    @POST(CMD.modifyUserInfo)
    Observable<BaseResultBean> modifyUserInfo();

    /**
     * Each map entry becomes a form-data part named by its key; file is a prebuilt
     * MultipartBody.Part, so its name, filename and content type are set by the caller.
     */
    @Multipart
    @POST(CMD.modifyUserInfo)
    Observable<BaseResultBean> modifyUserHead(
            @PartMap Map<String, String> map,
            @Part MultipartBody.Part file
    );

    /**
     * Same path as modifyUserHead, but it carries only the map's parts and no file part.
     */
    @Multipart
    @POST(CMD.modifyUserInfo)
    Observable<BaseResultBean> modifyUserInfo(@PartMap Map<String, String> map);

    @FormUrlEncoded
    @POST(CMD.modifyPwd)
    Observable<BaseResultBean> modifyPwd(
            @Field("old") String old,
            @Field("new") String newPwd
    );

    @FormUrlEncoded
    @POST(CMD.socketBindClient)
    Observable<BaseResultBean> socketBindClient(@Field("client") String client);

    @FormUrlEncoded
    @POST(CMD.socketSendData)
    Observable<BaseResultBean> socketSendData(
            @Header("token") String token,
            @Field("data") String data,
            @Field("heart_rate") String heart_rate
    );

    /**
     * saveHeartData and uploadHeartData take the same start, end and heart fields but post to
     * different paths; this one sends heart_rate, the next one an int flag that Retrofit writes as
     * its decimal text.
     */
    @FormUrlEncoded
    @POST(CMD.saveHeartData)
    Observable<BaseResultBean> saveHeartData(
            @Header("token") String token,
            @Field("start") String start,
            @Field("end") String end,
            @Field("heart") String heart,
            @Field("heart_rate") String heart_rate
    );

    @FormUrlEncoded
    @POST(CMD.uploadHeartData)
    Observable<BaseResultBean> uploadHeartData(
            @Header("token") String token,
            @Field("start") String start,
            @Field("end") String end,
            @Field("heart") String heart,
            @Field("flag") int flag
    );

    @FormUrlEncoded
    @POST(CMD.applyDoctorReport)
    Observable<BaseResultBean> applyDoctorReport(@Field("ai") String ai);

    @GET(CMD.getUnReadMsgNum)
    Observable<BaseResultBean> getUnReadMsgNum();

    @FormUrlEncoded
    @POST(CMD.deleteMsg)
    Observable<BaseResultBean> deleteMsg(@Field("id") String id);

    /**
     * The parameter named id is sent under the read query key and page under page, in declaration
     * order, so read 0 and page 1 give ?read=0&page=1.
     */
    @GET(CMD.getMsgList)
    Observable<BaseResultBean> getMsgList(
            @Query("read") String id,
            @Query("page") String page
    );

    @GET(CMD.getMyReportList)
    Observable<BaseResultBean> getReportList(
            @Query("page") String page,
            @Query("patient") String patient
    );

    @GET(CMD.getHelpList)
    Observable<BaseResultBean> getHelpList(@Query("page") String page);

    @GET(CMD.getMedicineList)
    Observable<BaseResultBean> getMedicineList();

    @GET(CMD.updateApp)
    Observable<BaseResultBean> updateApp(
            @Query("platfrom") String platfrom,
            @Query("v") String v
    );

    @GET(CMD.getWebUrl)
    Observable<BaseResultBean> getWebUrl(@Query("type") String type);

    @GET(CMD.getMessageDetail)
    Observable<BaseResultBean> getMessageDetail(@Query("id") String id);

    @GET(CMD.getFeedbackHistory)
    Observable<BaseResultBean> getFeedbackHistory(
            @Query("page") String page,
            @Query("reply") String reply
    );

    @GET(CMD.getFeedbackDetail)
    Observable<BaseResultBean> getFeedbackDetail(@Query("id") String id);

    @FormUrlEncoded
    @POST(CMD.deleteFeedback)
    Observable<BaseResultBean> deleteFeedback(@Field("id") String id);

    @FormUrlEncoded
    @POST(CMD.applyAIReport)
    Observable<BaseResultBean> applyAIReport(
            @Field("time") String time,
            @Field("drug") String drug,
            @Field("uid") String uid
    );

    @GET(CMD.getAIReportDetail)
    Observable<BaseResultBean> getAIReportDetail(@Query("id") String id);

    @GET(CMD.getStepReportList)
    Observable<BaseResultBean> getStepReportList(@Query("page") String page);

    /**
     * The list is expanded into one body part per element, added after the map's parts; an empty
     * list adds no file parts.
     */
    @Multipart
    @POST(CMD.addFeedback)
    Observable<BaseResultBean> addFeedback(
            @PartMap Map<String, String> map,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * Both int queries are written as decimal text, so status 1 and hospital_id 7 give
     * status=1&hospital_id=7.
     */
    @GET(CMD.getComboList)
    Observable<BaseResultBean> getComboList(
            @Header("token") String token,
            @Query("status") int status,
            @Query("hospital_id") int hospital_id
    );


    @GET(CMD.getStepReportDetail)
    Observable<BaseResultBean> getStepReportDetail(@Query("report_id") String report_id);

    @FormUrlEncoded
    @POST(CMD.addContact)
    Observable<BaseResultBean> addContact(
            @Field("mobile") String mobile,
            @Field("remark") String remark,
            @Field("relation") String relation,
            @Field("phone") String phone
    );


    @FormUrlEncoded
    @POST(CMD.editContact)
    Observable<BaseResultBean> editContact(
            @Field("mobile") String mobile,
            @Field("remark") String remark,
            @Field("relation") String relation,
            @Field("contact_id") String contact_id
    );

    @GET(CMD.getContactList)
    Observable<BaseResultBean> getContactList();

    /**
     * The Java parameter named patient goes out as user_id here and as id in deleteContact below.
     */
    @GET(CMD.judgePatient)
    Observable<BaseResultBean> judgePatient(@Query("user_id") String patient);


    @FormUrlEncoded
    @POST(CMD.deleteContact)
    Observable<BaseResultBean> deleteContact(@Field("id") String patient);

    @GET(CMD.getPatientList)
    Observable<BaseResultBean> getPatientList();

    @GET(CMD.getShareText)
    Observable<BaseResultBean> getShareText();

    @FormUrlEncoded
    @POST(CMD.updatePatientLocation)
    Observable<BaseResultBean> updatePatientLocation(
            @Field("lat") String lat,
            @Field("lng") String lng
    );

    @GET(CMD.getReportApplyNum)
    Observable<BaseResultBean> getReportApplyNum();

    @GET(CMD.getJigouList)
    Observable<BaseResultBean> getJigouList(@Header("token") String token);


    @GET(CMD.getJigouDoctor)
    Observable<BaseResultBean> getJigouDoctor(
            @Header("token") String token,
            @Query("hospital_id") int hospital_id
    );

    @GET(CMD.getIllnessDetail)
    Observable<BaseResultBean> getIllnessDetail(
            @Query("page") String page,
            @Query("id") String id,
            @Query("tag") String tag
    );

    @GET(CMD.getPatientLocation)
    Observable<BaseResultBean> getPatientLocation(@Query("patient") String patient);

    /**
     * heart_did goes out as heart_id; the token travels as a header and the other three values as
     * form fields.
     */
    @FormUrlEncoded
    @POST(CMD.borReport)
    Observable<BaseResultBean> borReport(
            @Header("token") String token ,
            @Field("heart_id") String heart_did,
            @Field("heart_date") String heart_date,
            @Field("report")  String report
       );

    /**
     * Register and login send the same three values under different keys: account_key here,
     * login_key in torvovikLogin.
     */
    @FormUrlEncoded
    @POST(CMD.torvovikRegister)
    Observable<BaseResultBean> torvovikRegister(
            @Field("account_key") String phone,
            @Field("password") String pwd,
            @Field("app_id") String appid);
    @FormUrlEncoded
    @POST(CMD.torvovikLogin)
    Observable<BaseResultBean> torvovikLogin(
            @Field("login_key") String phone,
            @Field("password") String pwd,
            @Field("app_id") String appid);

    /**
     * The argument named phone is sent as file_no, and torvovikAdd below uses the same key before
     * its two int fields.
     */
    @FormUrlEncoded
    @POST(CMD.torvovikFile)
    Observable<BaseResultBean> torvovikFile(
            @Field("file_no") String phone);

    @FormUrlEncoded
    @POST(CMD.torvovikAdd)
    Observable<BaseResultBean> torvovikAdd(
            @Field("file_no") String phone,
            @Field("test_time") int testTime,
            @Field("type") int type,
            @Field("condition") String condition);

}
