/*
 * Holds the cloud endpoint list returned by Api.getConfig: every field is a String taken from the
 * JSON key of the same name, and an address read from it can be passed as the @Url argument of
 * Api's methods. Because TorvovikResult keeps data as a JsonElement, a Config comes out through
 * getEntity(Config.class) or by parsing getData(), not from the type argument.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

/**
 * 云端接口地址配置
 */
public class Config {
    /**
     * Field names must match the JSON keys exactly, because the plain Gson instance maps by field
     * name; a key missing from the reply leaves its field null, so check it before building a
     * request.
     */
    private String pat_register;
    private String pat_login;
    private String pat_face;
    private String pat_modify;
    private String upload_file;
    private String add_record;
    private String get_record;
    private String patient_wallet;
    private String patient_wallet_history;
    private String patient_wallet_active;
    private String patient_wallet_verify;
    private String organization_type;
    private String patient_pay_order;
    private String consultation_apply;
    private String service_package;
    private String service_package_buy;
    private String patient_bindorg;
    private String patient_consultation;
    private String userId;

    public String getPat_register() {
        return pat_register;
    }

    /**
     * Setters let one address be replaced after loading without fetching the config again.
     */
    public void setPat_register(String pat_register) {
        this.pat_register = pat_register;
    }

    public String getPat_login() {
        return pat_login;
    }

    public void setPat_login(String pat_login) {
        this.pat_login = pat_login;
    }

    public void setPat_face(String pat_face) {
        this.pat_face = pat_face;
    }

    public String getPat_modify() {
        return pat_modify;
    }

    public void setPat_modify(String pat_modify) {
        this.pat_modify = pat_modify;
    }

    public String getUpload_file() {
        return upload_file;
    }

    public void setUpload_file(String upload_file) {
        this.upload_file = upload_file;
    }

    public String getAdd_record() {
        return add_record;
    }

    public void setAdd_record(String add_record) {
        this.add_record = add_record;
    }

    public void setGet_record(String get_record) {
        this.get_record = get_record;
    }

    /**
     * Each wallet-related address is its own field, so changing one leaves the others untouched.
     */
    public String getPatient_wallet() {
        return patient_wallet;
    }

    public void setPatient_wallet(String patient_wallet) {
        this.patient_wallet = patient_wallet;
    }

    public String getPatient_wallet_history() {
        return patient_wallet_history;
    }

    public void setPatient_wallet_history(String patient_wallet_history) {
        this.patient_wallet_history = patient_wallet_history;
    }

    public String getPatient_wallet_active() {
        return patient_wallet_active;
    }

    public void setPatient_wallet_active(String patient_wallet_active) {
        this.patient_wallet_active = patient_wallet_active;
    }

    public String getPatient_wallet_verify() {
        return patient_wallet_verify;
    }

    public void setPatient_wallet_verify(String patient_wallet_verify) {
        this.patient_wallet_verify = patient_wallet_verify;
    }

    public String getOrganization_type() {
        return organization_type;
    }

    public void setOrganization_type(String organization_type) {
        this.organization_type = organization_type;
    }

    public void setPatient_pay_order(String patient_pay_order) {
        this.patient_pay_order = patient_pay_order;
    }

    /**
     * consultation_apply and patient_consultation are distinct keys, and a reply may fill one and
     * not the other.
     */
    public String getConsultation_apply() {
        return consultation_apply;
    }

    public void setConsultation_apply(String consultation_apply) {
        this.consultation_apply = consultation_apply;
    }

    public String getService_package() {
        return service_package;
    }

    public void setService_package(String service_package) {
        this.service_package = service_package;
    }

    public String getService_package_buy() {
        return service_package_buy;
    }

    public void setService_package_buy(String service_package_buy) {
        this.service_package_buy = service_package_buy;
    }

    public String getPatient_bindorg() {
        return patient_bindorg;
    }

    public void setPatient_bindorg(String patient_bindorg) {
        this.patient_bindorg = patient_bindorg;
    }

    public String getPatient_consultation() {
        return patient_consultation;
    }

    /**
     * userId has a getter but no setter, so only deserialization fills it.
     */
    public String getUserId() {
        return userId;
    }
}
