/*
 * Builds the cards of a cycle-report list from CycReportBean items. Each card gets a background
 * and icon chosen by its report type, a consultation status when it has one, and two tap targets.
 * A tap on the consultation area opens DoctorReportActivity, but only for a report whose state is
 * 2. A tap on the remote area always opens NetworkReportActivity with the report file and its
 * measures. The key strings held in the fields name the Intent extras for both launches.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.CycReportBean;
import com.selbelor.heartbeat.ui.activity.local.DoctorReportActivity;
import com.selbelor.heartbeat.ui.activity.local.NetworkReportActivity;

import java.util.ArrayList;
import java.util.List;

public class ReportRecycleAdapter extends RecyclerView.Adapter<ReportRecycleAdapter.ViewHolder> {

    private List<Integer> favorList = new ArrayList<>();
    private boolean isReport = false;

    /**
     * Report type strings as returned by getReportTop; onBindViewHolder matches the same three
     * strings to choose each card's look.
     */
    private String Arrhythmia = "心律失常";
    private String Load = "心脏负荷";
    private String Myocardial = "心肌缺血";

    /**
     * Extra keys for the Intents built in the click listeners; a receiving activity has to read
     * these same strings.
     */
    private String FileReport = "fileReport";
    private String FileId = "fileId";
    private String ConsultationUrl = "consultationUrl";
    private String ReportId = "ReportId";
    private String TAG = "ReportRecycleAdapter";
    private String HR = "HR";
    private String QTC = "QTC";
    private String QRS = "QRS";
    private String TYPE = "TYPE";
    private String SDNN = "SDNN";

    private String strBleType = "BleDetection";

    private Context context;
    private List<CycReportBean> data;

    public ReportRecycleAdapter(Context context, List<CycReportBean> list) {
        this.context = context;
        this.data = list;
    }

    @NonNull
    @Override
    public ReportRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_cyc_report, viewGroup, false);
        return new ReportRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportRecycleAdapter.ViewHolder viewHolder, final int i) {

        // RecyclerView only binds positions below getItemCount, so i is always a valid index here.
        if (data.size() > 0) {
            viewHolder.tvReportTop.setText(data.get(i).getReportTop());
            viewHolder.tvReportTime.setText(data.get(i).getReportTime());
            // A type matching none of the three leaves the background and icon as the layout or an
            // earlier bind of this position set them.
            if (data.get(i).getReportTop().equals("心律失常")) {
                viewHolder.llReportItem.setBackgroundResource(R.mipmap.mr_bg04);
                viewHolder.ivReportIcon.setBackgroundResource(R.mipmap.mr_icon06);
            } else if (data.get(i).getReportTop().equals("心脏负荷")) {
                viewHolder.llReportItem.setBackgroundResource(R.mipmap.mr_bg03);
                viewHolder.ivReportIcon.setBackgroundResource(R.mipmap.mr_icon05);
            } else if (data.get(i).getReportTop().equals("心肌缺血")) {
                viewHolder.llReportItem.setBackgroundResource(R.mipmap.mr_bg05);
                viewHolder.ivReportIcon.setBackgroundResource(R.mipmap.mr_icon07);
            }

            data.get(i).getReportBpm().equals("0");
            data.get(i).getReportDown();
            data.get(i).getReportUp();
            if (!data.get(i).getReportTop().equals(Arrhythmia) && !data.get(i).getReportTop().equals(Load)) {
                data.get(i).getReportTop().equals(Myocardial);
            }

            // Only state 2 enables the consultation area; states 0 and 1 disable it and differ
            // only in label, colors and icon. A state outside 0 to 2, or a bean whose
            // getIsConsultation is false, leaves the status views untouched.
            if (data.get(i).getIsConsultation()) {  //有交互状态
                switch (data.get(i).getState()) {
                    case 0:  //未申请
                        viewHolder.tvReportState.setText("未申请");
                        viewHolder.llReportConsultation.setEnabled(false);
                        viewHolder.tvReportRemote.setTextColor(context.getResources().getColor(R.color.black_login_2));
                        viewHolder.tvReportState.setTextColor(context.getResources().getColor(R.color.black_login_2));
                        viewHolder.ivReportState.setBackgroundResource(R.mipmap.mr_icon10);
                        break;
                    case 1:  //待反馈
                        viewHolder.tvReportState.setText("等待反馈");
                        viewHolder.llReportConsultation.setEnabled(false);
                        viewHolder.tvReportRemote.setTextColor(context.getResources().getColor(R.color.black_login_1));
                        viewHolder.tvReportState.setTextColor(context.getResources().getColor(R.color.black_login));
                        viewHolder.ivReportState.setBackgroundResource(R.mipmap.mr_icon12);
                        break;
                    case 2:  //已反馈
                        viewHolder.tvReportState.setText("已反馈");
                        viewHolder.llReportConsultation.setEnabled(true);
                        viewHolder.tvReportRemote.setTextColor(context.getResources().getColor(R.color.black_login_1));
                        viewHolder.tvReportState.setTextColor(context.getResources().getColor(R.color.black_login_1));
                        viewHolder.ivReportState.setBackgroundResource(R.mipmap.mr_icon13);
                        break;
                }
            }


            viewHolder.llReportConsultation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State 2 is checked again at tap time from data.get(i), so a report opens by
                    // id only once feedback exists; the id is sent under the ReportId key.
                    if (data.get(i).getState() == 2) {
                        int reportId = data.get(i).getId();
                        Intent intent = new Intent();
                        intent.putExtra(ReportId, reportId);
                        intent.setClass(context, DoctorReportActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            viewHolder.llReportRemote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the consultation area this has no state check. Every tap sends the
                    // file reference, the id under fileId and the HR, QTC, QRS, TYPE and SDNN
                    // values.
                    String fileReport = data.get(i).getFileReport();
                    int fileId = data.get(i).getId();

                    Intent intent = new Intent();
                    intent.putExtra(FileReport, fileReport);
                    intent.putExtra(FileId, fileId);
                    intent.putExtra(HR, data.get(i).getHr());
                    intent.putExtra(QTC, data.get(i).getQtc());
                    intent.putExtra(QRS, data.get(i).getQrs());
                    intent.putExtra(TYPE, data.get(i).getType());
                    intent.putExtra(SDNN, data.get(i).getSdnn());
                    intent.setClass(context, NetworkReportActivity.class);
                    context.startActivity(intent);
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
        // Each position has its own view type, so holders are never shared across positions and
        // the branches above that set nothing cannot carry over another report's look.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llReportConsultation, llReportRemote, llReportItem;
        private ImageView ivReportIcon, ivReportState;
        private TextView tvReportTop, tvReportTime, tvReportState, tvReportRemote;

        /**
         * Looks up the nine views once per inflated row, so binds need not search the view tree
         * again.
         */
        public ViewHolder(@NonNull View view) {
            super(view);

            llReportConsultation = (LinearLayout) view.findViewById(R.id.ll_report_consultation);
            llReportRemote = (LinearLayout) view.findViewById(R.id.ll_report_remote);
            llReportItem = (LinearLayout) view.findViewById(R.id.ll_report_item);
            ivReportIcon = (ImageView) view.findViewById(R.id.iv_report_icon);
            ivReportState = (ImageView) view.findViewById(R.id.iv_report_state);
            tvReportTop = (TextView) view.findViewById(R.id.tv_report_top);
            tvReportTime = (TextView) view.findViewById(R.id.tv_report_time);
            tvReportState = (TextView) view.findViewById(R.id.tv_report_state);
            tvReportRemote = (TextView) view.findViewById(R.id.tv_report_remote);
        }
    }

}
