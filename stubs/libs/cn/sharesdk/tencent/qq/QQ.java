/*
 * Stand-in for cn.sharesdk.tencent.qq.QQ (ShareSDK, served by no registry here). A share service is not rebuilt:
 * the name only labels the share, which goes to Android's share chooser.
 */
package cn.sharesdk.tencent.qq;

public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}
