/*
 * Lets the user edit their name. The field starts with the stored username, and the submit button
 * passes the trimmed text to ModifyNamePresenter, which handles the change.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.ModifyNamePresenter;
import com.selbelor.heartbeat.ui.view.user.ModifyNameView;
import com.selbelor.heartbeat.util.PreferencesUtils;

public class ModifyNameActivity extends BaseActivity<ModifyNamePresenter> implements ModifyNameView {

    private Toolbar toolbar;
    private EditText edName;
    private Button submit;

    @Override
    protected ModifyNamePresenter getPresenter() {
        return new ModifyNamePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_name;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar, "修改姓名");
        edName = (EditText) findViewById(R.id.edName);
        submit = (Button) findViewById(R.id.btn_modify_submit);

        // Falls back to an empty string when no username is stored; the next line places the caret
        // after the last character.
        edName.setText(PreferencesUtils.getString("sp_username", ""));
        edName.setSelection(edName.getText().toString().length());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading and trailing spaces are not sent; an entry of only spaces
                // arrives as an empty string.
                presenter.modifyName(edName.getText().toString().trim());
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }
}
