/*
 * Shows a device screen with a fixed device name and a chest image with ten tappable labels placed
 * over it at fixed dp offsets. Tapping a label opens a short dialog with text on where that point
 * sits on the body. All sizing, placement and listener setup happen once in initViews, which looks
 * up every view by id. The label margins are given in dp, like the image width, so labels and
 * image scale together across screen densities. Messages from the presenter reach the user as
 * toasts through ToastMessage.
 */
package com.selbelor.heartbeat.ui.activity.ecg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.ecg.DeviceInfoPresenter;
import com.selbelor.heartbeat.ui.view.ecg.DeviceInfoView;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.ProjectUtils;

/**
 * 连接设备
 */

public class DeviceInfoActivity extends BaseActivity<DeviceInfoPresenter> implements DeviceInfoView {

    private TextView deviceName;
    private TextView battery;
    private TextView status;

    private RelativeLayout parentView;
    private ImageView img;
    private TextView ra;
    private TextView la;
    private TextView v1;
    private TextView v2;
    private TextView v3;
    private TextView v4;
    private TextView v5;
    private TextView v6;
    private TextView rl;
    private TextView ll;

    @Override
    protected int getLayoutId() {
        // Every findViewById in initViews expects its id in this layout; a missing id yields null
        // and a NullPointerException at its first use.
        return R.layout.activity_device_info;
    }

    @Override
    protected DeviceInfoPresenter getPresenter() {
        // Builds a presenter bound to this activity as its DeviceInfoView, so the presenter can
        // report back through ToastMessage.
        return new DeviceInfoPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The title is a fixed string, and the cast assumes tool_bar is a Toolbar in the layout.
        initToolbar(
                (Toolbar) findViewById(R.id.tool_bar),
                "连接设备"
        );

        deviceName = (TextView) findViewById(R.id.deviceName);
        battery = (TextView) findViewById(R.id.battery);
        status = (TextView) findViewById(R.id.status);

        parentView = (RelativeLayout) findViewById(R.id.parentView);
        img = (ImageView) findViewById(R.id.img);
        ra = (TextView) findViewById(R.id.ra);
        la = (TextView) findViewById(R.id.la);
        v1 = (TextView) findViewById(R.id.v1);
        v2 = (TextView) findViewById(R.id.v2);
        v3 = (TextView) findViewById(R.id.v3);
        v4 = (TextView) findViewById(R.id.v4);
        v5 = (TextView) findViewById(R.id.v5);
        v6 = (TextView) findViewById(R.id.v6);
        rl = (TextView) findViewById(R.id.rl);
        ll = (TextView) findViewById(R.id.ll);

        // The device name is a constant and is not read from any connection state.
        deviceName.setText("GLEAD BLE");

        // The image width is fixed at 301.2 dp and the height follows the 502:539 ratio, so the
        // drawing is not stretched. Example: with w = 903 px, 903 / 502 * 539 ≈ 969.55, which the
        // int cast truncates to 969.
        int w = DisplayUtil.dp2px(301.2f);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) img.getLayoutParams();
        l.width = w;
        // The 1f makes the division floating point. In int arithmetic 903 / 502 would be 1, and
        // the height would become 539 px for any w between 502 and 1003.
        l.height = (int) (w * 1f / 502 * 539);
        img.setLayoutParams(l);
        // The drawable is loaded only after the view size is set.
        ProjectUtils.readBitMap(activity, img, R.mipmap.xiong);

        // Each label gets left and top margins in dp that put it over its spot on the image. These
        // offsets match the 301.2 dp image width, so changing that width or the drawable means
        // re-measuring all ten pairs.
        RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) ra.getLayoutParams();
        l1.setMargins(DisplayUtil.dp2px(30.000002f), DisplayUtil.dp2px(57.600002f), 0, 0);
        ra.setLayoutParams(l1);

        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) la.getLayoutParams();
        l2.setMargins(DisplayUtil.dp2px(217.20001f), DisplayUtil.dp2px(37.2f), 0, 0);
        la.setLayoutParams(l2);

        RelativeLayout.LayoutParams l3 = (RelativeLayout.LayoutParams) v1.getLayoutParams();
        l3.setMargins(DisplayUtil.dp2px(66f), DisplayUtil.dp2px(138f), 0, 0);
        v1.setLayoutParams(l3);

        RelativeLayout.LayoutParams l4 = (RelativeLayout.LayoutParams) v2.getLayoutParams();
        l4.setMargins(DisplayUtil.dp2px(121.200005f), DisplayUtil.dp2px(141.6f), 0, 0);
        v2.setLayoutParams(l4);

        RelativeLayout.LayoutParams l5 = (RelativeLayout.LayoutParams) v3.getLayoutParams();
        l5.setMargins(DisplayUtil.dp2px(141.6f), DisplayUtil.dp2px(160.8f), 0, 0);
        v3.setLayoutParams(l5);

        RelativeLayout.LayoutParams l6 = (RelativeLayout.LayoutParams) v4.getLayoutParams();
        l6.setMargins(DisplayUtil.dp2px(154.8f), DisplayUtil.dp2px(180f), 0, 0);
        v4.setLayoutParams(l6);

        RelativeLayout.LayoutParams l7 = (RelativeLayout.LayoutParams) v5.getLayoutParams();
        l7.setMargins(DisplayUtil.dp2px(183.6f), DisplayUtil.dp2px(170.40001f), 0, 0);
        v5.setLayoutParams(l7);

        RelativeLayout.LayoutParams l8 = (RelativeLayout.LayoutParams) v6.getLayoutParams();
        l8.setMargins(DisplayUtil.dp2px(196.8f), DisplayUtil.dp2px(151.20001f), 0, 0);
        v6.setLayoutParams(l8);

        RelativeLayout.LayoutParams l9 = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        l9.setMargins(DisplayUtil.dp2px(27.6f), DisplayUtil.dp2px(302.40002f), 0, 0);
        rl.setLayoutParams(l9);

        RelativeLayout.LayoutParams l10 = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        l10.setMargins(DisplayUtil.dp2px(205.20001f), DisplayUtil.dp2px(300f), 0, 0);
        ll.setLayoutParams(l10);

        // Each label's tap builds a dialog with that point's placement text, split over two lines
        // by \n, and calls showAndClose(2000) on it. The ten listeners differ only in their text.
        ra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于右锁\n骨中点下方", 0).showAndClose(2000);
            }
        });

        la.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于左锁\n骨中点下方", 0).showAndClose(2000);
            }
        });

        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于胸骨右缘\n第四前肋间", 0).showAndClose(2000);
            }
        });

        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于胸骨左缘\n第四前肋间", 0).showAndClose(2000);
            }
        });

        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于V2、V4\n中间位置", 0).showAndClose(2000);
            }
        });

        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于左第五前\n肋间、锁骨中线", 0).showAndClose(2000);
            }
        });

        v5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于左侧腋前线\n与V4水平位置", 0).showAndClose(2000);
            }
        });


        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于左侧腋中线，与\nV4和V5同一水平位置", 0).showAndClose(2000);
            }
        });


        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于右下\n肋软骨上", 0).showAndClose(2000);
            }
        });


        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtil.getDialog(activity, "位于左下\n肋软骨上", 0).showAndClose(2000);
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }
}
