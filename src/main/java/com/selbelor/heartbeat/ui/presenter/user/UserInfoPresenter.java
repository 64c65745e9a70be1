/*
 * Runs the user profile screen: it loads the profile, builds pop-up pickers for sex and medicines,
 * and sends each edited field to the server as a type/val pair before updating the view.
 * getUserInfo stores the result in userBean and then asks for the medicine list, so addMedicine
 * can pre-check the medicines already in the user's drug history. init must run before pickSex or
 * pickMedicine, because it creates both dialogs and the medicineParent container that addMedicine
 * fills. The medicine dialog's confirm button joins the checked boxes' ids and names and passes
 * them to modifyUserInfo, whose success callback picks the view setter by type.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.user.ModifyNameActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.UserInfoView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.FlowLiner;
import com.selbelor.heartbeat.widget.dialog.HeadPopuWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

public class UserInfoPresenter extends BasePresenter<UserInfoView> {

    private HeadPopuWindow sexDialog;
    private HeadPopuWindow medicineDialog;
    private FlowLiner medicineParent;
    /**
     * Set only by getUserInfo's success callback; addMedicine reads it for the drug history, and
     * callDoctor dereferences it without a check, so it needs a loaded profile.
     */
    private BaseResultBean userBean;
    /**
     * Holds the comma-joined ids from the last confirmed medicine choice.
     */
    private String drugs = "";
    /**
     * Every box addMedicine builds is appended here; the confirm button scans this list, not the
     * dialog's views, to find what is checked.
     */
    private List<CheckBox> drugRadios = new ArrayList<>();

    public UserInfoPresenter(UserInfoView view) {
        super(view);
    }


    /**
     * Builds both dialogs; call it before pickSex, pickMedicine or any medicine list arrives,
     * otherwise those find null fields.
     */
    public void init() {
        initSexDialog();
        initMedicineDialog();
    }


    private void initSexDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pick_sex, null);
        view.findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                // The server gets the code "1" or "2"; the label is passed along only as the text
                // the view shows after a successful save.
                modifyUserInfo("sex", "1", "男");
            }
        });

        view.findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                modifyUserInfo("sex", "2", "女");
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
            }
        });

        // The listeners above read the sexDialog field when clicked, not when created, so
        // assigning it after they are set up works.
        sexDialog = new HeadPopuWindow(activity, view);

    }

    private void initMedicineDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pick_medicine, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineDialog.dismiss();
            }
        });


        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder idsSb = new StringBuilder();
                StringBuilder nameSb = new StringBuilder();
                // Ids come from each box's tag, set to the medicine id in addMedicine, and names
                // from its text, each followed by a comma.
                for (int i = 0; i < drugRadios.size(); i++) {
                    if (drugRadios.get(i).isChecked()) {
                        idsSb.append(drugRadios.get(i).getTag().toString().trim());
                        idsSb.append(",");
                        nameSb.append(drugRadios.get(i).getText().toString().trim());
                        nameSb.append(",");
                    }
                }
                String result = idsSb.toString().trim();
                String names = nameSb.toString().trim();

                if (result.length() > 0) {
                    // Strips the trailing comma: ids 3 and 7 give "3,7," and become "3,7". Names
                    // were appended for the same boxes, so they are non-empty here too and can be
                    // cut the same way.
                    drugs = result.substring(0, result.length() - 1);
                    modifyUserInfo("drug", drugs, names.substring(0, names.length() - 1));
                    medicineDialog.dismiss();
                } else {
                    // With nothing checked, the dialog stays open and no request is sent.
                    toast("请至少选择一种药品");
                }
            }
        });
        medicineParent = (FlowLiner) view.findViewById(R.id.medicineParent);

        medicineDialog = new HeadPopuWindow(activity, view);
        medicineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        RetrofitUtil.getInstance().getApi().getUserInfo().compose(RxSchedulers.compose())
                .compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        // userBean is stored before getMedicineList runs so that addMedicine can
                        // pre-check the user's earlier medicines.
                        userBean = baseResultBean;
                        getMedicineList();
                        view.get().setUserInfo(baseResultBean);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 修改姓名
     */
    public void modifyUserName() {
        startActivitys(ModifyNameActivity.class);
    }

    /**
     * 修改头像
     */
    public void modifyUserHead() {
        MultiImageSelector selector = MultiImageSelector.create(activity);
        selector.showCamera(true);
        selector.single();
        // The chosen image comes back to the activity's result handling under request code 1001;
        // single() limits the pick to one image.
        selector.start(activity, 1001);
    }

    /**
     * 修改性别
     */
    public void pickSex() {
        sexDialog.show();
    }

    /**
     * 修改生日
     */
    public void pickBirth() {
        // The picker allows from 100 years ago up to now and opens 20 years back: with now in year
        // Y, the range is Y-100 to Y and the initial selection is Y-20.
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.YEAR, -20);
        start.add(Calendar.YEAR, -100);
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                try {
                    // The M and d patterns give no zero padding, so the month and day keep one
                    // digit when below ten.
                    String dataFormat = new SimpleDateFormat("yyyy-M-d", Locale.US).format(date);
                    // The result is already like 2004-5-6. Text without these characters
                    // passes through unchanged.
                    dataFormat = dataFormat.replace("年", "-").replace("月", "-").replace("日", "");
                    // The view is updated at once, before the request ends; on success
                    // modifyUserInfo sets the birthday again from the same val, and on failure the
                    // new date stays shown.
                    modifyUserInfo("birthday", dataFormat, "");
                    view.get().modifyBirthday(dataFormat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // setRangDate bounds what can be picked, and setDate chooses the starting position within
        // that range.
        timePickerBuilder.setRangDate(start, now).setDate(selectedDate)
                .setTitleText("选择日期")
                .setCancelColor(activity.getResources().getColor(R.color.colorAccent))
                .setSubmitColor(activity.getResources().getColor(R.color.colorAccent))
                .setTitleColor(activity.getResources().getColor(R.color.black_3))
                .build().show();
    }

    /**
     * 修改药品
     */
    public void pickMedicine() {
        medicineDialog.show();
    }

    /**
     * 打电话
     */
    public void callDoctor() {
        // Only a non-empty mobile number starts a call; an empty one does nothing.
        String call = userBean.getData().getDoctor().getMobile();
        if (!TextUtils.isEmpty(call)) {
            ProjectUtils.doCall(activity, call);
        }
    }

    /**
     * Sends type and val to the server; on success only "sex", "birthday" and "drug" update the
     * view, and any other type is saved without a view change. showStr is the display text for sex
     * and drug, while birthday shows val itself.
     */
    public void modifyUserInfo(final String type, final String val, final String showStr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("val", val);
        RetrofitUtil.getInstance().getApi().modifyUserInfo(params).compose(RxSchedulers.compose())
                .compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        if ("sex".equals(type)) {
                            view.get().modifySex(showStr);
                        } else if ("birthday".equals(type)) {
                            view.get().modifyBirthday(val);
                        } else if ("drug".equals(type)) {
                            view.get().modifyMedicine(showStr);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * Sends only the type with no val; on success the "drug" type toasts the server's message and
     * closes the activity, and other types do nothing.
     */
    public void modifyUserInfo(final String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        RetrofitUtil.getInstance().getApi().modifyUserInfo(params).compose(RxSchedulers.compose())
                .compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        if ("drug".equals(type)) {
                            toast(baseResultBean.getMsg());
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }


    /**
     * Uploads the file at path as a multipart part named "image". On success the value the server
     * returns is saved under "sp_userHead" and posted in a UserInfoRefresh event, so any EventBus
     * subscriber can update its avatar.
     */
    public void modifyUserHead(final String type, String path) {
        MultipartBody.Part part = RetrofitUtil.prepareFilePart("image", path);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        RetrofitUtil.getInstance().getApi().modifyUserHead(params, part).compose(RxSchedulers.compose())
                .compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        UserInfoRefresh userInfoRefresh = new UserInfoRefresh();
                        PreferencesUtils.putString("sp_userHead", baseResultBean.getData().getVal());
                        userInfoRefresh.setHeadPath(baseResultBean.getData().getVal());
                        EventBus.getDefault().post(userInfoRefresh);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }


    public void getMedicineList() {
        // Unlike the other requests, this one is not wrapped in RxProgress, so no progress
        // indicator appears while the list loads.
        RetrofitUtil.getInstance().getApi().getMedicineList().compose(RxSchedulers.compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        ArrayList<DataListBean> medicineList = baseResultBean.getData().getDrugs();
                        addMedicine(medicineList);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }


    /**
     * Builds one CheckBox per medicine into the dialog and keeps its id in the tag, which the confirm
     * button reads back. A null or empty list adds nothing.
     */
    private void addMedicine(List<DataListBean> list) {
        View view;
        // Stays empty when no profile has loaded yet, and then no box starts checked.
        ArrayList ids = new ArrayList();
        if (userBean != null) {
            ids.addAll(userBean.getData().getDrug_history());
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                view = activity.getLayoutInflater().inflate(R.layout.item_medicine, null);
                CheckBox box = (CheckBox) view.findViewById(R.id.radio);
                // Each box starts unchecked and is checked only when its id is found in the drug
                // history, compared with equals.
                box.setChecked(false);
                String medicineStr = list.get(i).getName();
                if (ids.contains(list.get(i).getId())) {
                    box.setChecked(true);
                }
                box.setText(medicineStr);
                // The confirm button reads this tag back as the id it sends.
                box.setTag(list.get(i).getId());
                drugRadios.add(box);
                if (medicineParent != null) { // the profile editor's dialog; CycMe has none
                    medicineParent.addView(view);
                }
            }
        }
    }

}
