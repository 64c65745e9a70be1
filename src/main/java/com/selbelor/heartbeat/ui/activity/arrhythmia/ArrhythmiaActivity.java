/*
 * Shows the instructions for one of three monitoring modes, picked by an integer extra, then scans
 * over BLE for a recording device and hands the first match to BleDetectionActivity. initViews
 * binds the views and calls initDate, which fills in the texts and images for the mode, wires the
 * listeners, sets up the BLE manager with a scan rule and asks for location permission. Once
 * permission is granted, either at once or through onRequestPermissionsResult, scanDevice starts
 * the scan, and a matching device goes to startBleDetection. When the scan ends, a message to
 * mHandler shows the retry text, and tapping it scans again. onPause clears isScan and cancels the
 * scan, and two duration dialogs save their choice in a shared preferences file.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torvovik.ble.TorvovikBleManager;
import com.torvovik.ble.callback.TorvovikBleScanCallback;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.torvovik.device.TorvovikDevice;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

import java.util.List;

/**
 * 心律失常监测
 */
public class ArrhythmiaActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Touches on the flipper go through onTouch into mGestureDetector, which passes them to
     * mGestureListener.
     */
    private ViewFlipper vfArrhythmia;

    private LinearLayout llDetectionBackground, llDetectionBack;

    private TextView tvDetectionTime, tvDetectiontext4, tvDetectiontext5, tvArrhythmiaBack, tvArrhythmiaCenter;
    private TextView tvBleState, btnArrhythmia10, btnArrhythmia30, btnArrhythmia40, btnArrhythmia60, btnArrhythmia120,
            btnArrhythmia180, btnHeartLoad300, btnHeartLoad120, btnArrhythmiaYes, btnHeartLoadYes;
    private ImageView ivDetectionArr, ivDetectionTime;
    /**
     * type is the mode read from the launching intent: 1, 3 and 5 each get their own background,
     * image and texts, and any other value keeps the layout's defaults. isRefresh is only reset to
     * 0 by endRefresh.
     */
    private int type, isRefresh;
    /**
     * Extra key under which the launching intent passes the mode read into type.
     */
    private String strArrhythmiaType = "Arrhythmia";
    /**
     * Extra keys for the intent sent to BleDetectionActivity: the mode, the found device and a
     * fixed integer.
     */
    private String strBleType = "BleDetection";
    private String strBleDevice = "BleDevice";
    private String MYOCARDIAL_TYPE = "myocardialType";
    private String TAG = "ArrhythmiaActivity";
    private GestureDetector mGestureDetector;
    /**
     * Gate checked by startBleDetection: it is set when a scan starts and cleared in onPause.
     */
    private boolean isScan;

    /**
     * Reassigned on each dialog confirm, always to the SETTING_ECG file.
     */
    private SharedPreferences mPreferences;
    /**
     * Preferences file name, and the keys that hold the arrhythmia and heart-load durations chosen
     * in the dialogs.
     */
    public static final String SETTING_ECG = "SETTING_ECG";
    public static final String ECG_ECG = "ECG_ECG";
    public static final String LOAD_ECG = "LOAD_ECG";
    static final String[] permissions = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * This text is also the state flag for tvBleState: a tap rescans only while the label shows
     * exactly this string, so the handler and the click listener must keep using the same
     * constant.
     */
    private String BLE_END = "扫描已结束，点击重新开始扫描";
    /**
     * Request code that onRequestPermissionsResult checks before it starts a scan.
     */
    private final int REQUEST_LOCATION_PERMISSION = 1001;
    private final int REQUEST_CODE = 0;


    /**
     * Default durations, saved if confirm is tapped before any option. They are fields, so a
     * choice carries over when the dialog is opened again on the same screen.
     */
    private int arrhythmiaTime = 60;
    private int heartLoadTime = 120;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. Posting what == 1 from the scan callback lets the label change on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes other than 1 are ignored.
            if (msg.what == 1) {//扫描结束后提示重新扫描
                tvBleState.setText(BLE_END);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_arrhythmia;
    }

    @Override
    protected BasePresenter getPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        vfArrhythmia = (ViewFlipper) findViewById(R.id.vf_arrhythmia);
        llDetectionBackground = (LinearLayout) findViewById(R.id.ll_detection_background);
        llDetectionBack = (LinearLayout) findViewById(R.id.ll_detection_back);
        ivDetectionArr = (ImageView) findViewById(R.id.iv_detection_arr);
        ivDetectionTime = (ImageView) findViewById(R.id.iv_detection_time);
        tvArrhythmiaBack = (TextView) findViewById(R.id.tv_arrhythmia_back);
        tvDetectionTime = (TextView) findViewById(R.id.tv_detection_time);
        tvDetectiontext4 = (TextView) findViewById(R.id.tv_detection_text4);
        tvDetectiontext5 = (TextView) findViewById(R.id.tv_detection_text5);
        tvArrhythmiaCenter = (TextView) findViewById(R.id.tv_arrhythmia_center);
        tvBleState = (TextView) findViewById(R.id.tv_ble_state);
        // initDate uses every view bound above, so it has to run after the findViewById calls.
        initDate();
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void initDate() {
        try {
            // getInt returns 0 when the extra is missing, so none of the mode branches runs. A
            // null Bundle instead throws, and the catch below then skips all remaining setup,
            // including BLE init and the permission request.
            type = getIntent().getExtras().getInt(strArrhythmiaType);
            isScan = true;
            if (type == 1) {
                llDetectionBackground.setBackgroundResource(R.mipmap.measure_bg02);
                ivDetectionTime.setVisibility(View.GONE);
                tvDetectionTime.setVisibility(View.GONE);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo04);
                tvArrhythmiaBack.setText("心律失常监测");
                tvArrhythmiaCenter.setText("心律失常监测");
                tvDetectiontext4.setText("按照示意图开始进行测试,女性建议第二种模式(胸口)");
                tvDetectiontext5.setText("监测过程中请保持平静，不要说话，避免移动");
            } else if (type == 5) {
                llDetectionBackground.setBackgroundResource(R.mipmap.measure_bg01);
                ivDetectionTime.setVisibility(View.GONE);
                tvDetectionTime.setVisibility(View.GONE);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo01);
                tvArrhythmiaBack.setText("心脏负荷监测");
                tvArrhythmiaCenter.setText("心脏负荷监测");
                tvDetectiontext4.setText("按照示意图开始进行测试");
                tvDetectiontext5.setText("监测过程中请保持平静，不要说话，避免移动");
            } else if (type == 3) {
                llDetectionBackground.setBackgroundResource(R.mipmap.measure_bg03);
                ivDetectionTime.setVisibility(View.GONE);
                tvDetectionTime.setVisibility(View.GONE);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo05);
                tvArrhythmiaBack.setText("心肌缺血监测");
                tvArrhythmiaCenter.setText("心肌缺血监测");
                tvDetectiontext4.setText("双手夹住电极片，按照示意图开始测试");
                tvDetectiontext5.setText("依次按照步骤，按图示放置机器监测剩余位置");
            }
            // The flipper's touches drive the gesture detector. onDown returns true in
            // mGestureListener so that the fling events of the same gesture arrive.
            vfArrhythmia.setOnTouchListener(this);
            mGestureDetector = new GestureDetector(this, new mGestureListener());
            llDetectionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Tapping the image runs the permission check again; if permission is already held,
            // this starts a new scan at once.
            ivDetectionArr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermission();
                }
            });
            // Only modes 1 and 5 have a duration dialog. In mode 3 a tap does nothing.
            ivDetectionTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        showDialogArrhythmia();
                    } else if (type == 5) {
                        showDialogHeartLoad();
                    }
                }
            });

            // Comparing the label with BLE_END means taps while the label shows the waiting text
            // do not start a second scan.
            tvBleState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BLE_END.equals(tvBleState.getText())) {
                        scanDevice();
                    }
                }
            });

            // The manager must be initialised before initScanRule and before any scan call, which
            // is why permission is requested only at the end.
            TorvovikBleManager.getInstance().init(getApplication());
            // Scans time out after 30000 ms and report only devices under the two names given.
            // onScanning later accepts only the first name.
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(30000)
                    .setDeviceName(true, "WeCardio STD", "WeCardio LTS")
                    .build();
            TorvovikBleManager.getInstance().initScanRule(scanRuleConfig);
            setStatusBars();
            // Requested last because, when permission is already held, this call scans straight
            // away and needs the scan rule set above.
            requestPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 心律失常设置时间
     */
    public void showDialogArrhythmia() {
        // A new dialog is built on every tap, and initArrhythmiaView rebinds the option fields to
        // its views, so the fields always point at the latest dialog.
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View mDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_detection_arrhythmia, null);
        mDialog.setContentView(mDialogView);
        mDialog.show();
        // The listeners are attached after show; findViewById on the inflated view works either
        // way.
        initArrhythmiaView(mDialogView, mDialog);
    }

    /**
     * 心脏负荷设置时间
     */
    public void showDialogHeartLoad() {
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View mDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_detection_heart_load, null);
        mDialog.setContentView(mDialogView);
        mDialog.show();
        initHeartLoadView(mDialogView, mDialog);
    }

    /**
     * The six options act as a radio group: each click highlights its own button, resets the other
     * five and stores its value in arrhythmiaTime. Nothing is saved until confirm; for example,
     * tapping 30 and then confirm stores 30 under ECG_ECG in SETTING_ECG. Closing the dialog
     * without confirm saves nothing, but arrhythmiaTime keeps the last choice.
     */
    private void initArrhythmiaView(View mDialogView, final Dialog mDialog) {
        btnArrhythmia10 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_10);
        btnArrhythmia30 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_30);
        btnArrhythmia40 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_40);
        btnArrhythmia60 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_60);
        btnArrhythmia120 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_120);
        btnArrhythmia180 = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_180);
        btnArrhythmiaYes = (TextView) mDialogView.findViewById(R.id.btn_arrhythmia_yes);
        btnArrhythmia10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.black_login_1));
                arrhythmiaTime = 10;

            }
        });
        btnArrhythmia30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.black_login_1));
                arrhythmiaTime = 30;
            }
        });
        btnArrhythmia40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.black_login_1));
                arrhythmiaTime = 40;
            }
        });
        btnArrhythmia60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.black_login_1));
                arrhythmiaTime = 60;
            }
        });
        btnArrhythmia120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.black_login_1));
                arrhythmiaTime = 120;
            }
        });
        btnArrhythmia180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArrhythmia10.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia10.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia30.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia30.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia40.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia40.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia60.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia60.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnArrhythmia120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnArrhythmia180.setBackgroundResource(R.mipmap.time_btn_selected);
                btnArrhythmia180.setTextColor(getResources().getColor(R.color.colorPrimary));
                arrhythmiaTime = 180;
            }
        });
        btnArrhythmiaYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                // commit writes synchronously, which the lint suppression above allows, so the
                // value is on disk before the dialog closes.
                mPreferences = getSharedPreferences(SETTING_ECG, MODE_PRIVATE);
                Editor mEditor = mPreferences.edit();
                mEditor.putInt(ECG_ECG, arrhythmiaTime);
                mEditor.commit();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Same pattern with two options: 120 or 300 goes into heartLoadTime and is saved under
     * LOAD_ECG only on confirm.
     */
    private void initHeartLoadView(View mDialogView, final Dialog mDialog) {
        btnHeartLoad120 = (TextView) mDialogView.findViewById(R.id.btn_heart_load_120);
        btnHeartLoad300 = (TextView) mDialogView.findViewById(R.id.btn_heart_load_300);
        btnHeartLoadYes = (TextView) mDialogView.findViewById(R.id.btn_heart_load_yes);
        btnHeartLoad120.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHeartLoad120.setBackgroundResource(R.mipmap.time_btn_selected);
                btnHeartLoad120.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnHeartLoad300.setBackgroundResource(R.mipmap.time_btn_nor);
                btnHeartLoad300.setTextColor(getResources().getColor(R.color.black_login_1));
                heartLoadTime = 120;
            }
        });
        btnHeartLoad300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHeartLoad120.setBackgroundResource(R.mipmap.time_btn_nor);
                btnHeartLoad120.setTextColor(getResources().getColor(R.color.black_login_1));
                btnHeartLoad300.setBackgroundResource(R.mipmap.time_btn_selected);
                btnHeartLoad300.setTextColor(getResources().getColor(R.color.colorPrimary));
                heartLoadTime = 300;
            }
        });
        btnHeartLoadYes.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                // Same file as the arrhythmia dialog, under its own key, so both durations sit
                // side by side.
                mPreferences = getSharedPreferences(SETTING_ECG, MODE_PRIVATE);
                Editor mEditor = mPreferences.edit();
                mEditor.putInt(LOAD_ECG, heartLoadTime);
                mEditor.commit();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Only fine location is checked. If it is denied, the answer comes later in
     * onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION; if it is held, the scan starts
     * now.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(ArrhythmiaActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            //已获取权限，直接扫描
            scanDevice();
        }
    }
    /**
     * 扫描设备
     */
    private void scanDevice() {
        // Set on the UI thread before the scan thread starts, so the label leaves BLE_END and
        // further taps on it do nothing until the scan ends.
        tvBleState.setText("等待连接");
        // Re-arms the gate that onPause cleared, so a scan started after returning to the screen
        // can still open the detection page.
        isScan = true;
        // The scan call runs on a new thread. The end-of-scan label change goes through mHandler
        // rather than touching tvBleState directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TorvovikBleManager.getInstance().scan(new TorvovikBleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {
                        Log.i(TAG, "onScanStarted:" + success);
                    }

                    @Override
                    public void onScanning(TorvovikDevice torvovikDevice) {
                        Log.i(TAG, "torvovikDevice:" + torvovikDevice.toString());
                        // Exact name match. Other devices that pass the scan rule are only logged.
                        if (torvovikDevice.getName().equals("WeCardio STD")) {
                            //找到连接的设备跳转到蓝牙检测页面
                            startBleDetection(torvovikDevice);
                        }
                    }

                    @Override
                    public void onScanFinished(List<TorvovikDevice> torvovikDeviceList) {
                        Log.i(TAG, "BLE list:" + torvovikDeviceList.toString());
                        // what = 1 is the only code mHandler acts on; it sets the label to BLE_END
                        // and so re-enables tap-to-rescan.
                        mHandler.sendEmptyMessage(1);
                    }
                });
            }
        }).start();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the consumed flag, so the flipper gets no events
        // the detector claims.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * A fling counts as horizontal when the x distance exceeds FLING_MIN_DISTANCE and |velocityX|
     * exceeds FLING_MIN_VELOCITY. For example, down at x=400, up at x=250 with velocityX -500
     * gives 150 > 100 and 500 > 200, which is a right-to-left swipe.
     */
    public class mGestureListener extends SimpleOnGestureListener {
        final int FLING_MIN_DISTANCE = 100;
        final int FLING_MIN_VELOCITY = 200;

        public mGestureListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
                    && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
            } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)
                    && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
            }
            // Every fling is reported as handled, whatever its direction or size.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector needs true here to go on tracking the gesture, otherwise onFling is
            // never called.
            return true;
        }
    }

    /**
     * On API 23 and above, the status bar is made translucent and the light flag gives it dark
     * icons. Below API 23 the window is left as it is. Called from initDate.
     */
    protected void setStatusBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Only a value of 1 is reset, to 0; any other value stays unchanged.
     */
    private void endRefresh() {
        if (isRefresh == 1) {
            isRefresh = 0;
        }
    }

    /**
     * 启动蓝牙检测页面
     */
    private void startBleDetection(TorvovikDevice torvovikDevice) {
        // isScan is set true in initDate and whenever scanDevice starts a scan, and cleared in
        // onPause, so only a scan that reports while this screen is still in front opens the
        // detection page. Once the screen has paused, devices reported by the cancelled scan no
        // longer launch anything.
        if (isScan) {
            Intent intent = new Intent();
            intent.setClass(ArrhythmiaActivity.this, BleDetectionActivity.class);
            // NEW_TASK is set on the intent before it is started from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(strBleType, type);
            intent.putExtra(strBleDevice, torvovikDevice);
            // The fixed value 6 is sent under MYOCARDIAL_TYPE whatever the mode.
            intent.putExtra(MYOCARDIAL_TYPE, 6);
            startActivity(intent);
            // Finishing removes this screen from the back stack and leads to onPause, which
            // cancels the running scan.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The gate is cleared before cancelScan so that device reports arriving while the scan
            // stops are ignored. An exception from cancelScan is only printed.
            isScan = false;
            TorvovikBleManager.getInstance().cancelScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets isRefresh when the screen is destroyed.
        endRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A scan starts only if all of these hold: our request code, a non-empty result whose
        // first entry is fine location, and a grant. A denial, an interrupted request with empty
        // arrays, or any other request code shows the toast.
        if (requestCode == REQUEST_LOCATION_PERMISSION && permissions.length >= 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获取权限成功，开始扫描
            scanDevice();
        } else {
            Toast.makeText(this, R.string.please_open_location_permission, Toast.LENGTH_SHORT).show();
        }
    }
}
