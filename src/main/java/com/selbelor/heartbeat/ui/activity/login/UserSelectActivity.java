/*
 * Lets a person choose between user mode and relatives mode before logging in. A two-page view
 * pager shows one fragment per mode. The radio group switches the page, moves the underline
 * drawable, and rewrites the hint and the button label. The button label then acts as the mode
 * state: its click handler compares the text to decide where to go, and in user mode it also
 * branches on LoginPresenter.isUserInfo.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.customview.CustomViewPager;
import com.selbelor.heartbeat.ui.fragment.userselect.RelativesSelectFragment;
import com.selbelor.heartbeat.ui.fragment.userselect.UserSelectFragment;
import com.selbelor.heartbeat.ui.presenter.login.LoginPresenter;
import com.selbelor.heartbeat.util.ActivityStack;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.util.ArrayList;

public class UserSelectActivity extends BaseActivity {

    private String TAG = "UserSelectActivity";
    private LinearLayout llUserSelectBack;//返回
    private RadioGroup rgMenuUserSelect;//切换
    private TextView btnUserSelect;//进入
    private RadioButton rbUserSelect;//用户切换
    private RadioButton rbHomeSelect;//亲友切换
    private CustomViewPager vpUserSelect;//页面切换
    private ArrayList<Fragment> mList;
    private TextView tvUserHint;
    /**
     * Key of the extra sent to FriendActivity with value 1.
     */
    private String firstFriend = "firstFriend";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_select;
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter is created, so BaseActivity receives null for this screen.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llUserSelectBack = (LinearLayout) findViewById(R.id.ll_user_select_back);
        rgMenuUserSelect = (RadioGroup) findViewById(R.id.rg_menu_user_select);
        rbUserSelect = (RadioButton) findViewById(R.id.rb_user_select);
        rbHomeSelect = (RadioButton) findViewById(R.id.rb_home_select);
        vpUserSelect = (CustomViewPager) findViewById(R.id.vp_user_select);
        tvUserHint = (TextView) findViewById(R.id.tv_user_hint);
        btnUserSelect = (TextView) findViewById(R.id.btn_user_select);
        //内部加载数据
        initData();
    }

    private void initData() {
        llUserSelectBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = new ArrayList<>();
        mList.add(new UserSelectFragment());
        mList.add(new RelativesSelectFragment());

        // Pages come straight from mList, so page 0 is the user fragment and page 1 the relatives
        // fragment, matching the indices the radio buttons select.
        FragmentPagerAdapter fp = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };
        vpUserSelect.setAdapter(fp);
        // With only two pages, a limit of 1 keeps the page not on screen in memory.
        vpUserSelect.setOffscreenPageLimit(1);
        vpUserSelect.setCurrentItem(0);

        // Bounds are set from the drawable's minimum size because setCompoundDrawables draws with
        // the bounds it is given. The same drawable object is reused as the underline of whichever
        // tab is checked.
        Drawable drawable = getResources().getDrawable(R.mipmap.user_select_line);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        rbUserSelect.setCompoundDrawables(null,null,null,drawable);
        // Starts with the user tab underlined, matching page 0.
        rbHomeSelect.setCompoundDrawables(null,null,null,null);

        rgMenuUserSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_user_select:
                        vpUserSelect.setCurrentItem(0);
                        rbUserSelect.setCompoundDrawables(null,null,null,drawable);
                        rbHomeSelect.setCompoundDrawables(null,null,null,null);
                        // The label text set here is compared in the button handler, so changing
                        // these strings means changing those checks too.
                        tvUserHint.setText("如只需查看亲友数据，请选择亲友模式");
                        btnUserSelect.setText("用户登录");

                        break;
                    case R.id.rb_home_select:
                        vpUserSelect.setCurrentItem(1);
                        rbUserSelect.setCompoundDrawables(null,null,null,null);
                        rbHomeSelect.setCompoundDrawables(null,null,null,drawable);
                        tvUserHint.setText("   ");
                        btnUserSelect.setText("亲友登录");
                        break;
                }
            }
        });

        btnUserSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断当前是      亲友登录       或者        用户登录
                if (btnUserSelect.getText().toString().equals("亲友登录")){
                    Intent intent = new Intent();
                    intent.setClass(UserSelectActivity.this,FriendActivity.class);
                    intent.putExtra(firstFriend,1);
                    startActivity(intent);
                    finish();
                }else if (btnUserSelect.getText().toString().equals("用户登录")){
                    // Records patient mode in preferences before either navigation below.
                    PreferencesUtils.putString("sp_is_relation","patient");
                    // isUserInfo is read as a static field of LoginPresenter. The value 2 opens
                    // the info form, 3 opens the main screen, and any other value leaves the user
                    // on this screen.
                    if (LoginPresenter.isUserInfo == 2){
                        Intent intent = new Intent();
                        intent.setClass(UserSelectActivity.this,UserInfoOActivity.class);
                        startActivity(intent);
                        finish();
                    }else if (LoginPresenter.isUserInfo == 3){
                        Intent intent = new Intent();
                        intent.setClass(UserSelectActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Unlike the other branches, this one does not call finish and relies on
                        // ActivityStack's popAllActivitys instead.
                        ActivityStack.getScreenManager().popAllActivitys();
                    }
                }
            }
        });

    }
}
