/*
 * Mutable friend or relative entry: id, names, phone and friendType are strings and isFirst is an
 * int, all filled through setters.
 */
package com.selbelor.heartbeat.bean.friend;

/**
 * 亲友
 */
public class FriendBean {
    private String id;
    /**
     * firstName is kept apart from name and set independently, so the two may disagree.
     */
    private String firstName;
    private String name;
    private String phone;
    private String friendType;
    /**
     * isFirst is an int, not a boolean, and defaults to 0 until set.
     */
    private int isFirst;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }
}
