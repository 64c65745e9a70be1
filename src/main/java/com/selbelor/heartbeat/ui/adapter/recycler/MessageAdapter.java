/*
 * Shows messages as item_msg rows with title, time and body, and greys out the ones marked read.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class MessageAdapter extends BaseRecycleAdapter<DataListBean> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, DataListBean bean) {
        TextView tv1 = (TextView) holder.getView(R.id.title);
        TextView tv2 = (TextView) holder.getView(R.id.time);
        TextView tv3 = (TextView) holder.getView(R.id.detail);

        tv1.setText(bean.getTitle());
        tv2.setText(bean.getTime());
        // Turns the two-character sequences backslash-n, backslash-t and backslash-r in the stored
        // text into a real newline, tab and carriage return, so text holding a literal \n shows as
        // two lines.
        String content = bean.getContent().replace("\\n", "\n").replace("\\t", "\t").replace("\\r", "\r");
        tv3.setText(content);

        // Only the string "1" counts as read and gets grey 153,153,153; any other value, null
        // included, gets the darker #515151. The time view keeps its color in both cases.
        if ("1".equals(bean.getIs_read())) {
            tv1.setTextColor(Color.rgb(153, 153, 153));
            tv3.setTextColor(Color.rgb(153, 153, 153));
        } else {
            tv1.setTextColor(Color.parseColor("#515151"));
            tv3.setTextColor(Color.parseColor("#515151"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg;
    }
}
