/*
 * Stand-in for cn.sharesdk.framework.Platform with its ShareParams (ShareSDK, served by no
 * registry here). A share service is not rebuilt: share() hands the title, the text and the link
 * to Android's share chooser (ACTION_SEND, text/plain).
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class Platform {

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Only the first non-empty link of url, titleUrl and siteUrl is added to the text, and no
     * outcome is reported to anyone. ShareSDK's Platform instead shares through the named platform
     * itself and reports completion, errors or cancellation to a PlatformActionListener.
     */
    public void share(ShareParams params) {
        Context context = ShareSDK.applicationContext();
        if (context == null) {
            Log.e("ShareSDK", "no application to share to " + name);
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(params.text)) {
            text.append(params.text);
        }
        String link = !TextUtils.isEmpty(params.url) ? params.url
                : !TextUtils.isEmpty(params.titleUrl) ? params.titleUrl : params.siteUrl;
        if (!TextUtils.isEmpty(link)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e("ShareSDK", "no share target", e);
        }
    }

    public static class ShareParams {

        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String siteUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
