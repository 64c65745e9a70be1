package com.selbelor.heartbeat.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.util.ActivityStack;
import com.selbelor.heartbeat.util.MPermissionUtils;

/**
 * Base of every screen. onCreate records the screen, sets getLayoutId() as content, builds the
 * presenter, lets the screen style the status bar, then calls initViews.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {

    protected P presenter;
    protected BaseActivity activity;
    /**
     * The toolbar's right-hand label, set by initToolbar(Toolbar, String, String).
     */
    protected TextView rightText;

    protected abstract int getLayoutId();

    protected abstract P getPresenter();

    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * Called once the content view exists; screens override it to change the status bar.
     */
    protected void setStatusBar() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        App.mActivitys.add(this);
        ActivityStack.getScreenManager().pushActivity(this);
        setContentView(getLayoutId());
        presenter = getPresenter();
        setStatusBar();
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        App.mActivitys.remove(this);
        ActivityStack.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * Short toast; may be called from any thread.
     */
    protected void toast(String msg) {
        toast(this, msg);
    }

    /**
     * Short toast on the host's UI thread (at once when already on it); nothing without a host.
     * The fragments' toast comes here too.
     */
    static void toast(final Activity host, final String msg) {
        if (TextUtils.isEmpty(msg) || host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(host.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the title and makes the back control close the screen.
     */
    protected void initToolbar(Toolbar toolbar, String title) {
        TextView titleView = toolbar.findViewById(R.id.tv_toolbar_title);
        if (titleView != null) {
            toolbar.setTitle("");
            titleView.setText(title);
        } else {
            toolbar.setTitle(title);
        }
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        View backView = toolbar.findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setOnClickListener(back);
        } else {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(back);
        }
    }

    protected void initToolbar(Toolbar toolbar, @StringRes int title) {
        initToolbar(toolbar, getString(title));
    }

    /**
     * As initToolbar(Toolbar, String), and shows rightText with the given label.
     */
    protected void initToolbar(Toolbar toolbar, String title, String right) {
        initToolbar(toolbar, title);
        rightText = toolbar.findViewById(R.id.rightText);
        if (rightText == null) {
            rightText = new TextView(this);
            rightText.setId(R.id.rightText);
            rightText.setGravity(Gravity.CENTER_VERTICAL);
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.END);
            toolbar.addView(rightText, params);
        }
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(right);
    }

    /**
     * Hands the result to the listener that MPermissionUtils.requestPermissionsResult kept.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
