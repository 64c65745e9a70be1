/*
 * Collects a user's profile choices (sex, relation, birth date and medicines) through pop-up
 * pickers and sends name, sex, birth and drugs to the server. init builds each picker once and
 * requests the medicine list, whose entries become checkboxes inside the medicine picker. pickSex,
 * pickRelation, pickMedicine and pickBirth then show those pickers. Each picker passes the chosen
 * label to the view and keeps a code in a field. submit checks the name, posts the values it is
 * given and opens ContactActivity on success.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.login.ContactActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.SubmitUserInfoView;
import com.selbelor.heartbeat.widget.FlowLiner;
import com.selbelor.heartbeat.widget.dialog.HeadPopuWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubmitUserInfoPresenter extends BasePresenter<SubmitUserInfoView> {

    public SubmitUserInfoPresenter(SubmitUserInfoView view) {
        super(view);
    }

    /**
     * Comma-joined ids of the ticked medicines. It is written only when the medicine picker is
     * confirmed with at least one box ticked, and stays "" until then.
     */
    private String drugs = "";
    /**
     * Container inside the medicine picker that receives one checkbox row per medicine;
     * initMedicineDialog assigns it and addMedicine requires it.
     */
    private FlowLiner medicineParent;
    /**
     * Every checkbox added by addMedicine, in arrival order; the confirm handler walks this list
     * rather than the container to find ticked boxes.
     */
    private List<CheckBox> drugRadios = new ArrayList<>();

    /**
     * The pickers fill these: sex and relation get "1" or "2" from their two buttons, and birth
     * gets the formatted date. Each stays null until a choice is made.
     */
    private String sex;
    private String relation;
    private String birth;
    private String TAG = "SubmitUserInfoPresenter";
    private HeadPopuWindow sexDialog;
    private HeadPopuWindow relationDialog;
    private HeadPopuWindow medicineDialog;

    /**
     * The pickers must exist before pickSex, pickRelation or pickMedicine run, since those only
     * call show on these fields. The medicine list request starts first, but its result goes to
     * addMedicine, which needs medicineParent from initMedicineDialog, so that result must be
     * handled after init returns.
     */
    public void init() {
        getMedicineList();
        initSexDialog();
        initRelationDialog();
        initMedicineDialog();
    }

    /**
     * @describe 初始化性别弹窗
     */
    private void initSexDialog() {
        View head = activity.getLayoutInflater().inflate(R.layout.dialog_pick_sex, null);
        // Each choice button shows its label in the view, closes the dialog and stores its code in
        // sex; cancel closes the dialog and leaves sex as it was.
        head.findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().modifySex("男");
                sexDialog.dismiss();
                sex = "1";

            }
        });
        head.findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().modifySex("女");
                sexDialog.dismiss();
                sex = "2";
            }
        });
        head.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
            }
        });
        // The popup is created after the listeners are attached, which works because the listeners
        // read sexDialog only when clicked, and by then this field is set.
        sexDialog = new HeadPopuWindow(activity, head);
    }

    /**
     * @describe 初始化关系
     */
    private void initRelationDialog() {
        View head = activity.getLayoutInflater().inflate(R.layout.dialog_pick_relation, null);
        // Follows the sex picker's pattern: the label goes to the view, "1" or "2" goes into
        // relation, and cancel leaves relation unchanged.
        head.findViewById(R.id.relation1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().modifyRelation("直系亲属");
                relationDialog.dismiss();
                relation = "1";
            }
        });
        head.findViewById(R.id.relation2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().modifyRelation("朋友");
                relationDialog.dismiss();
                relation = "2";
            }
        });
        head.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relationDialog.dismiss();
            }
        });

        relationDialog = new HeadPopuWindow(activity, head);
    }

    /**
     * @describe 初始化选择药物
     */
    private void initMedicineDialog() {
        View head = activity.getLayoutInflater().inflate(R.layout.dialog_pick_medicine, null);
        head.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineDialog.dismiss();

            }
        });
        // Builds two parallel comma lists from the ticked boxes, ids from each tag and labels from
        // each text, then strips the single trailing comma. For boxes tagged 3 and 7, drugs
        // becomes "3,7" and the view gets the two labels joined the same way. With nothing ticked,
        // a toast is shown, the dialog stays open and drugs keeps its previous value.
        head.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                for (int i = 0; i < drugRadios.size(); i++) {
                    if (drugRadios.get(i).isChecked()) {
                        // The tag holds the medicine id set in addMedicine; toString turns it into
                        // the value that is stored.
                        stringBuilder.append(drugRadios.get(i).getTag().toString().trim());
                        stringBuilder.append(",");
                        stringBuilder2.append(drugRadios.get(i).getText().toString().trim());
                        stringBuilder2.append(",");
                    }
                }
                String drugsStr = stringBuilder.toString().trim();
                String drugsStr2 = stringBuilder2.toString().trim();
                if (drugsStr.length() > 0) {
                    drugs = drugsStr.substring(0, drugsStr.length() - 1);
                    Log.e(TAG, "drugs:" + drugs);
                    view.get().modifyMedicine(drugsStr2.substring(0, drugsStr2.length() - 1));
                    medicineDialog.dismiss();
                } else {
                    toast("请至少选择一种药品");
                }

            }
        });
        // Looked up here so that addMedicine can add rows into this picker's layout.
        medicineParent = head.findViewById(R.id.medicineParent);
        medicineDialog = new HeadPopuWindow(activity, head);
        medicineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void pickSex() {
        sexDialog.show();
    }

    public void pickBirth() {
        hideInputMethod();
        // The selectable range runs from 100 years ago to today, and the wheel opens on the date
        // 20 years ago; all three calendars start at the current moment.
        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -20);
        minDate.add(Calendar.YEAR, -100);
        new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                try {
                    // The result is already like "2004-3-5", without zero padding, on any device
                    // locale, so the replacements leave it unchanged.
                    String format = new SimpleDateFormat("yyyy-M-d", Locale.US).format(date);
                    format = format.replace("年", "-").replace("月", "-").replace("日", "");
                    // The formatted date goes both to the view and into birth; any exception is
                    // printed and that choice is dropped.
                    view.get().modifyBirthday(format);
                    birth = format;
                    Log.e(TAG, "birth:" + birth);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .setRangDate(minDate, maxDate)
                .setDate(calendar)
                .setTitleText("选择日期")//标题文字
                .setCancelColor(activity.getResources().getColor(R.color.colorAccent))
                .setSubmitColor(activity.getResources().getColor(R.color.colorAccent))
                .setTitleColor(activity.getResources().getColor(R.color.black_3))
                .build()
                .show();
    }

    public void pickMedicine() {
        try {
            // Errors from show are printed rather than thrown, so a picker that fails to open
            // leaves the screen as it was.
            medicineDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pickRelation() {
        try {
            relationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success, the drugs array from the response data goes to addMedicine, which makes one
     * checkbox per entry; on failure, the server message is toasted and the picker stays empty.
     */
    public void getMedicineList() {
        RetrofitUtil.getInstance().getApi().getMedicineList()
                .compose(RxSchedulers.compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        ArrayList<DataListBean> drugs = bean.getData().getDrugs();
                        addMedicine(drugs);
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });
    }

    /**
     * Uses only its arguments, not the sex, birth and drugs fields filled by the pickers, so the
     * caller must pass the values. A null or empty name stops with a toast and sends no request.
     */
    public void submit(String name, String sex, String birth, String drugs) {
        if (TextUtils.isEmpty(name)) {
            toast("请输入您的真实姓名");
            return;
        }
        // Both branches send the same completeUserInfo request with a progress indicator. On
        // success ContactActivity is started, and an exception from that is logged; on failure the
        // message is logged and toasted.
        if (drugs.equals("")) {
            RetrofitUtil.getInstance().getApi().completeUserInfo(name, sex, birth, drugs)
                    .compose(RxSchedulers.compose())
                    .compose(RxProgress.compose(activity))
                    .subscribe(new NetObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean bean) {
                            Log.e(TAG, "userInfo submit success");
                            try {
                                startActivitys(ContactActivity.class);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }

                        }

                        @Override
                        public void onFail(String message) {
                            Log.e(TAG, "userInfo submit onFail");
                            toast(message);
                        }
                    });
        } else {
            RetrofitUtil.getInstance().getApi().completeUserInfo(name, sex, birth, drugs)
                    .compose(RxSchedulers.compose())
                    .compose(RxProgress.compose(activity))
                    .subscribe(new NetObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean bean) {
                            Log.e(TAG, "userInfo submit success");
                            try {
                                startActivitys(ContactActivity.class);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }

                        }

                        @Override
                        public void onFail(String message) {
                            Log.e(TAG, "userInfo submit onFail");
                            toast(message);
                        }
                    });
        }


    }

    /**
     * @describe 添加药物
     */
    private void addMedicine(List<DataListBean> tagBeanList) {
        // A null or empty list adds nothing. Each call appends, so a second call adds every
        // medicine again to both the container and drugRadios.
        if (tagBeanList != null && tagBeanList.size() > 0) {
            for (int i = 0; i < tagBeanList.size(); i++) {
                View item = activity.getLayoutInflater().inflate(R.layout.item_medicine, null);
                CheckBox radioButton = item.findViewById(R.id.radio);
                radioButton.setChecked(false);
                String name = tagBeanList.get(i).getName();
                tagBeanList.get(i).getId();
                radioButton.setText(name);
                // The id is kept as the tag so the confirm handler can read it back for each
                // ticked box.
                radioButton.setTag(tagBeanList.get(i).getId());
                drugRadios.add(radioButton);
                medicineParent.addView(item);
            }
        }
    }


}
