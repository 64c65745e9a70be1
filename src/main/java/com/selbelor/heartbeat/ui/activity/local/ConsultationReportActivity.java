/*
 * Shows a PDF consultation report whose location arrives as the "consultationUrl" intent extra,
 * the key NetworkReportActivity uses when it opens this screen. initViews binds the views and then
 * calls initData, which reads the extra, makes the back row finish the activity and hands the
 * location to the PDF view. The activity itself receives the view's load and page callbacks, which
 * show a toast and update the page counter.
 */
package com.selbelor.heartbeat.ui.activity.local;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidong.pdf.PDFView;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

/**
 * 咨询报告
 */
public class ConsultationReportActivity extends BaseActivity implements OnDrawListener, OnLoadCompleteListener, OnPageChangeListener {

    private PDFView PdfConsultation;
    private LinearLayout llConsultationBack;
    private TextView tvReportSize;
    private String consultationUrl;
    /**
     * Extra key under which the caller stores the report location; the consultationUrl field holds
     * the value read with it.
     */
    private String ConsultationUrl = "consultationUrl";
    private String TAG = "ConsultationReportActivity";
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onPageChanged(int page, int pageCount) {
        // Renders e.g. page 3 of 10 as "3/10页".
        tvReportSize.setText(page + "/" + pageCount + "页");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_report;
    }


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        PdfConsultation = (PDFView) findViewById(R.id.pdf_consultation_ecg);
        tvReportSize = (TextView)findViewById(R.id.tv_report_size);
        llConsultationBack = (LinearLayout) findViewById(R.id.ll_consultation_back);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        consultationUrl = bundle.getString(ConsultationUrl);
        llConsultationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initPdfReport();

    }


    /**
     * 显示报告
     */
    private void initPdfReport() {
        // The name keeps the last slash: "/files/r/123.pdf" gives "/123.pdf".
        String pdfName = consultationUrl.substring(consultationUrl.lastIndexOf("/"));
        // The activity passes itself for each of the three listener arguments, so the callbacks in
        // this class receive this view's events.
        PdfConsultation.fileFromLocalStorage(this,this,this,consultationUrl,pdfName);
    }

    @Override
    public void loadComplete(int nbPages) {
        // Confirms to the user that the whole document has been loaded.
        Toast.makeText(this,"加载完成",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }
}
