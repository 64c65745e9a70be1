/*
 * Drives the report list: getData loads pages of reports, scoped to the selected patient in
 * relatives mode, and applyReport guards entry to the application screen. goDetail prefetches a
 * report before it opens the detail screen, and goStepDetail opens the step report list.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import android.content.Intent;
import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.report.ApplyReportActivity;
import com.selbelor.heartbeat.ui.activity.report.ReportDetailActivity;
import com.selbelor.heartbeat.ui.activity.report.StepReportListActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.ReportListView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

public class ReportListPresenter extends BasePresenter<ReportListView> {

	/**
	 * Next page to request: reset to 1 on pull-down and advanced only after a successful response.
	 */
	private int page = 1;

	public ReportListPresenter(ReportListView view) {
		super(view);
	}

	public void getData(boolean isPulldown, boolean isHiddenLoading) {
		String patient_id = "";
		// An empty patient_id is sent when relatives mode is off or when no patient has been
		// chosen.
		if("1".equals(PreferencesUtils.getString("sp_isRelatives")) && ProjectUtils.getLastPatient() != null){
			patient_id = ProjectUtils.getLastPatient().getId();
		}

		if (isPulldown) {
			page = 1;
		}
		RetrofitUtil.getInstance().getApi().getReportList(page + "", patient_id).compose(RxSchedulers.compose())
				.compose(RxProgress.compose(activity, isHiddenLoading))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						if (page == 1) {
							view.get().setListData(result.getData().getLists());
						} else {
							view.get().addListData(result.getData().getLists());
						}

						// Load-more stays on until the current page number equals page_total as a
						// string, for example page "5" against "5".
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

	public void applyReport(){
		//判断当前是否有选定问诊人
		if("1".equals(PreferencesUtils.getString("sp_isRelatives"))){
			DataListBean lastPatient = ProjectUtils.getLastPatient();
			// Both a null patient and a patient with an empty id block navigation;
			// ApplyReportPresenter later sends this patient's id with the application.
			if(lastPatient == null || TextUtils.isEmpty(lastPatient.getId())){
				toast("请先选择患者");
				return;
			}
		}
		startActivitys(ApplyReportActivity.class);
	}

	public void goDetail(DataListBean bean) {
		// The detail is fetched here, and the whole response is passed as the "data" extra along
		// with the id, so ReportDetailPresenter can show it without another request; if the fetch
		// fails, no screen opens.
		RetrofitUtil.getInstance().getApi().getAIReportDetail(bean.getId()).compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						Intent intent = new Intent(activity, ReportDetailActivity.class);
						intent.putExtra("id",bean.getId());
						intent.putExtra("data",result);
						activity.startActivity(intent);
					}

					@Override
					public void onFail(String error) {
						toast(error);
					}
				});

	}

	public void goStepDetail() {
		startActivitys(StepReportListActivity.class);
	}
}
