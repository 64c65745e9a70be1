/*
 * Collects a new contact's name, phone and relation, and submits them to AddContactPresenter. The
 * relation is kept as a string code in contact, which stays "0" until a radio button is chosen.
 * Every text change, focus change and relation choice reruns isBeginLogin. That method enables the
 * next button only when both fields have text and a relation is set. Each field's underline view
 * turns one color when the field has text and another when it is empty. The presenter reports back
 * through ToastMessage, which logs and toasts the message.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.AddContactPresenter;
import com.selbelor.heartbeat.ui.view.user.AddContactView;
import com.selbelor.heartbeat.widget.ClearEditText;

public class ContactActivity extends BaseActivity<AddContactPresenter> implements AddContactView {

    private TextView btnContactNext;
    private ImageView ivContactBack;
    private ClearEditText edContactName;
    private ClearEditText edContactPhone;
    private RadioGroup rgMenuContact;
    private RadioButton rbContactPartner;
    private RadioButton rbContact;
    private RadioButton rbContactFriend;
    private String startAct = "startAct";
    private String userName = "userName";
    private String userSex = "userSex";
    private String userBirthday = "userBirthday";
    private String userMedicine = "userMedicine";
    private View contactName;
    private View contactPhone;
    private TextView tvContactHint1;
    private TextView tvContactHint2;
    private String TAG="ContactActivity";
    private String name;
    private String sex;
    private String birthday;
    private String medicine;
    private String medStart="MedicineActivity";
    private String start;

    private String addStart="ContactListActivity";
    /**
     * "0" means no relation is chosen yet, and isBeginLogin keeps next disabled while it holds.
     * The radio handler replaces it with "3", "1" or "2".
     */
    private String contact="0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected AddContactPresenter getPresenter() {
        return new AddContactPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        edContactName = findViewById(R.id.ed_contact_name);
        edContactPhone = findViewById(R.id.ed_contact_phone);
        contactName = findViewById(R.id.v_contact_name);
        contactPhone = findViewById(R.id.v_contact_phone);
        rgMenuContact = findViewById(R.id.rg_menu_contact);
        rbContactPartner = findViewById(R.id.rb_contact_partner);
        rbContact = findViewById(R.id.rb_contact);
        rbContactFriend = findViewById(R.id.rb_contact_friend);
        btnContactNext = findViewById(R.id.btn_contact_next);
        ivContactBack = findViewById(R.id.iv_contact_back_);
        tvContactHint1 = findViewById(R.id.tv_contact_hint1);
        tvContactHint2 = findViewById(R.id.tv_contact_hint2);

        initData();
    }

    private void initData() {
        ivContactBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // This click can only happen after isBeginLogin has enabled the button, so at that point
        // both fields have text and contact is not "0".
        btnContactNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG,"edContactName:"+edContactName.getText().toString());
                Log.e(TAG,"edContactPhone:"+edContactPhone.getText().toString());
                Log.e(TAG,"contact:"+contact);
             // Sends the raw field text, the relation code and a fixed 1. Feedback comes back
             // through ToastMessage.
             presenter.addContact(edContactName.getText().toString(),edContactPhone.getText().toString(),contact,1);
            }
        });

        edContactName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged computes the length the text will have after the edit. Typing
                // one character into an empty field gives 0 - 0 + 1 = 1, so the underline turns
                // black_phone_btm. Deleting both characters of "ab" gives 2 - 2 + 0 = 0, so it
                // turns black_login.
                if (s.length() - count + after > 0) {
                    contactName.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    contactName.setBackgroundResource(R.color.black_login);
                }

                // Here the text has not changed yet, so this check sees the old content. The call
                // in afterTextChanged is the one that reflects the final text.
                isBeginLogin();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isBeginLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isBeginLogin();
            }
        });

        edContactPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The phone underline uses the same length rule as the name field. For example,
                // pasting "123" into an empty field gives 0 - 0 + 3 = 3, which is positive, so it
                // turns black_phone_btm.
                if (s.length() - count + after > 0) {
                    contactPhone.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    contactPhone.setBackgroundResource(R.color.black_login);
                }
                isBeginLogin();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isBeginLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isBeginLogin();
            }
        });

        edContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whether focus is gained or lost, the underline color depends only on whether the
                // field currently has text.
                if (!hasFocus) {
                    if (edContactName.getText().length() > 0) {
                        contactName.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        contactName.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edContactName.getText().length() > 0) {
                        contactName.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        contactName.setBackgroundResource(R.color.black_login);
                    }
                }
                isBeginLogin();
            }
        });

        edContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The phone field follows the same rule: its underline is black_phone_btm when it
                // has text and black_login when it is empty, whatever the focus state.
                if (!hasFocus) {
                    if (edContactPhone.getText().length() > 0) {
                        contactPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        contactPhone.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edContactPhone.getText().length() > 0) {
                        contactPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        contactPhone.setBackgroundResource(R.color.black_login);
                    }
                }
                isBeginLogin();
            }
        });

        // The chosen button gets shape_medicine_on with write_b text, and the other two get
        // shape_medicine_tw with black_login text. The handler then stores that button's code and
        // rechecks the next button. For example, choosing rb_contact sets contact to "1".
        rgMenuContact.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_contact_partner:

                        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_on);
                        rbContactPartner.setTextColor(getResources().getColor(R.color.write_b));

                        rbContact.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContact.setTextColor(getResources().getColor(R.color.black_login));

                        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContactFriend.setTextColor(getResources().getColor(R.color.black_login));
                        contact="3";
                        isBeginLogin();
                        break;
                    case R.id.rb_contact:
                        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContactPartner.setTextColor(getResources().getColor(R.color.black_login));

                        rbContact.setBackgroundResource(R.drawable.shape_medicine_on);
                        rbContact.setTextColor(getResources().getColor(R.color.write_b));

                        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContactFriend.setTextColor(getResources().getColor(R.color.black_login));
                        contact="1";
                        isBeginLogin();
                        break;
                    case R.id.rb_contact_friend:
                        rbContactPartner.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContactPartner.setTextColor(getResources().getColor(R.color.black_login));

                        rbContact.setBackgroundResource(R.drawable.shape_medicine_tw);
                        rbContact.setTextColor(getResources().getColor(R.color.black_login));

                        rbContactFriend.setBackgroundResource(R.drawable.shape_medicine_on);
                        rbContactFriend.setTextColor(getResources().getColor(R.color.write_b));
                        contact="2";
                        isBeginLogin();
                        break;
                    // An id other than the three buttons leaves contact and the styling unchanged.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Enables next with the activation image only when name and phone are non-empty and contact is
     * not "0". Otherwise it disables the button and shows the default image. For example, name
     * "A", phone "" and contact "1" leave it disabled.
     */
    private void isBeginLogin() {
        if (edContactName.getText().length() > 0 && edContactPhone.getText().
                length() > 0 && !contact.equals("0")) {

            btnContactNext.setBackgroundResource(R.mipmap.login_btn_activation);
            btnContactNext.setEnabled(true);

        } else {

            btnContactNext.setBackgroundResource(R.mipmap.login_btn_default);
            btnContactNext.setEnabled(false);
        }

    }

    @Override
    public void ToastMessage(String message) {
        // The message is logged first and then shown as a short toast using the application
        // context.
        Log.e(TAG,message);
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void initContact(String name, String phone, String relation) {

    }

    @Override
    public void setRelation(String str) {

    }


}
