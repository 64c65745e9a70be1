/*
 * Fills each row of the full package list from a ComboAllBean with the item_combo_all layout,
 * writing only the package name.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.me.ComboAllBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class ComboAllAdapter extends BaseRecycleAdapter<ComboAllBean> {


    public ComboAllAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, ComboAllBean comboAllBean) {
        TextView combo_all_name = (TextView) holder.getView(R.id.tv_combo_all_name);
        TextView combo_pay = (TextView) holder.getView(R.id.tv_combo_pay);
        // The name goes straight from the bean to the view, so a null name shows as an empty
        // label.
        combo_all_name.setText(comboAllBean.getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_combo_all;
    }
}
