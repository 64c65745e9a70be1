/*
 * Draws twelve live wave traces from hex text in which each 16-character frame holds eight
 * one-byte channels. Text given to packData is buffered up to 2048 characters, and each full
 * buffer goes to a pool thread that pushes one point per trace and pauses between frames. Text
 * given to socketDrawWave is drawn at once on the caller's thread, and only when the
 * sp_isRelatives preference is "1". Both paths decode frames the same way: eight traces show raw
 * channels and four show values derived from the first two. Trace refresh is started in onResume
 * and stopped in onPause and onDestroy.
 */
package com.selbelor.heartbeat.ui.activity.ecg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.net.ThreadPoolManager;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.ecg.ECG12Presenter;
import com.selbelor.heartbeat.ui.view.ecg.Ecg12View;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.widget.ECGWaveView;

public class Ecg12Activity extends BaseActivity<ECG12Presenter> implements Ecg12View {

    public TextView heartRate;
    private ECGWaveView waveView1;
    private ECGWaveView waveView2;
    private ECGWaveView waveView3;
    private ECGWaveView waveView4;
    private ECGWaveView waveView5;
    private ECGWaveView waveView6;
    private ECGWaveView waveView7;
    private ECGWaveView waveView8;
    private ECGWaveView waveView9;
    private ECGWaveView waveView10;
    private ECGWaveView waveView11;
    private ECGWaveView waveView12;
    private Toolbar toolbar;

