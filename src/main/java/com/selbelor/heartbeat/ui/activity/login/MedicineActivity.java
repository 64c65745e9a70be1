/*
 * Lets the user pick any of nine medicine buttons, or a single "none" button, and then submits
 * that choice with the name, sex and birthday passed in from the previous screen. Each button's
 * click handler flips its boolean flag and restyles the button. The "none" button and the nine
 * others exclude each other through medicialaLL and isMedicineNull. isMedicineNext keeps the next
 * button enabled only while at least one numbered button is picked. On next, next() turns the
 * flags into a comma-separated code string in the shared medicine field, and that string goes to
 * the presenter's submit together with the three user values.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.SubmitUserInfoPresenter;
import com.selbelor.heartbeat.ui.view.login.SubmitUserInfoView;

/**
 *
 * Describe:患者用药
 */

public class MedicineActivity extends BaseActivity<SubmitUserInfoPresenter> implements SubmitUserInfoView {
    /**
     * View references are filled in initViews before initData attaches listeners to them, so every
     * handler below can rely on them being non-null.
     */
    private ImageView ivMedicineBack;
    private Button btnMedicineNull, btnMedicine1, btnMedicine2, btnMedicine3, btnMedicine4, btnMedicine5, btnMedicine6, btnMedicine7, btnMedicine8, btnMedicine9;
    private TextView tvMedicineNext;
    private String startAct = "startAct";
    /**
     * Key strings for the name, sex and birthday extras that initData reads from the launching
     * intent's bundle.
     */
    private String userName = "userName";
    private String userSex = "userSex";
    private String userBirthday = "userBirthday";
    private String userMedicine = "userMedicine";
    /**
     * Copied from the intent extras in initData and passed unchanged to presenter.submit when next
     * is tapped.
     */
    private String name, sex, birthday;
    private String TAG = MedicineActivity.class.getSimpleName();

    //是否选中
    private boolean isMedicineNull = false;
    /**
     * One selection flag per numbered button. Each button's handler toggles its own flag,
     * medicialaLL clears all nine, isMedicineNext tests them to enable next, and next() reads them
     * in button order to build the code string.
     */
    private boolean isMedicine1 = false;
    private boolean isMedicine2 = false;
    private boolean isMedicine3 = false;
    private boolean isMedicine4 = false;
    private boolean isMedicine5 = false;
    private boolean isMedicine6 = false;
    private boolean isMedicine7 = false;
    private boolean isMedicine8 = false;
    private boolean isMedicine9 = false;

    //选中的药物
    private String medicine = "";

    /**
     * Creates the presenter with this activity as its SubmitUserInfoView argument; the next
     * button's handler calls submit on it.
     */
    @Override
    protected SubmitUserInfoPresenter getPresenter() {
        return new SubmitUserInfoPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medicine;
    }

