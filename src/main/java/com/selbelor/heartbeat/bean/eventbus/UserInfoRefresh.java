/*
 * Event payload filled through setters; exit defaults to false, and name and headPath stay null
 * unless a sender sets them, so a receiver must handle null.
 */
package com.selbelor.heartbeat.bean.eventbus;

/**
 * 用户信息变动：exit 为 true 表示登录失效需退出，name / headPath 为修改后的昵称和头像
 */
public class UserInfoRefresh {
    private boolean exit;
    private String name;
    private String headPath;

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }
}
