/*
 * Wraps an Observable so that a modal progress dialog shows while it runs. compose builds the
 * transformer. apply decides once, when the chain is put together, whether to add the dialog at
 * all. If it does, the dialog shows on subscription and is dismissed when the stream ends.
 */
package com.selbelor.heartbeat.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 请求期间显示加载框，结束或取消时关闭
 */
public class RxProgress {

    public static <T> ObservableTransformer<T, T> compose(Context context) {
        return compose(context, true);
    }

    /**
     * @param showLoading 是否显示加载框（首次加载为 true，下拉刷新、加载更多为 false）
     */
    public static <T> ObservableTransformer<T, T> compose(final Context context, final boolean showLoading) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // No dialog is built when loading is off, there is no context, or the Activity is
                // already finishing; the stream then passes through unchanged.
                if (!showLoading || context == null
                        || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return upstream;
                }
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage("加载中...");
                dialog.setCanceledOnTouchOutside(false);
                return upstream.doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // This is checked again at subscribe time, because the Activity may start
                        // finishing between assembly and subscription.
                        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                            dialog.show();
                        }
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() {
                        // doFinally runs on completion, error or dispose, so the dialog closes in
                        // each case; isShowing skips a dialog that was never shown.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        };
    }
}
