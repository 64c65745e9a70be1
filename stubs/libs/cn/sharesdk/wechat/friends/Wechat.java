/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat (ShareSDK, served by no registry here). A share service is not rebuilt:
 * the name only labels the share, which goes to Android's share chooser.
 */
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
