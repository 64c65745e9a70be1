/*
 * Lists the relative endpoint paths that Api's annotations reference; interface fields are
 * implicitly public static final, and because each is a constant string it is a legal annotation
 * value. None starts with a slash, so Retrofit resolves each one against its base URL by appending
 * it after the base's last slash rather than replacing the base path.
 */
package com.selbelor.heartbeat.api;

public interface CMD {
    String getCode = "sms/s";
    String register = "auth/register";
    String login = "auth/login";
    String forgetPassword = "auth/forgerPwd";
    String getUserInfo = "user/info";
    String updateApp = "version";
    String getWebUrl = "web/url";
    String saveHeartData = "heart/save";
    String uploadHeartData = "heartdandao/save";
    String getTips = "tip/lists";
    String getHelpList = "help/lists";
    String getMessageDetail = "msgs/detail";
    String getMedicineList = "drug/lists";
    String socketBindClient = "socket/bind";
    String socketSendData = "socket/send";
    /**
     * Three Api methods post here: one with no fields and two multipart variants.
     */
    String modifyUserInfo = "user/changeInfo";
    String completeUserInfo = "user/Complete";
    String modifyPwd = "user/chpwd";
    String getUnReadMsgNum = "msg/unreaderNum";
    String deleteMsg = "msgs/delete";
    String getMsgList = "msgs/lists";
    String getMyReportList = "report/lists";
    String applyDoctorReport = "report/diagnoseApply";
    String getFeedbackHistory = "feedback/lists";
    String getFeedbackDetail = "feedback/detail";
    String deleteFeedback = "feedback/delete";
    String applyAIReport = "report/aiApply";
    String getAIReportDetail = "report/detail";
    String getStepReportList = "report/week";
    String addFeedback = "feedback/save";
    String getComboList = "taocan/lists";
    String getAliOrder = "getAliOrder";
    String readMsg = "msgs/read";
    String getStepReportDetail = "report/weekDetail";
    String addContact = "contact/save";
    String judgePatient = "contact/relationVerify";
    String editContact = "contact/edit";
    String deleteContact = "contact/delete";


    String getContactList = "contact/lists";
    String getPatientList = "contact/patient";//我的团队
    String getShareText = "share";//分享文字
    /**
     * Shares its path with getPatientLocation; Api posts lat and lng here and issues a GET with a
     * patient query for the other, so only the HTTP method tells them apart.
     */
    String updatePatientLocation = "user/location";//更新自己的位置
    String getReportApplyNum = "user/reportNum";//我的团队 报告申请个数
    String getJigouList = "jigou/lists";//我的团队 我的机构
    String getJigouDoctor = "zhuzhi/lists";//我的团队 我的机构 我的驻派医生
    String getIllnessDetail = "report/timeLog";//我的团队 患者的备注疾病详情
    String getPatientLocation = "user/location";//我的团队 获取单个上传的位置
    String getFriend="contact/beenlists";
    String initFriend="contact/changestatus";

    String  getHospital="xiongtong/lists";




    /**
     * Shares the heartdandao/ prefix with uploadHeartData.
     */
    String borReport="heartdandao/reportsave";
    /**
     * The torvovik paths have a single segment, unlike the resource/action pairs above.
     */
    String torvovikRegister = "pat_register";
    String torvovikLogin = "pat_login";
    String torvovikFile = "upload_file";
    String torvovikAdd = "add_record";

}
