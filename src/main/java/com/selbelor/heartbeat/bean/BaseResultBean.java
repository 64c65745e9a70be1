/*
 * Models a full app-server reply: BaseResultBean adds one data object to the inherited code and
 * msg, and DataBean gathers the keys of the different endpoints, so a given reply fills only some
 * fields and leaves the rest null. The nested Heart, HeartItem, Diagnose, Report, Doctor and User
 * model the objects that data can contain, and Diagnose and User nest Report and Doctor in turn.
 * The classes only store values, and every one of them implements Serializable so a whole reply
 * can pass through Java serialization.
 */
package com.selbelor.heartbeat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口统一返回结构 {"code":1,"msg":"","data":{...}}
 */
public class BaseResultBean extends BaseBean {
    /**
     * Null when the reply has no data key, so check it before reaching into DataBean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** 各接口 data 字段的并集，字段名即 JSON 键 */
    public static class DataBean implements Serializable {
        /**
         * lists and drugs both use DataListBean rows, so a drug entry is read through the same
         * getters as any other row; whichever key a reply lacks stays null.
         */
        private ArrayList<DataListBean> lists;
        private ArrayList<DataListBean> drugs;
        /**
         * drug_history and img are lists of plain strings, with no per-item object.
         */
        private ArrayList<String> drug_history;
        private ArrayList<String> img;
        /**
         * Each nested object stays null unless the reply carries that key as a JSON object.
         */
        private Heart heart;
        private Diagnose diagnose;
        private Report report;
        private Doctor doctor;
        private User user;
        /**
         * Every scalar from here on is a String even when it holds a number, flag or coordinate
         * (page_total, num, lat, lng), so callers parse it themselves and must handle null or
         * non-numeric text.
         */
        private String age;
        private String alias;
        private String birthday;
        private String content;
        private String drug_history_name;
        private String has;
        private String head_img;
        private String heart_date;
        private String heart_id;
        private String id;
        private String info_complete;
        private String is_reply;
        private String knowledge;
        private String lat;
        private String lng;
        private String log;
        private String mobile;
        private String must;
        private String name;
        private String num;
        private String page_total;
        private String reply_content;
        private String reply_time;
        private String report_num;
        private String sex;
        private String time;
        private String title;
        private String token;
        private String upgrade;
        private String url;
        private String val;
        private String version;

        /**
         * Returns the stored list itself, not a copy, so a caller that adds or removes rows
         * changes this bean too; the same holds for the other list getters.
         */
        public ArrayList<DataListBean> getLists() {
            return lists;
        }

        public ArrayList<DataListBean> getDrugs() {
            return drugs;
        }

        public ArrayList<String> getDrug_history() {
            return drug_history;
        }

        public ArrayList<String> getImg() {
            return img;
        }

        public Heart getHeart() {
            return heart;
        }

        public Diagnose getDiagnose() {
            return diagnose;
        }

        public Report getReport() {
            return report;
        }

        public Doctor getDoctor() {
            return doctor;
        }

        public User getUser() {
            return user;
        }

        public String getAge() {
            return age;
        }

        public String getAlias() {
            return alias;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getContent() {
            return content;
        }

        public String getDrug_history_name() {
            return drug_history_name;
        }

        public String getHas() {
            return has;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getHeart_date() {
            return heart_date;
        }

        public String getHeart_id() {
            return heart_id;
        }

        public String getId() {
            return id;
        }

        public String getInfo_complete() {
            return info_complete;
        }

        public String getIs_reply() {
            return is_reply;
        }

        public String getKnowledge() {
            return knowledge;
        }

        /**
         * lat and lng arrive as separate strings; both need Double.parseDouble before use as a
         * position, and that call throws on null.
         */
        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getLog() {
            return log;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMust() {
            return must;
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        /**
         * Text, not a number: "3" must be parsed before comparing it with a page index, and
         * Integer.parseInt throws on null or an empty string.
         */
        public String getPage_total() {
            return page_total;
        }

        public String getReply_content() {
            return reply_content;
        }

        public String getReply_time() {
            return reply_time;
        }

        public String getReport_num() {
            return report_num;
        }

        public String getSex() {
            return sex;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getToken() {
            return token;
        }

        public String getUpgrade() {
            return upgrade;
        }

        public String getUrl() {
            return url;
        }

        public String getVal() {
            return val;
        }

        public String getVersion() {
            return version;
        }
    }

    /** 报告中的心电统计 */
    public static class Heart implements Serializable {
        private String illness;
        private String time;
        /**
         * HeartItem keeps its own total as a String, so comparing an item's count with this int
         * total needs a parse.
         */
        private int total;
        /**
         * tags and lists both hold HeartItem entries carrying tag_id, tag_name and total.
         */
        private List<HeartItem> tags;
        private List<HeartItem> lists;

        public String getIllness() {
            return illness;
        }

        public String getTime() {
            return time;
        }

        public int getTotal() {
            return total;
        }

        public List<HeartItem> getTags() {
            return tags;
        }

        public List<HeartItem> getLists() {
            return lists;
        }
    }

    /** 单个病种及其次数 */
    public static class HeartItem implements Serializable {
        private String tag_id;
        private String tag_name;
        private String total;

        public String getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public String getTotal() {
            return total;
        }
    }

    /** 医生报告申请 */
    public static class Diagnose implements Serializable {
        /**
         * is_apply is a string flag; the Report beside it carries status, title, apply time and
         * the report URL.
         */
        private String is_apply;
        private Report report;

        public String getIs_apply() {
            return is_apply;
        }

        public Report getReport() {
            return report;
        }
    }

    /**
     * Report is reached both directly through DataBean.getReport() and through
     * Diagnose.getReport(), so one type serves both places.
     */
    public static class Report implements Serializable {
        private String status;
        private String title;
        private String apply_time;
        private String report_url;
        private String day;

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getApply_time() {
            return apply_time;
        }

        public String getReport_url() {
            return report_url;
        }

        public String getDay() {
            return day;
        }
    }

    /**
     * Doctor appears both at DataBean level and inside User, with the same three fields in each
     * place.
     */
    public static class Doctor implements Serializable {
        private String hospital_name;
        private String name;
        private String mobile;

        public String getHospital_name() {
            return hospital_name;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * User carries its own name, sex and age alongside DataBean's top-level fields of the same
     * names, plus a nested Doctor that may be null.
     */
    public static class User implements Serializable {
        private String name;
        private String sex;
        private String age;
        private Doctor doctor;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }
}
