/*
 * Shows one step report: init reads the report id from the "id" intent extra and then calls
 * getData, which fetches the detail and hands the whole response to the view.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.StepReportView;

public class StepReportPresenter extends BasePresenter<StepReportView> {
	/**
	 * Set only by init; getData sends whatever this field holds, so init must run first.
	 */
	private String id;

	public StepReportPresenter(StepReportView view) {
		super(view);
	}

	public void init() {
		id = activity.getIntent().getStringExtra("id");
		getData();
	}

	public void getData(){
		RetrofitUtil.getInstance().getApi().getStepReportDetail(id).compose(RxSchedulers.compose())
				.compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						view.get().printView(result);
					}

					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	public void goIllnessDetail() {
	}
}
