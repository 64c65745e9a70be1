/*
 * Shows the profile screen for either the user or a linked relative: name, phone, membership
 * icons, expiry text and drug history, with buttons that open the settings, contacts, medicine and
 * service screens. Most values come from PreferencesUtils keys. initView binds the widgets, and
 * initDate reads the cached identity and wires the click handlers. onResume reapplies the
 * membership state and asks UserInfoPresenter for fresh user info, which comes back through
 * setUserInfo and is cached for the next initDate. A "meFriend" preference equal to "2" makes the
 * next onResume switch the header to the relative and reset the flag to "1".
 */
package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.activity.setting.SettingActivity;
import com.selbelor.heartbeat.ui.activity.user.AIServiceActivity;
import com.selbelor.heartbeat.ui.activity.user.AIVipActivity;
import com.selbelor.heartbeat.ui.activity.user.ContactListActivity;
import com.selbelor.heartbeat.ui.activity.user.UserMedicineActivity;
import com.selbelor.heartbeat.ui.base.BaseFragments;
import com.selbelor.heartbeat.ui.presenter.user.UserInfoPresenter;
import com.selbelor.heartbeat.ui.view.user.UserInfoView;
import com.selbelor.heartbeat.util.BitmapUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;

/**
 * 心率-用户-我-界面
 */
public class CycMe extends BaseFragments<UserInfoPresenter> implements UserInfoView  {

    /**
     * Used only as the log tag in onActivityResult.
     */
    private static String TAG = "CycMe";
    private TextView tvUserTop;

    private LinearLayout llUserVip;
    private LinearLayout llMeFriend;
    private ImageView ivUserVipNor;
    private TextView tvUserVipNor;

    private ImageView ivUserAi;
    private TextView tvUserMedicine;
    private Button btnUserMedicine;

    private LinearLayout llUserService1;
    private TextView tvUserServiceTime1;
    private Button btnUserServiceTime1;

    private LinearLayout llUserService2;
    private TextView tvUserServiceTime2;
    private Button btnUserServiceTime2;


    /**
     * Filled by isFriend or initFriend, from either the user's own keys or the relative keys;
     * initDate reads them only after isFriend has run.
     */
    private String phone;
    private String name;



    private static final int PREPARE_REQUESTCODE = 1;
    private static final int ECG_REQUESTCODE = 2;
    private static final int LOAD_REQUESTCODE = 3;
    /**
     * Serves both as the request code for UserMedicineActivity and as the result code that
     * onActivityResult expects back.
     */
    private static final int USER_MEDICINE = 4;
    /**
     * Extra key read from the returned intent in onActivityResult.
     */
    private String USER_TYPE_MEDICINE="USER_TYPE_MEDICINE";

    //底部部分
    private LinearLayout llUserService;
    private TextView tvUserServiceTime;
    private Button btnUserServiceTime;

    private LinearLayout llUserContact1;
    private ImageView ivUserContact1;
    private TextView tvUserContact1;
    private Button btnUserContact1;

    //头像部分
    private ImageView ivUserTopVip;
    private TextView tvUserCenter;
    private ImageView ivUserSetting;
    private TextView tvUserName;
    private TextView tvUserPhone;
    /**
     * Preference key of a one-shot flag checked in onResume.
     */
    private String meFriend = "meFriend";

    /**
     * Reassigned each time a dialog is built, so it always refers to the button of the most recent
     * dialog.
     */
    private TextView btnWechatYes;

