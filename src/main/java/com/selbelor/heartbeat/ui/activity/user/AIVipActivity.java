/*
 * Membership offer page. The buy button opens a title-less dialog from dialog_wechat, and that
 * dialog's confirm button saves the bundled image people_photo02 to the gallery under the name
 * "yishi" and then dismisses it. There is no presenter, and the back row finishes the activity.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.BitmapUtil;

/**
 * AI会员
 */
public class AIVipActivity extends BaseActivity {
    private LinearLayout llAIVipBack;
    private TextView btnAiServiceVipBuy, btnWechatYes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aivip;
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returns null, so nothing in this class may call through presenter.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llAIVipBack = (LinearLayout) findViewById(R.id.ll_ai_vip_back);
        btnAiServiceVipBuy = (TextView) findViewById(R.id.btn_aiservice_vip_buy);
        initData();
    }

    private void initData() {
        llAIVipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnAiServiceVipBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWechat();
            }
        });
    }

    /**
     * 显示加V微信
     */
    public void showDialogWechat() {
        // Each tap on the buy button creates a fresh dialog. It is held in a final local so that
        // the listener wired below can close that same dialog.
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wechat, null);
        mDialog.setContentView(view);
        mDialog.show();
        // Wiring happens after show(), and the button is searched in the dialog's own inflated
        // view rather than in the activity layout.
        initArrhythmiaView(view, mDialog);

    }

    private void initArrhythmiaView(View view, Dialog mDialog) {
        // The field is replaced every time a dialog opens, so it points at the latest dialog's
        // button.
        btnWechatYes = (TextView) view.findViewById(R.id.btn_wechat_yes);
        btnWechatYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.people_photo02);
                BitmapUtil.saveBmp2Gallery(getApplication(), bmp, "yishi");

                mDialog.dismiss();
            }
        });
    }
}
