/*
 * One row shape shared by several list replies: each reply fills the fields it uses and the rest
 * stay null, and all values, including flags and times, are kept as strings.
 */
package com.selbelor.heartbeat.bean;

import java.io.Serializable;

/**
 * 列表的一行：消息、联系人、患者、反馈、药品、帮助、报告等共用
 */
public class DataListBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String time;
    private String create_time;
    private String start;
    private String end;
    /**
     * is_read and is_reply are string flags rather than booleans.
     */
    private String is_read;
    private String is_reply;
    private String mobile;
    private String name;
    private String relation;
    private String remark_name;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getIs_read() {
        return is_read;
    }

    /**
     * The only setter, so a row's read flag can be changed in place after the list is loaded while
     * every other field stays as received.
     */
    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getIs_reply() {
        return is_reply;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getUrl() {
        return url;
    }
}
