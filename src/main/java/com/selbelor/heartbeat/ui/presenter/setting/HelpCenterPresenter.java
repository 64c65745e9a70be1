/*
 * Lists help-centre articles page by page from a separately addressed server and opens a chosen
 * article's url in the web-page activity. Paging works like the feedback history: page 1 replaces
 * the list and later pages append. Load-more switches off when the current page equals the
 * reported total, and the counter advances only on success.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import android.content.Intent;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.setting.BaseUrlActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.HelpCenterView;

/**
 * 帮助中心
 */
public class HelpCenterPresenter extends BasePresenter<HelpCenterView>{
    /**
     * Next page to request; reset to 1 on refresh and incremented after each successful load.
     */
    private int page = 1;

    public HelpCenterPresenter(HelpCenterView view) {
        super(view);
    }

    /**
     * 跳转至帮助中心详情页面
     */
    public void goDetail(DataListBean bean){
        Intent intent = new Intent(activity, BaseUrlActivity.class);
        // The detail screen receives the article address under the "url" extra rather than an id.
        intent.putExtra("url", bean.getUrl());
        startActivity(intent);
    }

    public void getData(boolean isRefresh, boolean isShowLoading) {
        if (isRefresh) {
            page = 1;
        }
        // This list comes from a different base address than the default API used by the other
        // requests.
        RetrofitUtil.getInstance().getApi("https://app.vendor.example/")
                .getHelpList(page+"")
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity,isShowLoading))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        if (page == 1) {
                            view.get().setListData(bean.getData().getLists());
                        } else {
                            view.get().addListData(bean.getData().getLists());
                        }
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
                        // Reporting false lets the view end its refresh or load-more state even
                        // though no data arrived; page stays unchanged.
                        view.get().refreshorLoadMoreComplete(false);
                    }
                });
    }

}
