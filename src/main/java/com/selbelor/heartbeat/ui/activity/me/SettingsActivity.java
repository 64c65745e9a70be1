/*
 * Shows and edits three stored durations, for the prepare, ECG and load stages, and holds two
 * checkbox toggles. On start it reads the SETTING_ECG preferences file and writes each nonzero
 * value into its label. Tapping a row opens the matching editor activity for a result. When an
 * editor returns, onActivityResult reads the new value from the Intent extra whose name equals the
 * preference key, shows it and commits it to the same file, so the next launch shows it again. The
 * three request codes tie each returned result back to its row.
 */
package com.selbelor.heartbeat.ui.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.activity.cycsetting.ECGActivity;
import com.selbelor.heartbeat.ui.activity.cycsetting.LoadActivity;
import com.selbelor.heartbeat.ui.activity.cycsetting.PrepareActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class SettingsActivity extends BaseActivity {

    private String TAG = "SettingsActivity";
    private Toolbar toolbar;
    private LinearLayout llSettingPrepare, llSettingECG, llSettingLoad;
    private CheckBox cbHeart, cbWifi;
    private TextView tvHeartPrepare, tvHeartECG, tvHeartLoad;
    /**
     * Suffix appended after every number shown in the three duration labels, so a stored 30 is
     * shown as 30 followed by this text.
     */
    private String time = "(秒)";

    private SharedPreferences mPreferences;
    /**
     * Name of the preferences file; the three keys below serve both as preference keys and as the
     * Intent extra names the editors return values under.
     */
    public static final String SETTING_ECG = "SETTING_ECG";
    public static final String PREPARE_ECG = "PREPARE_ECG";
    public static final String ECG_ECG = "ECG_ECG";
    public static final String LOAD_ECG = "LOAD_ECG";

    /**
     * Passed to startActivityForResult and matched in onActivityResult to decide which label and
     * key a returned value belongs to, so the three must stay distinct.
     */
    public static final int PREPARE_REQUEST_CODE = 1;
    public static final int ECG_REQUEST_CODE = 2;
    public static final int LOAD_REQUEST_CODE = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        llSettingPrepare = (LinearLayout) findViewById(R.id.ll_setting_prepare);
        llSettingECG = (LinearLayout) findViewById(R.id.ll_setting_ecg);
        llSettingLoad = (LinearLayout) findViewById(R.id.ll_setting_load);
        cbHeart = (CheckBox) findViewById(R.id.cb_heart);
        cbWifi = (CheckBox) findViewById(R.id.cb_wifi);
        tvHeartPrepare = (TextView) findViewById(R.id.tv_heart_prepare);
        tvHeartECG = (TextView) findViewById(R.id.tv_heart_ecg);
        tvHeartLoad = (TextView) findViewById(R.id.tv_heart_load);

        initData();
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        initToolbar(toolbar, R.string.me_setting);
        // Zero is the default when a key has never been saved and is treated as unset, so that
        // label keeps its layout text; a saved value of 0 is therefore not shown after a restart.
        SharedPreferences preferences = getSharedPreferences(SETTING_ECG, MODE_PRIVATE);
        int prepare = preferences.getInt(PREPARE_ECG, 0);
        int ecg = preferences.getInt(ECG_ECG, 0);
        int load = preferences.getInt(LOAD_ECG, 0);
        if(prepare != 0) {
            tvHeartPrepare.setText(prepare + time);
        }
        if(ecg != 0) {
            tvHeartECG.setText(ecg + time);
        }
        if(load != 0) {
            tvHeartLoad.setText(load + time);
        }

        //准备环节
        llSettingPrepare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, PrepareActivity.class);
                // The result comes back through onActivityResult with PREPARE_REQUEST_CODE; the
                // ECG and load rows below work the same way with their own codes and activities.
                startActivityForResult(intent, PREPARE_REQUEST_CODE);
            }
        });
        //ECG环节
        llSettingECG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, ECGActivity.class);
                startActivityForResult(intent, ECG_REQUEST_CODE);
            }
        });
        //负载环节
        llSettingLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, LoadActivity.class);
                startActivityForResult(intent, LOAD_REQUEST_CODE);
            }
        });

        cbHeart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        cbWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

    }

    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reopened here because the reader in initData was only a local variable.
        mPreferences = getSharedPreferences(SETTING_ECG, MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();

        // Only result code 4 is acted on; any other code, including a cancelled editor (0), leaves
        // labels and preferences untouched.
        if(resultCode == 4) {
            if(requestCode == PREPARE_REQUEST_CODE) {
                String prepareTime = data.getStringExtra(PREPARE_ECG);
                Log.i(TAG, "prepare time:" + prepareTime);
                tvHeartPrepare.setText(prepareTime + time);
                // The extra must be a decimal integer string so parseInt can store it as an int;
                // the label shows the raw string, e.g. "45" is shown as 45 plus the suffix and
                // saved as 45.
                editor.putInt(PREPARE_ECG, Integer.parseInt(prepareTime));
            } else if(requestCode == ECG_REQUEST_CODE) {
                String ecgTime = data.getStringExtra(ECG_ECG);
                Log.i(TAG, "ecg time:" + ecgTime);
                tvHeartECG.setText(ecgTime + time);
                editor.putInt(ECG_ECG, Integer.parseInt(ecgTime));
            } else if(requestCode == LOAD_REQUEST_CODE) {
                String loadTime = data.getStringExtra(LOAD_ECG);
                Log.i(TAG, "load time:" + loadTime);
                tvHeartLoad.setText(loadTime  + time);
                editor.putInt(LOAD_ECG, Integer.parseInt(loadTime));
            }
            // commit writes synchronously, so the value is stored before this method returns; it
            // runs once for whichever branch was taken.
            editor.commit();
        }

    }
}
