/*
 * Stand-in for cn.sharesdk.tencent.qzone.QZone (ShareSDK, served by no registry here). A share service is not rebuilt:
 * the name only labels the share, which goes to Android's share chooser.
 */
package cn.sharesdk.tencent.qzone;

public final class QZone {

    public static final String NAME = "QZone";

    private QZone() {
    }
}
