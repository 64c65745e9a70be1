/*
 * Loads a paged list of step reports and opens StepReportActivity for a chosen item, passing its
 * id under the "id" key that StepReportPresenter.init reads.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import android.content.Intent;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.report.StepReportActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.StepReportListView;

public class StepReportListPresenter extends BasePresenter<StepReportListView> {
	/**
	 * Next page to request: a refresh resets it to 1, and it grows by one only after a successful
	 * response.
	 */
	private int page = 1;

	public StepReportListPresenter(StepReportListView view) {
		super(view);
	}

	public void goDetail(DataListBean bean) {
		Intent intent = new Intent(activity, StepReportActivity.class);
		intent.putExtra("id", bean.getId());
		startActivity(intent);
	}

	public void getData(boolean isRfresh, boolean showLoading) {
		if (isRfresh) {
			page = 1;
		}
		RetrofitUtil.getInstance().getApi().getStepReportList(page + "").compose(RxSchedulers.compose())
				.compose(RxProgress.compose(activity, showLoading))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						// Page 1 replaces the list and later pages append to it; load-more turns
						// off when the page just loaded matches page_total, for example page 2
						// with "2", after which page moves to 3.
						if (page == 1) {
							view.get().setListData(result.getData().getLists());
						} else {
							view.get().addListData(result.getData().getLists());
						}

						if (String.valueOf(page).equals(result.getData().getPage_total())) {
							view.get().setLoadMoreEnable(false);
						} else {
							view.get().setLoadMoreEnable(true);
						}

						view.get().refreshorLoadMoreComplete(true);
						page++;
					}

					@Override
					public void onFail(String error) {
						toast(error);
						view.get().refreshorLoadMoreComplete(false);
					}
				});
	}
}
