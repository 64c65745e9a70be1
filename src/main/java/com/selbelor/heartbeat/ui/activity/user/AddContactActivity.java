/*
 * Form for a contact's name, phone number and relation. The relation is chosen among three radio
 * buttons, and each choice restyles all three buttons and stores a code in contact: partner "3",
 * direct relative "1", friend "2", and "0" until one is picked. presenter.init() can fill the form
 * through initContact or setRelation, which map a relation label to the same styling and code. The
 * add button sends the trimmed name and phone, the code and the fixed value 2 to
 * AddContactPresenter.addContact.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.AddContactPresenter;
import com.selbelor.heartbeat.ui.view.user.AddContactView;

/**
 * 功能: 新增联系人
 */
public class AddContactActivity extends BaseActivity<AddContactPresenter> implements AddContactView {
    private EditText edName;
    private EditText edPhone;
    private LinearLayout relationView;
    private TextView add;
    private RadioGroup rgMenuContact;
    private RadioButton rbContactPartner;
    private RadioButton rbContact;
    private RadioButton rbContactFriend;
    /**
     * Relation code sent on add. It stays "0" until one of the three set methods runs.
     */
    private String contact = "0";
    private ImageView ivContactBack;

    @Override
    protected AddContactPresenter getPresenter() {
        return new AddContactPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        bindViews();
    }

    private void bindViews() {
        edName = (EditText) findViewById(R.id.ed_add_contact_name);
        edPhone = (EditText) findViewById(R.id.ed_add_contact_phone);
        relationView = (LinearLayout) findViewById(R.id.ll_add_contact_relationView);
        add = (TextView) findViewById(R.id.btn_add_contact_next);
        rgMenuContact = (RadioGroup) findViewById(R.id.rg_add_menu_contact);
        rbContactPartner = (RadioButton) findViewById(R.id.rb_add_contact_partner);
        rbContact = (RadioButton) findViewById(R.id.rb_add_contact);
        rbContactFriend = (RadioButton) findViewById(R.id.rb_add_contact_friend);
        ivContactBack = (ImageView) findViewById(R.id.iv_contact_back);
        // initData runs only after every view is bound, because it calls presenter.init(), and
        // initContact and setRelation write into these fields.
        initData();
    }

    private void initData() {
        edName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        edPhone.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        presenter.init();

        relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ivContactBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read at tap time, so the latest choice wins. For example, picking
                // partner and then friend sends "2".
                presenter.addContact(edName.getText().toString().trim(), edPhone.getText().toString().trim(), contact, 2);
            }
        });

        rgMenuContact.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switches on the id of the newly checked button. Any other id leaves the styling
                // and the code as they are.
                switch (i) {
                    case R.id.rb_add_contact_partner:
                        // 伴侣
                        setPartner();
                        break;
                    case R.id.rb_add_contact:
                        //直系亲属
                        setContact();
                        break;
                    case R.id.rb_add_contact_friend:
                        //朋友
                        setContactFirend();
                        break;
                }
            }
        });
    }

    @Override
    public void ToastMessage(String text) {
        toast(text);
    }

    @Override
    public void setRelation(String result) {
        setContacts(result);
    }

    @Override
    public void initContact(String name, String phone, String rela) {
        edName.setText(name);
        edPhone.setText(phone);
        // Moves the cursor to the end of the filled name. For example, after "abc" it sits at
        // index 3.
        edName.setSelection(edName.getText().toString().length());

        setContacts(rela);
    }

    /**
     * Maps a relation label to its style and code: "伴侣" to partner, "直系亲属" to direct relative and
     * "朋友" to friend. Any other label changes nothing. The label must not be null, since equals is
     * called on it. Only the looks and the code change, not the RadioGroup's checked state.
     */
    private void setContacts(String result) {
        if (result.equals("伴侣")) {
            setPartner();
        } else if (result.equals("直系亲属")) {
            setContact();
        } else if (result.equals("朋友")) {
            setContactFirend();
        }
    }

    /**
     * 设置伴侣
     */
    private void setPartner() {
        // The chosen button gets shape_medicine_on and write_b, and the other two get
        // shape_medicine_tw and black_login. All three are set every time, so the previous choice
        // is undone.
        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_on);
        rbContactPartner.setTextColor(getResources().getColor(R.color.write_b));
        rbContact.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContact.setTextColor(getResources().getColor(R.color.black_login));
        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContactFriend.setTextColor(getResources().getColor(R.color.black_login));
        // The code does not follow the on-screen button order: partner is "3", while direct
        // relative is "1" and friend is "2".
        contact = "3";
    }

    /**
     * 设置直系
     */
    private void setContact() {
        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContactPartner.setTextColor(getResources().getColor(R.color.black_login));
        rbContact.setBackgroundResource(R.drawable.shape_medicine_on);
        rbContact.setTextColor(getResources().getColor(R.color.write_b));
        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContactFriend.setTextColor(getResources().getColor(R.color.black_login));
        contact = "1";
    }

    /**
     * 设置朋友
     */
    private void setContactFirend() {
        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContactPartner.setTextColor(getResources().getColor(R.color.black_login));
        rbContact.setBackgroundResource(R.drawable.shape_medicine_tw);
        rbContact.setTextColor(getResources().getColor(R.color.black_login));
        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_on);
        rbContactFriend.setTextColor(getResources().getColor(R.color.write_b));
        contact = "2";
    }


}
