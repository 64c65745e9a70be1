/*
 * Drives the home screen in two modes chosen by the stored sp_isRelatives flag: with "1" the ECG
 * wave and heart rate arrive from the presenter's socket through socketDrawWave; otherwise they
 * come from a Bluetooth LE device whose notifications this fragment subscribes to. Bluetooth bytes
 * flow from bleNotifyCallback as hex text into sortData, which cuts 16-character frames, and then
 * into packData, which batches 2048-character chunks for drawing and upload and hands every ten
 * chunks to getHeartRate and the native stringFromJNI. An AMap one-shot locator fills and stores
 * the device's own city, while reverse geocoding turns patient coordinates from the presenter into
 * the patient city. initDate relies on initView having filled the view fields, and onDestroy and
 * the permission callback rely on initDate having created the location client.
 */
package com.selbelor.heartbeat.ui.fragment.main;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.net.ThreadPoolManager;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.TipDialog.TipDialog;
import com.selbelor.heartbeat.ui.activity.blue.DeviceListActivity;
import com.selbelor.heartbeat.ui.activity.ecg.Ecg12Activity;
import com.selbelor.heartbeat.ui.base.BaseFragments;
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

import java.io.Serializable;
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

public class BxyFragment extends BaseFragments<MainPresenter> implements MainView, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Request codes that route permission answers in onRequestPermissionsResult: 18 leads to
     * starting location, 51 to the Bluetooth enable steps or to the device tip dialog.
     */
    private static final int PERMISSION_lOCATION_REQUEST = 18;
    private static final int PERMISSION_BLUETOOTH = 51;
    private TextView temp1;
    private ViewFlipper viewFlipper;
    private View flipperParent;
    private ECGWaveView waveView;

    /**
     * Patient coordinates, copied in updatePatientLocation only when both are nonzero; the
     * patientCity click returns early while either is still 0.
     */
    private double patientLat;
    private double patientLng;
    /**
     * City name from the reverse geocode of those coordinates, passed to the map screen on the
     * patientCity click; null until onRegeocodeSearched succeeds.
     */
    private String patientCityStr;

    private TextView locateCity;
    private TextView patientCity;
    private TextView currRole2;
    private TextView currUser;
    private TextView currPatient;
    private CircleImageView userHead;
    private TextView heartAvg;
    private TextView tip, to12Detail;
    private View waveParent;
    private View myReport;
    private View changePatient, toConnect;
    private View blueTip;
    private TextView username;
    private View drawerLayout;
    /**
     * Same value as Activity.RESULT_OK, compared in onActivityResult.
     */
    private static final int RESULT_OK = -1;
    /**
     * Static handle to the latest created fragment, assigned in initDate.
     */
    public static BxyFragment instance;
    /**
     * Static, so it is shared by every instance; true only during the 2000 ms window after the
     * first back press in exitBy2Click.
     */
    private static Boolean isExit = false;
    /**
     * Heart rate from the most recent getHeartRate window, written on a pool thread and sent with
     * each uploaded chunk in packData; 0 until the first window finishes.
     */
    private int lastRate;

    static {
        // Loads the library behind stringFromJNI when the class is first initialised, so the
        // native method is bound before any heart rate is computed.
        System.loadLibrary("native-lib");
    }

    private TipDialog loadingDialog;

    /**
     * Both helpers check isShowing first, so repeated calls from startLocate and the location
     * callback neither stack dialogs nor dismiss one that is not shown; they do nothing before
     * initDate creates the dialog.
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
     * Tip dialog shown when a scan finds no matching device or the Bluetooth permission request is
     * refused; created in initBLE.
     */
    private ActionDialog deviceTipDialog;

    /**
     * 声明mLocationOption对象，定位参数
     */
    private AMapLocationClientOption mLocationOption;
    /**
     * 声明mLocationClient对象，定位客户端
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * The same array drives both the location and the Bluetooth permission checks, so each feature
     * waits for all five grants, storage and phone state included.
     */
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private GeocodeSearch geocodeSearch;

    /**
     * Last successful fix from mLocationListener. While it is null, the locateCity click starts
     * locating instead of opening the map, and changeRole locates before reporting.
     */
    private AMapLocation mAmapLocation;

    private String TAG = "BxyFragment";
    /**
     * Preference keys under which each successful fix stores its city, latitude and longitude as
     * strings.
     */
    private String CITY = "CITY";
    private String LATITUDE = "LATITUDE";
    private String LONGITUDE = "LONGITUDE";

    @Override
    protected MainPresenter getPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void initView() {
        // Views are looked up through the host activity rather than the fragment's own view, so
        // these IDs must exist in the activity's view hierarchy when initView runs.
        locateCity = getActivity().findViewById(R.id.locateCity);
        patientCity = getActivity().findViewById(R.id.patientCity);
        currRole2 = getActivity().findViewById(R.id.currRole2);
        tip = getActivity().findViewById(R.id.tip);
        to12Detail = getActivity().findViewById(R.id.to12Detail);
        currPatient = getActivity().findViewById(R.id.currPatient);
        currUser = getActivity().findViewById(R.id.currUser);
        changePatient = getActivity().findViewById(R.id.changePatient);
        heartAvg = getActivity().findViewById(R.id.heartAvg);
        waveParent = getActivity().findViewById(R.id.waveParent);
        waveView = getActivity().findViewById(R.id.waveView);
        toConnect = getActivity().findViewById(R.id.toConnect);
        myReport = getActivity().findViewById(R.id.myReport);
        temp1 = getActivity().findViewById(R.id.temp1);
        flipperParent = getActivity().findViewById(R.id.flipperParent);
        viewFlipper = getActivity().findViewById(R.id.viewFlipper);
        drawerLayout = getActivity().findViewById(R.id.ll_drawerLayout);
        blueTip = getActivity().findViewById(R.id.blueTip);
        userHead = getActivity().findViewById(R.id.userHead);
    }

    @Override
    protected void initDate() {
        // Registration lets onEventBus receive UserInfoRefresh events; onDestroy unregisters only
        // if still registered.
        EventBus.getDefault().register(this);
        // BleManager is initialised here, before initBLE configures it and before any scan or
        // notify call.
        BleManager.getInstance().init(getActivity().getApplication());
        instance = this;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = ProgressDialogUtil.getDialog(getActivity(), "请稍后");
        GlideUtils.loadHead(PreferencesUtils.getString("sp_userHead"), userHead);

        initFindDeviceDialog();
        // With sp_isRelatives "1" the screen shows the chosen patient and the wave panel and hides
        // the Bluetooth prompts. Any other value, including no stored value, shows the user's own
        // card and goes through blueDisconnect, so the connect prompt stays up until a device is
        // ready.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            currUser.setVisibility(View.GONE);
            currPatient.setVisibility(View.VISIBLE);
            blueTip.setVisibility(View.GONE);
            locateCity.setVisibility(View.GONE);
            patientCity.setVisibility(View.VISIBLE);
            toConnect.setVisibility(View.GONE);
            waveParent.setVisibility(View.VISIBLE);
            tip.setText("心电实时数据");
            to12Detail.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the heart-rate slot's space in the layout until
            // changeRole or changePatient shows it.
            heartAvg.setVisibility(View.INVISIBLE);
            changePatient.setVisibility(View.VISIBLE);
        } else {
            currUser.setVisibility(View.VISIBLE);
            blueTip.setVisibility(View.VISIBLE);
            currPatient.setVisibility(View.GONE);
            locateCity.setVisibility(View.VISIBLE);
            patientCity.setVisibility(View.GONE);
            blueDisconnect();
            changePatient.setVisibility(View.GONE);
        }
        // Tapping the connect prompt goes through testShow to safeShowDeviceDialog, which scans
        // only once Bluetooth is on.
        toConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testShow();
            }
        });

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swither_in_animation));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.swither_out_animation));

        // initListener must run before initAMap, because initAMap replaces the placeholder
        // patientCity listener set there with the working one.
        initListener();
        // 128 matches the 128 points that one 2048-character chunk yields at 16 characters per
        // frame; the 0 to 256 range fits the single byte drawn per frame, 0 to 255.
        waveView.setDataHz(128);
        waveView.setMinY(0);
        waveView.setMaxY(256);
        waveView.setDrawBg(false);
        waveView.startRefresh();
        presenter.getLastPatient();
        // The app's one push socket, on the presenter that holds the shown patient: it feeds the wave and the
        // 12-lead ("info") and the marquee ("wanning"); onDestroy closes it.
        presenter.startSocket();
        waveView.startRefresh();
        // Location and Bluetooth setup run last; both may raise permission requests, which
        // onRequestPermissionsResult tells apart by request code.
        initAMap();
        initBLE();
    }

    /**
     * blueOneData collects frames until it reaches 2048 characters; blueTenData holds those chunks
     * until ten are ready for getHeartRate, with blueStartTime and blueEndTime bounding that
     * window.
     */
    private StringBuilder blueOneData = new StringBuilder();
    private List<String> blueTenData = new ArrayList<>();
    private String blueStartTime = "";
    private String blueEndTime = "";
    /**
     * tempLocalData carries raw hex between notifications, because a frame may span two packets;
     * blueTag is the two-character marker sortData splits on.
     */
    private StringBuilder tempLocalData = new StringBuilder();
    private String blueTag = "00";

    /**
     * Synchronized so that concurrent callers cannot interleave the append and the trim of
     * tempLocalData. Example: with "001122334455667788" buffered and "00" arriving, the last "00"
     * sits at index 18; the prefix minus its marker is "1122334455667788", which goes to packData,
     * and "00" stays buffered to start the next frame. Each call emits at most one frame, capped
     * at 16 characters. A marker found only at index 0, or a prefix of two characters or fewer,
     * emits nothing and keeps the buffer.
     */
    private synchronized void sortData(String socketBack) {
        tempLocalData.append(socketBack);
        int indexOf = tempLocalData.toString().lastIndexOf(blueTag);
        if (indexOf > 0) {
            String substring = tempLocalData.toString().substring(0, indexOf);
            if (substring.length() > blueTag.length()) {
                String substring2 = substring.substring(blueTag.length(), substring.length());
                String substring3;
                if (substring2.length() > 16) {
                    substring3 = substring2.substring(0, 16);
                } else {
                    substring3 = substring2;
                }
                packData(substring3);
                String substring4 = tempLocalData.toString().substring(indexOf, tempLocalData.toString().length());
                tempLocalData = new StringBuilder();
                tempLocalData.append(substring4);
            }
        }
    }

    /**
     * Each frame also goes to Ecg12Activity while that screen is open. blueStartTime is re-stamped
     * on every frame while blueTenData is empty, so it ends up as the time of the frame that
     * completes the first chunk.
     */
    private void packData(String linkData) {
        if (Ecg12Activity.instance != null) {
            Ecg12Activity.instance.packData(linkData);
        }
        blueOneData.append(linkData);
        if (blueTenData.size() <= 0) {
            blueStartTime = sdf.format(new Date());
        }
        // 128 frames of 16 characters make 2048. The first 2048 characters are stored as one
        // chunk, drawn, and uploaded together with lastRate, and the buffer then starts over.
        if (blueOneData.length() >= 2048) {
            blueTenData.add(blueOneData.toString().substring(0, 2048));
            // blueDrawData is pointed at the full buffer before blueOneData is replaced, and
            // drawBlueData turns it into a String at once, so later frames cannot reach that draw.
            blueDrawData = blueOneData;
            drawBlueData();
            ProjectUtils.socketSendData1(blueOneData.toString().substring(0, 2048), "" + lastRate);
            blueOneData = new StringBuilder();
        }
        // The tenth chunk starts getHeartRate on a copy, so clearing blueTenData right after
        // cannot change the list the pool thread reads; the next frame then stamps a new start
        // time.
        if (blueTenData.size() >= 10) {
            blueEndTime = sdf.format(new Date());
            List<String> blueTenDataTemp = new ArrayList<>();
            blueTenDataTemp.addAll(blueTenData);
            getHeartRate(blueStartTime, blueEndTime, blueTenDataTemp);
            blueTenData.clear();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
        }
    }

    private StringBuilder blueDrawData = new StringBuilder();

    /**
     * Draws one point per full 16-character group on a pool thread, reading characters 2 to 4 as a
     * hex byte: group "1122334455667788" gives "22", which is 34. The 7 ms pause spreads 128
     * points over roughly 0.9 s instead of drawing them all at once; a trailing group shorter than
     * 16 characters is skipped.
     */
    private void drawBlueData() {
        final String drawSource = blueDrawData.toString();
        ThreadPoolManager.getInstance().getComputeThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    if ((i + 1) * 16 <= drawSource.length()) {
                        Integer drawData = Integer.parseInt(drawSource.substring(i * 16, (i + 1) * 16).substring(2, 4), 16);
                        waveView.drawNextPoint(drawData);
                        try {
                            Thread.sleep(7);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        i += 1;
                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Formats the window start and end times passed to saveHeartData as year-month-day
     * hour:minute:second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds only the latest packet's hex plus a newline, since each notification clears it first.
     */
    private StringBuilder oriData = new StringBuilder();

    /**
     * Receives the notifications from the characteristic subscribed in bleNotify or changeRole;
     * the success and failure callbacks take no action.
     */
    BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Each packet is turned into hex text, two characters per byte, which is the unit the
            // "00" marker and the 16-character frames in sortData are measured in.
            String single = ProjectUtils.bytesToHexString(data);
            oriData.setLength(0);
            oriData.append(single).append("\n");
            sortData(single);
        }
    };

    /**
     * Runs on the compute pool, off the caller's thread. Each chunk yields one value per
     * 16-character group, so ten 2048-character chunks give 1280 ints, passed to stringFromJNI
     * with length 1280. The rate is saved with the window times and the chunks as JSON. It is
     * shown only outside the sp_isRelatives "1" mode and only when strictly between 0 and 200;
     * otherwise the text is blanked.
     */
    private void getHeartRate(String startTime, String endTime, List<String> arr) {
        ThreadPoolManager.getInstance().getComputeThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Integer> datas = new ArrayList<>();
                    for (int i = 0; i < arr.size(); i++) {
                        int j = 0;
                        while (true) {
                            if ((j + 1) * 16 <= arr.get(i).length()) {
                                datas.add(Integer.parseInt(arr.get(i).substring(j * 16, (j + 1) * 16).substring(2, 4), 16));
                                j = j + 1;
                            } else {
                                break;
                            }
                        }
                    }
                    LoggerUtil.e("heart_rate_ori AA", datas.toString());
                    int[] at = new int[datas.size()];
                    for (int i = 0; i < datas.size(); i++) {
                        at[i] = datas.get(i);
                    }

                    // The cast truncates the float toward zero, so 72.9 becomes 72; that value
                    // also becomes lastRate for the chunks uploaded afterwards.
                    final int heartRate = (int) stringFromJNI(at, at.length);
                    lastRate = heartRate;
                    final String rate = "平均心率：" + heartRate;
                    LoggerUtil.e("heart_rate_ori BB " + at.length, rate);
                    ProjectUtils.saveHeartData(startTime, endTime, JSON.toJSONString(arr), rate);
                    if (!"1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
                        // Text views are updated only on the UI thread, so the result is posted
                        // back from the pool thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (heartRate > 0 && heartRate < 200) {
                                        heartAvg.setText(rate);
                                        if (Ecg12Activity.instance != null) {
                                            Ecg12Activity.instance.heartRate.setText(rate);
                                        }
                                    } else {
                                        heartAvg.setText("");
                                        if (Ecg12Activity.instance != null) {
                                            Ecg12Activity.instance.heartRate.setText("");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse, native or save failure ends this window silently unless
                    // App.isDebug is set.
                    if (App.isDebug) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initListener() {
        // Tapping the wave opens the 12-lead view through the presenter.
        waveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goEcg12();
            }
        });
        myReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goMyReport();
            }
        });
        changePatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.changePatient();
            }
        });
        // Placeholder listener: initAMap runs after this and installs the one that opens the map.
        patientCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Builds a one-shot, battery-saving locator that asks for an address and bypasses the cache,
     * so each startLocate produces one fresh fix for mLocationListener. It also wires both city
     * labels to the map screen, sets up reverse geocoding for patient coordinates, and requests
     * permissions under code 18 when any of them is missing.
     */
    private void initAMap() {
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);

        //单次定位时取最近一段时间内精度最高的结果
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        locateCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix, the tap retries locating with the loading dialog and a permission
                // prompt if one is needed; with a fix, it opens the map with the own position as
                // both target and origin.
                if (mAmapLocation == null) {
                    startLocate(true, true);
                } else {
                    presenter.goAMapLocation(mAmapLocation.getCity(), mAmapLocation.getLatitude(), mAmapLocation.getLongitude(), mAmapLocation.getLatitude(), mAmapLocation.getLongitude());
                }
            }
        });
        geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(this);

        patientCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Patient coordinates are required; the own position is passed as the origin when
                // known, otherwise 0, 0.
                if (patientLat == 0 || patientLng == 0) {
                    return;
                }
                if (mAmapLocation == null) {
                    presenter.goAMapLocation(patientCityStr, patientLat, patientLng, 0, 0);
                } else {
                    presenter.goAMapLocation(patientCityStr, patientLat, patientLng, mAmapLocation.getLatitude(), mAmapLocation.getLongitude());
                }
            }
        });

        if (!MPermissionUtils.checkPermissionAllGranted(getActivity(), locationPermissions)) {
            ActivityCompat.requestPermissions(getActivity(), locationPermissions, PERMISSION_lOCATION_REQUEST);
        }
    }

    /**
     * With all permissions granted, it asks the system to turn Bluetooth on when the adapter is
     * off, using request code 1 on the activity; otherwise it requests permissions under code 51.
     * The manager settings then allow one reconnect after 5000 ms, 20-byte write splits, a 10 s
     * connect timeout and 5 s per operation, and scans accept only the configured device name.
     */
    private void initBLE() {
        deviceTipDialog = new ActionDialog(getActivity(), "请保持设备处于周边和开机状态", 2);
        if (MPermissionUtils.checkPermissionAllGranted(getActivity(), locationPermissions)) {
            if (!BleManager.getInstance().isSupportBle()) {
                BleManager.getInstance().enableBluetooth();
            }
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getActivity().startActivityForResult(intent, 1);
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), locationPermissions, PERMISSION_BLUETOOTH);
        }
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        UUID[] serviceUuids = new UUID[1];
        serviceUuids[0] = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "GLEAD BLE")   // 只扫描指定广播名的设备
                .setAutoConnect(true)      // 连接时的autoConnect参数
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Device last passed to bleNotify; it stays set after a disconnect, which is why
     * isBlueToothRaday also checks the live connection.
     */
    public BleDevice currDevice;

    /**
     * Reports ready only when bleNotify has stored a device and BleManager reports it as connected.
     */
    public boolean isBlueToothRaday() {
        if (currDevice != null && BleManager.getInstance().isConnected(currDevice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the device and subscribes to characteristic fff1 of service fff0; its packets go to
     * bleNotifyCallback and on into sortData.
     */
    public void bleNotify(BleDevice bleDevice) {
        currDevice = bleDevice;
        BleManager.getInstance().notify(
                bleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                bleNotifyCallback);
    }

    /**
     * Closes the loading dialog on every callback, whether or not it brings a fix. A successful
     * fix replaces mAmapLocation, shows its city, persists city and coordinates, and reports them
     * through ProjectUtils.updatePatientLocation. A failure keeps any earlier fix and turns the
     * label into a retry prompt; tapping it retries only while no fix is held.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            safeCloseLoading();
            if (null != loc) {
                // errcode等于0代表定位成功，其他的为定位失败
                if (loc.getErrorCode() == 0) {
                    mAmapLocation = loc;
                    LoggerUtil.e("onLocationChanged", loc.toString());
                    locateCity.setText(loc.getCity());
                    PreferencesUtils.putString(CITY, loc.getCity());
                    PreferencesUtils.putString(LATITUDE, String.valueOf(loc.getLatitude()));
                    PreferencesUtils.putString(LONGITUDE, String.valueOf(loc.getLongitude()));
                    ProjectUtils.updatePatientLocation(String.valueOf(loc.getLatitude()),String.valueOf(loc.getLongitude()));
                } else {
                    Log.e(TAG, "定位失败，点击重试");
                    locateCity.setText("定位失败，点击重试");
                }
            }
        }
    };

    /**
     * isTransfer decides whether a missing permission prompts the user, and isDialog whether the
     * loading dialog shows. The option is re-applied, and stopping before starting restarts the
     * one-shot client so each call yields a new fix. Does nothing before initAMap has created the
     * client.
     */
    private void startLocate(boolean isTransfer, boolean isDialog) {
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            if (MPermissionUtils.checkPermissionAllGranted(getActivity(), locationPermissions)) {
                if (isDialog) {
                    safeShowLoading();
                }
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
            } else {
                if (isTransfer) {
                    ActivityCompat.requestPermissions(getActivity(), locationPermissions, PERMISSION_lOCATION_REQUEST);
                }
            }
        }
    }

    /**
     * Implemented in native-lib; given the sample values and their count, it returns the figure
     * getHeartRate uses as the heart rate.
     */
    public native float stringFromJNI(int[] Str, int len);

    @Override
    public void ToastMessage(String s) {
        toast(s);
    }

    /**
     * Fragment has no key callback of its own, so this runs only when called directly; it reacts
     * to back alone and returns false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {//按返回键时提示再按一次退出
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                break;

        }

        return false;
    }

    /**
     * The first press arms isExit, and a Timer clears it after 2000 ms and then cancels its own
     * thread; a second press inside that window finishes the activity and ends the process with
     * System.exit(0).
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            getActivity().finish();
            System.exit(0);

        }
    }

    @Override
    public void onPause() {
        // Wave refresh stops while paused and restarts in onResume.
        waveView.stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {

        // Each resume refreshes the unread messages and silently tries for a new fix, with no
        // permission prompt and no loading dialog.
        presenter.getUnReadMsgNum();
        presenter.getNuReadMsgList();
        startLocate(false, false);
        waveView.startRefresh();
        super.onResume();
    }

    /**
     * Delivered on the main thread, so views can be updated directly. An exit event closes the
     * socket; otherwise only a non-empty name or head path replaces what is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(UserInfoRefresh info) {
        if (info != null) {
            if (info.isExit()) {
                presenter.closeSocket();
            } else {
                if (!TextUtils.isEmpty(info.getName())) {
                    currUser.setText(info.getName());
                }
                if (!TextUtils.isEmpty(info.getHeadPath())) {
                    GlideUtils.loadHead(info.getHeadPath(), userHead);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Needs the client created by initAMap. Releases location, the socket, the event bus
        // registration and every Bluetooth connection, and calls the base teardown last.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        presenter.closeSocket();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void changeRole(String msg) {
        // Switches the screen to the mode stored in sp_isRelatives. Entering "1" stops
        // notifications so local frames no longer feed the wave, clears the wave and shows the
        // patient panel, with the rate and the 12-lead link only when a patient is chosen. Leaving
        // it reports the own location, locating first if no fix is held, then either restores the
        // connected view and re-subscribes or shows the connect prompt.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            if (currDevice != null) {
                BleManager.getInstance().stopNotify(currDevice,
                        "0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb");
            }
            currUser.setVisibility(View.GONE);
            blueTip.setVisibility(View.GONE);
            currPatient.setVisibility(View.VISIBLE);
            locateCity.setVisibility(View.GONE);
            patientCity.setVisibility(View.VISIBLE);
            changePatient.setVisibility(View.VISIBLE);
            waveView.clearPointCache();

            toConnect.setVisibility(View.GONE);
            waveParent.setVisibility(View.VISIBLE);
            tip.setText("心电实时数据");
            heartAvg.setVisibility(View.VISIBLE);
            if (presenter.getCurrPatient() != null) {
                to12Detail.setVisibility(View.VISIBLE);
                heartAvg.setVisibility(View.VISIBLE);
            } else {
                to12Detail.setVisibility(View.GONE);
                heartAvg.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mAmapLocation == null) {
                // Prompts for permission without the loading dialog; mLocationListener then
                // reports the fix itself.
                startLocate(true, false);
            } else {
                ProjectUtils.updatePatientLocation(String.valueOf(mAmapLocation.getLatitude()),String.valueOf(mAmapLocation.getLongitude()));
            }
            currUser.setVisibility(View.VISIBLE);
            blueTip.setVisibility(View.VISIBLE);
            currPatient.setVisibility(View.GONE);
            locateCity.setVisibility(View.VISIBLE);
            patientCity.setVisibility(View.GONE);
            changePatient.setVisibility(View.GONE);
            waveView.clearPointCache();
            if (isBlueToothRaday()) {
                blueConnected();
                // Re-subscribes because entering the "1" mode stopped notifications on this
                // device.
                BleManager.getInstance().notify(
                        currDevice,
                        "0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff1-0000-1000-8000-00805f9b34fb",
                        bleNotifyCallback);
            } else {
                blueDisconnect();
            }
        }
    }

    @Override
    public void changePatient(String msg) {
        // An empty name shows the unlinked placeholder and keeps the wave; a real name clears the
        // previous patient's points. The rest sets visibility for the current mode: patient
        // controls with "1", otherwise the live panel or the connect prompt, depending on
        // isBlueToothRaday.
        if (TextUtils.isEmpty(msg)) {
            currPatient.setText("未关联");
        } else {
            currPatient.setText(msg);
            waveView.clearPointCache();
        }
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            if (presenter.getCurrPatient() != null) {
                to12Detail.setVisibility(View.VISIBLE);
                heartAvg.setVisibility(View.VISIBLE);
            } else {
                to12Detail.setVisibility(View.GONE);
            }
            changePatient.setVisibility(View.VISIBLE);
        } else {
            changePatient.setVisibility(View.GONE);
            if (isBlueToothRaday()) {
                toConnect.setVisibility(View.GONE);
                waveParent.setVisibility(View.VISIBLE);
                to12Detail.setVisibility(View.VISIBLE);
                tip.setText("心电实时数据");
            } else {
                toConnect.setVisibility(View.VISIBLE);
                waveParent.setVisibility(View.GONE);
                to12Detail.setVisibility(View.GONE);
                tip.setText("请前去连接蓝牙...");
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 with RESULT_OK carries the chosen patient as the serializable "data" extra; the
        // previous patient's city label is blanked before the new patient is set.
        if (resultCode == RESULT_OK && requestCode == 16) {
            if (data != null) {
                DataListBean patient = (DataListBean) data.getSerializableExtra("data");
                patientCity.setText("");
                presenter.setCurrPatient(patient);
                currPatient.setText(presenter.getCurrPatient().getName());
            }
        }
    }

    @Override
    public void socketDrawWave(String linkData, String rate) {
        // Only acts in the sp_isRelatives "1" mode. A rate that is not an integer is logged and
        // leaves the text as it was; 0 or below and 200 or above blank it. Points are drawn
        // immediately with no pacing, unlike drawBlueData, one per 16-character group from its
        // second byte, so "00ff000000000000" gives 255.
        if (!"1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            return;
        }
        try {
            int heartRate = Integer.parseInt(rate);
            if (heartRate > 0 && heartRate < 200) {
                heartAvg.setText("平均心率：" + rate);
                if (Ecg12Activity.instance != null) {
                    Ecg12Activity.instance.heartRate.setText("平均心率：" + rate);
                }
            } else {
                heartAvg.setText("");
                if (Ecg12Activity.instance != null) {
                    Ecg12Activity.instance.heartRate.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i=0;
        while (true) {
            if ((i + 1) * 16 <= linkData.length()) {
                Integer drawData = Integer.parseInt(linkData.substring(i * 16, (i + 1) * 16).substring(2, 4), 16);
                waveView.drawNextPoint(drawData *1f);
                i+=1;
            } else {
                break;
            }
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment__bxy_main;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both codes require every result to be granted; an empty results array leaves the flag
        // true. Code 18 starts locating directly. Code 51 repeats the Bluetooth enable steps from
        // initBLE, and a refusal shows the device tip dialog.
        if (requestCode == PERMISSION_lOCATION_REQUEST) {
            boolean isAllGranted = true;
            for (int grantedResult : grantResults) {
                if (grantedResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                mLocationClient.startLocation();
            } else {
                toast("定位授权失败");
            }
        }
        if (requestCode == PERMISSION_BLUETOOTH) {
            boolean isAllGranted = true;
            for (int grantedResult : grantResults) {
                if (grantedResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                if (!BleManager.getInstance().isSupportBle()) {
                    BleManager.getInstance().enableBluetooth();
                }
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(intent, 1);
                }
            } else {
                if (deviceTipDialog != null) {
                    if (!deviceTipDialog.isShowing()) {
                        deviceTipDialog.show();
                    }
                }
            }
        }
    }

    public void delayCloseDrawer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 300);
    }

    private Dialog findDeviceDialog;

    /**
     * Non-cancelable, so neither back nor an outside tap closes it; only safeCloseDeviceDialog
     * does, from the scan callbacks.
     */
    private void initFindDeviceDialog() {
        View cameraView = getLayoutInflater().inflate(R.layout.dialog_finding_device, null);
        findDeviceDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        findDeviceDialog.setContentView(cameraView);
        findDeviceDialog.setCancelable(false);
        findDeviceDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Ignored in the "1" mode. Besides showing the connect prompt, it empties the frame and chunk
     * buffers, so a later connection starts a new ten-chunk window with a freshly stamped
     * blueStartTime.
     */
    public void blueDisconnect() {
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            return;
        }
        toConnect.setVisibility(View.VISIBLE);
        waveParent.setVisibility(View.GONE);
        to12Detail.setVisibility(View.GONE);
        heartAvg.setVisibility(View.INVISIBLE);
        tip.setText("请前去连接蓝牙...");
        waveView.clearPointCache();
        blueOneData = new StringBuilder();
        blueTenData.clear();
    }

    /**
     * Ignored in the "1" mode; reverses blueDisconnect's view changes without touching the
     * buffers.
     */
    public void blueConnected() {
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))) {
            return;
        }
        tip.setText("心电实时数据");
        toConnect.setVisibility(View.GONE);
        to12Detail.setVisibility(View.VISIBLE);
        heartAvg.setVisibility(View.VISIBLE);
        waveParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFindingDialog() {
        safeShowDeviceDialog();
    }

    private void testShow() {
        safeShowDeviceDialog();
    }

    /**
     * Acts only while the dialog is hidden, so repeated taps do not start parallel scans. The
     * dialog and the scan start only when BLE is supported and the adapter is on; otherwise it
     * asks the system to enable Bluetooth, and the user has to tap again.
     */
    private void safeShowDeviceDialog() {
        if (findDeviceDialog != null && !findDeviceDialog.isShowing()) {
            if (!BleManager.getInstance().isSupportBle()) {
                BleManager.getInstance().enableBluetooth();
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(intent, 1);
                }
            } else {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    findDeviceDialog.show();
                    startScan();
                }
            }
        }
    }

    private void safeCloseDeviceDialog() {
        if (findDeviceDialog != null && findDeviceDialog.isShowing()) {
            findDeviceDialog.dismiss();
        }
    }

    /**
     * Checks the adapter again and asks for it to be enabled rather than scanning while it is off.
     */
    private void startScan() {
        if (!BleManager.getInstance().isSupportBle()) {
            BleManager.getInstance().enableBluetooth();
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(intent, 1);
        } else {
            // Scans with the rule set in initBLE: only the configured name, with a 10 s timeout.
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                }

                @Override
                public void onScanning(BleDevice result) {
                    // The first result with the configured name cancels the scan, opens
                    // DeviceListActivity with a one-element list as the "data" extra, and closes
                    // the finding dialog.
                    if (result != null && !TextUtils.isEmpty(result.getDevice().getName())) {
                        if ("GLEAD BLE".equals(result.getDevice().getName())) {
                            stopScan();
                            Intent toD = new Intent(getActivity(), DeviceListActivity.class);
                            List<BleDevice> temp = new ArrayList<>();
                            temp.add(result);
                            toD.putExtra("data", (Serializable) temp);
                            startActivity(toD);
                            safeCloseDeviceDialog();
                        }
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // At the end the finding dialog always closes; when no result carries the
                    // configured name, including a null or empty list, the tip dialog is shown.
                    safeCloseDeviceDialog();
                    if (scanResultList != null && scanResultList.size() > 0) {
                        List<BleDevice> temp = new ArrayList<>();
                        for (int i = 0; i < scanResultList.size(); i++) {
                            BleDevice bleDevice = scanResultList.get(i);
                            if ("GLEAD BLE".equals(bleDevice.getDevice().getName())) {
                                temp.add(bleDevice);
                            }
                        }
                        if (temp.size() <= 0) {
                            if (deviceTipDialog != null && !deviceTipDialog.isShowing()) {
                                deviceTipDialog.show();
                            }
                        }
                    } else {
                        if (deviceTipDialog != null && !deviceTipDialog.isShowing()) {
                            deviceTipDialog.show();
                        }
                    }
                }
            });
        }
    }

    private void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    @Override
    public void updateFlipper(final List<DataListBean> msgList) {
        // Rebuilds the marquee from scratch on each call, and each title opens its message through
        // the presenter. Flipping starts only with two or more items, and a null or empty list
        // hides the whole strip.
        viewFlipper.removeAllViews();
        viewFlipper.stopFlipping();
        if (msgList != null && msgList.size() > 0) {
            flipperParent.setVisibility(View.VISIBLE);
            for (int i = 0; i < msgList.size(); i++) {
                final DataListBean bean = msgList.get(i);
                View item = View.inflate(getActivity(), R.layout.item_flipper, null);
                TextView itemView = item.findViewById(R.id.item);
                itemView.setText(bean.getTitle());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.goMsgDetail(bean);
                    }
                });
                viewFlipper.addView(itemView);
            }
            if (msgList.size() > 1) {
                viewFlipper.startFlipping();
            }
        } else {
            flipperParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUnReadMsgNum(String unRead) {
        ProjectUtils.stringToInt(unRead);
    }

    @Override
    public void updatePatientLocation(BaseResultBean baseResultBean) {
        // A zero in either coordinate is treated as no location and keeps the earlier values.
        // Otherwise the point is stored and reverse-geocoded within a 200 meter radius in AMap
        // coordinates; the answer arrives asynchronously in onRegeocodeSearched.
        double lat = ProjectUtils.stringToDouble(baseResultBean.getData().getLat());
        double lng = ProjectUtils.stringToDouble(baseResultBean.getData().getLng());
        if (lat == 0 || lng == 0) {
            return;
        }
        patientLat = lat;
        patientLng = lng;
        LatLonPoint point = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Any error code or missing address leaves the previous patient city in place.
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        String city = regeocodeResult.getRegeocodeAddress().getCity();
        Log.e(TAG, "city:" + city);
        patientCityStr = city;
        patientCity.setText(city);
    }

    /**
     * Forward geocoding is not requested anywhere here; the listener interface requires this
     * callback.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
