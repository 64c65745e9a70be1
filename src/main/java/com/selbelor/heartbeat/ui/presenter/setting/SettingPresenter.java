/*
 * Handles the settings screen actions: opening the password, feedback, help and about pages,
 * clearing the image cache, checking for an app update and logging out. Clearing the cache and
 * logging out each go through a two-button confirmation dialog and act only on the right button.
 * The update check asks the server whether a newer build exists and builds the prompt text from
 * that reply. It then hands the prompt to the version checker library, which shows a custom dialog
 * that cannot be dismissed when the update is mandatory.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.TipDialog.TipDialog;
import com.selbelor.heartbeat.ui.activity.setting.BaseUrlActivity;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackActivity;
import com.selbelor.heartbeat.ui.activity.setting.HelpCenterActivity;
import com.selbelor.heartbeat.ui.activity.setting.ModifyPwdActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.SettingView;
import com.selbelor.heartbeat.util.GlideCacheUtil;
import com.selbelor.heartbeat.util.LoggerUtil;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.dialog.ActionDialog;

public class SettingPresenter extends BasePresenter<SettingView>{
    public SettingPresenter(SettingView view) {
        super(view);
    }

    public void goModifyPwd() {
        startActivitys(ModifyPwdActivity.class);
    }

    public void goFeedback() {
        startActivitys(FeedbackActivity.class);
    }

    public void goHelpCenter(){
        startActivitys(HelpCenterActivity.class);
    }

    public void aboutUs(){
        Intent intent = new Intent(activity, BaseUrlActivity.class);
        // The about page is chosen by a "type" extra of "gy" instead of a url, unlike help
        // articles.
        intent.putExtra("type","gy");
        startActivity(intent);
    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        final ActionDialog dialog = new ActionDialog(activity,"清除缓存？","取消","确认");
        dialog.setOnActionClickListener(new ActionDialog.OnActionClickListener() {
            @Override
            public void onRightClick() {
                // The cache clear call runs before the waiting dialog appears, and the view is
                // told only after the delay.
                GlideCacheUtil.getInstance().clearImageAllCache(activity);
                final TipDialog tipDialog = ProgressDialogUtil.getDialog(activity, "Waiting...", 1);
                // Handler() binds to the looper of the thread running the click callback, so the
                // runnable runs on that thread about 1000 ms later and closes the tip before
                // updating the view.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            tipDialog.dismiss();
                            view.get().clearCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }

    /**
     * 更新应用
     */
    public void updateVersion(){
        RetrofitUtil.getInstance().getApi("https://app.vendor.example/")
                .updateApp("android",ProjectUtils.getVerName(activity))
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // The upgrade and mandatory flags arrive as strings, and only the exact
                        // value "1" counts as true, so null or any other value means no update or
                        // an optional one.
                        if ("1".equals(bean.getData().getUpgrade())){
                            String version = bean.getData().getVersion();
                            String log = bean.getData().getLog();
                            String url = bean.getData().getUrl();
                            // Must stay effectively final because the dialog listener below reads
                            // it later.
                            boolean force =  "1".equals(bean.getData().getMust());


                            // The prompt content is fixed here from the first response, before the
                            // library's own request runs.
                            UIData uiData = UIData.create();
                            uiData.setTitle("更新提示(V"+version+")");
                            uiData.setDownloadUrl(url);
                            uiData.setContent(log);

                            DownloadBuilder builder = AllenVersionChecker
                                    .getInstance()
                                    .requestVersion()
                                    .setRequestUrl("https://app.vendor.example/version?platfrom=android&v="+ProjectUtils.getVerName(activity))
                                    .request(new RequestVersionListener() {
                                        @Nullable
                                        @Override
                                        public UIData onRequestVersionSuccess(String result) {
                                            LoggerUtil.e("result",result);
                                            return uiData;
                                        }

                                        @Override
                                        public void onRequestVersionFailure(String message) {

                                        }
                                    });
                            builder.setForceRedownload(force);
                            builder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
                                @Override
                                public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version,null);
                                    Dialog dialog = new Dialog(context, R.style.BaseDialog);
                                    // The dialog never closes from an outside tap; a forced update
                                    // also blocks the back button and hides cancel, leaving
                                    // confirm as the only visible action.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setContentView(view);
                                    TextView tip = view.findViewById(R.id.tip);
                                    TextView updateMsg = view.findViewById(R.id.updateMsg);
                                    View btnCancel = view.findViewById(R.id.versionchecklib_version_dialog_cancel);
                                    View btnConfirm = view.findViewById(R.id.versionchecklib_version_dialog_commit);

                                    tip.setText(versionBundle.getTitle());
                                    updateMsg.setText(versionBundle.getContent());

                                    if (force) {
                                        btnCancel.setVisibility(View.GONE);
                                        dialog.setCancelable(false);
                                    }else{
                                        btnCancel.setVisibility(View.VISIBLE);
                                    }
                                    return dialog;
                                }
                            });
                            // Nothing happens until executeMission starts the request and dialog
                            // flow with this activity.
                            builder.executeMission(activity);
                        }else{
                            // Any reply whose upgrade flag is not "1" is treated as already up to
                            // date.
                            toast("当前已是最新版本");
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });


    }

    /**
     * 退出登录
     */
    public void exitLogin(){
        final ActionDialog dialog = new ActionDialog(activity,"确定退出？","取消","退出");
        dialog.setOnActionClickListener(new ActionDialog.OnActionClickListener() {
            @Override
            public void onRightClick() {
                // Runs only after the user confirms; the cancel button does nothing.
                ProjectUtils.exit(activity);
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }

}
