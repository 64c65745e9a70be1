/*
 * Loads a paged list of illness details for one report and tag. init reads reportId and tagId from
 * the launching intent, which are the keys that ReportDetailPresenter.goIllnessDetail sets, and
 * getData fetches the pages.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.IllnessDetailView;

public class IllnessDetailPresenter extends BasePresenter<IllnessDetailView> {
	private String reportId;
	private String tagId;
	/**
	 * Next page to request: it starts at 1, a refresh resets it, and it advances only after a
	 * successful load, so a failed load retries the same page.
	 */
	private int page = 1;

	public IllnessDetailPresenter(IllnessDetailView view) {
		super(view);
	}

	public void init() {
		reportId = activity.getIntent().getStringExtra("reportId");
		tagId = activity.getIntent().getStringExtra("tagId");

		getData(true, true);
	}

	public void getData(boolean refresh, boolean showLoading) {
		if (refresh) {
			page = 1;
		}
		RetrofitUtil.getInstance().getApi().getIllnessDetail(page + "", reportId, tagId).compose(RxSchedulers.compose()).compose(RxProgress.compose(activity, showLoading))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						if (page == 1) {
							view.get().setListData(result.getData().getLists());
						} else {
							view.get().addListData(result.getData().getLists());
						}
						// page_total is compared as text: on page 3 with page_total "3", load-more
						// is turned off, and then page becomes 4.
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
