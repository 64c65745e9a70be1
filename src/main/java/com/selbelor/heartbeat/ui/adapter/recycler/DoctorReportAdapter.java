/*
 * Lists consultation reports, each row showing its creation time plus an icon and label for its
 * type, and opens ConsultationReportActivity with the report's URL when tapped. The adapter keeps
 * the caller's list by reference. onCreateViewHolder inflates item_doctor_report, the ViewHolder
 * finds the four views, and onBindViewHolder fills them from the bean at the same position.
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
import com.selbelor.heartbeat.bean.doctor.ConsultationBean;
import com.selbelor.heartbeat.ui.activity.local.ConsultationReportActivity;

import java.util.List;

public class DoctorReportAdapter extends RecyclerView.Adapter<DoctorReportAdapter.ViewHolder> {

    private Context context;
    private List<ConsultationBean> data;
    private String TAG = DoctorReportAdapter.class.getSimpleName();
    /**
     * This is the extra key under which the report URL goes into the Intent that starts
     * ConsultationReportActivity.
     */
    private String ConsultationUrl = "consultationUrl";

    public DoctorReportAdapter(Context context, List<ConsultationBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public DoctorReportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoctorReportAdapter.ViewHolder holder, int position) {
        if (data.size() > 0) {
            holder.tvDoctorReportTime.setText(data.get(position).getCreated());
            // Type 1 is labelled arrhythmia, 3 myocardial ischemia and 5 cardiac load, each with
            // its own icon. Any other type leaves the icon and label unchanged.
            switch (data.get(position).getType()) {
                case 1:
                    holder.ivDoctorReport.setBackgroundResource(R.mipmap.people_icon14);
                    holder.tvDoctorReportType.setText("心律失常");
                    break;
                case 3:
                    holder.ivDoctorReport.setBackgroundResource(R.mipmap.people_icon15);
                    holder.tvDoctorReportType.setText("心肌缺血");
                    break;
                case 5:
                    holder.ivDoctorReport.setBackgroundResource(R.mipmap.people_icon13);
                    holder.tvDoctorReportType.setText("心脏负荷");
                    break;
                default:
                    break;
            }
        }

        // The URL is read once at bind time and captured, so a tap opens the report of the bean
        // bound here until the row is bound again.
        final String url = data.get(position).getReport_url();
        holder.rlDoctorReportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ConsultationUrl, url);
                intent.setClass(context, ConsultationReportActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each position is its own view type, so a holder is reused only for the row it was first
     * bound to.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlDoctorReportItem;
        private ImageView ivDoctorReport;
        private TextView tvDoctorReportType;
        private TextView tvDoctorReportTime;

        public ViewHolder(@NonNull View view) {
            super(view);
            rlDoctorReportItem = (RelativeLayout) view.findViewById(R.id.rl_doctor_report_item);
            ivDoctorReport = (ImageView) view.findViewById(R.id.iv_doctor_report);
            tvDoctorReportType = (TextView) view.findViewById(R.id.tv_doctor_report_type);
            tvDoctorReportTime = (TextView) view.findViewById(R.id.tv_doctor_report_time);
        }
    }
}
