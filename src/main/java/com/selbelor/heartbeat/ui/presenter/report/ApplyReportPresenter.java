/*
 * Backs the report application screen: pickTime lets the user choose a date from the last ten
 * years and passes the text to the view, getMedicineList fills the view with drugs from the
 * server, and applyAIReport submits the chosen date and drug ids. A successful submission posts a
 * ReportListRefresh event and then closes the activity. The patient comes from the sp_isRelatives
 * preference and ProjectUtils.getLastPatient.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import android.text.TextUtils;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.ReportListRefresh;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.ApplyReportView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ApplyReportPresenter extends BasePresenter<ApplyReportView> {
	public ApplyReportPresenter(ApplyReportView view) {
		super(view);
	}

	public void pickTime() {
		Calendar now = Calendar.getInstance();
		Calendar tenyear = Calendar.getInstance();
		// The picker allows dates from ten years before now up to now, and it starts on now.
		tenyear.add(Calendar.YEAR, -10);

		TimePickerView pickerView = new TimePickerBuilder(activity, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				try {
					// The pattern has no zero padding, so a single-digit month or day comes out as
					// one digit, and Locale.US keeps the digits ASCII.
					DateFormat myFmt = new SimpleDateFormat("yyyy-M-d", Locale.US);
					// The text is already year-month-day joined by dashes on any device locale, so
					// the replacements leave it unchanged.
					String text = myFmt.format(date).replace("年", "-").replace("月", "-").replace("日", "");
					// Both the view holder and what it returns are checked, so a selection that
					// arrives after the view is gone is dropped.
					if (view != null && view.get() != null) {
						view.get().modifyTime(text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setRangDate(tenyear, now).setDate(now).setTitleText("选择日期")
				.setCancelColor(activity.getResources().getColor(R.color.colorAccent))
				.setSubmitColor(activity.getResources().getColor(R.color.colorAccent))
				.setTitleColor(activity.getResources().getColor(R.color.black_3)).build();
		pickerView.show();
	}

	public void getMedicineList() {
		RetrofitUtil.getInstance().getApi().getMedicineList().compose(RxSchedulers.compose())
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						try {
							// A missing data object throws here and is only logged by the catch,
							// so the view is left unchanged.
							ArrayList<DataListBean> drugs = result.getData().getDrugs();
							if (view != null && view.get() != null) {
								view.get().addDrugs(drugs);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	public void applyAIReport(String pickTime, String ids) {
		// The checks run in order: an empty date stops before the drug ids are looked at, and each
		// failed check only shows a toast.
		if(TextUtils.isEmpty(pickTime)){
			toast("请选择申请时间");
			return;
		}
		if(TextUtils.isEmpty(ids)){
			toast("请至少选择一种药品");
			return;
		}
		// The patient id stays empty unless relatives mode is on (preference value "1") and a last
		// patient exists; ReportListPresenter.applyReport requires such a patient before it opens
		// this screen.
		String patient_id = "";
		if("1".equals(PreferencesUtils.getString("sp_isRelatives"))){
			DataListBean lastPatient = ProjectUtils.getLastPatient();
			if(lastPatient != null){
				patient_id = lastPatient.getId();
			}
		}
		RetrofitUtil.getInstance().getApi().applyAIReport(pickTime, ids,patient_id).compose(RxSchedulers.compose())
				.compose(RxProgress.compose(activity))
				.subscribe(new NetObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean result) {
						// The refresh event is posted so that any subscriber can reload its list;
						// the screen closes only on success, and onFail keeps it open so the user
						// can try again.
						EventBus.getDefault().post(new ReportListRefresh());
						toast(result.getMsg());
						activity.finish();
					}

					@Override
					public void onFail(String error) {
						toast(error);
					}
				});
	}

	/**
	 * Submits exactly as applyAIReport does, with the same validation.
	 */
	public void getApplyNum(String time, String ids) {
		applyAIReport(time, ids);
	}
}
