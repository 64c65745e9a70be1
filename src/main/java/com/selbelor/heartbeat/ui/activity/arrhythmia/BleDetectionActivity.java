/*
 * Runs one ECG recording session with a Bluetooth heart monitor and hands the result to the next
 * screen. initData reads a mode from the intent (type 1, 3 or 5), which sets the recording length
 * and colours, and then either connects to a device given in the intent or scans for one named
 * "WeCardio STD". Connection, data and progress callbacks post numbered messages to mHandler,
 * which updates the status text, the progress bar and the rotating tips. When the reported
 * progress reaches TOTAL_TIME, getDataEnd collects the record data. That data either goes on to
 * the next Myocardial stage screen, or is compressed, Base64-encoded, written to files and passed
 * to DetectionSuccessActivity.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovik.ble.TorvovikBleManager;
import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleScanCallback;
import com.torvovik.ble.callback.SimpleTorvovikBleDataCallback;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.device.TorvovikDevice;
import com.torvovik.device.callback.DataPartTwoListener;
import com.torvovik.device.callback.OnAddPointListener;
import com.torvovik.pdf.ECGPdfCreator;
import com.torvovik.widget.ECGView;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.tips.BleTipsBean;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial1Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial2Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial3Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial4Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial5Activity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.customview.ProgressBar;
import com.selbelor.heartbeat.ui.customview.WaterAnimation;
import com.selbelor.heartbeat.util.Base64;
import com.selbelor.heartbeat.util.ZLibUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 蓝牙心电检测页面，连接 WeCardio 设备并采集心电数据
 */
public class BleDetectionActivity extends BaseActivity {

    /**
     * Intent extra key under which a caller passes the device to use directly when myocardialType
     * is 6.
     */
    private String strBleDevice = "BleDevice";

    /**
     * Intent extra key for the detection type; startAct uses the same key to pass type on to
     * DetectionSuccessActivity.
     */
    private String strBleType = "BleDetection";

    /**
     * Keys for the start time, end time and encoded data extras that startAct sends to
     * DetectionSuccessActivity.
     */
    private String startHeartTime = "startHeartTime";

    private String endHeartTIME = "endHeartTIME";

    private String ecgHeartData = "ecgHeartData";

    private String TAG = "BleDetectionActivity";

    private LinearLayout llDetectionBack;

    private TextView tvDetectionBack, tvDetectionBleTime;

    private WaterAnimation waterAnimation;

    private ImageView ivDetectionArr;

    private boolean isStopTime = true;

    private boolean isStop = false;

    /**
     * Makes startTime record only the first progress callback; a scan result sets it back to true,
     * so a new connection takes a fresh start time.
     */
    private boolean isFirst = true;

    /**
     * While true, each data request also reads the battery, and the first data failure triggers
     * one reconnect. That failure then clears it, so neither the battery read nor the reconnect
     * happens again.
     */
    private boolean isBattery = true;

    private boolean isInit = true;

    /**
     * The device in use. It is set from the intent extra or replaced by each scan result, and it
     * is read by the data, PDF and close paths.
     */
    private TorvovikDevice mTorvovikDevice;

    /**
     * Detection mode from the intent: types 1 and 5 record once and go to
     * DetectionSuccessActivity, while type 3 runs the staged myocardial sequence.
     */
    private int type;

    private float currentValue = 1f;

    private float currentValueEnd;

    private ECGView mECGView;

    private String startTime;

    private String endTime;

    /**
     * Compressed, Base64-encoded text of the recording; message 12 or 13 writes it to a file and
     * startAct forwards it.
     */
    private String result;

    private byte[] recordData;

    private Bundle mBundle;

    private ValueAnimator valueAnimatorEnd;

    private LinearLayout llDetectionTop;

    /**
     * Recording length, in the same unit as the progress values from onDataProgress; initData
     * replaces this default according to type.
     */
    private float TOTAL_TIME = 10f;

    /**
     * Last progress value seen on the first branch of onDataProgress.
     */
    private float mStopTime = 0f;

    /**
     * Whole seconds left, truncated; message 14 shows it.
     */
    private int endTimes;

    private int BEGIN_TIME = 3 * 1000;

    private TextView tvDetectionBleState;

    private int mEndTime = 30;

    private ProgressBar mProgressBar;

    private TextView tvDetectionPower;

    public static final String SETTING_ECG = "SETTING_ECG";

    public static final String ECG_ECG = "ECG_ECG";
    public static final String LOAD_ECG = "LOAD_ECG";

    private int myocardialNum = 1;

    /**
     * Set once the recording target is reached. It stops onDataProgress from calling getDataEnd a
     * second time and makes scanDevice return at once.
     */
    private boolean isEnd;

