/*
 * Shows the main two-page screen and turns notifications from a Bluetooth ECG device into
 * heart-rate data. bleNotify subscribes to the device, onCharacteristicChanged turns each
 * notification into hex text, sortData cuts frames out of it, and packData builds 2048-character
 * blocks that are forwarded and sent through ProjectUtils. Every ten blocks, getHeartRate runs the
 * native stringFromJNI on a pool thread, saves the window and shows the rate on Ecg12Activity.
 * When the "sp_isRelatives" preference is "1" (the relative role), local Bluetooth display is
 * skipped and socketDrawWave supplies the rate instead. initViews must run before onResume and
 * onDestroy, because it creates the location client and initialises BleManager; the static
 * instance and lastRate are shared across threads.
 */
package com.selbelor.heartbeat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.net.ThreadPoolManager;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.TipDialog.TipDialog;
import com.selbelor.heartbeat.ui.activity.blue.DeviceListActivity;
import com.selbelor.heartbeat.ui.activity.ecg.Ecg12Activity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.customview.CustomViewPager;
import com.selbelor.heartbeat.ui.fragment.cyc.CycFragment;
import com.selbelor.heartbeat.ui.fragment.main.BxyFragment;
import com.selbelor.heartbeat.ui.presenter.MainPresenter;
import com.selbelor.heartbeat.ui.view.MainView;
import com.selbelor.heartbeat.util.GlideUtils;
import com.selbelor.heartbeat.util.LoggerUtil;
import com.selbelor.heartbeat.util.MPermissionUtils;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.ECGWaveView;
import com.selbelor.heartbeat.widget.dialog.ActionDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<MainPresenter> implements MainView, GeocodeSearch.OnGeocodeSearchListener {
    static {
        // Loads the native library behind stringFromJNI once, when the class is loaded, before any
        // instance can call the native method.
        System.loadLibrary("native-lib");
    }

    /**
     * Shared by all instances: true during the 2-second window after the first back press, and
     * reset by a Timer thread in exitBy2Click.
     */
    private static Boolean isExit = false;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; the
     * Bluetooth code leads to enabling the adapter, the location code to starting a location fix.
     */
    private static final int PERMISSION_BLUETOOTH = 0x33;
    private static final int PERMISSION_lOCATION_REQUEST = 0x12;
    /**
     * Both request codes ask for this same set, so the Bluetooth path also needs the location,
     * storage and phone-state grants before it proceeds.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    private RelativeLayout rlMainHome;
    private RadioGroup rgMenuMain;
    /**
     * Static handle assigned in initViews; isBlueToothRaday reads the current device through it
     * rather than through this.
     */
    public static MainActivity instance;
    private ViewFlipper viewFlipper;
    private TextView tip;
    private View toConnect, changePatient, myReport, waveParent, flipperParent, msgView, blueTip;
    private TextView currPatient, patientCity, currRole2, locateCity, heartAvg, to12Detail, msgNum;
    private ECGWaveView waveView;
    private AMapLocation mAmapLocation;
    private DrawerLayout drawerLayout;
    private AMapLocationClientOption mLocationOption;
    public AMapLocationClient mLocationClient = null;
    private ArrayList<Fragment> mList;
    private BottomNavigationView navigation;
    private CustomViewPager vpMain;
    private double patientLat, patientLng;
    private String patientCityStr;
    private GeocodeSearch geocodeSearch;
    private View baseBack;
    private Dialog findDeviceDialog;
    private ActionDialog deviceTipDialog;
    private TipDialog loadingDialog;
    private CircleImageView userHead;
    private TextView tvBxy, tvCyc;
    private int currentIndex;
    /**
     * Formats the start and end times of each ten-block heart-rate window; it is only used from
     * packData.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Fragment[] mFragments;

    @Override
    protected MainPresenter getPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Reads a text asset line by line, strips '<' and ',' from each line and parses what is left
     * as one integer, then passes the first 128 values to the native routine and logs its result;
     * a null context returns at once.
     */
    public void parseJson2(Context context, String fileName) {
        if (context == null) {
            return;
        }
        List<Integer> tempList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                String temp = line.replaceAll("<", "").replaceAll(",", "");
                try {
                    // Lines that do not parse after stripping, such as blank ones, are skipped
                    // with a stack trace, so tempList holds only the parsed values.
                    tempList.add(Integer.parseInt(temp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<Integer> sublist = new ArrayList<>();
            // Needs at least 128 parsed values: with fewer, subList throws
            // IndexOutOfBoundsException, which the IOException handler below does not catch.
            sublist.addAll(tempList.subList(0, 128));
            LoggerUtil.e("AssetManager" + sublist.size(), sublist.toString());
            LoggerUtil.e("AssetManager", sublist.size() + "");
            int[] temp = new int[sublist.size()];
            for (int i = 0; i < sublist.size(); i++) {
                temp[i] = sublist.get(i);
            }
            LoggerUtil.e("AssetManager ***" + sublist.size(), stringFromJNI(temp, sublist.size()) + "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader whether or not reading succeeded; a failing close is only logged.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Log.e("MainActivity", "initViews beg");
        // Registers for the UserInfoRefresh events handled in onEventBus; onDestroy unregisters
        // after checking isRegistered.
        EventBus.getDefault().register(this);
        // BleManager is initialised here, before any scan, notify or connection check in this
        // class reaches it.
        BleManager.getInstance().init(getApplication());
        instance = this;
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = ProgressDialogUtil.getDialog(activity, "请稍后");
        bindViews();
        GlideUtils.loadHead(PreferencesUtils.getString("sp_userHead"), userHead);
        initFindDeviceDialog();
        if (!"1".equals(PreferencesUtils.getString("sp_isRelatives")))
            blueDisconnect();
        initListener();
        presenter.getLastPatient();
        // initAMap runs last; it may raise the permission prompt whose result starts the first
        // location fix.
        initAMap();
        Log.e("MainActivity", "initViews end");
    }

    /**
     * Shows the shared loading dialog only if it exists and is not already visible, so repeated
     * calls never stack; safeCloseLoading mirrors the check.
     */
    private void safeShowLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void safeCloseLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Frame separator searched for in the hex text: two hex characters, that is, one zero byte.
     */
    private String blueTag = "00";
    /**
     * Collects frame payloads until 2048 hex characters (32 * 64) make up one block.
     */
    private StringBuilder blueOneData = new StringBuilder();
    /**
     * Holds completed 2048-character blocks; when it reaches ten they are handed to getHeartRate
     * and the list is cleared.
     */
    private List<String> blueTenData = new ArrayList<>();
    private String blueStartTime = "";
    private String blueEndTime = "";

    /**
     * Raw hex text not yet split into frames; sortData keeps only the tail that starts at the last
     * separator.
     */
    private StringBuilder tempLocalData = new StringBuilder();

    /**
     * Appends incoming hex and cuts one frame out of the buffer: the text between the leading
     * two-character tag and the last "00", capped at 16 characters. For example, buffer "00123400"
     * gives lastIndexOf = 6 and front = "001234"; payload "1234" goes to packData and "00" stays
     * for the next call. It is synchronized because it replaces tempLocalData and feeds packData.
     */
    private synchronized void sortData(String blueDataStr) {
        Log.e("MainActivity", "sortData beg");
        tempLocalData.append(blueDataStr);
        // lastIndexOf matches "00" at any character offset, including one that spans two bytes; an
        // index of 0 means the only separator is at the start, so nothing is cut yet.
        int index = tempLocalData.toString().lastIndexOf(blueTag);
        if (index > 0) {
            String front = tempLocalData.toString().substring(0, index);
            // When the separator is at index 1 or 2, the front has no payload and the buffer is
            // left as it is rather than trimmed.
            if (front.length() > blueTag.length()) {
                String data = front.substring(blueTag.length(), front.length());
                // Only the first 16 characters (8 bytes) are kept; anything between them and the
                // last separator is dropped when the buffer is reset below.
                if (data.length() > 16) {
                    data = data.substring(0, 16);
                }
                packData(data);
                // Everything from the last separator on, including the separator, becomes the new
                // buffer, so the next frame still starts with the tag that the substring at
                // blueTag.length() skips.
                String last = tempLocalData.toString().substring(index, tempLocalData.toString().length());
                tempLocalData = new StringBuilder();
                tempLocalData.append(last);
            }
        }
        Log.e("MainActivity", "sortData end");
    }

    /**
     * Forwards each payload to the open Ecg12Activity, then builds 2048-character blocks and
     * ten-block windows; with 16-character payloads a block holds 128 payloads and a window holds
     * 1280.
     */
    private void packData(String data) {
        if (Ecg12Activity.instance != null)
            Ecg12Activity.instance.packData(data);
        blueOneData.append(data);
        // blueStartTime is rewritten on each payload until the first block of a window is stored,
        // so it ends up as the time that first block was completed.
        if (blueTenData.size() <= 0)
            blueStartTime = sdf.format(new Date());
        // Only the first 2048 characters are used and the builder is then replaced, so up to 15
        // characters that overran the block are discarded.
        if (blueOneData.length() >= 32 * 64) {
            blueTenData.add(blueOneData.toString().substring(0, 32 * 64));
            // blueDrawData now points at the full builder; because blueOneData gets a new builder
            // right after, later appends do not reach the one drawBlueData reads.
            blueDrawData = blueOneData;
            drawBlueData();
            // Sends the block together with the latest average rate, which is 0 until getHeartRate
            // has produced one.
            ProjectUtils.socketSendData1(blueOneData.toString().substring(0, 32 * 64), lastRate + "");
            blueOneData = new StringBuilder();
        }

        // After ten blocks the window is copied before clearing, so the background task in
        // getHeartRate owns its own list while new blocks collect.
        if (blueTenData.size() >= 10) {
            blueEndTime = sdf.format(new Date());
            List<String> tempList = new ArrayList<>();
            tempList.addAll(blueTenData);
            getHeartRate(blueStartTime, blueEndTime, tempList);
            blueTenData.clear();
            // Two explicit garbage-collection requests follow the hand-off; the JVM may ignore
            // them.
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Runs on the compute pool: takes the second byte of each 16-character frame in the window,
     * passes the values to the native routine and stores lastRate. It then saves the window with
     * its rate text through ProjectUtils and, outside the relative role, shows the rate on
     * Ecg12Activity.
     */
    private void getHeartRate(final String startTime, final String endTime, final List<String> arr) {
        Log.e("MainActivity", "getHeartRate beg");
        ThreadPoolManager.getInstance().getComputeThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<Integer> list = new ArrayList<>();
                try {
                    for (int i = 0; i < arr.size(); i++) {
                        // The loop bound drops a trailing partial frame; a 2048-character block
                        // gives exactly 128 frames, k = 0..127.
                        for (int k = 0; k * 16 + 16 <= arr.get(i).length(); k++) {
                            String block = arr.get(i).substring(k * 16, k * 16 + 16);
                            // Characters 2..3 are the frame's second byte, parsed as hex, so each
                            // sample is 0..255; for "AA7F..." the sample is 0x7F = 127.
                            block = block.substring(2, 4);
                            int temp = Integer.parseInt(block, 16);
                            list.add(temp);
                        }
                    }
                    LoggerUtil.e("heart_rate_ori AA", list.toString());
                    int[] temp = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        temp[i] = list.get(i);
                    }
                    // The native float is truncated to int, so 72.9 becomes 72.
                    final int rate = (int) stringFromJNI(temp, temp.length);
                    // Written here on the pool thread and read in packData when the next block is
                    // sent.
                    lastRate = rate;
                    final String what = "平均心率：" + rate;
                    LoggerUtil.e("heart_rate_ori BB " + temp.length, what);
                    // The whole window of raw blocks is stored as a JSON array string, together
                    // with the rate text and the startTime to endTime span.
                    ProjectUtils.saveHeartData(startTime, endTime, JSON.toJSONString(arr), what);
                    if (!"1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only rates strictly between 0 and 200 are shown; any other
                                    // value blanks the label. The update is posted to the main
                                    // thread because this task runs on the pool.
                                    if (rate > 0 && rate < 200) {
                                        if (Ecg12Activity.instance != null)
                                            Ecg12Activity.instance.heartRate.setText(what);
                                    } else {
                                        if (Ecg12Activity.instance != null)
                                            Ecg12Activity.instance.heartRate.setText("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse or native failure drops the whole window; the stack trace is
                    // printed only in debug builds.
                    if (App.isDebug)
                        e.printStackTrace();
                }
            }
        });
        Log.e("MainActivity", "getHeartRate end");
    }

    /**
     * Each notification's hex string is appended with a newline; nothing in this class clears it.
     */
    private StringBuilder oriData = new StringBuilder();
    private StringBuilder blueDrawData = new StringBuilder();

    /**
     * Walks the current draw block on the compute pool, parsing one sample per 16-character frame
     * and sleeping 7 ms after each, so a 128-frame block takes about 0.9 s.
     */
    private void drawBlueData() {
        Log.e("MainActivity", "drawBlueData beg");
        ThreadPoolManager.getInstance().getComputeThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i * 16 + 16 <= blueDrawData.toString().length(); i++) {
                    String block = blueDrawData.toString().substring(i * 16, i * 16 + 16);
                    block = block.substring(2, 4);
                    final int temp = Integer.parseInt(block, 16);
                    try {
                        Thread.sleep(7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Log.e("MainActivity", "drawBlueData end");
    }

    /******************************************
     * 功能一：蓝牙返回值输出
     * 功能二：接收数据筛选
     ********************************************/
    BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Each notification becomes hex text before framing; the copy in oriData keeps
            // notification boundaries, while sortData does not.
            String blueData = ProjectUtils.bytesToHexString(data);
            MainActivity.this.oriData.append(blueData).append("\n");
            sortData(blueData);
        }
    };
    /**
     * Device whose characteristic is subscribed; set by bleNotify and used by isBlueToothRaday and
     * changeRole.
     */
    public BleDevice currDevice;

    /**
     * Calls presenter.init first, then builds a two-page pager with BxyFragment at 0 and
     * CycFragment at 1, starting on page 1.
     */
    private void bindViews() {
        presenter.init();
        baseBack = findViewById(R.id.baseBack);
        msgView = findViewById(R.id.msgView);
        msgNum = (TextView) findViewById(R.id.msgNum);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        vpMain = (CustomViewPager) findViewById(R.id.vp_main);
        mList = new ArrayList<>();
        mList.add(new BxyFragment());
        mList.add(new CycFragment());
        FragmentPagerAdapter fAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };
        vpMain.setAdapter(fAdapter);
        // A limit of 1 keeps the neighbouring page alive; with only two pages, both fragments stay
        // created.
        vpMain.setOffscreenPageLimit(1);
        vpMain.setCurrentItem(1);
        rlMainHome = (RelativeLayout) findViewById(R.id.rl_main_home);
        rlMainHome.setVisibility(View.GONE);
        rgMenuMain = (RadioGroup) findViewById(R.id.rg_menu_main);
        rgMenuMain.setVisibility(View.GONE);
        mFragments = new Fragment[]{
                new BxyFragment(),
                new CycFragment()
        };
        rgMenuMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the two radio buttons to pager indexes 0 and 1; any other id leaves the
                // page unchanged.
                switch (checkedId){
                    case R.id.rb_bxy_main:
                        vpMain.setCurrentItem(0);
                        break;
                    case R.id.rb_cyc_main:
                        vpMain.setCurrentItem(1);
                        break;
                }
            }
        });
    }


    private void initListener() {
        Log.e("MainActivity", "initListener beg");
        Log.e("MainActivity", "initListener beg");
    }

    /**
     * 功能一：初始化高德定位和逆地理编码
     ********************************************/
    private void initAMap() {
        Log.e("MainActivity", "initAMap beg");
        // Creates the location client and a one-shot option: battery-saving mode, a single latest
        // fix with address, and no cached results. The option is applied to the client only in
        // startLocate.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationCacheEnable(false);
        // Reverse-geocoding results requested by updatePatientLocation come back to
        // onRegeocodeSearched on this activity.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // If any permission is missing, the system prompt appears; its result reaches
        // onRequestPermissionsResult, which starts location when everything is granted.
        if (!MPermissionUtils.checkPermissionAllGranted(MainActivity.this, locationPermissions)) {
            ActivityCompat.requestPermissions(MainActivity.this, locationPermissions, PERMISSION_lOCATION_REQUEST);
        }
        Log.e("MainActivity", "initAMap end");
    }

    /**
     * Checks permissions and the adapter, then configures BleManager: one reconnect attempt after
     * 5 s, 20-byte write chunks, 10 s connect and 5 s operation timeouts, and a 10 s auto-connect
     * scan filtered to the name "GLEAD BLE". The configuration is applied whether or not
     * permission was granted.
     */
    private void initBLE() {
        Log.e("MainActivity", "initBLE beg");
        if (MPermissionUtils.checkPermissionAllGranted(MainActivity.this, locationPermissions)) {
            if (!BleManager.getInstance().isSupportBle()) {
                BleManager.getInstance().enableBluetooth();
            }
            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
            // Asks the user to turn Bluetooth on with request code 1; onActivityResult acts only
            // on code 16, so the answer is not handled there.
            if (!blueadapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, 1);
            }
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, locationPermissions, PERMISSION_BLUETOOTH);
        }
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        UUID[] serviceUuids = {UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")};
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "GLEAD BLE")
                .setAutoConnect(true)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        Log.e("MainActivity", "initBLE end");
    }

    /**
     * True only when a device has been set and BleManager reports it connected; the check goes
     * through the static instance.
     */
    public boolean isBlueToothRaday() {
        if (instance.currDevice != null && BleManager.getInstance().isConnected(instance.currDevice)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the device and subscribes to characteristic fff1 of service fff0; each change reaches
     * bleNotifyCallback and from there the framing in sortData.
     */
    public void bleNotify(BleDevice currDevice) {
        this.currDevice = currDevice;
        BleManager.getInstance().notify(
                currDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                bleNotifyCallback);
    }

    /******************************************
     * 功能一：开始定位
     ********************************************/
    private void startLocate(boolean canGoSetting, boolean needShowLoading) {
        // Applies the one-shot option and restarts the client, so each call asks for a new fix.
        // Without permission it prompts only when canGoSetting is true, so onResume never prompts
        // while changeRole may; a null client does nothing.
        Log.e("MainActivity", "startLocate beg");
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            if (MPermissionUtils.checkPermissionAllGranted(MainActivity.this, locationPermissions)) {
                if (needShowLoading) {
                    safeShowLoading();
                }
                // Stops any request already running before starting a new one.
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
            } else {
                if (canGoSetting)
                    ActivityCompat.requestPermissions(MainActivity.this, locationPermissions, PERMISSION_lOCATION_REQUEST);
            }
        }
        Log.e("MainActivity", "startLocate end");
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Back is routed to exitBy2Click; every key, back included, returns false without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitBy2Click();      //调用双击退出函数
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // The first back press sets isExit and shows a toast, and a Timer clears the flag after
        // 2000 ms and cancels itself. A second press inside that window finishes the activity and
        // ends the process with System.exit(0).
        Timer tExit = null;
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            final Timer timer = tExit;
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    timer.cancel();
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.e("MainActivity", "onActivityResult end");
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 16 with RESULT_OK and non-null data: the serialized
        // DataListBean under "data" becomes the current patient.
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {
            if (data != null) {
                DataListBean info = (DataListBean) data.getSerializableExtra("data");
                presenter.setCurrPatient(info);
            }
        }
        Log.e("MainActivity", "onActivityResult end");
    }

    /**
     * Native routine that reduces length samples to one float; getHeartRate treats the result as
     * an average rate.
     */
    public native float stringFromJNI(int[] data, int length);
    /**
     * Last average rate from getHeartRate; it is 0 until the first ten-block window has been
     * processed.
     */
    private int lastRate;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume refreshes the unread count and list, and tries a fix without prompting and
        // without the loading dialog.
        presenter.getUnReadMsgNum();
        presenter.getNuReadMsgList();
        startLocate(false, false);
        super.onResume();
    }

    /**
     * Delivered on the main thread; an exit event closes the presenter's socket, otherwise a
     * non-empty head path reloads the avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(UserInfoRefresh userInfoRefresh) {
        if (userInfoRefresh != null) {
            if (userInfoRefresh.isExit()) {
                presenter.closeSocket();
            } else {
                if (!TextUtils.isEmpty(userInfoRefresh.getName())) {
                }
                if (!TextUtils.isEmpty(userInfoRefresh.getHeadPath())) {
                    GlideUtils.loadHead(userInfoRefresh.getHeadPath(), userHead);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on initViews having run, since mLocationClient is created only in initAMap; the
        // client is stopped before it is destroyed.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        presenter.closeSocket();
        // Unregisters only when registered, matching the register call in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 断开全部蓝牙设备
        BleManager.getInstance().disconnectAllDevice();
        // 释放BleManager
        BleManager.getInstance().destroy();
        super.onDestroy();
    }

    /**
     * Switching to the relative role stops the fff1 notifications and loads the current patient.
     * Switching back uploads the known location or starts a prompting fix, then resubscribes if
     * the device is still connected or clears the block buffers if not. The drawer closes in both
     * cases.
     */
    @Override
    public void changeRole(String role) {
        Log.e("MainActivity", "changeRole beg");
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            //更换角色为亲属，则断开操作
            if (currDevice != null)
                BleManager.getInstance().stopNotify(currDevice,
                        "0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb");
            presenter.getCurrPatient();
        } else {
            //更换角色为本人
            //上传经纬度数据
            if (mAmapLocation != null) {
                ProjectUtils.updatePatientLocation(mAmapLocation.getLatitude() + "", mAmapLocation.getLongitude() + "");
            } else {
                startLocate(true, false);
            }
            //根据蓝牙连接状态显示
            if (isBlueToothRaday()) {
                blueConnected();
                // Resubscribes with the same callback, so sortData receives data again after the
                // relative role stopped it.
                BleManager.getInstance().notify(
                        currDevice,
                        "0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb",
                        bleNotifyCallback);
            } else {
                blueDisconnect();
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        Log.e("MainActivity", "changeRole end");
    }

    @Override
    public void changePatient(String patient) {
        Log.e("MainActivity", "changePatient beg");
        if (!TextUtils.isEmpty(patient)) {
        }
        // Only the relative role acts here, by reloading the current patient.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            presenter.getCurrPatient();
        } else {
            if (isBlueToothRaday()) {

            }
        }
        Log.e("MainActivity", "changePatient end");
    }

    /**
     * Used in the relative role only: the second argument is parsed as the rate and the first as
     * frame hex, like the Bluetooth blocks. For example, data "75" shows 平均心率：75, "0" or "250"
     * blanks the label, and a non-number leaves it unchanged.
     */
    @Override
    public void socketDrawWave(String heartRate, String data) {
        Log.e("MainActivity", "socketDrawWave end");
        if (!"1".equals(PreferencesUtils.getString("sp_isRelatives")))
            return;
        try {
            final int a = Integer.parseInt(data);
            if (a > 0 && a < 200) {
                if (Ecg12Activity.instance != null)
                    Ecg12Activity.instance.heartRate.setText("平均心率：" + data);
            } else {
                if (Ecg12Activity.instance != null)
                    Ecg12Activity.instance.heartRate.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sleeps 7 ms per 16-character frame on the calling thread, so 128 frames hold it for
        // about 0.9 s; a non-hex byte throws out of the method, because only the sleep is guarded.
        for (int i = 0; i * 16 + 16 <= heartRate.length(); i++) {
            String block = heartRate.substring(i * 16, i * 16 + 16);
            block = block.substring(2, 4);
            final int temp = Integer.parseInt(block, 16);
            try {
                Thread.sleep(7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("MainActivity", "socketDrawWave end");
    }


    //高德地图回调
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // Failed or empty reverse-geocoding results are ignored.
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        String city = regeocodeResult.getRegeocodeAddress().getCity();
    }

    /**
     * Builds the scanning dialog once; back and outside touches cannot cancel it, so only
     * safeCloseDeviceDialog, called from the scan callbacks, closes it.
     */
    private void initFindDeviceDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_finding_device, null);
        findDeviceDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        findDeviceDialog.setContentView(dialogView);
        findDeviceDialog.setCancelable(false);
        findDeviceDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog and starts a scan only when BLE is supported and the adapter is on;
     * otherwise it asks to enable Bluetooth with request code 1 and shows nothing. Nothing happens
     * while the dialog is already showing.
     */
    private void safeShowDeviceDialog() {
        Log.e("MainActivity", "safeShowDeviceDialog beg");
        if (findDeviceDialog != null && !findDeviceDialog.isShowing()) {
            if (!BleManager.getInstance().isSupportBle()) {
                BleManager.getInstance().enableBluetooth();
                BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
                if (!blueadapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(intent, 1);
                }
            } else {
                BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
                if (!blueadapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(intent, 1);
                } else {
                    findDeviceDialog.show();
                    startScan();
                }
            }

        }
        Log.e("MainActivity", "safeShowDeviceDialog end");
    }

    private void safeCloseDeviceDialog() {
        if (findDeviceDialog != null && findDeviceDialog.isShowing()) {
            findDeviceDialog.dismiss();
        }
    }

    /**
     * For each known request code the grant array is checked; a single denied entry marks the
     * whole request as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("MainActivity", "onRequestPermissionsResult beg");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_lOCATION_REQUEST) {
            boolean isAllGranted = true;
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // leaves isAllGranted true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // Starts a fix with the client as it stands; the one-shot option is applied only
                // when startLocate runs.
                mLocationClient.startLocation();
            } else {
                toast("定位授权失败");
            }
        }
        /******************************************
         * 功能一：接受蓝牙权限
         ********************************************/
        if (requestCode == PERMISSION_BLUETOOTH) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                if (!BleManager.getInstance().isSupportBle()) {
                    BleManager.getInstance().enableBluetooth();
                }
                BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
                if (!blueadapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(intent, 1);
                }
            } else {
                // A denied Bluetooth request shows the device tip dialog if one exists.
                if (deviceTipDialog != null && !deviceTipDialog.isShowing())
                    deviceTipDialog.show();
            }
        }
        Log.e("MainActivity", "onRequestPermissionsResult end");
    }

    /******************************************
     * 功能一：扫描周围蓝牙设备
     ********************************************/
    private void startScan() {
        Log.e("MainActivity", "startScan beg");
        // If the adapter is off, asks to turn it on with request code 1 and skips the scan.
        if (!BleManager.getInstance().isSupportBle()) {
            BleManager.getInstance().enableBluetooth();
        }
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (!blueadapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 1);
        } else {
            // 扫描回调：按蓝牙名称找到设备后打开设备列表
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanning(BleDevice bleDevice) {
                    // Devices without a name are ignored; the first one named "GLEAD BLE" stops
                    // the scan and opens DeviceListActivity with a one-element list under "data".
                    if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getDevice().getName())) {
                        if ("GLEAD BLE".equals(bleDevice.getDevice().getName())) {
                            stopScan();
                            Intent intent = new Intent(activity, DeviceListActivity.class);
                            ArrayList<BleDevice> temp = new ArrayList<>();
                            temp.add(bleDevice);
                            intent.putExtra("data", temp);
                            startActivity(intent);
                            safeCloseDeviceDialog();
                        }
                    }
                }

                @Override
                public void onScanStarted(boolean success) {
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // When the scan ends the dialog closes; the tip dialog is shown unless at
                    // least one result is named "GLEAD BLE".
                    safeCloseDeviceDialog();
                    if (scanResultList != null && scanResultList.size() > 0) {
                        List<BleDevice> bleDevices = new ArrayList<>();
                        for (int i = 0; i < scanResultList.size(); i++) {
                            BleDevice bleDevice = scanResultList.get(i);
                            if ("GLEAD BLE".equals(bleDevice.getDevice().getName())) {
                                bleDevices.add(bleDevice);
                            }
                        }
                        if (bleDevices.size() > 0) {
                        } else {
                            if (deviceTipDialog != null && !deviceTipDialog.isShowing())
                                deviceTipDialog.show();
                        }
                    } else {
                        if (deviceTipDialog != null && !deviceTipDialog.isShowing())
                            deviceTipDialog.show();
                    }
                }
            });
        }
        Log.e("MainActivity", "startScan end");
    }

    /**
     * Cancels the current BleManager scan; called as soon as a matching device is seen.
     */
    private void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    /**
     * Only delegates to safeShowDeviceDialog.
     */
    private void testShow() {
        safeShowDeviceDialog();
    }

    public void blueDisconnect() {
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives")))
            return;

        /**
         * 功能一：断开时清空蓝牙收集数据
         ********************************************/
        blueOneData = new StringBuilder();
        // Only the two block buffers are cleared; tempLocalData, blueStartTime and lastRate are
        // kept. In the relative role it returns before clearing.
        blueTenData.clear();
    }

    public void blueConnected() {
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives")))
            return;
    }

    /******************************************
     * 功能一：显示提示框之前必须关闭DrawerLayout
     ********************************************/
    @Override
    public void showFindingDialog() {
        drawerLayout.closeDrawer(GravityCompat.START);
        safeShowDeviceDialog();
    }

    /**
     * 功能一：更新消息栏
     */
    @Override
    public void updateFlipper(List<DataListBean> dataList) {
        // Builds one flipper item per message, each with a click handler bound to its own
        // DataListBean; a null or empty list does nothing.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                DataListBean data = dataList.get(i);
                View view = View.inflate(activity, R.layout.item_flipper, null);
                TextView textView = (TextView) view.findViewById(R.id.item);
                textView.setText(data.getTitle());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.goMsgDetail(data);
                    }
                });
            }
            if (dataList.size() == 1) {
            } else {
            }
        }
    }

    @Override
    public void setUnReadMsgNum(String unReadMsgNum) {
        // Counts of zero or less hide the badge, and positive counts show it capped: 42 shows
        // "42", 1500 shows "999+".
        int msg = ProjectUtils.stringToInt(unReadMsgNum);
        if (msg > 0) {
            msgNum.setText(msg > 999 ? "999+" : String.valueOf(msg));
            msgNum.setVisibility(View.VISIBLE);
        } else {
            msgNum.setText("0");
            msgNum.setVisibility(View.GONE);
        }
    }

    /**
     * 功能一：接收患者经纬度并逆地理编码查询所在城市
     */
    @Override
    public void updatePatientLocation(BaseResultBean bean) {
        // Coordinates are parsed from the response, and a point whose latitude or longitude is 0
        // is skipped.
        double lat = ProjectUtils.stringToDouble(bean.getData().getLat());
        double lng = ProjectUtils.stringToDouble(bean.getData().getLng());
        if (lat != 0 && lng != 0) {
            patientLat = lat;
            patientLng = lng;
            // Reverse geocoding searches 200 m around the point in AMAP coordinates and answers
            // asynchronously in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200f, GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    public void delayCloseDrawer() {
        // Closes the drawer 300 ms later through a Handler on the calling thread's Looper, which
        // must exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }, 300);
    }
}
