/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments (ShareSDK, served by no registry here). A share service is not rebuilt:
 * the name only labels the share, which goes to Android's share chooser.
 */
package cn.sharesdk.wechat.moments;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
