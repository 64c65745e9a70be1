/*
 * Shows the user's purchased packages through a plain RecyclerView adapter over a list of
 * ComboBean passed in by the caller. onCreateViewHolder inflates item_combo, and the ViewHolder
 * finds its seven text views once. onBindViewHolder then copies the fields of the bean at the same
 * position into them. getItemCount reads the list size on every call.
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
import com.selbelor.heartbeat.bean.me.ComboBean;

import java.util.List;

public class ComboMeAdapter extends RecyclerView.Adapter<ComboMeAdapter.ViewHolder> {

    private Context context;
    private List<ComboBean> data;

    /**
     * The list is kept by reference, so later changes made by the caller show only after the
     * adapter is notified.
     */
    public ComboMeAdapter(Context context, List<ComboBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ComboMeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComboMeAdapter.ViewHolder holder, int position) {
        // Each text view gets the matching field of the bean at this position, and nothing is
        // written while the list is empty.
        if (data.size() > 0) {
            holder.tvName.setText(data.get(position).getName());
            holder.tvPrice.setText(data.get(position).getPrice());
            holder.tvCishu.setText(data.get(position).getCishu());
            holder.tvDays.setText(data.get(position).getDays());
            holder.tvDescribes.setText(data.get(position).getDescribes());
            holder.tvGoumai.setText(data.get(position).getGoumai());
            holder.tvDeadline.setText(data.get(position).getDeadline());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position and never across rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the seven text views found once per inflated row, so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvCishu;
        private TextView tvDays;
        private TextView tvDescribes;
        private TextView tvGoumai;
        private TextView tvDeadline;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_combo_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_combo_price);
            tvCishu = (TextView) itemView.findViewById(R.id.tv_combo_cishu);
            tvDays = (TextView) itemView.findViewById(R.id.tv_combo_days);
            tvDescribes = (TextView) itemView.findViewById(R.id.tv_combo_describes);
            tvGoumai = (TextView) itemView.findViewById(R.id.tv_combo_goumai);
            tvDeadline = (TextView) itemView.findViewById(R.id.tv_combo_deadline);
        }
    }
}