    /**
     * Percentage from 0 to 100 of TOTAL_TIME reached so far; message 14 shows it.
     */
    private int progress;

    private String BATTERT_BEG = "设备电量：";

    private String END_TIME = "剩余时间:", SECOND = "秒", BATTERY_END = "%";

    /**
     * Stage in the myocardial sequence. Value 6 starts the sequence with the device from the
     * intent; values 1 to 5 mean that many earlier stages arrive in the bundle under myocardial_N
     * and myocardial_resN.
     */
    private int myocardialType;

    private String MYOCARDIAL_TYPE = "myocardialType";

    private String myocardial_1 = "myocardial_1";
    private String myocardial_2 = "myocardial_2";

    private String myocardial_3 = "myocardial_3";

    private String myocardial_4 = "myocardial_4";

    private String myocardial_5 = "myocardial_5";

    private String myocardial_res1 = "myocardial_res1";
    private String myocardial_res2 = "myocardial_res2";

    private String myocardial_res3 = "myocardial_res3";

    private String myocardial_res4 = "myocardial_res4";

    private String myocardial_res5 = "myocardial_res5";

    /**
     * Earlier stages' data and this stage's record data, held for message 12, which joins them.
     */
    private byte[] heartData5;
    private ArrayList<String> arrayLists;
    /**
     * Index of the next tip to show; it wraps to 0 at the end of the list.
     */
    private int tipItem = 0;
    private ArrayList<BleTipsBean> tipsList;
    /**
     * Patient details passed to ECGPdfCreator in createPdf; checkTime is 5 * 60 = 300.
     */
    private String name = "name";
    private int age = 18;
    private String sex = "sex";
    private String idCard = "idCard";
    private String address = "address";
    private String phone = "phone";
    private String deviceName = "deviceName";
    private String medication = "medication";
    private long checkTime = 5 * 60;

    private String FLAG_TIME = "yyyy-MM-dd HH:mm:ss";
    private byte[] recordData6;

    /**
     * initData replaces ecg and load with stored settings, where 0 means no value is stored.
     */
    private int prepare = 10;
    private int ecg = 60;
    private int load = 60 * 2;

    /**
     * Marked volatile so that a write made in onPause or onResume is seen by the disconnect
     * callback that reads it.
     */
    private volatile boolean isPaused = false;


    /**
     * Shows the level the device reports as "设备电量：" + level + "%", so a level of 80 gives
     * "设备电量：80%"; errors are only logged.
     */
    BatteryCallback mBatteryCallback = new BatteryCallback() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onSuccess(int i) {
            Log.i(TAG, "battery:" + i);
            tvDetectionPower.setText(BATTERT_BEG + i + BATTERY_END);
        }

