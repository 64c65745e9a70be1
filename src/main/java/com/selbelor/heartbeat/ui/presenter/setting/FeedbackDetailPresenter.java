/*
 * Loads one feedback entry for the detail screen: init reads the entry id from the launching
 * intent's "id" extra and immediately requests it, then the whole response goes to the view, or
 * its error message is toasted.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackDetailView;

/**
 * 反馈详情
 */
public class FeedbackDetailPresenter extends BasePresenter<FeedbackDetailView>{

    /**
     * Set only by init and null until then, so getFeedbackDetail relies on init having run first.
     */
    private String id;

    public FeedbackDetailPresenter(FeedbackDetailView view) {
        super(view);
    }

    public void init() {
        id = activity.getIntent().getStringExtra("id");
        getFeedbackDetail();
    }

    /**
     * 获取反馈详情
     */
    public void getFeedbackDetail(){
        // Can be called again to reload, since it reuses the stored id.
        RetrofitUtil.getInstance().getApi()
                .getFeedbackDetail(id)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        view.get().setDetail(bean);
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });
    }

}
