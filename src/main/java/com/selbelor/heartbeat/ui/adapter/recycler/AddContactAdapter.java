/*
 * Binds each contact bean into a row of a list for adding contacts. The shown name prefers the
 * remark name over the plain name, the phone and relation are copied as text, and the relation
 * picks one of three avatar images. The row layout defaults to item_add_list_contact, and a second
 * constructor swaps in another. Any exception while binding is logged under TAG instead of being
 * thrown.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;

public class AddContactAdapter extends BaseRecycleAdapter<DataListBean> {

    private ContactClickListener listener;
    private int layoutId = R.layout.item_add_list_contact;
    private String TAG = "AddContactAdapter";


    public AddContactAdapter(Context context) {
        super(context);
    }

    /**
     * The given layout must contain the name, phone, relation and iv_item_contact views, or
     * binding stops early and only logs the error.
     */
    public AddContactAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final DataListBean dataListBean) {
        try {
            TextView name = (TextView) holder.getView(R.id.name);
            TextView phone = (TextView) holder.getView(R.id.phone);
            TextView relation = (TextView) holder.getView(R.id.relation);
            ImageView image = (ImageView) holder.getView(R.id.iv_item_contact);
            // isEmpty treats both null and "" as missing, so a contact whose remark is "" shows
            // its plain name.
            if (TextUtils.isEmpty(dataListBean.getRemark_name())){
                name.setText(String.format("%s", dataListBean.getName()));
            }else{
                name.setText(String.format("%s", dataListBean.getRemark_name()));
            }
            phone.setText(String.format("%s", dataListBean.getMobile()));
            // String.format with %s turns a null relation into the text "null", so the equals
            // calls below never see null and match none of the three labels.
            String relatio = String.format("%s", dataListBean.getRelation());
            relation.setText(relatio);
            // Immediate family, friend and partner map to photo06, photo05 and photo07, and any
            // other relation leaves the image background as it was.
            if (relatio.equals("直系亲属")) {
                image.setBackgroundResource(R.mipmap.login_photo06);
            } else if (relatio.equals("朋友")) {
                image.setBackgroundResource(R.mipmap.login_photo05);
            } else if (relatio.equals("伴侣")) {
                image.setBackgroundResource(R.mipmap.login_photo07);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Each callback receives the row position together with its bean, so a handler can act on the
     * contact without looking it up.
     */
    public interface ContactClickListener {
        void onEdit(int position, DataListBean bean);

        void onDelete(int position, DataListBean bean);

        void onCall(int position, DataListBean bean);
    }
}
