/*
 * Shows one heart report from data the presenter delivers: patient details, a warning line for
 * recent illness, coloured illness tags, a horizontal bar chart of counts per illness and the
 * state of a doctor-report request. The presenter is asked for the report in initViews, then calls
 * back setDetail, which fills every section and rebuilds the tag and chart rows. The share button
 * turns the whole scroll view into a JPEG under external storage and opens a share dialog, after
 * storage permission is granted. The saved file is reused until the next setDetail clears it. An
 * ApplyDoctorReportEvent on the event bus makes the presenter load the report again.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.ApplyDoctorReportEvent;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.report.ReportDetailPresenter;
import com.selbelor.heartbeat.ui.view.report.ReportDetailView;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.MPermissionUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.FlowLiner;
import com.selbelor.heartbeat.widget.dialog.ShareDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportDetailActivity extends BaseActivity<ReportDetailPresenter> implements ReportDetailView {

    private Toolbar toolbar;
    private TextView wiki;
    private TextView tvName, tvSex, tvAge, tvOrgan, tvDoctorName;
    private LinearLayout chartParent;
    private View chartPart1, chartPart2, chartPart3, chartPart4;
    private TextView d1, d2, d3, d4, d5, d6, reportTime;
    private FlowLiner tagParent;
    private TextView recentIllness, tip, doctorReportTip;
    private Button apply;
    private View toDoctorReport;
    private TextView see, doctorReportTitle, doctorReportTime,doctorReportStatus;
  private NestedScrollView scrollView;
  private ImageView testImg;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_detail;
    }

    @Override
    protected ReportDetailPresenter getPresenter() {
        return new ReportDetailPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registering before the first load means an ApplyDoctorReportEvent posted while the
        // request is in flight still triggers a reload; onDestroy undoes this registration.
        EventBus.getDefault().register(this);
        bindViews();
        presenter.getReportDetail(false);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.tool_bar);
        initToolbar(toolbar, "报告详情", "");
        wiki = findViewById(R.id.wiki);
        tvName = findViewById(R.id.tvName);
        tvSex = findViewById(R.id.tvSex);
        tvAge = findViewById(R.id.tvAge);
        tvOrgan = findViewById(R.id.tvOrgan);
        tvDoctorName = findViewById(R.id.doctorName);
        chartParent = findViewById(R.id.chartParent);
        chartPart1 = findViewById(R.id.chartPart1);
        chartPart2 = findViewById(R.id.chartPart2);
        chartPart3 = findViewById(R.id.chartPart3);
        chartPart4 = findViewById(R.id.chartPart4);
        d1 = findViewById(R.id.d1);
        d2 = findViewById(R.id.d2);
        d3 = findViewById(R.id.d3);
        d4 = findViewById(R.id.d4);
        d5 = findViewById(R.id.d5);
        d6 = findViewById(R.id.d6);
        reportTime = findViewById(R.id.reportTime);
        tagParent = findViewById(R.id.tagParent);
        recentIllness = findViewById(R.id.recentIllness);
        tip = findViewById(R.id.tip);
        doctorReportTip = findViewById(R.id.doctorReportTip);
        apply = findViewById(R.id.apply);
        toDoctorReport = findViewById(R.id.toDoctorReport);
        see = findViewById(R.id.see);
        doctorReportTitle = findViewById(R.id.doctorReportTitle);
        doctorReportTime = findViewById(R.id.doctorReportTime);
        doctorReportStatus = findViewById(R.id.doctorReportStatus);
        scrollView = findViewById(R.id.scrollView);
        testImg = findViewById(R.id.testImg);
        toDoctorReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.goDoctorReport();
            }
        });

        // rightText is not found in bindViews, so it comes from BaseActivity, whose initToolbar
        // call above sets up the toolbar it sits in.
        rightText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share2, 0, 0, 0);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is cached in shareFile until the report reloads, so later taps reuse the
                // same image file. The denied branch asks for permission and runs the same
                // capture-and-share steps once it is granted.
                if (MPermissionUtils.checkPermissionAllGranted(activity, permissions)) {
                    if (shareFile == null || !shareFile.exists()) {
                        Bitmap bitmap = shotScrollView(scrollView);
                        shareFile =saveBitmapFile2(bitmap);
                    }
                    new ShareDialog(activity, shareFile.getAbsolutePath()).show();
                } else {
                    MPermissionUtils.requestPermissionsResult(activity, REQUEST_PERMISSIONS, permissions, new MPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (shareFile == null || !shareFile.exists()) {
                                Bitmap bitmap = shotScrollView(scrollView);
                                shareFile = saveBitmapFile2(bitmap);
                            }
                            new ShareDialog(activity, shareFile.getAbsolutePath()).show();
                        }

                        @Override
                        public void onPermissionDenied() {
                            MPermissionUtils.showTipsDialog(activity);
                        }
                    });
                }
            }
        });

    }


    /**
     * Both storage permissions must be granted before a screenshot is written, because
     * saveBitmapFile2 writes to external storage.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * Must match the request code checked in onRequestPermissionsResult, or a grant arriving there
     * will not produce the share.
     */
    private static final int REQUEST_PERMISSIONS = 17; // 请求权限码


    /**
     * Last saved screenshot, or null. It is reused by every share path while the file still
     * exists, and setDetail sets it back to null so new data gets a fresh capture.
     */
    private File shareFile;


    @Override
    public void ToastMessage(String message) {
        toast(message);
    }

    @Override
    public void setDetail(BaseResultBean.DataBean dataBean) {
        // Clearing the cached screenshot here makes the next share capture the newly bound report
        // instead of the previous one.
        shareFile = null;
        tvName.setText(dataBean.getUser().getName());
        ProjectUtils.setSex(tvSex,dataBean.getUser().getSex());
        tvAge.setText(dataBean.getUser().getAge());
        tvOrgan.setText(dataBean.getUser().getDoctor().getHospital_name());
        tvDoctorName.setText(dataBean.getUser().getDoctor().getName());
        reportTime.setText(dataBean.getHeart().getTime());

        // A non-empty illness string is shown in red with a warning icon. Otherwise a fixed grey
        // message is shown, and the icon and colour are reset, because the same views are rebound
        // on every reload.
        if (!TextUtils.isEmpty(dataBean.getHeart().getIllness())) {
            recentIllness.setText(String.format("%s", dataBean.getHeart().getIllness()));
            recentIllness.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.warning, 0, 0, 0);
            recentIllness.setTextColor(Color.RED);
        } else {
            recentIllness.setText("近期无频发病种");
            recentIllness.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            recentIllness.setTextColor(Color.parseColor("#333333"));
        }
        wiki.setText(dataBean.getKnowledge());

        addIllnessTag(dataBean.getHeart().getTags());
        initChart(dataBean.getHeart().getTotal(), dataBean.getHeart().getLists());
        // Only is_apply equal to "1" counts as applied; any other value, null included, shows the
        // apply tip and button instead of the doctor-report row. Within the applied case, report
        // status "0" and "1" get their own label texts, and any other status blanks both labels.
        if ("1".equals(dataBean.getDiagnose().getIs_apply())) {
            toDoctorReport.setVisibility(View.VISIBLE);
            doctorReportTip.setVisibility(View.GONE);
            apply.setVisibility(View.GONE);
            if ("0".equals(dataBean.getDiagnose().getReport().getStatus())) {
                doctorReportStatus.setText("申请中");
                see.setText("");
            }else if ("1".equals(dataBean.getDiagnose().getReport().getStatus())){
                doctorReportStatus.setText("已生成");
                see.setText("查看");
            }else{
                doctorReportStatus.setText("");
                see.setText("");
            }

            doctorReportTitle.setText(dataBean.getDiagnose().getReport().getTitle());
            doctorReportTime.setText(String.format("申请时间：%s", dataBean.getDiagnose().getReport().getApply_time()));
        } else {
            toDoctorReport.setVisibility(View.GONE);
            doctorReportTip.setVisibility(View.VISIBLE);
            apply.setVisibility(View.VISIBLE);
        }
        // Setting the listener on every bind replaces the previous one, so repeated reloads leave
        // a single click handler.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.applyDoctorReport();
            }
        });

    }


    /**
     * 生成tag
     *
     * @param tags
     */
    private void addIllnessTag(List<BaseResultBean.HeartItem> tags) {
        // Rows are cleared first so that each reload replaces the tags instead of adding to them.
        // An empty or null list leaves the container empty.
        tagParent.removeAllViews();
        int padding20 = DisplayUtil.dp2px(20);
        int screenWidth = DisplayUtil.getScreenWidth();
        // Each tag gets a third of the screen width minus 20dp. For example, 1080px wide at 3x
        // density gives (1080 - 60) / 3 = 340px, so FlowLiner can fit three tags per line.
        float ow = (screenWidth - padding20);
        float nw = ow * 1 / 3;
        final int width = (int) nw;
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                View itemView = getLayoutInflater().inflate(R.layout.item_illness_tag, null);
                View rect = itemView.findViewById(R.id.rect);
                TextView text = itemView.findViewById(R.id.text);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
                ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(vp);
                String tag_id = tags.get(i).getTag_id();
                String tag_name = tags.get(i).getTag_name();
                int color = ProjectUtils.getIllnessColor(tag_id);
                rect.setBackgroundColor(color);
                text.setText(tag_name);
                tagParent.addView(itemView);
            }
        }
    }


    /**
     * Draws one horizontal bar per list item, scaled against an axis maximum called counts, and
     * labels the axis d1 to d5 at fifths of that maximum.
     */
    private void initChart(int total, List<BaseResultBean.HeartItem> lists) {

        if (total > 0 && lists!=null && lists.size() > 0) {
            chartPart1.setVisibility(View.VISIBLE);
            chartPart2.setVisibility(View.VISIBLE);
            chartPart3.setVisibility(View.GONE);
            chartPart4.setVisibility(View.VISIBLE);
        } else {
            chartPart1.setVisibility(View.VISIBLE);
            chartPart2.setVisibility(View.VISIBLE);
            chartPart3.setVisibility(View.GONE);
            chartPart4.setVisibility(View.VISIBLE);
        }


        // max is the largest per-item total, parsed with ProjectUtils.stringToInt. It stays 0 for
        // a null or empty list.
        int max = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                String tag_id = lists.get(i).getTag_id();
                int num = ProjectUtils.stringToInt(lists.get(i).getTotal());
                if (num > max) {
                    max = num;
                }
            }
        }
        int width = DisplayUtil.getScreenWidth();
        int barWidth = width - DisplayUtil.dp2px(107);
        int counts = max;
        // When total is above 5, the axis is max rounded up to a multiple of 25: max 37 gives 37 -
        // 12 + 25 = 50, and max 50 stays 50. Otherwise the axis is fixed at 5.
        if (total>5){
            if (max % 25 == 0) {
                counts = max;
            } else {
                counts = max - max % 25 + 25;
            }
        }else{
            counts =5;
        }

        // Keeps the axis at 5 or more, for example when total is above 5 but every item parses to
        // 0. Integer division below then gives labels of at least 1 and never divides by zero.
        if (counts<5){
            counts =5;
        }

        d1.setText("0");
        // Labels use integer division of counts by 5, so an axis of 50 reads 0, 10, 20, 30, 40. d6
        // is left blank.
        d2.setText(String.valueOf(counts / 5));
        d3.setText(String.valueOf(counts / 5 * 2));
        d4.setText(String.valueOf(counts / 5 * 3));
        d5.setText(String.valueOf(counts / 5 * 4));
        d6.setText("");

        chartParent.removeAllViews();

        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                // The id and name are captured as final so that each bar's click handler opens the
                // illness detail for its own row.
                final String tag_id = lists.get(i).getTag_id();
                final String tag_name = lists.get(i).getTag_name();
                View itemView = getLayoutInflater().inflate(R.layout.item_illness, null);
                TextView text = itemView.findViewById(R.id.text);
                View bar = itemView.findViewById(R.id.bar);
                bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.goIllnessDetail(tag_id,tag_name);
                    }
                });
                text.setText(tag_name);
                int count = ProjectUtils.stringToInt(lists.get(i).getTotal());
                int w = 0;
                // With max at 0 every bar gets zero width. Otherwise the width is proportional:
                // with barWidth 800px, count 20 and counts 50, the bar is 800 * 0.4 = 320px.
                if (max == 0) {
                    w = 0;
                } else {
                    w = (int) (barWidth * (count*1.0f / (counts * 1.0f)));
                }
                // The bar's existing LinearLayout params from item_illness are edited in place.
                // The new width takes effect when the row is added to chartParent on the next
                // line.
                LinearLayout.LayoutParams vp = (LinearLayout.LayoutParams) bar.getLayoutParams();
                vp.width = w;
                chartParent.addView(itemView);
            }
        }

    }


    /**
     * Delivered on the main thread because the handler starts a reload that ends in view updates
     * through setDetail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ApplyDoctorReportEvent event) {
        //刷新报告
        presenter.getReportDetail(true);
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check keeps unregister from being called on an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * 截取scrollview的屏幕
     **/
    public static Bitmap shotScrollView(NestedScrollView scrollView) {
        // The height is the sum of the children's heights, so the bitmap covers the full content
        // and not only the visible viewport. The width is the scroll view's own width.
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Each child gets a white background so that regions with no background of their own
            // draw as white rather than transparent in the saved JPEG.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty grantResults array leaves isAllGranted true, because the loop only clears
            // it when a result is not PERMISSION_GRANTED.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            // Same capture-or-reuse steps as the click handler: take a new screenshot only when
            // there is no cached file or it has been removed.
            if (isAllGranted) {
                if (shareFile == null || !shareFile.exists()) {
                    Bitmap bitmap = shotScrollView(scrollView);
                    shareFile = saveBitmapFile2(bitmap);
                }
                new ShareDialog(activity, shareFile.getAbsolutePath()).show();
            } else {
               toast("授权失败");
            }

        }
    }





    /**
     * Writes a JPEG at quality 100, named by the current time in milliseconds, into a folder under
     * external storage that is created when missing. On IOException the trace is printed, the
     * partial file is deleted and the File is still returned.
     */
    public static File saveBitmapFile2(Bitmap bitmap){
        File image = null;
        // The folder is fixed under the external storage root. It is created once and reused by
        // later saves.
        String img_url1 = Environment.getExternalStorageDirectory().toString() + File.separator + "baoxinyi/image/";
        File file1 = new File(img_url1);
        if (!(file1.exists())) {
            file1.mkdirs();// 创建文件夹
        }
        // Naming by System.currentTimeMillis gives each save a new file, so earlier screenshots
        // are left in place rather than overwritten.
        String a = file1.getAbsolutePath() + "/" + System.currentTimeMillis() + ("." + "jpg");
        image = new File(a);
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(image));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            image.delete();
        } finally {
            // The stream is closed whether or not compression succeeded. A failed close is only
            // logged, and the File is returned either way.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }


}
