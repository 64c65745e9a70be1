/*
 * Lets the user pick which of nine medicines they take, or a separate "none" choice, and submits
 * that choice through UserInfoPresenter. Each button flips its own boolean flag and restyles
 * itself. The "none" button and the nine medicine buttons clear each other, and the Next button is
 * turned off whenever a deselection leaves nothing chosen. On Next, next() turns the flags into a
 * comma-separated code string in a fixed order and hands it to the presenter. When the presenter
 * reports back through modifyMedicine, the string is returned to the calling activity as a result
 * and the screen closes.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.UserInfoPresenter;
import com.selbelor.heartbeat.ui.view.user.UserInfoView;

/**
 * Acts as the UserInfoView for its presenter; of the view callbacks, only ToastMessage and
 * modifyMedicine do anything on this screen.
 */
public class UserMedicineActivity extends BaseActivity<UserInfoPresenter> implements UserInfoView {

    /**
     * Container used as the back control; tapping it finishes the screen without calling the
     * presenter or setting a result.
     */
    private LinearLayout ivMedicineBack;
    /**
     * btnMedicineNull is the "none" choice, and btnMedicine1 to btnMedicine9 are the individual
     * medicines, each paired with the isMedicine flag of the same number.
     */
    private Button btnMedicineNull, btnMedicine1, btnMedicine2, btnMedicine3, btnMedicine4, btnMedicine5, btnMedicine6,
            btnMedicine7, btnMedicine8, btnMedicine9;
    /**
     * A TextView used as the Next button; its enabled state and background are always switched
     * together, so it looks greyed out exactly when it is disabled.
     */
    private TextView btnMedicineNext;

    /**
     * Selection flags, all false when the screen opens. Each button handler toggles its own flag,
     * and next() reads them to build the code string. isMedicineNull is true only while "none" is
     * active, and selecting it forces the nine others back to false.
     */
    private boolean isMedicineNull = false;
    private boolean isMedicine1 = false;
    private boolean isMedicine2 = false;
    private boolean isMedicine3 = false;
    private boolean isMedicine4 = false;
    private boolean isMedicine5 = false;
    private boolean isMedicine6 = false;
    private boolean isMedicine7 = false;
    private boolean isMedicine8 = false;
    private boolean isMedicine9 = false;

    /**
     * Joined medicine codes produced by next(). It is rebuilt from scratch on every Next tap and
     * left empty when "none" is chosen or nothing is selected.
     */
    private String medicine = "";
    private String TAG = "UserMedicineActivity";

    /**
     * Result code passed to setResult in modifyMedicine; the calling activity must compare against
     * this value rather than RESULT_OK.
     */
    private static final int USER_MEDICINE = 0x004;
    /**
     * Intent extra key under which the code string is returned to the caller.
     */
    private String USER_TYPE_MEDICINE = "USER_TYPE_MEDICINE";

    @Override
    protected UserInfoPresenter getPresenter() {
        // Creates the presenter with this activity passed in as its view.
        return new UserInfoPresenter(this);
    }



    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

        // Views must be bound before initData runs, since every listener it attaches dereferences
        // these fields.
        ivMedicineBack = (LinearLayout) findViewById(R.id.ll_user_medicine_back);
        btnMedicineNull = (Button) findViewById(R.id.btn_user_medicine_null);
        btnMedicine1 = (Button) findViewById(R.id.btn_user_medicine1);
        btnMedicine2 = (Button) findViewById(R.id.btn_user_medicine2);
        btnMedicine3 = (Button) findViewById(R.id.btn_user_medicine3);
        btnMedicine4 = (Button) findViewById(R.id.btn_user_medicine4);
        btnMedicine5 = (Button) findViewById(R.id.btn_user_medicine5);
        btnMedicine6 = (Button) findViewById(R.id.btn_user_medicine6);
        btnMedicine7 = (Button) findViewById(R.id.btn_user_medicine7);
        btnMedicine8 = (Button) findViewById(R.id.btn_user_medicine8);
        btnMedicine9 = (Button) findViewById(R.id.btn_user_medicine9);
        btnMedicineNext = (TextView) findViewById(R.id.btn_user_medicine_next);