    /**
     * Collects incoming hex text until packData's 2048-character threshold is reached.
     */
    private StringBuilder blueOneData = new StringBuilder();
    /**
     * Buffer handed to drawBlueData; packData points it at the full accumulator just before
     * drawing.
     */
    private StringBuilder blueDrawData = new StringBuilder();
    /**
     * Set in initViews to the most recently created screen and cleared when that screen is destroyed.
     */
    public static Ecg12Activity instance;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg12;
    }

    @Override
    protected ECG12Presenter getPresenter() {
        return new ECG12Presenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        instance = this;
        bindViews();
    }

    private void bindViews() {
        // 屏幕不自动休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar, "实时心电数据");
        heartRate = (TextView) findViewById(R.id.heartRate);
        waveView1 = (ECGWaveView) findViewById(R.id.waveView1);
        waveView2 = (ECGWaveView) findViewById(R.id.waveView2);
        waveView3 = (ECGWaveView) findViewById(R.id.waveView3);
        waveView4 = (ECGWaveView) findViewById(R.id.waveView4);
        waveView5 = (ECGWaveView) findViewById(R.id.waveView5);
        waveView6 = (ECGWaveView) findViewById(R.id.waveView6);
        waveView7 = (ECGWaveView) findViewById(R.id.waveView7);
        waveView8 = (ECGWaveView) findViewById(R.id.waveView8);
        waveView9 = (ECGWaveView) findViewById(R.id.waveView9);
        waveView10 = (ECGWaveView) findViewById(R.id.waveView10);
        waveView11 = (ECGWaveView) findViewById(R.id.waveView11);
        waveView12 = (ECGWaveView) findViewById(R.id.waveView12);

        // Every trace gets the same height. The usable width (screen width minus 10 px on each
        // side, used as pixels and not converted from dp) is cut into 40 spans, and 20 of them are
        // taken, about half the width.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) waveView1.getLayoutParams();
        int spanCount = 40;
        int dataCount = 20;
        int padding_left_right = 10;
        // Example: on a 1080 px screen, (1080 - 20) / 40 = 26 after int truncation, then 26 * 20 =
        // 520 px.
        int width = (DisplayUtil.getScreenWidth() - (padding_left_right * 2)) / spanCount * dataCount;
        l.height = width;
        waveView1.setLayoutParams(l);
        int w2 = width;
        ViewGroup.LayoutParams l1 = waveView2.getLayoutParams();
        l1.height = w2;
        waveView2.setLayoutParams(l1);
        ViewGroup.LayoutParams l2 = waveView3.getLayoutParams();
        l2.height = w2;
        waveView3.setLayoutParams(l2);
        ViewGroup.LayoutParams l3 = waveView4.getLayoutParams();
        l3.height = w2;
        waveView4.setLayoutParams(l3);
        ViewGroup.LayoutParams l4 = waveView5.getLayoutParams();
        l4.height = w2;
        waveView5.setLayoutParams(l4);
        ViewGroup.LayoutParams l5 = waveView6.getLayoutParams();
        l5.height = w2;
        waveView6.setLayoutParams(l5);
        ViewGroup.LayoutParams l6 = waveView7.getLayoutParams();
        l6.height = w2;
        waveView7.setLayoutParams(l6);
        ViewGroup.LayoutParams l7 = waveView8.getLayoutParams();
        l7.height = w2;
        waveView8.setLayoutParams(l7);
        ViewGroup.LayoutParams l8 = waveView9.getLayoutParams();
        l8.height = w2;
        waveView9.setLayoutParams(l8);
        ViewGroup.LayoutParams l9 = waveView10.getLayoutParams();
        l9.height = w2;
        waveView10.setLayoutParams(l9);
        ViewGroup.LayoutParams l10 = waveView11.getLayoutParams();
        l10.height = w2;
        waveView11.setLayoutParams(l10);
        ViewGroup.LayoutParams l11 = waveView12.getLayoutParams();
        l11.height = w2;
        waveView12.setLayoutParams(l11);

        // Each trace is set for 128 points per second with a y range of 0..256, which covers one
        // unsigned byte (0..255). waveView4 alone uses -256..0 because it receives the negated
        // mean of two bytes, which lies in -255..0.
        waveView1.setDataHz(128);
        waveView1.setMinY(0);
        waveView1.setMaxY(256);

        waveView2.setDataHz(128);
        waveView2.setMinY(0);
        waveView2.setMaxY(256);

        waveView3.setDataHz(128);
        waveView3.setMinY(0);
        waveView3.setMaxY(256);

        waveView4.setDataHz(128);
        waveView4.setMinY(-256);
        waveView4.setMaxY(0);

        waveView5.setDataHz(128);
        waveView5.setMinY(0);
        waveView5.setMaxY(256);

        waveView6.setDataHz(128);
        waveView6.setMinY(0);
        waveView6.setMaxY(256);

        waveView7.setDataHz(128);
        waveView7.setMinY(0);
        waveView7.setMaxY(256);

        waveView8.setDataHz(128);
        waveView8.setMinY(0);
        waveView8.setMaxY(256);

        waveView9.setDataHz(128);
        waveView9.setMinY(0);
        waveView9.setMaxY(256);

        waveView10.setDataHz(128);
        waveView10.setMinY(0);
        waveView10.setMaxY(256);

        waveView11.setDataHz(128);
        waveView11.setMinY(0);
        waveView11.setMaxY(256);

        waveView12.setDataHz(128);
        waveView12.setMinY(0);
        waveView12.setMaxY(256);
    }


    /**
     * Appends a chunk. Once 2048 characters (128 frames of 16) have collected, it draws them and
     * starts a fresh accumulator. A chunk that overshoots is drawn along with the rest. Characters
     * past the last full 16-character frame are not drawn and do not carry over.
     */
    public void packData(String dataString) {
        blueOneData.append(dataString);
        if (blueOneData.length() >= 1024 * 2) {
            blueDrawData = blueOneData;
            drawBlueData();
            blueOneData = new StringBuilder();
        }
    }

    private void drawBlueData() {
        // The text is copied on the calling thread before the task is queued, so the task works on
        // a fixed string even after packData replaces the buffers.
        final String drawData = blueDrawData.toString();
        // Each full buffer becomes its own task on the compute pool, so the pauses below do not
        // block the caller.
        ThreadPoolManager.getInstance().getComputeThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Frame i covers characters i*16 up to i*16+16, so a 2048-character buffer yields
                // frames 0..127. Each hex pair parses to 0..255, and a non-hex pair throws
                // NumberFormatException, which ends the task.
                for (int i = 0; true; i++) {
                    int offset = i + 1;
                    //8个通道, 2个Hex char表示一个通道
                    if (offset * 16 > drawData.length()) {
                        break; //防止出现角标越界
                    }
                    String each = drawData.substring(i * 16, offset * 16);
                    Integer LA = Integer.parseInt(each.substring(0, 2), 16);
                    Integer RA = Integer.parseInt(each.substring(2, 4), 16);
                    Integer V1 = Integer.parseInt(each.substring(4, 6), 16);
                    Integer V2 = Integer.parseInt(each.substring(6, 8),  16);
                    Integer V3 = Integer.parseInt(each.substring(8, 10), 16);
                    Integer V4 = Integer.parseInt(each.substring(10, 12), 16);
                    Integer V5 = Integer.parseInt(each.substring(12, 14), 16);
                    Integer V6 = Integer.parseInt(each.substring(14, 16), 16);

                    // Derived traces, with int division truncating toward zero; RA / 2 and LA / 2
                    // are evaluated before the subtraction. Example: LA = 128 and RA = 64 give
                    // difference -64, negativeMean -192 / 2 = -96, aVL 128 - 32 = 96 and aVR 64 -
                    // 64 = 0.
                    Integer difference = RA - LA;
                    Integer negativeMean = -(LA + RA) / 2;
                    Integer aVL = LA - RA / 2;
                    Integer aVR = RA - LA / 2;

                    waveView1.drawNextPoint(LA);
                    waveView2.drawNextPoint(RA);
                    // The added offsets raise the derived values toward the traces' 0..256 range.
                    // With the example above, trace 3 gets 62, trace 5 gets 166 and trace 6 gets
                    // 60.
                    waveView3.drawNextPoint(difference + 126);
                    waveView4.drawNextPoint(negativeMean);
                    waveView5.drawNextPoint(aVL + 70);
                    waveView6.drawNextPoint(aVR + 60);
                    waveView7.drawNextPoint(V1);
                    waveView8.drawNextPoint(V2);
                    waveView9.drawNextPoint(V3);
                    waveView10.drawNextPoint(V4);
                    waveView11.drawNextPoint(V5);
                    waveView12.drawNextPoint(V6);
                    // 1000 / 128 is int division, so each pause is 7 ms, and the 128 frames of one
                    // buffer take about 0.9 s plus drawing time.
                    try {
                        // 按128Hz的采样间隔绘制
                        Thread.sleep(1000 / 128);
                    } catch (Exception e) {
                        // An interrupt is only printed, and the loop goes on with the next frame.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);

    }

    public void socketDrawWave(String dataString) {

        // Frames are drawn only when the stored value is exactly "1". Calling equals on the
        // literal means a null value simply fails the test and returns without touching the views.
        if (!"1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            return;
        }
        // Called on the main thread (the push socket's listener): the wave views pace the queued
        // points themselves, so the loop does not sleep.
        for (int i = 0; true; i++) {
            int offset = i + 1;
            //8个通道, 2个Hex char表示一个通道
            if (offset * 16 > dataString.length()) {
                break; //防止出现角标越界
            }
            // Uses the same framing and formulas as drawBlueData, but over the whole string at
            // once, with no threshold and nothing kept between calls. An incomplete trailing frame
            // is skipped, and a non-hex pair throws NumberFormatException to the caller.
            String each = dataString.substring(i * 16, offset * 16);
            Integer LA = Integer.parseInt(each.substring(0, 2), 16);
            Integer RA = Integer.parseInt(each.substring(2, 4), 16);
            Integer V1 = Integer.parseInt(each.substring(4, 6), 16);
            Integer V2 = Integer.parseInt(each.substring(6, 8),  16);
            Integer V3 = Integer.parseInt(each.substring(8, 10), 16);
            Integer V4 = Integer.parseInt(each.substring(10, 12), 16);
            Integer V5 = Integer.parseInt(each.substring(12, 14), 16);
            Integer V6 = Integer.parseInt(each.substring(14, 16), 16);

            Integer difference = RA - LA;
            Integer negativeMean = -(LA + RA) / 2;
            Integer aVL = LA - RA / 2;
            Integer aVR = RA - LA / 2;

            waveView1.drawNextPoint(LA);
            waveView2.drawNextPoint(RA);
            waveView3.drawNextPoint(difference + 126);
            waveView4.drawNextPoint(negativeMean);
            waveView5.drawNextPoint(aVL + 70);
            waveView6.drawNextPoint(aVR + 60);
            waveView7.drawNextPoint(V1);
            waveView8.drawNextPoint(V2);
            waveView9.drawNextPoint(V3);
            waveView10.drawNextPoint(V4);
            waveView11.drawNextPoint(V5);
            waveView12.drawNextPoint(V6);
        }
    }


    @Override
    protected void onPause() {
        // Stops refresh on all twelve traces before the base pause runs; onResume restarts them.
        stopWave();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the refresh that onPause stopped, before the base resume runs.
        startWave();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // stopWave runs here as well as in onPause. instance is then cleared only if it still
        // refers to this screen, leaving a newer screen's reference intact.
        stopWave();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * Calls stopRefresh on each of the twelve traces; startWave is its counterpart and calls
     * startRefresh on the same views.
     */
    public void stopWave() {
        waveView1.stopRefresh();
        waveView2.stopRefresh();
        waveView3.stopRefresh();
        waveView4.stopRefresh();
        waveView5.stopRefresh();
        waveView6.stopRefresh();
        waveView7.stopRefresh();
        waveView8.stopRefresh();
        waveView9.stopRefresh();
        waveView10.stopRefresh();
        waveView11.stopRefresh();
        waveView12.stopRefresh();
    }



    public void startWave() {
        waveView1.startRefresh();
        waveView2.startRefresh();
        waveView3.startRefresh();
        waveView4.startRefresh();
        waveView5.startRefresh();
        waveView6.startRefresh();
        waveView7.startRefresh();
        waveView8.startRefresh();
        waveView9.startRefresh();
        waveView10.startRefresh();
        waveView11.startRefresh();
        waveView12.startRefresh();
    }

}
