/*
 * Shows one message's title, time and body, which MessageDetailPresenter supplies through
 * setDetail once presenter.init is called. The back bar closes the screen.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.MessageDetailPresenter;
import com.selbelor.heartbeat.ui.view.user.MessageDetailView;

public class MessageDetailActivity extends BaseActivity<MessageDetailPresenter> implements MessageDetailView {

    private TextView title;
    private TextView time;
    private TextView text;
    private LinearLayout llUserMsgBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llUserMsgBack = (LinearLayout) findViewById(R.id.ll_user_msg_back);
        title = (TextView) findViewById(R.id.tv_msg_detail_title);
        time = (TextView) findViewById(R.id.tv_msg_detail_time);
        text = (TextView) findViewById(R.id.tv_msg_detail_text);

        llUserMsgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called after all views are bound, since setDetail writes into them.
        presenter.init();
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    protected MessageDetailPresenter getPresenter() {
        return new MessageDetailPresenter(this);
    }

    @Override
    public void setDetail(String msg_title, String msg_time, String msg_text) {
        title.setText(msg_title);
        time.setText(msg_time);
        // Turns escape sequences that arrive as two literal characters into real control
        // characters: a, backslash, n, b becomes a, newline, b, and tabs and carriage returns are
        // handled the same way. msg_text must not be null.
        text.setText(msg_text.replace("\\n","\n").replace("\\t","\t").replace("\\r","\r"));
    }
}
