package com.selbelor.heartbeat.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.selbelor.heartbeat.R;

/**
 * Verification-code countdown on a button: disabled and showing the seconds left while it runs,
 * enabled again with "重新获取" when it ends.
 */
public class MyCountDownTimer extends CountDownTimer {

    private Button button;

    public MyCountDownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取");
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.mipmap.login_btn_activation);
    }
}
