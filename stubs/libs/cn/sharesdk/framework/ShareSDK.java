/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (served by no registry here). A share service is not
 * rebuilt: getPlatform gives a Platform that hands what is shared to Android's share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /**
     * The callers pass no Context to the platform, so the running application is asked for it
     * (null if it cannot be had).
     */
    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
