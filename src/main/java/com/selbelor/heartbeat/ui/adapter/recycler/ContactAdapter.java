/*
 * Binds emergency contacts into rows and passes taps to a ContactClickListener. bindData writes a
 * numbered heading when the layout has an index view, shows the remark name or else the plain
 * name, copies the phone and relation, and picks an avatar from the relation. Taps on the row and
 * on the phone become onEdit and onCall. The delete button becomes onDelete with the shown name,
 * but only while more than one contact remains. setListener must be called before rows bind,
 * because the row and phone handlers are attached only if a listener is present at that moment.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseRecycleAdapter;
import com.selbelor.heartbeat.util.ProjectUtils;

public class ContactAdapter extends BaseRecycleAdapter<DataListBean> {

    private ContactClickListener listener;
    private int layoutId = R.layout.item_urgent_contact;

    public ContactAdapter(Context context) {
        super(context);
    }

    /**
     * The given layout must hold the name, phone, relation and avatar views. The index and delete
     * views may be missing, since bindData checks them for null.
     */
    public ContactAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final DataListBean dataListBean) {
        TextView name = (TextView) holder.getView(R.id.tv_add_contact_name);
        TextView phone = (TextView) holder.getView(R.id.tv_add_contact_phone);
        TextView relation = (TextView) holder.getView(R.id.tv_add_contact);
        final View delete = holder.getView(R.id.btn_contact_delete);
        ImageView contact_img = (ImageView) holder.getView(R.id.iv_add_contact);

        TextView index = (TextView) holder.getView(R.id.index);
        if (index != null) {
            // position , 角标从0开始
            index.setVisibility(View.VISIBLE);
            // For position 0 the argument is 1, so the first row's heading is the
            // emergency-contact label followed by ProjectUtils.int2chineseNum(1).
            index.setText(String.format("紧急联系人%s", ProjectUtils.int2chineseNum(position + 1)));
        }
        // This is final so the delete handler below can pass the same name that the row shows.
        final String mName;
        if(TextUtils.isEmpty(dataListBean.getRemark_name())){
           mName =  String.format("%s", dataListBean.getName());
            name.setText(mName);
        }else{
            mName =   String.format("%s", dataListBean.getRemark_name());
            name.setText(mName);
        }
        String mTel =  String.format("%s", dataListBean.getMobile());
        phone.setText(mTel);
        String relations = String.format("%s", dataListBean.getRelation());
        relation.setText(relations);
        // Partner, immediate family and friend map to photo07, photo06 and photo05. A null
        // relation arrives as "null" from String.format, matches none and leaves the image as it
        // was.
        if ("伴侣".equals(relations)) {
            contact_img.setBackgroundResource(R.mipmap.login_photo07);
        } else if ("直系亲属".equals(relations)) {
            contact_img.setBackgroundResource(R.mipmap.login_photo06);
        } else if ("朋友".equals(relations)) {
            contact_img.setBackgroundResource(R.mipmap.login_photo05);
        }
        if (listener != null) {
            // A tap on the row edits the contact, a tap on its number calls it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(position, dataListBean);
                }
            });
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCall(position, dataListBean);
                }
            });
        }
        if (delete != null) {
            try {
                // With one contact in datas the button is disabled, so the last emergency contact
                // cannot be deleted from its row.
                if (datas.size() == 1) {
                    delete.setEnabled(false);
                } else {
                    delete.setEnabled(true);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here the listener is read at click time, unlike the row and phone
                            // handlers, so a listener set after binding still receives deletes.
                            if (listener != null) {
                                listener.onDelete(position, dataListBean, mName);
                            }
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }


    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public interface ContactClickListener {
        void onEdit(int position, DataListBean bean);

        void onDelete(int position, DataListBean bean, String name);

        void onCall(int position, DataListBean bean);
    }
}
