/*
 * Shows the user's feedback history, each row with its time, text and reply status. Taps on the
 * content area and on the delete control go to an OnActionListener with the row position and bean.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class FeedbackAdapter extends BaseRecycleAdapter<DataListBean> {

    private OnActionListener listener;

    public FeedbackAdapter(Context context) {
        super(context);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final DataListBean dataListBean) {
        TextView status = (TextView) holder.getView(R.id.status);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView text = (TextView) holder.getView(R.id.text);
        time.setText(dataListBean.getTime());
        text.setText(dataListBean.getContent());
        // Only the string "1" counts as replied and is shown in grey #cccccc. Any other value,
        // null included, shows as awaiting reply in the colorAccent colour.
        if ("1".equals(dataListBean.getIs_reply())) {
            status.setText("已回复");
            status.setTextColor(Color.parseColor("#cccccc"));
        } else {
            status.setText("待回复");
            status.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        // Both handlers read the listener at click time, so setListener may be called after the
        // rows are bound; without a listener, taps do nothing.
        holder.getView(R.id.contentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(position, dataListBean);
                }
            }
        });
        holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position, dataListBean);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_feedback_history;
    }

    /**
     * Callbacks receive the position captured at bind time together with that row's bean.
     */
    public interface OnActionListener {
        void onDelete(int position, DataListBean bean);

        void onClickItem(int position, DataListBean bean);
    }
}
