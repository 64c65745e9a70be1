/*
 * Lists scanned Bluetooth LE devices by name and passes a tap on a row's connect view to an
 * OnActionListener, with the device and its position.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvovik.blecore.data.BleDevice;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class DeviceAdapter extends BaseRecycleAdapter<BleDevice> {

    private OnActionListener listener;

    public DeviceAdapter(Context context) {
        super(context);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, final BleDevice bleDevice) {
        TextView deviceName = (TextView) holder.getView(R.id.deviceName);
        TextView connect = (TextView) holder.getView(R.id.connect);
        // A null BleDevice, or one with no underlying device, leaves the name text as it was;
        // otherwise the device's reported name is shown.
        if(bleDevice!=null && bleDevice.getDevice()!=null){
            deviceName.setText(bleDevice.getDevice().getName());
        }
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so setListener may be called after the
                // rows are bound.
                if (listener != null) {
                    listener.onConnect(bleDevice, position);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_device;
    }

    public interface OnActionListener {
        void onConnect(BleDevice bleDevice, int position);
    }
}
