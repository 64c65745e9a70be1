/*
 * Drives the feedback history list. getData pages through the server list, replacing the view's
 * items on the first page and appending later pages. delete asks for confirmation before
 * deleteItem removes an entry on the server and then from the view. The page counter is the only
 * state shared between calls, and every list callback ends with refreshorLoadMoreComplete so the
 * view can stop its refresh or load-more indicator.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import android.graphics.Color;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackDetailActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackHistoryView;
import com.selbelor.heartbeat.widget.dialog.ActionDialog;

/**
 * 反馈历史
 */
public class FeedbackHistoryPresenter extends BasePresenter<FeedbackHistoryView>{

    /**
     * Next page to request, starting at 1; a refresh resets it and only a successful load advances
     * it, so after a failure the next call asks for the same page again.
     */
    private int page = 1;

    public FeedbackHistoryPresenter(FeedbackHistoryView view) {
        super(view);
    }

    /**
     * 跳转至反馈详情
     */
    public void goDetail(DataListBean bean){
        startActivitys(FeedbackDetailActivity.class,bean.getId());
    }

    /**
     * 删除
     */
    public void delete(final int position, final DataListBean bean){
        final ActionDialog dialog = new ActionDialog(activity,"确认删除？","取消","删除");
        dialog.getRightText().setTextColor(Color.parseColor("#ff0000"));
        dialog.setOnActionClickListener(new ActionDialog.OnActionClickListener() {
            @Override
            public void onRightClick() {
                // Only the right-hand delete button sends the request; the left-hand cancel does
                // nothing here.
                deleteItem(position,bean);
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }

    /**
     * 删除
     */
    public void deleteItem(final int position,final DataListBean bean){
        RetrofitUtil.getInstance().getApi()
                .deleteFeedback(bean.getId())
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                        // The original position and bean are passed back so the view can drop that
                        // exact row once the server confirms.
                        view.get().deleteItem(position,bean);
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });
    }

    public void getData(boolean isRefresh, boolean isShowLoading) {
        if (isRefresh) {
            page = 1;
        }
        RetrofitUtil.getInstance().getApi()
                .getFeedbackHistory(page+"","")
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity,isShowLoading))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // Page 1 means a fresh list (first load or refresh), so its items replace
                        // the list rather than being appended.
                        if (page == 1) {
                            view.get().setListData(bean.getData().getLists());
                        } else {
                            view.get().addListData(bean.getData().getLists());
                        }
                        // The total page count arrives as a string, so page is compared in text
                        // form: with a total of "3", pages 1 and 2 keep load-more on, page 3 turns
                        // it off, and page ends at 4.
                        if ((page + "").equals(bean.getData().getPage_total())) {
                            view.get().setLoadMoreEnable(false);
                        } else {
                            view.get().setLoadMoreEnable(true);
                        }
                        view.get().refreshorLoadMoreComplete(true);
                        page++;
                    }
                    @Override
                    public void onFail(String message) {
                        toast(message);
                        view.get().refreshorLoadMoreComplete(false);
                    }
                });
    }

}