        @Override
        public void onError(BleException e) {
            Log.e(TAG, "Brosam Battery BleException:" + e);
        }
    };
    /**
     * Built on the main thread's looper, since the activity is created there, so BLE callbacks
     * post codes here rather than touching views. Codes 1 to 9 set the status text, 10 rotates the
     * tip, 12 and 13 write the result files, and 14 refreshes the progress bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tvDetectionBleState.setText(R.string.start_connect);
                    break;
                case 2:
                    tvDetectionBleState.setText(R.string.connect_fail);
                    break;
                case 3:
                    tvDetectionBleState.setText(R.string.connect_success);
                    break;
                case 4:
                    tvDetectionBleState.setText(R.string.disconnect);
                    break;
                case 5:
                    tvDetectionBleState.setText(R.string.getdata_success);
                    break;
                case 6:
                    tvDetectionBleState.setText(R.string.getdata_failure);
                    break;
                case 7:
                    tvDetectionBleState.setText(R.string.getdata_progress);
                    break;
                case 8:
                    tvDetectionBleState.setText(R.string.getdata_second_start);
                    break;
                case 9:
                    tvDetectionBleState.setText(R.string.getdata_second_progress);
                    break;
                // Fades out the current tip and calls tips(), which fades in the next one and
                // posts message 10 again. Tips therefore cycle every 3 seconds until onDestroy
                // clears the queue.
                case 10:
                    Animation animation = AnimationUtils.loadAnimation(BleDetectionActivity.this, R.anim.item_alpha_gone);
                    tvDetectionBleTime.startAnimation(animation);
                    tips();
                    break;
                // Final myocardial stage: joins the earlier stages' bytes with this stage's record
                // and writes them to ecg.txt, writes the encoded text to heartTest.txt, then opens
                // DetectionSuccessActivity.
                case 12:
                    byte[] bytes = getMyocardialData(BleDetectionActivity.this.heartData5, recordData6);
                    writeHeartDataFile(bytes);
                    writeHeartDataFile(result);
                    myocardialNum = 1;
                    startAct();
                    break;
                // Non-myocardial types: writes this single recording and its encoded text.
                // startPatient calls startAct right after getHeartData posts this message.
                case 13:
                    writeHeartDataFile(recordData);
                    writeHeartDataFile(result);
                    break;
                // Pushes the remaining seconds and the percentage computed in onDataProgress to
                // the progress bar.
                case 14:
                    //实时显示
                    Log.e(TAG, "endTimes:" + endTimes);
                    mProgressBar.setTime(endTimes);

                    mProgressBar.setProgress(progress);
                    break;
            }


        }
    };


    /**
     * On API 23 and later, makes the status bar translucent and asks for dark status bar icons.
     */
    protected void setStatusBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        waterAnimation = (WaterAnimation) findViewById(R.id.water_anim);
        tvDetectionPower = (TextView) findViewById(R.id.tv_detection_power);
        tvDetectionBleState = (TextView) findViewById(R.id.tv_detection_ble_state);
        tvDetectionBleTime = (TextView) findViewById(R.id.tv_detection_ble_time);

        mECGView = (ECGView) findViewById(R.id.ecg_view);

        llDetectionTop = (LinearLayout) findViewById(R.id.ll_detection_top);

        llDetectionBack = (LinearLayout) findViewById(R.id.ll_detection_back);
        tvDetectionBack = (TextView) findViewById(R.id.tv_detection_back);
        ivDetectionArr = (ImageView) findViewById(R.id.iv_detection_arr);

        // Views must be bound before this call, because initData styles them and starts the
        // connection.
        initData();

    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        try {
            // If the intent has no extras, mBundle is null and the first getInt throws; the outer
            // catch only prints the error, so no scan or connection starts.
            mBundle = getIntent().getExtras();
            myocardialType = mBundle.getInt(MYOCARDIAL_TYPE);
            type = mBundle.getInt(strBleType);
            // Mode 0 is MODE_PRIVATE. A stored duration of 0, which is also the default when
            // nothing is stored, falls back to 60 for type 1 and 300 for type 5 below.
            SharedPreferences hot_city_pre = getSharedPreferences(SETTING_ECG, 0);
            ecg = hot_city_pre.getInt(ECG_ECG, 0);
            load = hot_city_pre.getInt(LOAD_ECG, 0);
            tipsList = new ArrayList<>();

            // Each type sets its title, its images and one colour shared by the progress bar, the
            // ECG trace and the wave. Any other type keeps TOTAL_TIME at 10 and the layout
            // defaults.
            if (type == 1) {
                tvDetectionBack.setText("心律失常监测");
                llDetectionTop.setBackgroundResource(R.mipmap.text_bg002);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo04);
                mProgressBar.setColor(getResources().getColor(R.color.ble_2), getResources().getColor(R.color.ble_2));
                if (ecg != 0) {
                    TOTAL_TIME = (float) ecg;
                } else {
                    TOTAL_TIME = 60f;
                }
                mECGView.setDotColor(getResources().getColor(R.color.ble_2));
                mECGView.setLineColor(getResources().getColor(R.color.ble_2));
                waterAnimation.setWaveColor(getResources().getColor(R.color.ble_2));
            } else if (type == 5) {
                tvDetectionBack.setText("心脏负荷监测");
                llDetectionTop.setBackgroundResource(R.mipmap.text_bg001);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo01);
                mProgressBar.setColor(getResources().getColor(R.color.ble_1), getResources().getColor(R.color.ble_1));
                if (load != 0) {
                    TOTAL_TIME = (float) load;
                } else {
                    TOTAL_TIME = 300f;
                }
                mECGView.setDotColor(getResources().getColor(R.color.ble_1));
                mECGView.setLineColor(getResources().getColor(R.color.ble_1));
                waterAnimation.setWaveColor(getResources().getColor(R.color.ble_1));

            } else if (type == 3) {
                tvDetectionBack.setText("心肌缺血监测");
                llDetectionTop.setBackgroundResource(R.mipmap.text_bg003);
                ivDetectionArr.setBackgroundResource(R.mipmap.measure_photo05);
                mProgressBar.setColor(getResources().getColor(R.color.ble_3), getResources().getColor(R.color.ble_3));
                // Myocardial stages record for 10 whatever the stored settings are.
                TOTAL_TIME = 10f;
                mECGView.setDotColor(getResources().getColor(R.color.ble_3));
                mECGView.setLineColor(getResources().getColor(R.color.ble_3));
                waterAnimation.setWaveColor(getResources().getColor(R.color.ble_3));
            }
            llDetectionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setStatusBars();
            tips();
            initAnim();
            // Stage 6 starts the myocardial sequence with a device supplied by the caller, so it
            // connects directly; every other value scans for a device.
            if (myocardialType == 6) {
                try {
                    mTorvovikDevice = getIntent().getParcelableExtra(strBleDevice);
                    mECGView.setECGParams(mTorvovikDevice);
                    mTorvovikDevice.setOnAddPointListener(new OnAddPointListener() {
                        @Override
                        public void onAddPoint(int realTime, int filter) {
                            mECGView.addPoint(realTime, filter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bleConnect();
            } else {
                scanDevice();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a 0-to-100 animator lasting the recording length, so a TOTAL_TIME of 60 gives 60000
     * ms. closeDevice ends it, and a disconnect cancels it.
     */
    public void exchangeEnd() {
        int time = (int) (TOTAL_TIME * 1000);
        valueAnimatorEnd = ObjectAnimator.ofFloat(0, 100);

        valueAnimatorEnd.setDuration(time);
        valueAnimatorEnd.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValueEnd = (float) animation.getAnimatedValue();
                if (currentValue == 100) {
                    closeDevice();
                }
            }
        });
        valueAnimatorEnd.start();
    }

    /**
     * Rebuilds the 50-entry tip list on every call, shows the tip at tipItem with a fade-in, and
     * posts message 10 for three seconds later, which leads back here. After index 49, tipItem
     * wraps to 0.
     */
    private void tips() {
        arrayLists = new ArrayList<String>();
        arrayLists.add("控制血压可以降低得心脏病风险");
        arrayLists.add("降低胆固醇可以降低得心脏病风险");
        arrayLists.add("不要吸烟可以降低得心脏病风险");
        arrayLists.add("当心绞痛发作，大力咳嗽是有害的");
        arrayLists.add("当心梗发作，大力咳嗽是有害的");
        arrayLists.add("中风的症状包括言语困难");
        arrayLists.add("压力过大心脏会被“压”出毛病");
        arrayLists.add("多吃复杂碳水化合物");
        arrayLists.add("别忽视自己的腹部不适");
        arrayLists.add("心脏病人患抑郁，快寻求心理帮助");
        arrayLists.add("运动比减肥更重要");
        arrayLists.add("经常锻炼的人，心血管发病率较低");
        arrayLists.add("酒精能直接损伤心肌，造成房颤");
        arrayLists.add("心脏检查不能忽视");
        arrayLists.add("多吃水果蔬菜，降低心脏病风险");
        arrayLists.add("多吃水果蔬菜，降低中风风险");
        arrayLists.add("高血压患者每日盐摄入应＜1.5克");
        arrayLists.add("服用阿斯匹林需要严格遵医嘱");
        arrayLists.add("每天吃一勺左右坚果对心脏有好处");
        arrayLists.add("踮脚尖助心脏血液顺畅");
        arrayLists.add("早上醒来，先喝一杯水，预防结石");
        arrayLists.add("每天摄取均衡的饮食，不过量");
        arrayLists.add("多做思考，正是训练大脑的良方");
        arrayLists.add("多晒太阳，补充体内维生素D");
        arrayLists.add("轻轻地伸一伸脖子，预防或减轻头痛");
        arrayLists.add("饭后休息30分钟再活动较适宜");
        arrayLists.add("止咳药用后少饮水，避免将药物冲掉");
        arrayLists.add("维生素类受热易被破坏而失效");
        arrayLists.add("昏迷者需侧卧，避免异物引起窒息");
        arrayLists.add("心源性哮喘者平卧会增加心肺负担");
        arrayLists.add("擤鼻涕太用力会损伤耳膜");
        arrayLists.add("抗生素一定要遵医嘱足量、足时使用");
        arrayLists.add("流鼻血仰头会致血液被吞下甚至呕吐");
        arrayLists.add("每人每日用油25克为宜");
        arrayLists.add("冠心病诊断的金标准是冠脉造影");
        arrayLists.add("植入支架后需吃抗血小板药物");
        arrayLists.add("药物治疗能稳定、延缓动脉粥样硬化");
        arrayLists.add("原发性高血压不能治愈，但可以控制");
        arrayLists.add("心脏负荷测试可以衡量心脏运作情况");
        arrayLists.add("心脏每分钟泵出大约相当于5.7升血液");
        arrayLists.add("心肌细胞不可再生，极少发生癌症");
        arrayLists.add("冠心病指提供氧气和血液的血管狭窄");
        arrayLists.add("典型心绞痛由运动诱发，持续数分钟");
        arrayLists.add("体重增加20％，冠心病危险增加86％");
        arrayLists.add("运动最适宜的温度是4℃－30℃");
        arrayLists.add("进餐与运动至少间隔1小时以上");
        arrayLists.add("散步可以增强心肌收缩，预防冠心病");
        arrayLists.add("心脏每天要跳动约10万次");
        arrayLists.add("安装了永久起搏器，不能走安检门");
        arrayLists.add("术后最好每天监测，需要时及时复诊");
        tvDetectionBleTime.setText(arrayLists.get(tipItem));
        Animation animation = AnimationUtils.loadAnimation(BleDetectionActivity.this, R.anim.item_alpha);
        tvDetectionBleTime.startAnimation(animation);
        tipItem++;
        if (tipItem == arrayLists.size()) {
            tipItem = 0;
        }
        mHandler.sendEmptyMessageDelayed(10, 3 * 1000);

    }

    /**
     * Connects on a new thread; the callback reports each state to mHandler as codes 1 to 4.
     */
    private void bleConnect() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mTorvovikDevice.connect(new TorvovikBleGattCallback() {
                        @Override
                        public void onStartConnect() {
                            Log.i(TAG, "onStartConnect");
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onConnectFail(TorvovikDevice torvovikDevice, BleException e) {
                            Log.e(TAG, "onConnectFail:" + e.toString());
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onConnectSuccess(TorvovikDevice torvovikDevice, BluetoothGatt gatt, int status) {
                            Log.i(TAG, "onConnectSuccess");
                            Message message = new Message();
                            message.what = 3;
                            mHandler.sendMessage(message);
                            // A successful connection starts data collection first and then the
                            // end timer.
                            getEcgData();
                            exchangeEnd();
                        }

                        @Override
                        public void onDisConnected(boolean isActive, TorvovikDevice device, BluetoothGatt gatt, int status) {
                            Log.e(TAG, "onDisConnected");
                            Message message = new Message();
                            message.what = 4;
                            mHandler.sendMessage(message);
                            // A disconnect cancels the timer and, while the screen is in the
                            // foreground, starts a new scan so the device can be found and
                            // connected again. scanDevice does nothing once isEnd is set.
                            if (valueAnimatorEnd != null) {
                                valueAnimatorEnd.cancel();
                                isStopTime = false;
                            }
                            if (!isPaused) {
                                scanDevice();
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取蓝牙数据
     */
    private void getEcgData() {
        // Requests the battery level (only while isBattery is true) and the live data stream; the
        // progress callbacks drive the countdown and decide when recording ends.
        if (isBattery) {
            mTorvovikDevice.getBattery(mBatteryCallback);
        }
        mTorvovikDevice.getData(new SimpleTorvovikBleDataCallback() {
            @Override
            public void onDataSuccess() {
                Log.i(TAG, "onDataSuccess");
                Message message = new Message();
                message.what = 5;
                mHandler.sendMessage(message);
            }

            @Override
            public void onDataFailure(BleException e) {
                Log.e(TAG, "onDataFailure");
                Message message = new Message();
                message.what = 6;
                mHandler.sendMessage(message);
                // After the first data failure, reconnects once; clearing isBattery stops further
                // reconnects and battery reads.
                if (isBattery) {
                    bleConnect();
                    isBattery = false;
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDataProgress(float progress) {
                Log.i(TAG, "getEcgData onDataProgress:" + progress);
                Message message = new Message();
                message.what = 7;
                mHandler.sendMessage(message);
                // startTime is taken at the first progress callback, not at connection time.
                if (isFirst) {
                    startTime = getTime();
                    Log.i(TAG, "startTime:" + startTime);
                    isFirst = false;
                }
                if (isStop == false) {

                    // For example, TOTAL_TIME 60 and progress 15.5 give endTimes (int) 44.5 = 44
                    // and a progress of (int) (1550 / 60) = 25.
                    endTimes = (int) (TOTAL_TIME - progress);
                    BleDetectionActivity.this.progress = (int) ((progress * 100) / TOTAL_TIME);
                    mStopTime = progress;
                } else {
                    Log.i(TAG, "second");
                    endTimes = (int) (TOTAL_TIME - progress - mStopTime);
                    BleDetectionActivity.this.progress = (int) (((TOTAL_TIME - endTimes) * 100) / TOTAL_TIME);
                }


                Log.i(TAG, "progress:" + BleDetectionActivity.this.progress);
                // The progress bar is updated through the handler rather than directly from this
                // callback.
                mHandler.sendEmptyMessage(14);
                // After getDataEnd has run, later progress callbacks still refresh the bar but do
                // not end the recording again.
                if (isEnd) {
                    return;
                }
                if (isStop == false) {
                    // With TOTAL_TIME 10, for example, any progress of 10.0 or more ends the
                    // recording.
                    if (progress >= TOTAL_TIME) {
                        getDataEnd();
                    }
                } else {
                    if ((progress + mStopTime) >= TOTAL_TIME) {
                        getDataEnd();
                    }

                }


            }

            @Override
            public void onDataChanged(byte[] recordData) {
                // Beyond the superclass call, this callback only logs the raw bytes.
                super.onDataChanged(recordData);
                Log.e(TAG, "bytes:" + Arrays.toString(recordData));
            }
        });

    }

    /**
     * Get the first part of real-time data successfully
     */
    private void getDataEnd() {
        // isEnd is set first so that repeated progress callbacks and new scans stop. When the
        // device reports a second data part, results are collected in its onDataEnd; otherwise
        // they are collected at once. getHeartData must run before startPatient because it fills
        // endTime and result.
        isEnd = true;
        if (mTorvovikDevice.hasDataPartTwo()) {
            mTorvovikDevice.setDataPartTwoListener(new DataPartTwoListener() {
                @Override
                public void onDataStart() {
                    Log.i(TAG, "onDataStart");
                    Message message = new Message();
                    message.what = 8;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDataProgress(float progress) {
                    Log.i(TAG, "getDataEnd onDataProgress progress:" + progress);
                    Message message = new Message();
                    message.what = 9;
                    mHandler.sendMessage(message);

                }

                @Override
                public void onDataEnd(boolean success) {
                    Log.i(TAG, "onDataEnd:" + success);
                    // An unsuccessful second part leaves the screen as it is and produces no
                    // result.
                    if (success) {
                        getHeartData();
                        startPatient();
                    }

                }
            });
        } else {
            getHeartData();
            startPatient();
        }
    }

    private void getHeartData() {

        // For type 3, each stage appends its record data to the earlier stages' bytes and text and
        // passes both to the next stage screen; stage 5 instead encodes everything and finishes
        // through message 12. The local result declared here shadows the field.
        if (type == 3) {
            byte[] bytes = null;
            String result = "";
            switch (myocardialType) {
                // Stage 1 to stage 2: for example, 500 earlier bytes plus 500 new ones give 1000
                // bytes under myocardial_2, and the texts are concatenated, as in "[1, 2][3, 4]".
                case 1:
                    bytes = mBundle.getByteArray(myocardial_1);
                    result = mBundle.getString(myocardial_res1);
                    endTime = getTime();
                    Log.i(TAG, "endTime2:" + endTime);
                    byte[] recordData2 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData2:" + Arrays.toString(recordData2));
                    final String  result2 = Arrays.toString(recordData2);
                    // closeDevice runs before the next stage screen starts, so this screen
                    // releases the device first.
                    closeDevice();
                    Intent it = new Intent();
                    it.setClass(this, Myocardial2Activity.class);
                    it.putExtra(myocardial_2, getMyocardialData(bytes, recordData2));
                    it.putExtra(myocardial_res2, result + result2);
                    startActivity(it);
                    finish();
                    break;
                case 2:
                    bytes = mBundle.getByteArray(myocardial_2);
                    result = mBundle.getString(myocardial_res2);
                    endTime = getTime();
                    Log.i(TAG, "endTime3:" + endTime);
                    byte[] recordData3 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData3:" + Arrays.toString(recordData3));
                    final String  result3 = Arrays.toString(recordData3);
                    closeDevice();
                    Intent it3 = new Intent();
                    it3.setClass(this, Myocardial3Activity.class);
                    it3.putExtra(myocardial_3, getMyocardialData(bytes, recordData3));
                    it3.putExtra(myocardial_res3, result + result3);
                    startActivity(it3);
                    finish();
                    break;
                case 3:
                    bytes = mBundle.getByteArray(myocardial_3);
                    result = mBundle.getString(myocardial_res3);
                    endTime = getTime();
                    Log.i(TAG, "endTime4:" + endTime);
                    byte[] recordData4 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData4:" + Arrays.toString(recordData4));
                    final String  result4 = Arrays.toString(recordData4);
                    closeDevice();
                    Intent it4 = new Intent();
                    it4.setClass(this, Myocardial4Activity.class);
                    it4.putExtra(myocardial_4, getMyocardialData(bytes, recordData4));
                    it4.putExtra(myocardial_res4,result + result4);
                    startActivity(it4);
                    finish();
                    break;
                case 4:
                    bytes = mBundle.getByteArray(myocardial_4);
                    result = mBundle.getString(myocardial_res4);
                    endTime = getTime();
                    Log.i(TAG, "endTime5:" + endTime);
                    byte[] recordData5 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData5:" + Arrays.toString(recordData5));
                    final String  result5 = Arrays.toString(recordData5);
                    closeDevice();
                    Intent it5 = new Intent();
                    it5.setClass(this, Myocardial5Activity.class);
                    it5.putExtra(myocardial_5, getMyocardialData(bytes, recordData5));
                    it5.putExtra(myocardial_res5,result + result5);
                    startActivity(it5);
                    finish();
                    break;
                case 5:
                    heartData5 = mBundle.getByteArray(myocardial_5);
                    result = mBundle.getString(myocardial_res5);
                    endTime = getTime();
                    Log.i(TAG, "endTime6:" + endTime);
                    recordData6 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData6:" + Arrays.toString(recordData6));
                    // The text of all earlier stages plus this one is compressed and
                    // Base64-encoded into the result field, which message 12 writes and startAct
                    // forwards.
                    byte[] base64Data6 = ZLibUtils.compress((result + Arrays.toString(recordData6)).getBytes());
                    final String encode6 =  Base64.encode(base64Data6);
                    this.result = encode6;
                    mHandler.sendEmptyMessage(12);

                    break;
                // Stage 6 is the first stage and has no earlier data, so the raw record bytes and
                // their text go to Myocardial1Activity as myocardial_1 and myocardial_res1.
                case 6:
                    endTime = getTime();
                    Log.i(TAG, "endTime1:" + endTime);
                    byte[] recordData1 = mTorvovikDevice.getRecordData();
                    Log.i(TAG, "recordData1:" + Arrays.toString(recordData1));
                    final String  result1 = Arrays.toString(recordData1);
                    closeDevice();
                    Intent it6 = new Intent();
                    it6.setClass(this, Myocardial1Activity.class);
                    it6.putExtra(myocardial_1, recordData1);
                    it6.putExtra(myocardial_res1, result1);
                    startActivity(it6);
                    finish();
                    break;
            }

        } else {
            // Non-myocardial types: the text form of the record bytes (for example "[1, -2]") is
            // compressed and Base64-encoded into result, and message 13 writes the files.
            endTime = getTime();
            Log.i(TAG, "endTime:" + endTime);
            recordData = mTorvovikDevice.getRecordData();
            Log.i(TAG, "recordData:" + Arrays.toString(recordData));
            final String  result = Arrays.toString(recordData);
            byte[] base64Data = ZLibUtils.compress(result.getBytes());
            final String encode =  Base64.encode(base64Data);
            this.result = encode;
            mHandler.sendEmptyMessage(13);
        }

    }

    /**
     * Returns a new array holding myocardial followed by recordData, so [1, 2, 3] and [4, 5] give
     * [1, 2, 3, 4, 5]. A null argument, such as a missing bundle key, throws NullPointerException.
     */
    private byte[] getMyocardialData(byte[] myocardial, byte[] recordData) {
        byte[] both = new byte[myocardial.length + recordData.length];
        int k = 0;
        for (int i = 0; i < myocardial.length; i++) {
            both[k] = myocardial[i];
            k++;
        }
        for (int j = 0; j < recordData.length; j++) {
            both[k] = recordData[j];
            k++;
        }

        return both;

    }


    /**
     * Writes the bytes to ecg.txt in the app's external Documents directory, replacing earlier
     * contents, and stores the path in mEcgPath. It copies in 1024-byte chunks, so 2500 bytes take
     * writes of 1024, 1024 and 452; errors are only printed.
     */
    private void writeHeartDataFile(byte[] bytes) {
        try {
            File file =
                    new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ecg.txt");

            mEcgPath = file.getPath();
            Log.e(TAG, "ecgPath:" + mEcgPath);
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            byte[] buff = new byte[1024];
            int len;
            while ((len = bis.read(buff)) != -1) {
                fos.write(buff, 0, len);
                Log.i(TAG, "buff:" + Arrays.toString(buff));
            }
            bis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the string's bytes, in the platform default charset, to heartTest.txt one byte at a
     * time, replacing earlier contents; errors are only printed.
     */
    private void writeHeartDataFile(String bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes.getBytes());
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "heartTest.txt");
            FileOutputStream fos = new FileOutputStream(file);
            Log.i(TAG, "Ecg file test path:" + file.getPath());
            int data;
            while ((data = bis.read()) != -1) {
                fos.write(data);
            }
            bis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public and static, so the paths stay readable from other classes after this activity
     * finishes; writeHeartDataFile(byte[]) sets mEcgPath and createPdf sets mPdfPath.
     */
    public static String mEcgPath, mPdfPath;


    /**
     * Builds ecg.pdf from mTorvovikDevice's record data and signal parameters plus the patient
     * fields, so the device must be set; errors are only printed.
     */
    private void createPdf() {
        try {
            File file2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ecg.pdf");
            mPdfPath = file2.getPath();
            Log.i(TAG, "ecg.pdf path:" + file2);
            ECGPdfCreator ecgPdfCreator = new ECGPdfCreator(BleDetectionActivity.this, mPdfPath);
            ecgPdfCreator.setData(mTorvovikDevice.getRecordData(), mTorvovikDevice.getSampling(), mTorvovikDevice.getADUnit(),
                    mTorvovikDevice.getPassageNumbers(), mTorvovikDevice.isReverse());

            ecgPdfCreator.setPatientInfo(name, age, sex, idCard, address, phone, deviceName, medication, checkTime);
            ecgPdfCreator.createPdf();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns at once after recording has ended, so later disconnects and resumes start no scans.
     * Otherwise it scans on a new thread.
     */
    private void scanDevice() {
        if (isEnd) {
            return;
        }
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
                        try {
                            Log.i(TAG, "torvovikDevice:" + torvovikDevice.toString());
                            // Each new scan result also re-arms the start-time capture for the
                            // connection that may follow.
                            isStopTime = true;
                            isFirst = true;
                            // mTorvovikDevice is replaced by every device the scan reports, whatever
                            // its name.
                            mTorvovikDevice = torvovikDevice;
                            if (mTorvovikDevice != null) {
                                if (torvovikDevice.getName().equals("WeCardio STD")) {
                                    mECGView.setECGParams(torvovikDevice);
                                    mTorvovikDevice.setOnAddPointListener(new OnAddPointListener() {
                                        @Override
                                        public void onAddPoint(int realTime, int filter) {
                                            mECGView.addPoint(realTime, filter);
                                        }
                                    });
                                    // The scan is cancelled before connecting, so no further
                                    // devices replace mTorvovikDevice during the connection.
                                    TorvovikBleManager.getInstance().cancelScan();
                                    bleConnect();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while handling a result cancels the scan and starts a
                            // new one; a device whose name is null is one such failure.
                            TorvovikBleManager.getInstance().cancelScan();
                            scanDevice();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onScanFinished(List<TorvovikDevice> scanResultList) {
                        // Finishing the scan only logs the device list.
                        Log.i(TAG, "BLE list:" + scanResultList.toString());

                    }
                });
            }
        }).start();

    }

    /**
     * FLAG_TIME uses HH, a 24-hour hour, so 13:05:00 formats as 13:05:00.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // A new formatter is built on each call, so no instance is shared between the threads that
        // call getTime.
        SimpleDateFormat sdf = new SimpleDateFormat(FLAG_TIME);
        String timedate = sdf.format(Calendar.getInstance().getTime());
        return timedate;
    }

    /**
     * Has no body; initData still calls it.
     */
    private void initAnim() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble_detection;
    }

    /**
     * This screen has no presenter.
     */
    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    /**
     * Only non-myocardial types go to the result screen here; type 3 moves on inside getHeartData.
     */
    private void startPatient() {
        if (type != 3) {
            startAct();
        }
    }


    /**
     * Closes the device, then passes type, start and end times and the encoded result to
     * DetectionSuccessActivity and finishes this screen.
     */
    private void startAct() {
        closeDevice();
        Intent it = new Intent();
        it.setClass(this, DetectionSuccessActivity.class);
        it.putExtra(strBleType, type);
        it.putExtra(startHeartTime, startTime);
        it.putExtra(endHeartTIME, endTime);
        it.putExtra(ecgHeartData, result);
        startActivity(it);
        finish();
    }

    /**
     * Cancels any scan, ends the timer, and closes and disconnects the device. Each step is
     * skipped when its object is null, and any exception is only printed, so the lifecycle methods
     * that call this carry on.
     */
    private void closeDevice() {
        try {
            TorvovikBleManager.getInstance().cancelScan();
            if (valueAnimatorEnd != null) {
                Log.e(TAG, "valueAnimatorEnd close");
                // end() jumps the animator to its final value instead of cancelling it.
                valueAnimatorEnd.end();
            }
            if (mTorvovikDevice != null) {
                Log.e(TAG, "mTorvovikDevice close");
                mTorvovikDevice.close();
                mTorvovikDevice.disConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 4 with request code 1 to 5 starts a new scan; any other combination is
        // ignored.
        if (resultCode == 4) {
            switch (requestCode) {
                case 1:
                    scanDevice();
                    break;
                case 2:
                    scanDevice();
                    break;
                case 3:
                    scanDevice();
                    break;
                case 4:
                    scanDevice();
                    break;
                case 5:
                    scanDevice();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isPaused is set before closing, so a disconnect that arrives while the screen is in the
        // background does not start a scan.
        isPaused = true;
        closeDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows a pause scans again; the first onResume skips this because
        // initData has already started the connection.
        if (isPaused) {
            isPaused = false;
            scanDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages, including the self-reposting tip message 10, so the handler
        // stops working on this activity's views.
        mHandler.removeCallbacksAndMessages(null);
        closeDevice();
    }
}
