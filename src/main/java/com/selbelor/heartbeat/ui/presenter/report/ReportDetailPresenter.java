/*
 * Shows one AI report and lets the user request a doctor's report for it. getReportDetail takes
 * the report id from the intent and either uses the prefetched response passed as the "data" extra
 * or fetches it again. The kept response then feeds goDoctorReport and goIllnessDetail.
 * applyDoctorReport checks the remaining request count before netApplyDoctorReport submits, and a
 * successful submission reloads the detail from the network.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import android.content.Intent;
import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.report.IllnessDetailActivity;
import com.selbelor.heartbeat.ui.activity.report.WebViewActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.ReportDetailView;
import com.selbelor.heartbeat.widget.dialog.ActionDialog;

public class ReportDetailPresenter extends BasePresenter<ReportDetailView> {

	/**
	 * Report id from the intent; getReportDetail must run first, because the requests and
	 * goIllnessDetail use it.
	 */
	private String id = "";
	/**
	 * Last detail response, null until it is loaded; while it is null, goDoctorReport only shows a
	 * toast and goIllnessDetail returns.
	 */
	private BaseResultBean result;

	public ReportDetailPresenter(ReportDetailView view) {
		super(view);
	}

	public void getReportDetail(boolean isRefresh) {
		id = activity.getIntent().getStringExtra("id");
		BaseResultBean data = (BaseResultBean) activity.getIntent().getSerializableExtra("data");
		// A refresh always goes to the network; otherwise the extra attached by
		// ReportListPresenter.goDetail saves a second request, and a fetch is used when that extra
		// is absent.
		if(isRefresh){
			netGetDetail();
		}else{
			if(data != null){
				result = data;
				if (view != null && view.get() != null) {
					view.get().setDetail(data.getData());
				}
			}else{
				netGetDetail();
			}
		}

	}

	public void netGetDetail(){
		RetrofitUtil.getInstance().getApi().getAIReportDetail(id).compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						ReportDetailPresenter.this.result = result;
						if (view != null && view.get() != null) {
							view.get().setDetail(result.getData());
						}
					}

					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	public void applyDoctorReport(){
		RetrofitUtil.getInstance().getApi().getReportApplyNum().compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>(){
					@Override
					public void onSuccess(BaseResultBean result) {
						try{
							// A missing or non-numeric count throws and lands in the catch, which
							// shows a fixed toast instead of a dialog; a count of 0 or below shows
							// a dialog that has no listener attached.
							int num = Integer.parseInt(result.getData().getReport_num());
							if(num > 0){
								ActionDialog actionDialog = new ActionDialog(activity, "申请报告次数剩余" + num + "次", "取消", "确定申请");
								actionDialog.setOnActionClickListener(new ActionDialog.OnActionClickListener() {
									@Override
									public void onRightClick() {
										// Only the right button leads to a submission; the
										// left-click handler is empty.
										netApplyDoctorReport();
									}

									@Override
									public void onLeftClick() {

									}
								});
								actionDialog.show();
							}else{
								ActionDialog actionDialog = new ActionDialog(activity, "申请报告次数剩余为0,暂无法申请", 2);
								actionDialog.show();
							}
						} catch (Exception e) {
							toast("系统维护，请稍后重试");
						}
					}
					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	private void netApplyDoctorReport() {
		RetrofitUtil.getInstance().getApi().applyDoctorReport(id).compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>(){
					@Override
					public void onSuccess(BaseResultBean result) {
						toast(result.getMsg());
						// Reloading with isRefresh true skips the intent extra, so result reflects
						// the report as it stands after the request.
						getReportDetail(true);
					}
					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	public void goDoctorReport() {
		if(result==null){
			toast("报告生成中，请耐心等待");
			return;
		}
		// The call chain expects data, diagnose and report to be present once result is set; an
		// empty URL is handled the same way as a missing result.
		String report_url = result.getData().getDiagnose().getReport().getReport_url();
		if (TextUtils.isEmpty(report_url)) {
			toast("报告生成中，请耐心等待");
			return;
		}
		startActivitys(WebViewActivity.class, report_url);
	}

	public void goIllnessDetail(String tag_id,String name){
		if(result==null){
			return;
		}
		Intent intent = new Intent(activity, IllnessDetailActivity.class);
		intent.putExtra("reportId",id);
		intent.putExtra("tagId",tag_id);
		intent.putExtra("name",name);
		intent.putExtra("time",result.getData().getReport().getDay());
		startActivity(intent);
	}
}
