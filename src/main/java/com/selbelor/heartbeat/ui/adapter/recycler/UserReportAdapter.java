/*
 * Lists a user's consultation reports in item_user_report rows. Only a row whose bean has state 2
 * shows its report time. Only such a row opens ConsultationReportActivity with the report's
 * consultation URL when tapped. Rows in any other state show no time from the bean and ignore
 * taps.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.CycReportBean;
import com.selbelor.heartbeat.ui.activity.local.ConsultationReportActivity;

import java.util.List;

public class UserReportAdapter extends RecyclerView.Adapter<UserReportAdapter.ViewHolder> {

    /**
     * Extra key for the consultation URL; ConsultationReportActivity has to read the same string.
     */
    private String ConsultationUrl = "consultationUrl";
    private Context context;
    private List<CycReportBean> data;

    public UserReportAdapter(Context context, List<CycReportBean> list) {
        this.context = context;
        this.data = list;
    }

    @NonNull
    @Override
    public UserReportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_user_report, viewGroup, false);
        return new UserReportAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserReportAdapter.ViewHolder viewHolder, final int i) {

        if (data.size() > 0) {
            // Other states skip setText, so the time view keeps the layout's text, and one view
            // type per position keeps a reused row from showing another report's time.
            if (data.get(i).getState() == 2) {
                viewHolder.tvUserReportTime.setText(data.get(i).getReportTime());
            }

            viewHolder.rlReportItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State is read again at tap time from the same bean, so a bean that reached
                    // state 2 after binding opens its report without a rebind.
                    if (data.get(i).getState() == 2) {
                        String consultationUrl = data.get(i).getConsultation_url();
                        Intent intent = new Intent();
                        intent.putExtra(ConsultationUrl, consultationUrl);
                        intent.setClass(context, ConsultationReportActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type and so its own holder pool.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlReportItem;
        private TextView tvUserReportTime;
        private ImageView ivUserReportRight;

        public ViewHolder(@NonNull View view) {
            super(view);

            rlReportItem = (RelativeLayout) view.findViewById(R.id.rl_report_item);
            tvUserReportTime = (TextView) view.findViewById(R.id.tv_user_report_time);
            ivUserReportRight = (ImageView) view.findViewById(R.id.iv_user_report_right);
        }
    }

}
