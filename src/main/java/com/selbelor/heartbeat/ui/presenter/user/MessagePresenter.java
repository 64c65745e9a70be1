/*
 * Runs the paged message list and the opening of a single message. getData requests one page at a
 * time using the page field, replacing the list on page 1 and appending otherwise. goDetail
 * fetches a message's full detail before opening MessageDetailActivity with it. The page counter
 * is the only state, and refreshes and load-more calls share it.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.content.Intent;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.user.MessageDetailActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.MessageView;


public class MessagePresenter extends BasePresenter<MessageView> {
    public MessagePresenter(MessageView viewImplement) {
        super(viewImplement);
    }

    /**
     * Next page to request: it starts at 1, is reset by a refresh and is advanced only after a
     * successful load.
     */
    private int page = 1;

    public void goDetail(final int position, final DataListBean bean) {
        RetrofitUtil.getInstance().getApi().getMessageDetail(bean.getId())
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                        Intent intent = new Intent(activity, MessageDetailActivity.class);
                        intent.putExtra("id", result.getData().getId());
                        intent.putExtra("title", result.getData().getTitle());
                        intent.putExtra("time", result.getData().getTime());
                        intent.putExtra("content", result.getData().getContent());
                        startActivity(intent);
                        // The list row is marked as read only after the detail request succeeds
                        // and the detail screen has been started.
                        view.get().readMsg(position, bean);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });


    }

    public void getData(boolean isRefresh, boolean showLoading) {
        // A refresh starts over at page 1; a load-more keeps the current value, which already
        // points past the last page loaded.
        if (isRefresh)
            page = 1;
        RetrofitUtil.getInstance().getApi()
                .getMsgList("", page + "")
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity, showLoading))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        if (page == 1)
                            view.get().setListData(bean.getData().getLists());
                        else
                            view.get().addListData(bean.getData().getLists());
                        // Load-more is turned off when the page just loaded equals the server's
                        // page_total, compared as text. With a total of "3", pages 1 and 2 keep it
                        // on and page 3 turns it off, leaving page at 4.
                        if (String.valueOf(page).equals(bean.getData().getPage_total()))
                            view.get().setLoadMoreEnable(false);
                        else
                            view.get().setLoadMoreEnable(true);
                        view.get().refreshorLoadMoreComplete(true);
                        page++;
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                        // page is not advanced on failure, so the next call retries the same page.
                        view.get().refreshorLoadMoreComplete(false);
                    }
                });
    }
}
