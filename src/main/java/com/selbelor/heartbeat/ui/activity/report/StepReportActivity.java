/*
 * Shows one stage report: presenter.init() in initViews starts the load, and the presenter's
 * printView callback fills in the illness line, the report time, the knowledge text and a
 * horizontal bar chart. initChart rebuilds the chart on each call. It sizes a shared axis from the
 * largest tag count and inflates one bar row per list item into chartParent. The view fields are
 * bound once in initViews and must be set before printView runs.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.report.StepReportPresenter;
import com.selbelor.heartbeat.ui.view.report.StepReportView;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.FlowLiner;

import java.util.List;

public class StepReportActivity extends BaseActivity<StepReportPresenter> implements StepReportView {
    private LinearLayout chartParent;
    private View chartPart1;
    private View chartPart2;
    private View chartPart3;
    private View chartPart4;
    private TextView d1;
    private TextView d2;
    private TextView d3;
    private TextView d4;
    private TextView d5;
    private TextView d6;
    private TextView reportTime;
    private FlowLiner tagParent;
    private TextView recentIllness;
    private TextView wiki;
    private View emptyView;

    @Override
    protected StepReportPresenter getPresenter() {
        return new StepReportPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar, "阶段报告");
        chartParent = (LinearLayout) findViewById(R.id.chartParent);
        chartPart1 = (View) findViewById(R.id.chartPart1);
        chartPart2 = (View) findViewById(R.id.chartPart2);
        chartPart3 = (View) findViewById(R.id.chartPart3);
        chartPart4 = (View) findViewById(R.id.chartPart4);
        d1 = (TextView) findViewById(R.id.d1);
        d2 = (TextView) findViewById(R.id.d2);
        d3 = (TextView) findViewById(R.id.d3);
        d4 = (TextView) findViewById(R.id.d4);
        d5 = (TextView) findViewById(R.id.d5);
        d6 = (TextView) findViewById(R.id.d6);
        reportTime = (TextView) findViewById(R.id.reportTime);
        tagParent = (FlowLiner) findViewById(R.id.tagParent);
        recentIllness = (TextView) findViewById(R.id.recentIllness);
        wiki = (TextView) findViewById(R.id.wiki);
        emptyView = findViewById(R.id.emptyView);
        // Called last so that every view field is bound before the presenter can call back into
        // printView.
        presenter.init();
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void printView(BaseResultBean bean) {
        // bean.getData() and getHeart() are dereferenced without null checks, so the presenter
        // must pass a fully populated bean.
        emptyView.setVisibility(View.GONE);
        // A non-empty illness string is shown in red with a warning icon. Null or empty falls to
        // the neutral message, which clears the icon and restores grey text, since an earlier call
        // may have styled the view red.
        if (!TextUtils.isEmpty(bean.getData().getHeart().getIllness())) {
            recentIllness.setText(String.format("%s", bean.getData().getHeart().getIllness()));
            recentIllness.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.warning, 0, 0, 0);
            recentIllness.setTextColor(Color.RED);
        } else {
            recentIllness.setText("近期无频发病种");
            recentIllness.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            recentIllness.setTextColor(Color.parseColor("#333333"));
        }
        reportTime.setText(String.format("时间：%s", bean.getData().getHeart().getTime()));
        wiki.setText(bean.getData().getKnowledge());
        initChart(bean.getData().getHeart().getTotal(), bean.getData().getHeart().getLists());
    }

    private void initChart(int total, List<BaseResultBean.HeartItem> lists) {
        if (total > 0 && lists != null && lists.size() > 0) {
            chartPart1.setVisibility(View.VISIBLE);
            chartPart2.setVisibility(View.VISIBLE);
            chartPart3.setVisibility(View.GONE);
            chartPart4.setVisibility(View.VISIBLE);
        } else {
            chartPart1.setVisibility(View.VISIBLE);
            chartPart2.setVisibility(View.VISIBLE);
            chartPart3.setVisibility(View.GONE);
            chartPart4.setVisibility(View.VISIBLE);
        }
        //最大次数
        int maxNumber = 0;
        // Tag counts arrive as strings and are parsed with ProjectUtils.stringToInt; maxNumber
        // stays 0 for a null or empty list.
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                int number = ProjectUtils.stringToInt(lists.get(i).getTotal());
                if (number > maxNumber) {
                    maxNumber = number;
                }
            }
        }
        // Bar track width in pixels: the screen width minus a fixed 107dp.
        int width = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(107);//图表总长度
        // Axis maximum: when total exceeds 5, maxNumber is rounded up to the next multiple of 25
        // (37 becomes 50, and 50 stays 50); otherwise it is 5. The floor below catches maxNumber
        // 0, which would otherwise give an axis of 0.
        int max = total > 5 ? (maxNumber % 25 == 0 ? maxNumber : maxNumber - maxNumber % 25 + 25) : 5;
        if (max < 5) {
            max = 5;
        }
        // Tick labels sit at fifths of max and use integer division, so max 50 gives 0, 10, 20,
        // 30, 40; d6 is left blank at the far end.
        d1.setText("0");
        d2.setText(String.valueOf(max / 5));
        d3.setText(String.valueOf(max / 5 * 2));
        d4.setText(String.valueOf(max / 5 * 3));
        d5.setText(String.valueOf(max / 5 * 4));
        d6.setText("");
        // Clearing first keeps rows from piling up when printView is called again.
        chartParent.removeAllViews();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                lists.get(i).getTag_id();
                String tag_name = lists.get(i).getTag_name();
                // Inflated with a null parent; bar's layout params come from its own parent inside
                // item_illness, and the cast below requires that parent to be a LinearLayout.
                View view = getLayoutInflater().inflate(R.layout.item_illness, null);
                TextView text = (TextView) view.findViewById(R.id.text);
                View bar = view.findViewById(R.id.bar);
                text.setText(tag_name);
                int number = ProjectUtils.stringToInt(lists.get(i).getTotal());
                // Bar length scales each count against max rather than maxNumber, so a count of 20
                // with max 50 takes 40% of width. When every count is 0, all bars get zero width.
                int chartWidth = maxNumber == 0 ? 0 : (int) (width * (number / (max * 1.0f)));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
                // The width is set before addView, so the layout pass that follows picks it up.
                params.width = chartWidth;
                chartParent.addView(view);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_step_report;
    }
}
