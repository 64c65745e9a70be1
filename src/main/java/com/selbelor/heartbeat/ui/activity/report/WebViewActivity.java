/*
 * Displays a PDF report whose URL arrives in the intent extra "id", using a PDFView that loads it
 * under a local file name derived from the URL. Loading needs camera and storage permissions. It
 * starts at once when all of them are held; otherwise it starts after the permission helper
 * reports them granted, and again from onRequestPermissionsResult. The share button opens
 * ShareDialog with the same URL.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.Manifest;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lidong.pdf.PDFView;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.report.WebViewPresenter;
import com.selbelor.heartbeat.ui.view.report.WebViewView;
import com.selbelor.heartbeat.util.LoggerUtil;
import com.selbelor.heartbeat.util.MPermissionUtils;
import com.selbelor.heartbeat.widget.dialog.ShareDialog;

public class WebViewActivity extends BaseActivity<WebViewPresenter> implements WebViewView, OnDrawListener, OnLoadCompleteListener, OnPageChangeListener {

    private PDFView webView;
    private View share;
    private View download;
    private static final int REQUEST_PERMISSIONS = 0x11;
    /**
     * All three must be granted before the PDF is loaded; a partial grant leaves the viewer empty.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    String pdfUrl = "", fileName;

    @Override
    protected WebViewPresenter getPresenter() {
        return new WebViewPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share = findViewById(R.id.share);
        download = findViewById(R.id.download);
        webView = (PDFView) findViewById(R.id.webview);
        // The extra must be non-null, and its last ".pdf" must come after its last '/'; otherwise
        // this line or the substring below throws.
        pdfUrl = getIntent().getStringExtra("id");
        // The file name is the text between the last '/' and the last ".pdf", so "a/b/report1.pdf"
        // gives "report1"; ".pdf" is appended again when loading.
        fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.lastIndexOf(".pdf"));
        LoggerUtil.e("fileName", fileName);
        LoggerUtil.e("pdfUrl", pdfUrl);

        // The activity itself is passed for the listener arguments it implements, along with the
        // URL and the local file name.
        if (MPermissionUtils.checkPermissionAllGranted(activity, permissions)) {
            //获得权限
            webView.fileFromLocalStorage(this,
                    this,
                    this,
                    pdfUrl,
                    fileName + ".pdf");
        } else {
            MPermissionUtils.requestPermissionsResult(activity, REQUEST_PERMISSIONS, permissions, new MPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    webView.fileFromLocalStorage(WebViewActivity.this,
                            WebViewActivity.this,
                            WebViewActivity.this,
                            pdfUrl,
                            fileName + ".pdf");
                }

                @Override
                public void onPermissionDenied() {
                    // On denial nothing is loaded; only the helper's tips dialog is shown.
                    MPermissionUtils.showTipsDialog(activity);
                }
            });
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the remote URL, not the locally stored file.
                new ShareDialog(activity, pdfUrl, 2).show();
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    /**
     * Left empty: these callbacks exist so that the activity can serve as the viewer's listener.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions array delivered with this result, which shadows the field of the
        // same name.
        if (MPermissionUtils.checkPermissionAllGranted(activity, permissions)) {
            webView.fileFromLocalStorage(this,
                    this,
                    this,
                    pdfUrl,
                    fileName + ".pdf");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
