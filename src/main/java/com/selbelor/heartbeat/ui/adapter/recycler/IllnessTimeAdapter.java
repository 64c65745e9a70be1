/*
 * Lists time ranges in item_illness_time rows, one per DataListBean, each built from the bean's
 * start and end values.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class IllnessTimeAdapter extends BaseRecycleAdapter<DataListBean> {

    public IllnessTimeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, DataListBean bean) {
        TextView tv1 = (TextView) holder.getView(R.id.time);
        tv1.setText(bean.getTitle());
        // This formatted range is what the row ends up showing, replacing the title set just
        // above; a start of 08:00 and an end of 09:30 read 08:00~09:30.
        tv1.setText(String.format("%s~%s", bean.getStart(), bean.getEnd()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_illness_time;
    }
}
