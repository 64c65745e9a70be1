/*
 * Gathers the app's shared constants in one holder: server base strings, Bluetooth identifiers,
 * numeric result codes, strings prefixed sp_ and a separate torvovik group. Every member is public
 * static final with a String or int initializer, so each is a compile-time constant that javac
 * copies into the classes that read it; changing a value means recompiling every one of those
 * classes, not just this one.
 */
package com.selbelor.heartbeat;

public class Contants {
    /**
     * Equals httpIp followed by http_version, so editing the host or the version segment means
     * editing this string too.
     */
    public static final String baseIp = "https://app.service.example/v1/";
    public static final String http = "http://";
    public static final String http_version = "v1/";
    public static final String Token = "token";
    public static final String UserISJPush = "UserISJPush";
    public static final String RMB = "¥";
    /**
     * Written in the standard 128-bit UUID text form; this and characteristicUUID differ only in
     * their first group.
     */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String characteristicUUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Unlike baseIp, it names an explicit port and has no version segment or trailing slash.
     */
    public static final String socketIp = "https://app.service.example:2348";

    /**
     * testIp and baseHttpIp carry no scheme, unlike httpIp; baseHttpIp is testIp followed by
     * http_version.
     */
    public static final String testIp = "192.168.1.199:8080/";
    public static final String baseHttpIp = "192.168.1.199:8080/v1/";
    public static final String httpIp = "https://app.service.example/";

    public static final String DEVICE_NAME = "GLEAD BLE";
    public static final String DEVICE_MAC = "20:9B:A5:6E:3C:4B";
    /**
     * All seven codes here have distinct values, so a code compared with == matches exactly one of
     * these constants.
     */
    public static final int SOCKET_UNBIND = 103;
    public static final int NET_SUCCESS = 1;
    public static final int NET_NEED_LOGIN = 101;
    public static final int LOGIN_CHECK_FAIL = 102;
    public static final int NET_FAIL = 500;
    public static final int PATH_ERROR = 404;
    public static final int PERMISSION_NOT_GRANTED = 403;


    /**
     * Each string in this group has a distinct value; if two shared one, any lookup keyed by them
     * could not tell them apart.
     */
    public static final String sp_userPhone = "sp_userPhone";
    public static final String sp_share_text = "sp_share_text";
    public static final String sp_is_buy = "sp_is+buy";
    public static final String sp_isRelatives = "sp_isRelatives";
    public static final String sp_is_first_login = "sp_is_first_login";
    public static final String sp_is_vip = "sp_is_vip";
    public static final String sp_last_patient = "sp_last_patient";
    public static final String sp_socket_client = "sp_socket_client";
    public static final String sp_userSex = "sp_userSex";
    public static final String sp_userHead = "sp_userHead";
    public static final String sp_userBirth = "sp_userBirth";
    public static final String sp_userMedicine = "sp_userMedicine";
    public static final String sp_userId = "sp_userId";
    public static final String sp_vip_time = "sp_vip_time";
    public static final String sp_consultation_data = "sp_consultation_data";
    public static final String sp_report_data = "sp_report_data";
    public static final String sp_is_ai = "sp_is_ai";
    public static final String sp_c_latitude = "sp_c_latitude";
    public static final String sp_c_longitude = "sp_c_longitude";
    public static final String sp_city = "sp_city";
    public static final String sp_alias = "sp_alias";
    public static final String sp_longitude = "sp_longitude";
    public static final String sp_latitude = "sp_latitude";
    public static final String sp_username = "sp_username";
    public static final String sp_service_tell = "sp_service_tell";
    public static final String sp_is_relation = "sp_is_relation";
    public static final String sp_relation_name = "sp_relation_name";
    public static final String sp_relation_phone = "sp_relation_phone";
    public static final String test_token = "test_token";
    public static final String sp_hospital_id = "sp_hospital_id";

    /**
     * torvovikHttp uses a plain http scheme and an explicit port, and ends with a slash like
     * httpIp.
     */
    public static final String torvovikHttp = "http://cnapp.wecardio.com:808/";
    public static final String torvovikPhone = "13800000000";
    public static final String torvovikPwd = "YOUR_TORVOVIK_PASSWORD";
    public static final String torvovikWalletPwd = "YOUR_TORVOVIK_WALLET_PASSWORD";
    public static final String torvovikAppPwd = "";
    public static final String torvovikAppId = "YOUR_TORVOVIK_APP_ID";
    public static final String torvovikRid = "torvovik_rid";
    public static final String torvovikReport = "torvovik_Report";
    public static final String torvovikWalletToken = "torvovik_wallet_token";
    public static final String torvovikOid = "torvovik_oid";
}