    @Override
    protected int setLayout() {
        return R.layout.fragment_cyc_me;
    }
    @Override
    protected void initView()  {

        // Views are looked up through the hosting activity rather than this fragment's own view,
        // and findViewById returns the first match, so each ID must lead to the intended widget
        // within the whole activity hierarchy.
        ivUserTopVip = (ImageView) getActivity().findViewById(R.id.iv_user_top_vip);
        tvUserTop = (TextView) getActivity().findViewById(R.id.tv_user_top);
        tvUserCenter = (TextView) getActivity().findViewById(R.id.tv_user_center);
        ivUserSetting = (ImageView) getActivity().findViewById(R.id.iv_user_setting);
        tvUserName = (TextView) getActivity().findViewById(R.id.tv_user_name);
        tvUserPhone = (TextView) getActivity().findViewById(R.id.tv_user_phone);

        llUserService = (LinearLayout) getActivity().findViewById(R.id.ll_user_service);
        llUserVip = (LinearLayout) getActivity().findViewById(R.id.ll_user_vip);
        ivUserVipNor = (ImageView) getActivity().findViewById(R.id.iv_user_vip_nor);
        tvUserVipNor = (TextView) getActivity().findViewById(R.id.tv_user_vip_nor);
        tvUserServiceTime = (TextView) getActivity().findViewById(R.id.tv_user_service_time);
        btnUserServiceTime = (Button) getActivity().findViewById(R.id.btn_user_service_time);
        llUserContact1 = (LinearLayout) getActivity().findViewById(R.id.ll_user_contact_1);
        ivUserContact1 = (ImageView) getActivity().findViewById(R.id.iv_user_contact_1);
        tvUserContact1 = (TextView) getActivity().findViewById(R.id.tv_user_contact_1);
        btnUserContact1 = (Button) getActivity().findViewById(R.id.btn_user_contact_1);
        tvUserMedicine = (TextView) getActivity().findViewById(R.id.tv_user_medicine);
        btnUserMedicine = (Button) getActivity().findViewById(R.id.btn_user_medicine);


        tvUserServiceTime1 = (TextView) getActivity().findViewById(R.id.tv_user_service_time_1);
        llUserService1 = (LinearLayout) getActivity().findViewById(R.id.ll_user_service_1);


        tvUserServiceTime2 = (TextView) getActivity().findViewById(R.id.tv_user_service_time_2);
        llUserService2 = (LinearLayout) getActivity().findViewById(R.id.ll_user_service_2);
        llMeFriend = (LinearLayout) getActivity().findViewById(R.id.ll_me_friend);
        ivUserAi = (ImageView) getActivity().findViewById(R.id.iv_user_ai);



    }

