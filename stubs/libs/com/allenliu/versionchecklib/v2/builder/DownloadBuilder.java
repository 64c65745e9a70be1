/*
 * Stand-in for com.allenliu.versionchecklib.v2.builder.DownloadBuilder (CheckVersionLib, served by
 * no registry here). executeMission asks the request URL with OkHttp and hands the body to the
 * RequestVersionListener (or the failure message). If the listener answers a UIData, the custom
 * dialog is shown: its view with the id versionchecklib_version_dialog_cancel closes it, the one
 * with versionchecklib_version_dialog_commit closes it and downloads the UIData's URL with
 * Android's DownloadManager, then opens the finished apk with the package installer (the app
 * needs the REQUEST_INSTALL_PACKAGES permission for that). An earlier finished download of the
 * same URL is reused unless setForceRedownload(true).
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {

    private static final String TAG = "DownloadBuilder";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean forceRedownload;
    private CustomVersionDialogListener customVersionDialogListener;

    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(requestUrl).build()).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            body = response.body().string();
                            failure = null;
                        } else {
                            failure = "HTTP " + response.code();
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    failure = String.valueOf(e.getMessage());
                }
                final String result = body;
                final String message = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (requestVersionListener != null) {
                                requestVersionListener.onRequestVersionFailure(message);
                            }
                            return;
                        }
                        UIData uiData = requestVersionListener != null ? requestVersionListener.onRequestVersionSuccess(result) : null;
                        if (uiData != null) {
                            showVersionDialog(context, uiData);
                        }
                    }
                });
            }
        }).start();
    }

    private void showVersionDialog(final Context context, final UIData uiData) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (customVersionDialogListener == null) {
            // With no custom dialog listener, this stub shows a plain AlertDialog on the passed
            // context with fixed 取消 and 下载 buttons. CheckVersionLib shows its version dialogs in
            // an activity of its own instead.
            new AlertDialog.Builder(context)
                    .setTitle(uiData.getTitle())
                    .setMessage(uiData.getContent())
                    .setNegativeButton("取消", null)
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(context, uiData);
                        }
                    })
                    .show();
            return;
        }
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        View cancel = viewNamed(dialog, context, "versionchecklib_version_dialog_cancel");
        View commit = viewNamed(dialog, context, "versionchecklib_version_dialog_commit");
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    download(context, uiData);
                }
            });
        }
        dialog.show();
    }

    /** The two button ids live in the app's own resources, looked up by name. */
    private static View viewNamed(Dialog dialog, Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    private void download(Context context, UIData uiData) {
        String url = uiData.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Context app = context.getApplicationContext();
        final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> earlier = finishedDownloadsOf(manager, url);
        if (!forceRedownload && !earlier.isEmpty()) {
            install(app, manager, earlier.get(0));
            return;
        }
        for (long id : earlier) {
            manager.remove(id);
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "update.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(uiData.getTitle());
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, fileName);
        final long downloadId = manager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                app.unregisterReceiver(this);
                install(app, manager, downloadId);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            // The broadcast comes from the download provider, another package.
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    private static List<Long> finishedDownloadsOf(DownloadManager manager, String url) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
        if (cursor == null) {
            return ids;
        }
        try {
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            while (cursor.moveToNext()) {
                if (url.equals(cursor.getString(uriColumn))) {
                    ids.add(cursor.getLong(idColumn));
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static void install(Context app, DownloadManager manager, long downloadId) {
        Uri apk = manager.getUriForDownloadedFile(downloadId);
        if (apk == null) {
            Log.e(TAG, "download " + downloadId + " did not finish");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer", e);
        }
    }
}
