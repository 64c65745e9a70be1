/*
 * Hosts the message screen: a two-page pager switched by a radio group, which also moves an
 * underline drawable between the two tabs. The header shows either the relative's name or fixed
 * texts, chosen by the "sp_is_relation" preference, plus a membership icon chosen by "sp_is_vip".
 * initViews binds the widgets and calls initData, which sets up the header, the pages and the
 * listeners. onResume reapplies the membership state, and when the "msgFriend" flag is "2" it
 * switches the header to the relative once and resets the flag.
 */
package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.activity.login.FriendActivity;
import com.selbelor.heartbeat.ui.base.BaseFragment;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.customview.CustomViewPager;
import com.selbelor.heartbeat.ui.fragment.usercenter.UserMessageFragment;
import com.selbelor.heartbeat.ui.fragment.usercenter.UserReportFragment;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.util.ArrayList;

/**
 * 消息界面
 */
public class CycMessage extends BaseFragment {

    private TextView tvMessageTop;
    private ImageView ivMsgVip;
    private RadioGroup rgMenuMessageSelect;
    private RadioButton rbMessageReportSelect;
    private RadioButton rbMessageFindSelect;
    private CustomViewPager vpMessageSelect;
    private ArrayList<Fragment> mList;
    /**
     * Preference key of a one-shot flag checked in onResume.
     */
    private String msgFriend = "msgFriend";
    private ImageView ivMsgFriend;

    private TextView tvMessageCenter;
    private TextView tvMessageBottom;
    private RelativeLayout rlMsgFriend;

    /**
     * Extra key under which friendCode (2) is sent to FriendActivity.
     */
    private String firstFriend = "firstFriend";
    private String TAG = "CycMessage";
    private int friendCode = 2;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cyc_message;
    }
    @Override
    protected void lazyLoad() {

    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Looked up through the hosting activity, so these IDs must be found in the activity's
        // full hierarchy. initData must run after these lookups because it uses every one of these
        // widgets.
        rgMenuMessageSelect = (RadioGroup) getActivity().findViewById(R.id.rg_menu_message_select);
        rbMessageReportSelect = (RadioButton) getActivity().findViewById(R.id.rb_message_report_select);
        rbMessageFindSelect = (RadioButton) getActivity().findViewById(R.id.rb_message_find_select);
        vpMessageSelect = (CustomViewPager) getActivity().findViewById(R.id.vp_message_select);
        rlMsgFriend = (RelativeLayout) getActivity().findViewById(R.id.rl_msg_friend);

        ivMsgVip = (ImageView) getActivity().findViewById(R.id.iv_message_vip);
        ivMsgFriend = (ImageView) getActivity().findViewById(R.id.iv_msg_friend);
        tvMessageTop = (TextView) getActivity().findViewById(R.id.tv_message_top);
        tvMessageCenter = (TextView) getActivity().findViewById(R.id.tv_message_center);
        tvMessageBottom = (TextView) getActivity().findViewById(R.id.tv_message_bottom);
        initData();
    }
    private void initData() {
        isFriend();
        mList = new ArrayList<>();
        // Page order must match the radio cases below: rb_message_report_select shows index 0
        // (UserMessageFragment) and rb_message_find_select shows index 1 (UserReportFragment).
        mList.add(new UserMessageFragment());
        mList.add(new UserReportFragment());

        // Uses this fragment's child fragment manager, so both pages are nested in this
        // fragment.
        FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };
        vpMessageSelect.setAdapter(mFragmentPagerAdapter);
        // With only two pages, a limit of 1 keeps the other page alive, so both pages stay
        // created.
        vpMessageSelect.setOffscreenPageLimit(1);
        vpMessageSelect.setCurrentItem(0);

        //绘制下划线
        Drawable drawable = getResources().getDrawable(R.mipmap.user_select_line);
        // setCompoundDrawables draws with the drawable's own bounds, which default to empty, so
        // the bounds are set here from its minimum size.
        int minimumWidth = drawable.getMinimumWidth();
        int minimumHeight = drawable.getMinimumHeight();
        drawable.setBounds(0,0,minimumWidth,minimumHeight);
        // The underline starts under the first tab to match setCurrentItem(0).
        rbMessageReportSelect.setCompoundDrawables(null, null, null, drawable);
        rbMessageFindSelect.setCompoundDrawables(null, null, null, null);

        rgMenuMessageSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The same drawable instance is moved between the tabs, and each case attaches it
                // to exactly one of them.
                switch (checkedId) {
                    case R.id.rb_message_report_select:
                        vpMessageSelect.setCurrentItem(0);
                        rbMessageReportSelect.setCompoundDrawables(null, null, null, drawable);
                        rbMessageFindSelect.setCompoundDrawables(null, null, null, null);
                        break;
                    case R.id.rb_message_find_select:
                        vpMessageSelect.setCurrentItem(1);
                        rbMessageReportSelect.setCompoundDrawables(null, null, null, null);
                        rbMessageFindSelect.setCompoundDrawables(null, null, null, drawable);
                        break;
                }
            }
        });


        ivMsgFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FriendActivity.class);
                intent.putExtra(firstFriend, friendCode);
                getActivity().startActivity(intent);
            }
        });

    }

    private void isFriend() {
        String is_friend = PreferencesUtils.getString("sp_is_relation");
        // The constant comes first, so a null preference value takes the non-relative branch
        // instead of throwing.
        if ("friend".equals(is_friend)) {
            //是亲友
            initFriend();
        } else {
            //不是亲友
            tvMessageTop.setText("智能筛查用户");
            tvMessageCenter.setText("实时测量，不限次数获取");
            tvMessageBottom.setText("人工智能心电分析报告");
            // Hides the relative row that initFriend shows.
            rlMsgFriend.setVisibility(View.GONE);
        }
    }
    private void initFriend() {
        String s = PreferencesUtils.getString("sp_relation_name");
        tvMessageTop.setText("亲友姓名：" + s);
        tvMessageCenter.setText(" ");
        tvMessageBottom.setText("智能筛查服务");
        rlMsgFriend.setVisibility(View.VISIBLE);
    }

    //获取Vip状态
    private void getVip() {
        String is_vip = PreferencesUtils.getString("sp_is_vip");
        // Every branch sets the icon. "1", "2" and "3" also rewrite tvMessageTop, which replaces
        // any relative name set by isFriend, while any other value resets the icon and keeps the
        // title.
        if ("1".equals(is_vip)) {
            ivMsgVip.setBackgroundResource(R.mipmap.home_icon01_nor);
            tvMessageTop.setText("智能筛查用户");
        } else if ("2".equals(is_vip)){
            ivMsgVip.setBackgroundResource(R.mipmap.home_icon01_activation);
            tvMessageTop.setText("智能筛查用户");
        } else if ("3".equals(is_vip)){
            ivMsgVip.setBackgroundResource(R.mipmap.home_icon01_vip2_activation);
            tvMessageTop.setText("主动管理用户");
        } else {
            ivMsgVip.setBackgroundResource(R.mipmap.home_icon01_nor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getVip runs first, so when the flag is "2" initFriend's title replaces the membership
        // title. The flag is then set to "1", so this happens once for each time the flag is set.
        getVip();
        String f = PreferencesUtils.getString(msgFriend);
        if ("2".equals(f)) {
            //是亲友
            initFriend();
            PreferencesUtils.putString(msgFriend, "1");
        }
    }

}