    @Override
    protected void initDate()  {
        // Shows the drug history cached by the previous setUserInfo until the request made in
        // onResume answers.
        String medicine = PreferencesUtils.getString("sp_userMedicine");
        tvUserMedicine.setText(medicine);

        // isFriend must run before the three setText calls below because it fills name and phone.
        // For a relative, initFriend has already set the same text, so these calls repeat it.
        isFriend();
        tvUserTop.setText(name);
        tvUserName.setText(name);
        tvUserPhone.setText(phone);



        ivUserSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        //服务时间
        btnUserServiceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWechat();
            }
        });

        btnUserContact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactListActivity.class);
                startActivity(intent);
            }
        });

        btnUserMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserMedicineActivity.class);
                // Started for a result so that onActivityResult can refetch the user info when the
                // medicine screen returns.
                startActivityForResult(intent, USER_MEDICINE);
            }
        });

        llUserService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AIServiceActivity.class);
                startActivity(intent);
            }
        });

        llUserService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AIVipActivity.class);
                startActivity(intent);
            }
        });
    }

    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when both the request code and the result code equal USER_MEDICINE (4); every
        // other pair is ignored. The returned value is only logged, and the shown drug history is
        // refreshed by refetching through the presenter, which ends in setUserInfo.
        if (resultCode == USER_MEDICINE && requestCode == USER_MEDICINE) {
            String userMedicine = data.getStringExtra(USER_TYPE_MEDICINE);
            Log.i(TAG, "prepare time:" + userMedicine);
            // 个人信息
            presenter.getUserInfo();

        }
    }

    public void showDialogWechat() {
        /*弹出微信对话框*/
        final Dialog mDialog = new Dialog(getActivity());
        // A window feature must be requested before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wechat, null);
        mDialog.setContentView(v);
        mDialog.show();
        /*控件初始化*/
        initArrhythmiaView(v,mDialog);

    }

    private void initArrhythmiaView(View v, final Dialog mDialog) {
        btnWechatYes = (TextView) v.findViewById(R.id.btn_wechat_yes);
        btnWechatYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap decodes the bundled image again, passes it to
                // BitmapUtil.saveBmp2Gallery under the name "yishi" and then closes the dialog.
                Bitmap srcDate= BitmapFactory.decodeResource(getResources(), R.mipmap.people_photo02);
                BitmapUtil.saveBmp2Gallery(getActivity(), srcDate, "yishi");
                mDialog.dismiss();
            }
        });
    }

    //获取vip状态
    private void getVip() {
        String vip = PreferencesUtils.getString("sp_is_vip");
        // "1" and "2" share a label but set different icons, and "3" sets the other label and the
        // activated icons. Any other value leaves the previous icons and label untouched, while
        // the two expiry texts below are set in every case.
        if ("1".equals(vip)) {
            ivUserAi.setBackgroundResource(R.mipmap.home_icon01_nor);
            ivUserTopVip.setBackgroundResource(R.mipmap.home_icon01_nor);
            tvUserCenter.setText("智能筛查用户");
            ivUserVipNor.setBackgroundResource(R.mipmap.home_icon01_vip2_nor);
        } else if ("2".equals(vip)){
            ivUserAi.setBackgroundResource(R.mipmap.home_icon01_activation);
            ivUserTopVip.setBackgroundResource(R.mipmap.home_icon01_activation);
            tvUserCenter.setText("智能筛查用户");
            ivUserVipNor.setBackgroundResource(R.mipmap.home_icon01_vip2_nor);
        } else if ("3".equals(vip)){
            ivUserAi.setBackgroundResource(R.mipmap.home_icon01_activation);
            ivUserTopVip.setBackgroundResource(R.mipmap.home_icon01_vip2_activation);
            tvUserCenter.setText("主动管理用户");
            ivUserVipNor.setBackgroundResource(R.mipmap.home_icon01_vip2_activation);
        }

        tvUserServiceTime.setText(PreferencesUtils.getString("sp_vip_time"));
        tvUserServiceTime1.setText(PreferencesUtils.getString("sp_vip_time"));
    }

    private void isFriend() {
        String is_friend = PreferencesUtils.getString("sp_is_relation");
        // Only the exact stored text "friend" selects the relative's data. Anything else falls
        // back to the user's own phone and name and shows the llMeFriend row.
        if (is_friend.equals("friend")) {
            //是亲友
            initFriend();
        } else {
            //不是亲友
            phone = PreferencesUtils.getString("sp_userPhone");
            name = PreferencesUtils.getString("sp_username");
            llMeFriend.setVisibility(View.VISIBLE);
        }
    }
    //亲友
    private void initFriend() {
        // Sets the header text itself as well, since onResume also calls it after initDate has
        // already filled the header.
        phone = PreferencesUtils.getString("sp_relation_phone");
        name = PreferencesUtils.getString("sp_relation_name");
        llMeFriend.setVisibility(View.GONE);
        tvUserTop.setText(name);
        tvUserName.setText(name);
        tvUserPhone.setText(phone);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so the key event is reported as not consumed by this fragment.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getVip reads only cached preferences. The presenter call below is what refreshes the
        // drug history, through setUserInfo.
        getVip();

        /*心率-用户-我-获取用户信息*/
        presenter.getUserInfo();

        String f = PreferencesUtils.getString(meFriend);
        if ("2".equals(f)) {
            //是亲友
            initFriend();
            // Resetting the flag to "1" limits the relative refresh to once for each time the flag
            // is set to "2".
            PreferencesUtils.putString(meFriend, "1");
        }

    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected UserInfoPresenter getPresenter() {
        // A new presenter bound to this view; its replies come back through the UserInfoView
        // methods below.
        return new UserInfoPresenter(this);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //心率-用户-我-获取用户信息
    @Override
    public void setUserInfo(BaseResultBean data) {
        // Only the drug history is kept and shown; the rest of the reply is not used here.
        PreferencesUtils.putString("sp_userMedicine",data.getData().getDrug_history_name());
        // Shows the same value that was just cached, so the screen and the preferences agree.
        tvUserMedicine.setText(data.getData().getDrug_history_name());
    }

    //修改头像
    @Override
    public void modifyHead(String data) {
    }

    //修改用药史
    @Override
    public void modifyMedicine(String data) {

    }

    //修改性别
    @Override
    public void modifySex(String data) {

    }

    //修改生日
    @Override
    public void modifyBirthday(String data) {

    }

    /**
     * Presenter messages are dropped, and nothing is shown.
     */
    @Override
    public void ToastMessage(String msg) {

    }



}
