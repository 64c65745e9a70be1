/*
 * Shows and edits the signed-in user's profile. After the views are bound, the presenter is asked
 * to init and to fetch the user info, which comes back through setUserInfo. Taps on the name,
 * avatar, sex, birthday, doctor and medicine rows are handed to presenter actions, and results
 * come back through the modify callbacks. Changing the avatar first needs the camera and storage
 * permissions. A picked image comes back through onActivityResult, where it is scaled, saved as a
 * JPEG and passed to the presenter. UserInfoRefresh events from EventBus update the name and
 * avatar while the activity is registered, which lasts from initViews until onDestroy.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.UserInfoPresenter;
import com.selbelor.heartbeat.ui.view.user.UserInfoView;
import com.selbelor.heartbeat.util.GlideUtils;
import com.selbelor.heartbeat.util.ImageUtils;
import com.selbelor.heartbeat.util.MPermissionUtils;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.SdcardUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity<UserInfoPresenter> implements UserInfoView{

    /**
     * This request code is passed to MPermissionUtils for the avatar permission request. It is
     * kept apart from REQUEST_IMAGE, which identifies picker results.
     */
    private static final int REQUEST_PERMISSIONS = 17;
    private Toolbar toolbar;
    private CircleImageView userHead;//头像
    private LinearLayout nameView;
    private TextView tvName;
    private LinearLayout sexView;
    private TextView tvSex;
    private LinearLayout birthView;
    private TextView tvBirth;
    private TextView tvPhone;
    private TextView tvOrgan;
    private TextView tvDoctor;
    private View doctorView;
    private TextView tvDrugs;
    private TextView tvDrugHistory;

    //设置获取图片的字段信息
    public static final String FILE_DIR_NAME = App.getInstance().getResources().getString(R.string.package_name);
    /**
     * The directory name above is read from the App instance's resources when the class is loaded.
     * Together with this folder and the SD path, it builds save paths such as SDPATH + dir +
     * "/images/img_1700000000000.jpg".
     */
    public static final String FILE_IMG_NAME = "images";
    /**
     * onActivityResult only acts on a result that carries this request code together with
     * RESULT_OK.
     */
    public static final int REQUEST_IMAGE = 1001;
    public static final int MAX_PIC_NUM = 9;

    @Override
    protected UserInfoPresenter getPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registration is paired with the isRegistered-guarded unregister in onDestroy. Because
        // onEventBus uses ThreadMode.MAIN, it can touch views directly.
        EventBus.getDefault().register(this);
        bindViews();
        initToolbar(toolbar,"个人资料");
    }

    /**
     * As a field initializer, this array is ready before initViews runs. All three permissions
     * must be granted before an avatar change goes ahead.
     */
    private String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
    
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        userHead = (CircleImageView) findViewById(R.id.userHead);
        nameView = (LinearLayout) findViewById(R.id.nameView);
        tvName = (TextView) findViewById(R.id.tv_user_info_Name);
        sexView = (LinearLayout) findViewById(R.id.sexView);
        tvSex = (TextView) findViewById(R.id.tvSex);
        birthView = (LinearLayout) findViewById(R.id.birthView);
        tvBirth = (TextView) findViewById(R.id.tvBirth);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvOrgan = (TextView) findViewById(R.id.tvOrgan);
        tvDoctor = (TextView) findViewById(R.id.tvDoctor);
        doctorView = findViewById(R.id.doctorView);
        tvDrugs = (TextView) findViewById(R.id.tvDrugs);
        tvDrugHistory = (TextView) findViewById(R.id.tvDrugHistory);

        // init() is called before getUserInfo(), and both run before any click listener below is
        // attached.
        presenter.init();

        presenter.getUserInfo();

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.modifyUserName();
            }
        });

        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any one of the three permissions is missing, they are requested. On grant the
                // avatar flow continues, and on denial a tips dialog is shown. If all are already
                // granted, the flow starts at once with no prompt.
                if (!MPermissionUtils.checkPermissionAllGranted(activity, permissions)){
                    MPermissionUtils.requestPermissionsResult(activity, REQUEST_PERMISSIONS,
                            permissions, new MPermissionUtils.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    presenter.modifyUserHead();
                                }
                                @Override
                                public void onPermissionDenied() {
                                    MPermissionUtils.showTipsDialog(activity);
                                }
                            });
                } else {
                    presenter.modifyUserHead();
                }
            }
        });
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickSex();
            }
        });
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickBirth();
            }
        });

        // Only a stored value of "1" hides the doctor row. Any other value, including none, shows
        // it.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))){
            doctorView.setVisibility(View.GONE);
        } else {
            doctorView.setVisibility(View.VISIBLE);
        }

        tvDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.callDoctor();
            }
        });

        tvDrugs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickMedicine();
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setUserInfo(BaseResultBean resultBean) {
        // This method expects the result to carry both a data object and its nested doctor object,
        // because every field below is read through them.
        GlideUtils.loadHead(resultBean.getData().getHead_img(),userHead);
        tvName.setText(resultBean.getData().getName());
        // Sex code "1" shows male and "2" shows female. Anything else shows undisclosed. Calling
        // equals on the literal means a null code falls to the last branch instead of throwing.
        if ("1".equals(resultBean.getData().getSex())){
            tvSex.setText("男");
        } else if ("2".equals(resultBean.getData().getSex())){
            tvSex.setText("女");
        } else {
            tvSex.setText("保密");
        }
        tvBirth.setText(resultBean.getData().getBirthday());
        tvOrgan.setText(resultBean.getData().getDoctor().getHospital_name());
        tvPhone.setText(resultBean.getData().getMobile());

        // The call icon on the right appears only when the doctor has a mobile number. Passing
        // zeros clears the drawables, so an icon left over from an earlier load is removed.
        if (TextUtils.isEmpty(resultBean.getData().getDoctor().getMobile())){
            tvDoctor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvDoctor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.call, 0);
        }
        tvDoctor.setText(resultBean.getData().getDoctor().getName());
        tvDrugHistory.setText(resultBean.getData().getDrug_history_name());
    }

    @Override
    public void modifySex(String sex) {
        tvSex.setText(sex);
    }

    @Override
    public void modifyBirthday(String birthday) {
        tvBirth.setText(birthday);
    }

    @Override
    public void modifyHead(String url) {
        GlideUtils.loadHead(url,userHead);
    }

    @Override
    public void modifyMedicine(String medicine) {
        tvDrugHistory.setText(medicine);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(UserInfoRefresh event){
        // Each field is applied only when it is non-empty. For example, an event that carries only
        // a name leaves the avatar as it is.
        if (event != null){
            if (!TextUtils.isEmpty(event.getName())){
                tvName.setText(event.getName());
            }
            if (!TextUtils.isEmpty(event.getHeadPath())){
                GlideUtils.loadHead(event.getHeadPath(),userHead);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When both checks pass, data is used without a null check.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK){
            List<String> list = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used, even if the picker returned several.
            if (list != null && list.size()>0) {
                String imgPath = list.get(0);
                SdcardUtils sdcard = new SdcardUtils();
                // 按尺寸压缩
                Bitmap bitmap = ImageUtils.compressScaleByWH(imgPath, 480, 480);
                // save 压缩图到sd卡
                imgPath = sdcard.getSDPATH() + FILE_DIR_NAME + "/" + FILE_IMG_NAME + "/" + String.format("img_%d.jpg", System.currentTimeMillis());
                // The bitmap was scaled to fit 480×480 and is written as a JPEG to a new path
                // named after the current time in milliseconds, so repeated picks do not overwrite
                // each other.
                ImageUtils.save(bitmap, imgPath, Bitmap.CompressFormat.JPEG, true);
                //加载图片
                GlideUtils.loadHead(list.get(0),userHead);
                // The avatar preview above loads the original picked file, while the presenter
                // receives the compressed copy under the key "head". Any exception from that call
                // is only printed, so the screen stays open.
                try {
                    presenter.modifyUserHead("head",imgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check lets onDestroy run even when registration in initViews never
        // happened.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