    /**
     * Looks up every view first and only then calls initData. Reversing the order would attach
     * listeners to null fields.
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ivMedicineBack = findViewById(R.id.iv_medicine_back);
        btnMedicineNull = findViewById(R.id.btn_medicine_null);
        btnMedicine1 = findViewById(R.id.btn_medicine1);
        btnMedicine2 = findViewById(R.id.btn_medicine2);
        btnMedicine3 = findViewById(R.id.btn_medicine3);
        btnMedicine4 = findViewById(R.id.btn_medicine4);
        btnMedicine5 = findViewById(R.id.btn_medicine5);
        btnMedicine6 = findViewById(R.id.btn_medicine6);
        btnMedicine7 = findViewById(R.id.btn_medicine7);
        btnMedicine8 = findViewById(R.id.btn_medicine8);
        btnMedicine9 = findViewById(R.id.btn_medicine9);
        tvMedicineNext = findViewById(R.id.btn_medicine_next);
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initData() {
        // Precondition: the starting intent must carry extras. Without them bundle is null and the
        // following getString calls throw.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString(userName);
        sex = bundle.getString(userSex);
        birthday = bundle.getString(userBirthday);

        ivMedicineBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // next() must run before submit. It rebuilds medicine from the current flags and clears
        // the value from any earlier tap, so submit always sends the current selection.
        tvMedicineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
                Log.e(TAG, "medicine:" + medicine);
                presenter.submit(name, sex, birthday, medicine);
            }
        });

        // The "none" button is exclusive. Selecting it clears all nine numbered buttons and
        // enables next. Deselecting it re-checks the nine flags; they are all false at that point
        // because any numbered tap clears "none", so isMedicineNext disables next.
        btnMedicineNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMedicineNull) {//如果选中改为未选中
                    isMedicineNull = false;
                    btnMedicineNull.setBackgroundResource(R.mipmap.login_btn04_default);
                    btnMedicineNull.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_default);
                } else {
                    //重置其他药物
                    medicialaLL();

                    // medicialaLL has already run, so "none" is now the only selection. next()
                    // will send an empty medicine string.
                    isMedicineNull = true;
                    btnMedicineNull.setBackgroundResource(R.mipmap.login_btn01_selected);
                    btnMedicineNull.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }

            }
        });

        // Every numbered handler follows this pattern. It first clears "none" so the two kinds are
        // never selected together, then toggles its own flag. Selecting always enables next.
        // Deselecting asks isMedicineNext, which keeps next enabled if any other numbered button
        // is still selected.
        btnMedicine1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                // Example: with buttons 1 and 2 selected, deselecting 1 leaves isMedicine2 true,
                // so isMedicineNext keeps next enabled.
                if (isMedicine1) {//如果选中改为未选中
                    isMedicine1 = false;
                    btnMedicine1.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine1.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine1 = true;
                    btnMedicine1.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine1.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine2 and btnMedicine2.
        btnMedicine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine2) {//如果选中改为未选中
                    isMedicine2 = false;
                    btnMedicine2.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine2.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine2 = true;
                    btnMedicine2.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine2.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine3 and btnMedicine3.
        btnMedicine3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine3) {//如果选中改为未选中
                    isMedicine3 = false;
                    btnMedicine3.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine3.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine3 = true;
                    btnMedicine3.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine3.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine4 and btnMedicine4.
        btnMedicine4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine4) {//如果选中改为未选中
                    isMedicine4 = false;
                    btnMedicine4.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine4.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine4 = true;
                    btnMedicine4.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine4.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine5 and btnMedicine5.
        btnMedicine5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine5) {//如果选中改为未选中
                    isMedicine5 = false;
                    btnMedicine5.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine5.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine5 = true;
                    btnMedicine5.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine5.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine6 and btnMedicine6.
        btnMedicine6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine6) {//如果选中改为未选中
                    isMedicine6 = false;
                    btnMedicine6.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine6.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine6 = true;
                    btnMedicine6.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine6.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine7 and btnMedicine7.
        btnMedicine7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine7) {//如果选中改为未选中
                    isMedicine7 = false;
                    btnMedicine7.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine7.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine7 = true;
                    btnMedicine7.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine7.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine8 and btnMedicine8.
        btnMedicine8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine8) {//如果选中改为未选中
                    isMedicine8 = false;
                    btnMedicine8.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine8.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine8 = true;
                    btnMedicine8.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine8.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
        // Same toggle as button 1, applied to isMedicine9 and btnMedicine9.
        btnMedicine9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置用药无
                isMedicineNull();
                if (isMedicine9) {//如果选中改为未选中
                    isMedicine9 = false;
                    btnMedicine9.setBackgroundResource(R.drawable.shape_medicine_tw);
                    btnMedicine9.setTextColor(getResources().getColor(R.color.black_login));
                    isMedicineNext();
                } else {
                    isMedicine9 = true;
                    btnMedicine9.setBackgroundResource(R.drawable.shape_medicine_on);
                    btnMedicine9.setTextColor(getResources().getColor(R.color.write_b));
                    tvMedicineNext.setEnabled(true);
                    tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
                }
            }
        });
    }


    /**
     * 重置他药物
     */
    private void medicialaLL() {
        // Clears all nine flags and restores each button's unselected background and text colour.
        // It leaves "none" and the next button alone; the caller sets those afterwards.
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
     * 重置用药无
     */
    private void isMedicineNull() {
        // Clears only the "none" flag and its styling. It does not change the next button's state;
        // the calling handler decides that in its own branch.
        isMedicineNull = false;
        btnMedicineNull.setBackgroundResource(R.mipmap.login_btn04_default);
        btnMedicineNull.setTextColor(getResources().getColor(R.color.black_login));
    }

    /**
     * 判断是否有其他button对象被选中
     */
    private void isMedicineNext() {
        // Next is enabled exactly when at least one of the nine numbered flags is true. The "none"
        // flag is not tested here, so the "none" handler enables next itself when it selects.
        if (isMedicine1 == false && isMedicine2 == false && isMedicine3 == false &&
                isMedicine4 == false && isMedicine5 == false && isMedicine6 == false
                && isMedicine7 == false && isMedicine8 == false && isMedicine9 == false) {
            //不可以下一步
            tvMedicineNext.setEnabled(false);
            tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_default);
        } else {
            //可以下一步
            tvMedicineNext.setEnabled(true);
            tvMedicineNext.setBackgroundResource(R.mipmap.login_btn_activation);
        }
    }

    //下一步
    private void next() {
        // Reset first so that a string built on an earlier tap never leaks into this one.
        medicine = "";
        // When "none" is selected the result is an empty string. The result is also empty when no
        // numbered button is selected.
        if (isMedicineNull)
        {
            medicine = "";
            return;
        }
        // Each button maps to a fixed code: button 1→4, 2→2, 3→8, 4→1, 5→9, 6→7, 7→3, 8→5, 9→6.
        // Codes are appended in button order, not numeric order. Example: buttons 1, 3 and 7
        // selected gives "4,8,3".
        if (isMedicine1) {
            // A non-empty string means an earlier code is present, so a comma goes in first. This
            // gives separators only between codes and none at either end.
            if (medicine.length() > 0) {
                medicine = medicine + "," + 4;
            } else {
                medicine = "" + 4;
            }
        }

        if (isMedicine2) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 2;
            } else {
                medicine = "" + 2;
            }
        }

        if (isMedicine3) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 8;
            } else {
                medicine = "" + 8;
            }
        }

        if (isMedicine4) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 1;
            } else {
                medicine = "" + 1;
            }
        }

        if (isMedicine5) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 9;
            } else {
                medicine = "" + 9;
            }
        }

        if (isMedicine6) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 7;
            } else {
                medicine = "" + 7;
            }
        }

        if (isMedicine7) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 3;
            } else {
                medicine = "" + 3;
            }
        }

        if (isMedicine8) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 5;
            } else {
                medicine = "" + 5;
            }
        }

        if (isMedicine9) {
            if (medicine.length() > 0) {
                medicine = medicine + "," + 6;
            } else {
                medicine = "" + 6;
            }
        }

        Log.e(TAG, "medicine:" + medicine);
    }

    /**
     * Shows the presenter's message as a short toast, using the application context.
     */
    @Override
    public void ToastMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The modify callbacks required by SubmitUserInfoView have empty bodies on this screen, so any
     * such result from the presenter causes no change here.
     */
    @Override
    public void modifySex(String msg) {

    }

    @Override
    public void modifyBirthday(String msg) {

    }

    @Override
    public void modifyMedicine(String msg) {

    }

    @Override
    public void modifyRelation(String msg) {

    }
}
