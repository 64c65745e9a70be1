/*
 * Lists nearby Bluetooth LE devices and connects to the one the user taps. initViews builds a
 * pull-to-refresh list. Devices passed in the launching Intent's "data" extra are shown directly;
 * otherwise a scan starts, and each pull starts a new scan. Scan results are filtered to devices
 * named exactly "GLEAD BLE" and posted to the adapter on the UI thread. A connection attempt shows
 * a progress dialog and reports its outcome to the static BxyFragment.instance. A successful
 * connection finishes this screen, and onPause cancels any running scan.
 */
package com.selbelor.heartbeat.ui.activity.blue;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.TipDialog.TipDialog;
import com.selbelor.heartbeat.ui.adapter.recycler.DeviceAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.fragment.main.BxyFragment;
import com.selbelor.heartbeat.ui.presenter.blue.DeviceListPresenter;
import com.selbelor.heartbeat.ui.view.blue.DeviceListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity <DeviceListPresenter> implements DeviceListView {

    private RecyclerView recyclerView;
    private SmartRefreshLayout smart;
    private DeviceAdapter adapter;
    /**
     * Progress dialog built once in initViews; it is shown and hidden only through safeShowDialog
     * and safeCloseDialog, which check for null and for the current visibility.
     */
    private TipDialog tipDialog;

    @Override
    protected DeviceListPresenter getPresenter() {
        return new DeviceListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        initToolbar((Toolbar) findViewById(R.id.tool_bar),"搜索结果");
        smart = (SmartRefreshLayout) findViewById(R.id.smart);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Load-more is turned off, so the list is filled only by the initial data, the first scan
        // and pull-to-refresh.
        smart.setEnableLoadMore(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DeviceAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The dialog is created up front with the text "connecting", so the connect callbacks only
        // switch its visibility.
        tipDialog = ProgressDialogUtil.getDialog(activity, "连接中", 1);

        smart.setEnableLoadMore(false);
        // Each pull starts a new scan; the refresh spinner is stopped in onScanFinished, not here.
        smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                startScan();
            }
        });


        // Tapping a device's connect action opens a GATT connection to it; the position argument i
        // is not used.
        adapter.setListener(new DeviceAdapter.OnActionListener() {
            @Override
            public void onConnect(BleDevice bleDevice,int i) {

                BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        safeShowDialog();
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        // On failure the user is told, the shared fragment is marked disconnected
                        // and the dialog is hidden; the screen stays open so another device can be
                        // tried.
                        toast("蓝牙连接失败，请尝试重启设备");
                        BxyFragment.instance.blueDisconnect();
                        safeCloseDialog();
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        Log.e("onConnectSuccess","onConnectSuccess");
                        // blueConnected is posted to the UI thread, while bleNotify below is
                        // called directly on the callback's own thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BxyFragment.instance.blueConnected();
                            }
                        });



                        // The connected device is handed to the fragment before this screen
                        // finishes.
                        BxyFragment.instance.bleNotify(bleDevice);

                        activity.finish();
                        safeCloseDialog();
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Any disconnection, whether active or not (isActiveDisConnected is
                        // ignored), is reported the same way as a failed connect.
                        toast("蓝牙连接断开");
                        BxyFragment.instance.blueDisconnect();
                        safeCloseDialog();

                    }
                });

            }
        });
        // A non-empty device list passed by the caller is shown as is, and no scan starts. A
        // missing or empty extra triggers a scan instead. The cast requires the extra to have been
        // stored as an ArrayList.
        ArrayList<BleDevice> data = (ArrayList<BleDevice>) getIntent().getSerializableExtra("data");

        if(data!=null&&data.size()>0){
            adapter.refresh(data);
        }else{
            startScan();
        }
    }

    /**
     * The list, paging and load-more callbacks of the view interface have no effect on this
     * screen.
     */
    @Override
    public void setListData(ArrayList<DataListBean> listData) {

    }

    @Override
    public void addListData(ArrayList<DataListBean> listData) {

    }

    @Override
    public void refreshorLoadMoreComplete(boolean LoadMore) {

    }


    @Override
    public void setLoadMoreEnable(boolean enable) {

    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }



    /**
     * Shows the dialog only if it exists and is hidden, so repeated onStartConnect calls do not
     * show it twice.
     */
    private void safeShowDialog(){
        if(tipDialog!=null){
            if(!tipDialog.isShowing()){
                tipDialog.show();
            }
        }
    }
    /**
     * Dismisses only a dialog that is showing, so the success, failure and disconnect callbacks
     * can each call it without error.
     */
    private void safeCloseDialog(){
        if(tipDialog!=null){
            if(tipDialog.isShowing()){
                tipDialog.dismiss();
            }
        }
    }

    private void startScan() {

        if(adapter!=null) adapter.refresh(new ArrayList<BleDevice>());

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(final BleDevice bleDevice) {

                // Null devices and devices without a name are dropped before the exact "GLEAD BLE"
                // comparison. Each match reaches adapter.refresh as a one-element list on the UI
                // thread. With two matching devices, for example, the adapter receives two
                // separate single-item refreshes.
                if (null != bleDevice && !TextUtils.isEmpty(bleDevice.getDevice().getName())&& "GLEAD BLE".equals(bleDevice.getDevice().getName())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(adapter!=null){
                                ArrayList<BleDevice> list = new ArrayList<>();
                                list.add(bleDevice);
                                adapter.refresh(list);
                            }

                        }
                    });

                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Ends the pull-to-refresh animation when the scan completes; scanResultList is
                // not read, because matches were already delivered in onScanning.
                smart.finishRefresh();
                smart.finishLoadMore();
            }
        });
    }

    private void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The scan is cancelled before the screen leaves the foreground, so it does not keep
        // running while this screen is in the background.
        stopScan();
        super.onPause();
    }
}
