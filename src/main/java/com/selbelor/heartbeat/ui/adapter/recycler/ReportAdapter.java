/*
 * Lists entries in item_report rows, each showing the bean's title and, in the time view, its
 * create_time after a fixed label.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class ReportAdapter extends BaseRecycleAdapter<DataListBean> {

    public ReportAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, DataListBean bean) {
        TextView tv1 = (TextView) holder.getView(R.id.title);
        TextView tv2 = (TextView) holder.getView(R.id.time);

        tv1.setText(bean.getTitle());
        // create_time is inserted as the raw string, with no date parsing or reformatting here.
        tv2.setText(String.format("申请时间：%s", bean.getCreate_time()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_report;
    }
}
