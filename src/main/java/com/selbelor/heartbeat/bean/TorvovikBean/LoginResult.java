/*
 * Holds the token and user returned by the cloud login call; the nested User maps only the id key.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

/**
 * 云端登录结果
 */
public class LoginResult {
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        /**
         * A long id holds values beyond int range.
         */
        private long id;

        public long getId() {
            return id;
        }
    }
}