        initData();

    }

    @SuppressLint("ResourceAsColor")
    private void initData() {

        ivMedicineBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        btnMedicineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // next() must run first so that medicine reflects the current flags rather than
                // the result of an earlier tap.
                next();

                Log.e(TAG,"medicine:"+medicine);

                // An empty string means "none" or no selection, and that case uses the
                // single-argument call. Otherwise the joined codes are passed as both the second
                // and third arguments.
                if (medicine.equals("")){

                    presenter.modifyUserInfo("drug");

                }else{

                    presenter.modifyUserInfo("drug",medicine,medicine);

                }


            }
        });

        //未用药
        btnMedicineNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Tapping "none" while it is active deselects it. Selecting it had already cleared
                // all nine medicines, so isMedicineNext then finds no flag set and disables Next.
                if (isMedicineNull) {

                    isMedicineNull = false;
                    btnMedicineNull.setBackgroundResource(R.mipmap.login_btn04_default);
                    btnMedicineNull.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();

                } else {

                    //清空其他选择
                    medicialaLL();

                    isMedicineNull = true;
                    btnMedicineNull.setBackgroundResource(R.mipmap.login_btn01_selected);
                    btnMedicineNull.setTextColor(getResources().getColor(R.color.write_b));

                    // Any active selection makes Next usable, so it is enabled directly without
                    // checking the other flags.
                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);

                }

            }
        });
        btnMedicine1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing or unchoosing a medicine always drops the "none" choice first, which
                // keeps the two kinds of answer exclusive.
                isMedicineNull();

                if (isMedicine1) {

                    isMedicine1 = false;
                    btnMedicine1.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine1.setTextColor(getResources().getColor(R.color.black_login));

                    // After a deselection, Next stays enabled only if another of the nine flags is
                    // still set.
                    isMedicineNext();

                } else {

                    isMedicine1 = true;
                    btnMedicine1.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine1.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);

                }

            }
        });
        // Buttons 2 to 9 repeat the same toggle pattern as button 1, each with its own flag. A
        // styling change in one handler has to be mirrored in the others and in medicialaLL to
        // keep the look consistent.
        btnMedicine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine2) {

                    isMedicine2 = false;
                    btnMedicine2.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine2.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine2 = true;
                    btnMedicine2.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine2.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine3) {

                    isMedicine3 = false;
                    btnMedicine3.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine3.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine3 = true;
                    btnMedicine3.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine3.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine4) {

                    isMedicine4 = false;
                    btnMedicine4.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine4.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine4 = true;
                    btnMedicine4.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine4.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine5) {

                    isMedicine5 = false;
                    btnMedicine5.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine5.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine5 = true;
                    btnMedicine5.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine5.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine6) {

                    isMedicine6 = false;
                    btnMedicine6.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine6.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine6 = true;
                    btnMedicine6.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine6.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine7) {

                    isMedicine7 = false;
                    btnMedicine7.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine7.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine7 = true;
                    btnMedicine7.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine7.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine8) {

                    isMedicine8 = false;
                    btnMedicine8.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine8.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine8 = true;
                    btnMedicine8.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine8.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        btnMedicine9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMedicineNull();

                if (isMedicine9) {

                    isMedicine9 = false;
                    btnMedicine9.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine9.setTextColor(getResources().getColor(R.color.black_login));

                    isMedicineNext();
                } else {

                    isMedicine9 = true;
                    btnMedicine9.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine9.setTextColor(getResources().getColor(R.color.write_b));

                    btnMedicineNext.setEnabled(true);
                    btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });

    }

    /**
     * Resets all nine medicine flags and restores their unselected background and text colour. It
     * does not touch the "none" button or Next; the caller handles those.
     */
    private void medicialaLL() {

        isMedicine1 = false;
        isMedicine2 = false;
        isMedicine3 = false;
        isMedicine4 = false;
        isMedicine5 = false;
        isMedicine6 = false;
        isMedicine7 = false;
        isMedicine8 = false;
        isMedicine9 = false;

        btnMedicine1.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine1.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine2.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine2.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine3.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine3.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine4.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine4.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine5.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine5.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine6.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine6.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine7.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine7.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine8.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine8.setTextColor(getResources().getColor(R.color.black_login));

        btnMedicine9.setBackgroundResource(R.drawable.shape_medicine_tw);
        btnMedicine9.setTextColor(getResources().getColor(R.color.black_login));

    }

    /**
     * Shares its name with the flag it clears. It unselects and restyles the "none" button and
     * leaves the Next button to the caller.
     */
    private void isMedicineNull() {

        isMedicineNull = false;
        btnMedicineNull.setBackgroundResource(R.mipmap.login_btn04_default);
        btnMedicineNull.setTextColor(getResources().getColor(R.color.black_login));

    }

    //判断是否都为false，如果是置灰按钮
    private void isMedicineNext(){

        // The "none" flag is not part of this test, so any caller that selects "none" must enable
        // Next itself, as the "none" handler does.
        if (isMedicine1 || isMedicine2 || isMedicine3 || isMedicine4 || isMedicine5 || isMedicine6 || isMedicine7 ||
                isMedicine8 || isMedicine9){

            btnMedicineNext.setEnabled(true);
            btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);

        }else{

            btnMedicineNext.setEnabled(false);
            btnMedicineNext.setBackgroundResource(R.mipmap.login_btn_default);

        }

    }

    //按选中的按钮拼接药品编号，按钮顺序与编号不一致
    private void next(){

        // "none" takes precedence: the string stays empty regardless of the medicine flags.
        if (isMedicineNull) {

            medicine = "";
            return;

        }

        // Reset so that codes from an earlier tap are not appended again.
        medicine = "";

        // Flags are tested in a fixed order, not in click order, so the code sequence is stable.
        // For example, selecting buttons 2, 3 and 9 gives "2,8,6", and selecting buttons 1 and 4
        // gives "1,4" because button 4 is checked first.
        if (isMedicine4) {
            // As the first check, medicine is still empty here, so both branches yield the same
            // single code.
            if (medicine.length() > 0) {

                medicine = "1";

            } else {

                medicine = "1";

            }
        }

        if (isMedicine1) {
            // Each later step adds a comma only when a code is already present, so the result
            // never starts or ends with a comma. With buttons 4 and 1 set, "1" becomes "1,4".
            if (medicine.length() > 0) {

                medicine = medicine+",4";

            } else {

                medicine = "4";

            }
        }

        if (isMedicine2) {
            if (medicine.length() > 0) {

                medicine = medicine+",2";

            } else {

                medicine = "2";

            }
        }

        if (isMedicine3) {
            if (medicine.length() > 0) {

                medicine = medicine+",8";

            } else {

                medicine = "8";

            }
        }

        if (isMedicine5) {
            if (medicine.length() > 0) {

                medicine = medicine+",9";

            } else {

                medicine = "9";

            }
        }

        if (isMedicine6) {
            if (medicine.length() > 0) {

                medicine = medicine+",7";

            } else {

                medicine = "7";

            }
        }

        if (isMedicine7) {
            if (medicine.length() > 0) {

                medicine = medicine+",3";

            } else {

                medicine = "3";

            }
        }

        if (isMedicine8) {
            if (medicine.length() > 0) {

                medicine = medicine+",5";

            } else {

                medicine = "5";

            }
        }

        if (isMedicine9) {
            if (medicine.length() > 0) {

                medicine = medicine + ",6";

            } else {

                medicine = "6";

            }
        }

        // Logs the final joined string before the Next handler passes it to the presenter.
        Log.e(TAG,"medicine:"+medicine);

    }

    /**
     * No-op on this screen; only modifyMedicine closes it.
     */
    @Override
    public void setUserInfo(BaseResultBean model) {

    }

    @Override
    public void ToastMessage(String msg) {

        // Shows presenter messages briefly using the application context; the screen stays open so
        // the user can try again.
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void modifyBirthday(String birthday) {

    }

    @Override
    public void modifyHead(String head) {

    }

    @Override
    public void modifySex(String sex) {

    }

    /**
     * Presenter callback for a saved medicine value. The parameter shadows the field, so the value
     * received here, not the local medicine field, is what goes back to the caller.
     */
    @Override
    public void modifyMedicine(String medicine) {



        Log.e(TAG,"medicine:"+medicine);

        Intent intent = new Intent();
        intent.putExtra(USER_TYPE_MEDICINE, medicine);
        // The result must be set before finish() so that the calling activity receives the code
        // string.
        setResult(USER_MEDICINE, intent);
        finish();


    }

    @Override
    protected int getLayoutId() {
        // The layout must define every id looked up in initViews. A missing one makes findViewById
        // return null, and the first setOnClickListener call on it throws.
        return R.layout.activity_user_medicine;
    }


}
