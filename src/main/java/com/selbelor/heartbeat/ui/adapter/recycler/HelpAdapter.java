/*
 * Shows each DataListBean's title in item_help rows; getLayoutId names the row layout and bindData
 * writes the title into its text view.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class HelpAdapter extends BaseRecycleAdapter<DataListBean> {

    public HelpAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, DataListBean bean) {
        TextView tv = (TextView) holder.getView(R.id.text);
        tv.setText(bean.getTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_help;
    }
}
