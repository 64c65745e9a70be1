/*
 * Shows MapBean rows with name, address and distance, reading the caller's list directly.
 * getItemId turns each bean's id into a long, but RecyclerView consults it only when stable ids
 * are enabled with setHasStableIds(true).
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.map.MapBean;

import java.util.List;
import java.util.Locale;

/**
 * Nearby hospitals: name, address and distance in km (2 decimals). Ids are stable per hospital id.
 */
public class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {

    private Context context;
    private List<MapBean> data;

    public MapAdapter(Context context, List<MapBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_map, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MapBean bean = data.get(position);
        holder.tvName.setText(bean.getName());
        holder.tvAddress.setText(bean.getAddress());
        // Distance is printed with two decimals in the device locale: 1.234 becomes 1.23km, or
        // 1,23km where the decimal mark is a comma.
        holder.tvDistance.setText(String.format(Locale.getDefault(), "%.2fkm", bean.getDistance()));
    }

    @Override
    public long getItemId(int position) {
        String id = data.get(position).getId();
        // Example: id "17" gives its String hashCode, 1574; a null id falls back to the position.
        // Different ids can share a hash.
        return id == null ? position : id.hashCode();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvDistance;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_map_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_map_address);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_map_distance);
        }
    }
}
