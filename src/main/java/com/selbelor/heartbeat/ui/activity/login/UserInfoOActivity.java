/*
 * Collects the user's name, sex and birthday on one form, then saves them to preferences and
 * passes them on to MedicineActivity. The sex buttons, the name field's text watcher and focus
 * listener, and the birthday callback each update shared fields or views and then call isInfoNext,
 * which decides whether the next button is active. The birthday is not typed: tapping its label
 * asks the presenter to pick one, and the result comes back through modifyBirthday. initViews must
 * bind every view before initData attaches the listeners, because the listeners use those fields
 * directly.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.SubmitUserInfoPresenter;
import com.selbelor.heartbeat.ui.view.login.SubmitUserInfoView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.widget.ClearEditText;

public class UserInfoOActivity extends BaseActivity<SubmitUserInfoPresenter> implements SubmitUserInfoView{
    private ClearEditText edInfoName;//用户姓名
    private ImageView ivInfoBack;//返回
    private Button btnInfoMen;//男
    private Button btnInfoWomen;//女
    private TextView btnInfoNext;//下一步
    private TextView tvInfoBirthday;//选择生日
    private View infoName;//姓名下线
    private View infoBirthday;//生日下线
    private String birth = "";
    /**
     * The value 0 means no sex has been chosen yet, and only 1 or 2 lets isInfoNext enable the
     * next button.
     */
    private int men = 0; // 男的标识     男 ： 1   女 ： 2
    /**
     * The values of these three fields, not their names, are used as the keys of the intent extras
     * sent to MedicineActivity.
     */
    private String userName = "userName";
    private String userSex = "userSex";
    private String userBirthday = "userBirthday";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info2;
    }

    @Override
    protected SubmitUserInfoPresenter getPresenter() {
        return new SubmitUserInfoPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        edInfoName = (ClearEditText) findViewById(R.id.ed_info_name);
        btnInfoMen = (Button) findViewById(R.id.btn_info_men);
        btnInfoWomen = (Button) findViewById(R.id.btn_info_women);
        btnInfoNext = (TextView) findViewById(R.id.btn_info_next);
        tvInfoBirthday = (TextView) findViewById(R.id.tv_info_birthday);
        infoName = findViewById(R.id.info_name);
        infoBirthday = findViewById(R.id.info_birthday);
        ivInfoBack = (ImageView) findViewById(R.id.iv_info_back);
        //内部加载数据
        initData();
    }

    private void initData() {
        edInfoName.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        //男的图标
        btnInfoMen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnInfoMen.setBackgroundResource(R.mipmap.userinfo_btn_highlight);
                btnInfoWomen.setBackgroundResource(R.mipmap.userinfo_btn_default);
                // Marks male and re-checks the next button, since a chosen sex is one of its three
                // conditions.
                men = 1;
                isInfoNext();
            }
        });
        //女的图标
        btnInfoWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnInfoMen.setBackgroundResource(R.mipmap.userinfo_btn_default);
                btnInfoWomen.setBackgroundResource(R.mipmap.userinfo_btn_highlight);
                men = 2;
                isInfoNext();
            }
        });
        //下一步
        btnInfoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the sex flag into text, giving "1" for male and "2" for female.
                String sex = men +"";
                // The same three values are written to preferences under sp_ keys and are then
                // repeated as intent extras below.
                PreferencesUtils.putString("sp_username", edInfoName.getText().toString());
                PreferencesUtils.putString("sp_userBirth", tvInfoBirthday.getText().toString());
                PreferencesUtils.putString("sp_userSex", sex);
                Intent intent = new Intent();
                intent.setClass(UserInfoOActivity.this,MedicineActivity.class);
                intent.putExtra(userName,edInfoName.getText().toString());
                intent.putExtra(userSex,sex);
                intent.putExtra(userBirthday,tvInfoBirthday.getText().toString());
                startActivity(intent);
            }
        });
        //生日
        tvInfoBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date is not returned here; it arrives later through modifyBirthday.
                presenter.pickBirth();
            }
        });
        //返回
        ivInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //名字改变
        edInfoName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s still holds the old text, so the new length is worked out as old length
                // minus replaced count plus inserted count. Typing one letter into an empty field
                // gives 0 - 0 + 1 = 1, which shows the clear icon and the darker underline;
                // deleting the last letter gives 1 - 1 + 0 = 0.
                if (s.length() - count + after > 0){
                    edInfoName.setClearIconVisible(true);
                    infoName.setBackgroundResource(R.color.black_phone_btm);
                }else {
                    edInfoName.setClearIconVisible(false);
                    infoName.setBackgroundResource(R.color.black_login);

                }
                // This call still sees the old text, so onTextChanged and afterTextChanged call
                // isInfoNext again once the change is applied.
                isInfoNext();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isInfoNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isInfoNext();
            }
        });

        edInfoName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both focus branches apply the same rule: the underline colour depends only on
                // whether the name has text.
                if (!hasFocus){
                    if (edInfoName.getText().length()>0){
                        infoName.setBackgroundResource(R.color.black_phone_btm);
                    }else {
                        infoName.setBackgroundResource(R.color.black_login);
                    }

                }else {
                    if (edInfoName.getText().length()>0){
                        infoName.setBackgroundResource(R.color.black_phone_btm);
                    }else {
                        infoName.setBackgroundResource(R.color.black_login);
                    }
                }

                isInfoNext();

            }
        });

    }

    /**
     * 下一步是否可点击
     */
    private void isInfoNext() {
        // Requires a non-empty name, a non-empty birthday label and a sex of 1 or 2. When the name
        // and birthday are filled but men is still 0, neither branch runs and the button keeps its
        // current state.
        if (edInfoName.getText().length()>0&&tvInfoBirthday.getText().length()>0){
            if (men==1||men==2){
                btnInfoNext.setBackgroundResource(R.mipmap.login_btn_activation);
                btnInfoNext.setEnabled(true);
            }
        }else {
            btnInfoNext.setBackgroundResource(R.mipmap.login_btn_default);
            btnInfoNext.setEnabled(false);
        }
    }

    /**
     * Required by SubmitUserInfoView and does nothing here, since sex is set through the two
     * buttons.
     */
    @Override
    public void modifySex(String mSex) {

    }

    @Override
    public void modifyBirthday(String mBirthday) {
        // Putting the date into the label is what lets isInfoNext see it, because it checks
        // tvInfoBirthday's text. An empty string clears the label and greys the underline.
        tvInfoBirthday.setText(mBirthday);
        if (mBirthday.length()>0){
            infoBirthday.setBackgroundResource(R.color.black_phone_btm);
        }else {
            infoBirthday.setBackgroundResource(R.color.black_login);
        }
        isInfoNext();
    }

    @Override
    public void modifyMedicine(String mMed) {

    }

    @Override
    public void modifyRelation(String mRel) {

    }

    @Override
    public void ToastMessage(String msg) {

    }
}
