/*
 * Shows monitoring reports in a RecyclerView, for the user or, in relation mode, for a relative,
 * with filters for report type, light colour and date. Loading is a chain of asynchronous calls.
 * getConfig fetches the endpoint paths, login signs in with the chosen phone, and
 * patientConsultation fills consultationList. Only then does getRecords store the raw record JSON
 * in preferences and parse it into mList. Each filter choice clears mList and reparses that stored
 * JSON, keeping records whose type code (1, 3 or 5) and stop_light (0, 1 or 2) match.
 * Consultations are matched to records by report id, so each row can show its consultation state.
 */
package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.TorvovikBean.TorvovikResult;
import com.selbelor.heartbeat.bean.TorvovikBean.Config;
import com.selbelor.heartbeat.bean.TorvovikBean.LoginResult;
import com.selbelor.heartbeat.bean.CycReportBean;
import com.selbelor.heartbeat.bean.doctor.ConsultationBean;
import com.selbelor.heartbeat.net.Torvovik.TorvovikHttpUtil;
import com.selbelor.heartbeat.net.Torvovik.MD5Utils;
import com.selbelor.heartbeat.ui.activity.login.FriendActivity;
import com.selbelor.heartbeat.ui.adapter.recycler.ReportRecycleAdapter;
import com.selbelor.heartbeat.ui.base.BaseFragments;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.customview.MyDialog;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 监测报告界面
 */
public class CycReport extends BaseFragments implements MyDialog.OnCenterItemClickListener{

    /**
     * Values for typeLamp, the light filter. 1 means all, 2 green (stop_light 0), 3 red
     * (stop_light 1) and 4 yellow (stop_light 2), as traced through the init*Normal, *Abnormal and
     * *Disturb helpers.
     */
    private static final int TYPE_ALL = 1;
    private static final int TYPE_GREEN = 2;
    private static final int TYPE_RED = 3;
    private static final int TYPE_YELLOW = 4;
    /**
     * Filter bar. initDate hides it, and showDialog uses its screen position as the anchor for
     * placing both filter dialogs just below it.
     */
    private LinearLayout llReportMenu;
    private LinearLayout llReportType;//类型
    private LinearLayout llReportTime;//时间
    private LinearLayout llReportLamp;//灯
    private TextView tvReportType;
    private TextView tvReportTime;
    private TextView tvReportLamp;
    private RecyclerView rvReport;//recycler view
    private ReportRecycleAdapter mAdapter;
    private LinearLayoutManager mLayoutManger;//recycler view布局
    private MyDialog mDialog;
    /**
     * Bean for the record being parsed on the unfiltered path. parseJsonSecond creates it, and
     * parseJsonSdnn, parseJsonQtcQrs and parseJsonThirds fill it in that order. One record must
     * finish before the next starts, because all of them write to this single field.
     */
    private CycReportBean mReportbean;
    /**
     * Each of the nine add*Bean builders replaces its own field with a fresh bean per record. The
     * field holds only the most recent bean of that type and colour; mList keeps all of them.
     */
    private CycReportBean mReportArrhythmiaBeanGreen;//心律失常医疗信息
    private CycReportBean mReportArrhythmiaBeanRed;//心律失常医疗信息
    private CycReportBean mReportArrhythmiaBeanYellow;//心律失常医疗信息
    private CycReportBean mReportLoadBeanGreen;//心脏负载医疗信息
    private CycReportBean mReportLoadBeanRed;//心脏负载医疗信息
    private CycReportBean mReportLoadBeanYellow;//心脏负载医疗信息
    private CycReportBean mReportMyocardialBeanGreen;//心肌缺血医疗信息
    private CycReportBean mReportMyocardialBeanRed;//心肌缺血医疗信息
    private CycReportBean mReportMyocardialBeanYellow;//心肌缺血医疗信息
    /**
     * Created once for each completed (state 2) consultation matched in parseJsonThirds and
     * appended to userList.
     */
    private CycReportBean mUserReportbean;
    /**
     * These lists are static, so every instance of this fragment shares them. initDate replaces
     * each with a new empty list, and the date picker, builders and adapter read them directly.
     */
    public static List<CycReportBean> mList;//所有数据
    public static List<CycReportBean> userList;//所有咨询数据
    public static List<CycReportBean> timeList;//按日期筛选的数据
    /**
     * Filter codes passed to parseJsonRecords and isAddList. Each code pairs a record type2 (1
     * arrhythmia, 5 load, 3 myocardial) with a stop_light (0 green, 1 red, 2 yellow). For example,
     * LOAD_RED keeps type2 5 with stop_light 1, and ALL_TYPE keeps every record.
     */
    private final int ALL_TYPE = 0;
    private final int ARRHYTHMIA_GREEN = 1;
    private final int ARRHYTHMIA_RED = 2;
    private final int ARRHYTHMIA_YELLOW = 3;
    private final int LOAD_GREEN = 4;
    private final int LOAD_RED = 5;
    private final int LOAD_YELLOW = 6;
    private final int MYOCARDIAL_GREEN = 7;
    private final int MYOCARDIAL_RED = 8;
    private final int MYOCARDIAL_YELLOW = 9;
    /**
     * Pull-to-refresh container. Its refresh and load-more indicators are stopped in initAdapter,
     * which is where each load ends.
     */
    private SmartRefreshLayout srReport;//刷新控件
    /**
     * Empty-state frame. It is shown whenever the list just set on the RecyclerView has no rows,
     * with a hint text chosen by the caller.
     */
    private FrameLayout flReportEmpty;
    private DateFormat format;//格式化时间
    private Calendar calendar;//日历
    private ImageView ivReportData;
    private RelativeLayout rlReportFriend;//亲友信息
    private ImageView ivReportFriend;//亲友按钮
    /**
     * Sent to FriendActivity under the firstFriend key when the relation button is tapped.
     */
    private int friendCode = 2;
    /**
     * Login key for the whole load chain. isFriend or initFriend must set it before getConfig
     * runs, because getConfig hands it through to login.
     */
    private String phone;
    private TextView tvCycReportTime;//时间文字
    /**
     * Consultation being parsed. It is shared between parseJsonConsultationSecond, which creates
     * it, and parseJsonConsultationThird, which completes it and adds it to consultationList.
     */
    private ConsultationBean mConsultationReport;//咨询数据
    public static ArrayList<ConsultationBean> consultationList;//咨询数据使用
    private String TAG = "CycReport";
    /**
     * Current type filter: 1 all, 2 arrhythmia, 3 load, 4 myocardial. It is kept so that a later
     * light choice combines with it.
     */
    private int type = 1;//默认全部
    /**
     * Current light filter, holding one of the TYPE_* values, so that a later type choice combines
     * with it.
     */
    private int typeLamp = 1;//默认全部
    private boolean isTypeAll = false;
    private TextView tvReportTit;//标题
    private TextView tvReportAi;//标题
    private TextView tvReportEmptyHint;
    /**
     * Endpoint paths. They stay null until parseJsonConfig reads them from the config response, so
     * login, patientConsultation and getRecords can run only after getConfig has answered.
     */
    private String patient_consultation;
    private String patient_login;
    private String record_get;
    private String urlRceord = "urlRecord";
    private String patientWalletActive = "patient_wallet_active";
    /**
     * Preference keys under which parseJsonConfig saves the wallet verification, consultation
     * apply, service package and package purchase values taken from the config.
     */
    private String patientWalletVerify = "patient_wallet_verify";
    private String consultationApply = "consultation_apply";
    private String servicePackage = "service_package";
    private String servicePackageBuy = "service_package_buy";
    /**
     * Preference key for a one-time switch. A stored value of "2" makes onResume enter relation
     * mode and reload once.
     */
    private String firstFriend = "firstFriend";//判断第一次tab
    private String value = "?hospital_id=8";

    /**
     * Returns false, so this fragment never consumes a key press and the host keeps handling it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected int setLayout(){
        return R.layout.fragment_cyc_report;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of "2" switches to the relation's name and phone. Writing "1" back makes the
        // switch and reload happen once per such value, after which the whole chain reruns for the
        // new phone.
        if ("2".equals(PreferencesUtils.getString(firstFriend))){
            initFriend();
            PreferencesUtils.putString(firstFriend,"1");
            getConfig(phone);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter is used; all loading and parsing is done directly in this fragment.
        return null;
    }

    @Override
    protected void initView() {
        // Views are looked up through the host activity rather than this fragment's root view. The
        // fragment layout must already be in the activity's hierarchy, or these fields stay null
        // and fail on first use.
        llReportMenu = getActivity().findViewById(R.id.ll_report_menu);
        llReportType = getActivity().findViewById(R.id.ll_report_type);
        llReportTime = getActivity().findViewById(R.id.ll_report_time);
        llReportLamp = getActivity().findViewById(R.id.ll_report_lamp);
        tvReportType = getActivity().findViewById(R.id.tv_report_type);
        tvReportTime = getActivity().findViewById(R.id.tv_report_time);
        tvReportLamp = getActivity().findViewById(R.id.tv_report_lamp);
        rvReport = getActivity().findViewById(R.id.rv_report);
        ivReportData = getActivity().findViewById(R.id.iv_report_date);
        tvCycReportTime = getActivity().findViewById(R.id.tv_cyc_report_time);
        rlReportFriend = getActivity().findViewById(R.id.rl_report_friend);
        tvReportTit = getActivity().findViewById(R.id.tv_report_tit);
        tvReportAi = getActivity().findViewById(R.id.tv_report_ai);
        ivReportFriend = getActivity().findViewById(R.id.iv_report_friend);
        srReport = getActivity().findViewById(R.id.sr_report);
        flReportEmpty = getActivity().findViewById(R.id.fl_report_empty);
        tvReportEmptyHint = getActivity().findViewById(R.id.tv_report_empty_hint);
        TextView tvTypeAll = getActivity().findViewById(R.id.tv_type_all);
    }

    @Override
    protected void initDate() {
        // Title reset to the undated label. Refresh restores it after a date pick has appended a
        // date.
        tvCycReportTime.setText("历史监测报告");
        // Must run before the getConfig call at the end of this method, because it sets phone, the
        // login key used by the chain.
        isFriend();//判断是否查看亲友报告

        // The shared static lists are recreated empty here, so anything an earlier instance left
        // in them is dropped before the first load.
        mList = new ArrayList<>();
        userList = new ArrayList<>();
        timeList = new ArrayList<>();
        consultationList = new ArrayList<>();
        // The filter bar starts hidden. The dialogs still measure its position when they open.
        llReportMenu.setVisibility(View.GONE);
        // Draws the report_divider drawable between rows in a vertical list.
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.report_divider));
        rvReport.addItemDecoration(divider);
        mLayoutManger = new LinearLayoutManager(mContext);
        rvReport.setLayoutManager(mLayoutManger);
        format = DateFormat.getDateTimeInstance();
        // Read only for the date picker's starting year, month and day. It is taken when initDate
        // runs and is not advanced afterwards.
        calendar = Calendar.getInstance(Locale.CHINA);
        // Configures the shared TorvovikHttp client with an app id and base address. This must
        // happen before getConfig builds its first request below.
        TorvovikHttp.init("APP_ID_PLACEHOLDER", "http://cnapp.wecardio.com:808/", "");
        // Only pull-to-refresh is enabled; load-more is switched off, so onLoadMore below never
        // needs to fetch anything.
        srReport.setEnableLoadMore(false);
        srReport.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                //不支持加载更多
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                //重新加载数据
                getConfig(phone);
                tvCycReportTime.setText("历史监测报告");
            }
        });
        llReportType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type dialog with four clickable ids. Taps are routed to
                // OnCenterItemClick because showDialog registers this fragment as the listener.
                showDialog(R.layout.dialog_report_type,new int[]{R.id.tv_type_all,R.id.tv_type_arrhythmia,
                        R.id.tv_type_heart_load,R.id.tv_type_heart_myocardial});
            }
        });
        llReportTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the time area reloads all data through the full chain. That unfiltered
                // parse does not reset the filter labels.
                getConfig(phone);
            }
        });
        llReportLamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the light dialog with its four ids, handled by the lamp cases of
                // OnCenterItemClick.
                showDialog(R.layout.dialog_report_lamp,new int[]{R.id.tv_lamp_all,R.id.tv_lamp_normal,R.id.tv_lamp_abnormal,R.id.tv_lamp_disturb});
            }
        });
        ivReportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker, which narrows the current mList to one day.
                showDateDialog(getActivity(),calendar);
            }
        });
        ivReportFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FriendActivity from mContext, passing friendCode under the firstFriend
                // key.
                Intent intent = new Intent();
                intent.setClass(mContext,FriendActivity.class);
                intent.putExtra(firstFriend,friendCode);
                mContext.startActivity(intent);
            }
        });
        // Starts the first load for the phone chosen by isFriend.
        getConfig(phone);
    }

    private void isFriend() {
        // The sp_is_relation preference selects the mode. "friend" reads the relation's phone and
        // shows the relation header; any other value uses the user's own phone and hides it.
        String isFriend = PreferencesUtils.getString("sp_is_relation");
        if ("friend".equals(isFriend)){
            initFriend();
        }else {
            phone = PreferencesUtils.getString("sp_userPhone");
            rlReportFriend.setVisibility(View.GONE);
            tvReportTit.setText("监测报告");
            tvReportAi.setText("");
        }
    }

    private void initFriend() {
        // Relation mode replaces phone with the stored relation phone. A later getConfig call
        // therefore logs in and loads data for the relation instead of the user.
        String name = PreferencesUtils.getString("sp_relation_name");
        phone = PreferencesUtils.getString("sp_relation_phone");
        rlReportFriend.setVisibility(View.VISIBLE);
        tvReportTit.setText("亲友姓名："+name);
        tvReportAi.setText("智能筛查服务");
    }

    private void showDialog(int res,int[] rid) {
        // A new MyDialog is created on every tap, with this fragment as its click listener.
        mDialog = new MyDialog(mContext, res,rid);
        mDialog.setOnCenterItemClickListener(this);
        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params =
                win.getAttributes();
        // Reads the platform's status_bar_height dimension by name from the system resources.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
        int statusHeight = resources.getDimensionPixelSize(resourceId);
        int[] location = new int[2];
        llReportMenu.getLocationInWindow(location);
        // getLocationOnScreen overwrites the values getLocationInWindow just wrote, so screen
        // coordinates are what the position below uses.
        llReportMenu.getLocationOnScreen(location);
        params.x = 0;//设置X坐标
        // Places the dialog's top just under the menu bar. With the menu's top at 300 px on
        // screen, a height of 120 px and a 72 px status bar, y = 300 + 120 - 72 = 348. The status
        // bar is subtracted because location[1] is measured from the top of the screen, which
        // includes it.
        params.y = location[1]+llReportMenu.getHeight()-statusHeight;//菜单下方
        params.gravity = Gravity.TOP;//上对齐
        win.setAttributes(params);
        mDialog.show();
    }

    /**
     * 日期选择器
     * @param activity
     * @param calendar
     */
    public void showDateDialog(Activity activity, Calendar calendar) {
        // Opens a themed DatePickerDialog preset to the calendar's date. Each pick rebuilds
        // timeList from mList and shows it.
        new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Log.e(TAG, year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                // The label shows month + 1 because DatePicker months are zero-based. Day and
                // month are not padded here, unlike the comparison values below.
                tvCycReportTime.setText("历史监测报告   "+year + "-" + (month + 1) + "-" + dayOfMonth);
                // timeList is cleared first because it is static and keeps the previous pick's
                // matches.
                timeList.clear();
                String y = String.valueOf(year);
                String m = String.valueOf(month + 1);
                // Month and day are padded to two digits so they compare as text with the report
                // time. For example, month index 2 gives "03" and day 9 gives "09".
                if (m.length() == 1) {//如果是一位数在前面补0
                    m = "0"+m;
                }
                String d = String.valueOf(dayOfMonth);
                if (d.length() == 1) {
                    d = "0"+d;
                }
                // Filters mList, which holds the rows from the current type and light selection
                // rather than every stored record, so a date pick narrows whatever filter is
                // active.
                for (CycReportBean bean:mList){
                    // reportTime uses the "yyyy-MM-dd HH:mm:ss" pattern set by the parsers. The
                    // year sits at characters 0-3, the month at 5-6 and the day at 8-9.
                    String time = bean.getReportTime();
                    String t_y = time.substring(0,4);
                    String t_m = time.substring(5,7);
                    String t_d = time.substring(8,10);
                    if (y.equals(t_y) && m.equals(t_m) && d.equals(t_d)){
                        Log.e(TAG,"success");
                        timeList.add(bean);
                    }
                }
                Log.e(TAG,"timeList size:" + timeList.size());
                // An empty match shows the per-day empty hint instead of the general one that
                // initAdapter uses.
                if (timeList.size()>0){
                    flReportEmpty.setVisibility(View.GONE);
                }else {
                    flReportEmpty.setVisibility(View.VISIBLE);
                    tvReportEmptyHint.setText("当日没有监测报告");
                }
                // A new adapter over timeList replaces the list, but mList is untouched. The next
                // filter choice or refresh therefore brings back the undated selection.
                mAdapter = new ReportRecycleAdapter(mContext,timeList);
                mAdapter.setHasStableIds(true);//防止数据刷新
                rvReport.setAdapter(mAdapter);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void OnCenterItemClick(MyDialog dialog, View view) {
        // Handles taps from both dialogs. The four type ids set type and keep typeLamp; the four
        // lamp ids set typeLamp and keep type, so the two filters combine. For example, with
        // typeLamp TYPE_RED, choosing arrhythmia runs initArrhythmiaAbnormal, which keeps records
        // with type2 1 and stop_light 1.
        switch (view.getId()){
            case R.id.tv_type_all:
                Log.e(TAG,"tv_type_all");
                tvReportType.setText(R.string.report_all);
                tvReportType.setTextColor(getResources().getColor(R.color.black_3));
                // mList is cleared first because every helper appends to it. Without the clear,
                // rows from the previous selection would stay and repeat.
                if (mList.size()>0){
                    mList.clear();
                }
                type = 1;//全部类型
                // Picks helpers for the current light filter. When several groups run, they run in
                // the order arrhythmia, load, myocardial, and that becomes the row order in the
                // list.
                switch (typeLamp){
                    case TYPE_ALL:
                        initAdapterArrhythmia();//添加心律失常
                        initAdapterLoad();//添加心脏负载临床信息
                        initAdapterMyocardial();//添加心肌缺血临床信息
                        break;
                    case TYPE_GREEN:
                        initAdapterGreen();//添加绿色信息
                        break;
                    case TYPE_RED:
                        initAdapterRed();//添加红色信息
                        break;
                    case TYPE_YELLOW:
                        initAdapterYellow();//添加黄色信息
                        break;
                }
                // Each helper already ends in parseJsonRecords, which calls initAdapter, so this
                // final call only rebuilds the same complete mList once more.
                initAdapter();
                break;
            case R.id.tv_type_arrhythmia:
                Log.e(TAG,"tv_type_arrhythmia");
                tvReportType.setText(R.string.report_arrhythmia);
                tvReportType.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                type = 2;//心律失常
                switch (typeLamp){
                    case TYPE_ALL:
                        initAdapterArrhythmia();//添加心律失常临床信息
                        break;
                    case TYPE_GREEN:
                        initArrhythmiaNormal();//添加心律失常无异常信息
                        break;
                    case TYPE_RED:
                        initArrhythmiaAbnormal();//添加心律失常异常信息
                        break;
                    case TYPE_YELLOW:
                        initArrhythmiaDisturb();//添加心律失常干扰信息
                        break;
                }
                initAdapter();
                break;
            case R.id.tv_type_heart_load:
                Log.e(TAG,"tv_type_heart_load");
                tvReportType.setText(R.string.report_heart_load);
                tvReportType.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                type = 3;//心脏负载
                switch (typeLamp){
                    case TYPE_ALL:
                        initAdapterLoad();//添加心脏负载临床信息
                        break;
                    case TYPE_GREEN:
                        initLoadNormal();//添加心脏负载无异常信息
                        break;
                    case TYPE_RED:
                        initLoadAbnormal();//添加心脏负载异常信息
                        break;
                    case TYPE_YELLOW:
                        initLoadDisturb();//添加心脏负载干扰信息
                        break;
                }
                initAdapter();
                break;
            case R.id.tv_type_heart_myocardial:
                Log.e(TAG,"tv_type_heart_myocardial");
                tvReportType.setText(R.string.report_myocardial);
                tvReportType.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                type = 4;//心肌缺血
                // Each helper here ends in parseJsonRecords, which calls initAdapter itself, so
                // the list is rebuilt from mList after this switch as well.
                switch (typeLamp){
                    case TYPE_ALL:
                        initAdapterMyocardial();//添加心肌缺血临床信息
                        break;
                    case TYPE_GREEN:
                        initMyocardialNormal();//添加心肌缺血无异常信息
                        break;
                    case TYPE_RED:
                        initMyocardialAbnormal();//添加心肌缺血异常信息
                        break;
                    case TYPE_YELLOW:
                        initMyocardialDisturb();//添加心肌缺血干扰信息
                        break;
                }
                break;
            case R.id.tv_lamp_all:
                Log.e(TAG,"tv_lamp_all");
                tvReportLamp.setText(R.string.report_all);
                tvReportLamp.setTextColor(getResources().getColor(R.color.black_3));
                if (mList.size()>0){
                    mList.clear();
                }
                typeLamp = TYPE_ALL;
                // Uses the remembered type: 1 runs all three groups, while 2, 3 and 4 run only
                // arrhythmia, load or myocardial.
                switch (type){
                    case 1:
                        initAdapterArrhythmia();//添加数据ALL
                        initAdapterLoad();
                        initAdapterMyocardial();
                        break;
                    case 2:
                        initAdapterArrhythmia();//添加心律失常数据
                        break;
                    case 3:
                        initAdapterLoad();//添加心脏负载数据
                        break;
                    case 4:
                        initAdapterMyocardial();//添加心肌缺血数据
                        break;
                }
                initAdapter();
                break;
            case R.id.tv_lamp_normal:
                Log.e(TAG,"tv_lamp_normal");
                tvReportLamp.setText(R.string.report_normal);
                tvReportLamp.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                // Green means stop_light 0 for every group, so each helper below keeps only
                // records marked 0.
                typeLamp = TYPE_GREEN;
                switch (type){
                    case 1:
                        initArrhythmiaNormal();//添加数据ALL
                        initLoadNormal();
                        initMyocardialNormal();
                        break;
                    case 2:
                        initArrhythmiaNormal();//添加心律失常数据
                        break;
                    case 3:
                        initLoadNormal();//添加心脏负载数据
                        break;
                    case 4:
                        initMyocardialNormal();//添加心肌缺血数据
                        break;
                }
                initAdapter();
                break;
            case R.id.tv_lamp_abnormal:
                Log.e(TAG,"tv_lamp_abnormal");
                tvReportLamp.setText(R.string.report_abnormal);
                tvReportLamp.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                // Red means stop_light 1, kept per group by the *Abnormal helpers.
                typeLamp = TYPE_RED;
                switch (type){
                    case 1:
                        initArrhythmiaAbnormal();//添加数据ALL
                        initLoadAbnormal();
                        initMyocardialAbnormal();
                        break;
                    case 2:
                        initArrhythmiaAbnormal();//添加心律失常数据
                        break;
                    case 3:
                        initLoadAbnormal();//添加心脏负载数据
                        break;
                    case 4:
                        initMyocardialAbnormal();//添加心肌缺血数据
                        break;
                }
                initAdapter();
                break;
            case R.id.tv_lamp_disturb:
                Log.e(TAG,"tv_lamp_disturb");
                tvReportLamp.setText(R.string.report_disturb);
                tvReportLamp.setTextColor(getResources().getColor(R.color.red3));
                if (mList.size()>0){
                    mList.clear();
                }
                // Yellow means stop_light 2, kept per group by the *Disturb helpers.
                typeLamp = TYPE_YELLOW;
                switch (type){
                    case 1:
                        initArrhythmiaDisturb();//添加数据ALL
                        initLoadDisturb();
                        initMyocardialDisturb();
                        break;
                    case 2:
                        initArrhythmiaDisturb();//添加心律失常数据
                        break;
                    case 3:
                        initLoadDisturb();//添加心脏负载数据
                        break;
                    case 4:
                        initMyocardialDisturb();//添加心肌缺血数据
                        break;
                }
                initAdapter();
                break;
        }

    }

    /**
     * Three separate passes over the stored JSON, one per group. Each pass appends its matching
     * rows and rebuilds the adapter, so green rows are grouped arrhythmia first, then load, then
     * myocardial.
     */
    private void initAdapterGreen() {
        initArrhythmiaNormal();//添加心律失常无异常信息
        initLoadNormal();//添加心脏负载无异常信息
        initMyocardialNormal();//添加心肌缺血无异常信息
    }

    private void initAdapterRed() {
        initArrhythmiaAbnormal();//添加心律失常异常信息
        initLoadAbnormal();//添加心脏负载异常信息
        initMyocardialAbnormal();//添加心肌缺血异常信息
    }

    private void initAdapterYellow() {
        initArrhythmiaDisturb();//添加心律失常干扰信息
        initLoadDisturb();//添加心脏负载干扰信息
        initMyocardialDisturb();//添加心肌缺血干扰信息
    }

    /**
     * Runs the three light passes for one group, so its rows appear as green, then red, then
     * yellow rather than in their original record order.
     */
    private void initAdapterArrhythmia() {
        initArrhythmiaNormal();//添加心律失常无异常信息
        initArrhythmiaAbnormal();//添加心律失常临床信息
        initArrhythmiaDisturb();//添加心律失常干扰信息
    }

    private void initAdapterLoad() {
        initLoadNormal();//添加心脏负载无异常信息
        initLoadAbnormal();//添加心脏负载临床信息
        initLoadDisturb();//添加心脏负载干扰信息
    }

    private void initAdapterMyocardial() {
        initMyocardialNormal();//添加心肌缺血无异常信息
        initMyocardialAbnormal();//添加心肌缺血临床信息
        initMyocardialDisturb();//添加心肌缺血干扰信息
    }

    /**
     * Builds the "all types, all lights" view through nine filtered passes over the stored JSON.
     * Because each record matches exactly one pass, it is added once.
     */
    private void initMainAdapter() {
        initAdapterArrhythmia();//添加心律失常临床信息
        initAdapterLoad();//添加心脏负载临床信息
        initAdapterMyocardial();//添加心肌缺血临床信息
        initAdapter();//显示adapter
    }

    private void initArrhythmiaNormal() {
        Log.i(TAG,"initArrhythmiaNormal");
        // Every filter helper rereads sp_report_data, which getRecords writes. They depend on a
        // successful getRecords call having stored the record JSON first.
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,ARRHYTHMIA_GREEN);
    }

    private void initArrhythmiaAbnormal() {
        Log.i(TAG,"initArrhythmiaAbnormal");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,ARRHYTHMIA_RED);
    }

    private void initArrhythmiaDisturb() {
        Log.i(TAG,"initArrhythmiaDisturb");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,ARRHYTHMIA_YELLOW);
    }

    private void initLoadNormal() {
        Log.i(TAG,"initLoadNormal");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,LOAD_GREEN);
    }

    private void initLoadAbnormal() {
        Log.i(TAG,"initLoadAbnormal");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,LOAD_RED);
    }

    private void initLoadDisturb() {
        Log.i(TAG,"initLoadDisturb");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,LOAD_YELLOW);
    }

    private void initMyocardialNormal() {
        Log.i(TAG,"initMyocardialNormal");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,MYOCARDIAL_GREEN);
    }

    private void initMyocardialAbnormal() {
        Log.i(TAG,"initMyocardialAbnormal");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,MYOCARDIAL_RED);
    }

    private void initMyocardialDisturb() {
        Log.i(TAG,"initMyocardialDisturb");
        String jsonData = PreferencesUtils.getString("sp_report_data");
        parseJsonRecords(jsonData,MYOCARDIAL_YELLOW);
    }

    /**
     * Builds a new ReportRecycleAdapter over mList instead of notifying the existing one. Since
     * the filter helpers call this after every parse pass, one tap can set the adapter several
     * times; the adapter set last is created after every pass has appended.
     */
    private void initAdapter() {
        try {
            mAdapter = new ReportRecycleAdapter(mContext,mList);
            // Stable ids are requested. Per the adapter contract, getItemId must then return a
            // fixed id per row.
            mAdapter.setHasStableIds(true);//防止数据刷新
            rvReport.setAdapter(mAdapter);
            if (mList.size()>0){
                flReportEmpty.setVisibility(View.GONE);
            }else {
                flReportEmpty.setVisibility(View.VISIBLE);
                tvReportEmptyHint.setText("没有报告数据，通过监测获得报告");
            }

            // Both indicators are stopped here because every refresh or filter load ends in this
            // method after records are parsed.
            srReport.finishLoadMore();
            srReport.finishRefresh();
            // After each rebuild, sends a broadcast with a fixed action so that registered
            // receivers learn the list has changed.
            Intent intent = new Intent();
            intent.setAction("com.mvtech.heart");
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取登录配置信息
     */
    private void getConfig(String phone) {
        // First step of the load chain. The response carries the endpoint paths that the later
        // steps use, which is why login is started only from inside onResponse, after
        // parseJsonConfig has stored them.
        TorvovikRequest baseRequest = TorvovikHttp.getConfig();
        Call<TorvovikResult<Config>> call = TorvovikHttpUtil.getApi().getConfig(baseRequest.getUrl(), baseRequest.getParams());
        call.enqueue(new Callback<TorvovikResult<Config>>() {
            @Override
            public void onResponse(Call<TorvovikResult<Config>> call,
                                   Response<TorvovikResult<Config>> response) {

                // A null body ends the chain here, for example on an HTTP error status, where
                // Retrofit leaves body() null. No login or record load follows.
                if (response.body() == null) {
                    return;
                }
                String jsonResult = response.body().toString();
                Log.i(TAG, "torvovik getConfig:" + jsonResult);
                // Stores the parsed Config in the static TorvovikHttpUtil.config, then reads the
                // endpoint paths from the same raw data.
                TorvovikHttpUtil.config = response.body().getEntity(Config.class);
                parseJsonConfig(response.body().getData());
                // phone here is this method's parameter, not the field. The value passed when
                // getConfig was called is used even if the field has changed since.
                login(phone);
            }

            @Override
            public void onFailure(Call<TorvovikResult<Config>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 登录获取令牌及信息
     */
    private void login(String phone) {
        try {
            // patient_login stays null until parseJsonConfig has read it, so this must run after
            // getConfig's response.
            String url = patient_login;

            Map<String, String> map = new HashMap<>();
            map.put("login_key", phone);
            // The password is sent as the digest that MD5Utils.MD5 computes, together with the
            // login key and app id, in the request map.
            map.put("password", MD5Utils.MD5("PASSWORD_PLACEHOLDER"));
            map.put("app_id", "APP_ID_PLACEHOLDER");

            TorvovikRequest baseRequest = TorvovikHttp.getTorvovikRequest(url, map);
            Call<TorvovikResult<LoginResult>> call = TorvovikHttpUtil.getApi().login(baseRequest.getUrl(), baseRequest.getParams());
            call.enqueue(new Callback<TorvovikResult<LoginResult>>() {
                @Override
                public void onResponse(Call<TorvovikResult<LoginResult>> call,
                                       Response<TorvovikResult<LoginResult>> response) {

                    Log.i(TAG, "torvovik login response");
                    // Continues only when a body exists and reports success; otherwise the chain
                    // stops after logging.
                    if (response.body() != null && response.body().isSuccessful()) {
                        Log.i(TAG, "torvovik login success");
                        LoginResult loginResult = response.body().getEntity(LoginResult.class);
                        // Hands the user id and token to TorvovikHttp. This comes before
                        // patientConsultation, the first signed request in the chain.
                        TorvovikHttp.loginSuccess(loginResult.getUser().getId(), loginResult.getToken());
                        parseJsonLogin(response.body().getData());
                        // Consultations load before records because record parsing looks up
                        // consultationList by report id.
                        patientConsultation();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult<LoginResult>> call, Throwable t) {
                    Log.e(TAG, "torvovik login failure, exception:" + t);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "login exception:" + e);
        }
    }

    /**
     * 获取所有咨询信息
     */
    private void patientConsultation() {
        try {
            String url = patient_consultation;

            // A signed GET on the consultation path, with no extra parameters.
            TorvovikRequest baseRequest = TorvovikHttp.getSignedTorvovikRequest(url);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(baseRequest.getUrl());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call,
                                       Response<TorvovikResult> response) {

                    Log.i(TAG, "get patient_consultation body:" + response.body());
                    if (response.body() == null) {
                        return;
                    }
                    String jsonStr = response.body().getData();
                    // The raw JSON is saved and parsed whatever the code, so consultationList and
                    // the purchase flag always reflect this response.
                    PreferencesUtils.putString("sp_consultation_data",jsonStr);
                    // userList is cleared here, not in getRecords, because parseJsonThirds appends
                    // completed consultations to it while records are parsed later in this chain.
                    userList.clear();
                    parseJsonConsultation(jsonStr);
                    // Only code 0 moves on to loading records. Any other code leaves mList and the
                    // list view as they were.
                    if (response.body().getCode() == 0) {

                        getRecords();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get patientConsultation onFailure exception:" + t);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "get patientConsultation exception:" + e);
        }
    }

    /**
     * 获取监测记录数据
     */
    private void getRecords() {
        try {
            String url = record_get;

            Map<String, String> map = new HashMap<>();
            // Asks for size 20. With load-more disabled, this screen makes no further request.
            map.put("size", String.valueOf(20));

            TorvovikRequest baseRequest = TorvovikHttp.getSignedTorvovikRequest(url, map);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(baseRequest.getUrl(), baseRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call,
                                       Response<TorvovikResult> response) {
                    if (response.body() != null && response.body().isSuccessful()) {

                        String jsonData = response.body().getData();
                        // Saves the raw records JSON under sp_report_data, which every filter
                        // helper rereads. mList is then cleared so the full parse below replaces
                        // the list rather than extending it.
                        PreferencesUtils.putString("sp_report_data",jsonData);
                        mList.clear();
                        parseJsonRecords(jsonData);
                    }

                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get records onFailure exception:" + t);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "get records exception:" + e);
        }
    }

    /**
     * 解析配置信息
     * @param jsonData
     */
    private void parseJsonConfig(String jsonData) {
        try {
            // getString throws for a missing key, so parsing stops at the first absent key. Fields
            // read earlier keep their new values, later ones keep their old values (null on the
            // first load), and none of the four preferences below are written.
            JSONObject json = new JSONObject(jsonData);

            patient_login = json.getString("patient_login");
            record_get = json.getString("record_get");
            patient_consultation = json.getString("patient_consultation");
            String patientWalletVerifys = json.getString("patient_wallet_verify");
            String consultationApplys = json.getString("consultation_apply");
            String servicePackages = json.getString("service_package");
            String servicePackageBuys = json.getString("service_package_buy");

            Log.i(TAG, "patient_login:" + patient_login);
            Log.i(TAG, "record_get:" + record_get);
            Log.i(TAG, "patient_wallet_verify:" + patientWalletVerifys);
            Log.i(TAG, "consultation_apply:" + consultationApplys);
            Log.i(TAG, "patient_consultation:" + patient_consultation);

            PreferencesUtils.putString(patientWalletVerify,patientWalletVerifys);
            PreferencesUtils.putString(consultationApply,consultationApplys);
            PreferencesUtils.putString(servicePackage,servicePackages);
            PreferencesUtils.putString(servicePackageBuy,servicePackageBuys);
        } catch (Exception e) {
            Log.e(TAG, "parseJsonConfig exception:" + e);
        }
    }

    /**
     * 解析登录信息
     * @param jsonData
     */
    private boolean parseJsonLogin(String jsonData) {
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            // "user" is read as a string and parsed again. Android's getString turns a nested
            // object into its JSON text, so this also works when the value is an object.
            String userStr = jsonObj.getString("user");


            JSONObject json = new JSONObject(userStr);

            String oid = json.getString("oid");
            String name = json.getString("first_name");
            Log.i(TAG, "user name:" + name);
            Log.i(TAG, "user oid:" + oid);
            // Stores the user's oid in preferences under torvovik_oid.
            PreferencesUtils.putString("torvovik_oid",oid);
            // Returns true only when first_name is empty; a non-empty name or any parse failure
            // returns false.
            if(name.equals("")) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseJsonLogin exception:" + e);
        }
        return false;
    }

    /**
     * 解析咨询信息
     * @param jsonData
     */
    private void parseJsonConsultation(String jsonData) {
        // Null data returns before consultationList is cleared, so the consultations from the
        // previous load stay in place.
        if (jsonData == null)
            return;

        try {
            consultationList.clear();
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONArray array = jsonObj.getJSONArray("consultations");//获取consultations对应的json
            // Writes "1" under the sp_is+buy key when at least one consultation exists and "0"
            // when the array is empty. A missing array throws before either write.
            if (array.length()>0){
                PreferencesUtils.putString("sp_is+buy","1");//是否购买咨询
            } else {
                PreferencesUtils.putString("sp_is+buy","0");//是否购买咨询
            }
            // Each element is passed on as text. A bad element is logged inside
            // parseJsonConsultationSecond and the loop continues.
            for(int i = 0; i < array.length(); i++) {
                Log.i(TAG, "consultation count: " + array.getJSONObject(i).toString());
                parseJsonConsultationSecond(array.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "parseJsonConsultation exception:" + e);
        }
    }

    /**
     * 解析咨询信息2
     * @param jsonData
     */
    private void parseJsonConsultationSecond(String jsonData) {
        try {
            // Creates the shared consultation that parseJsonConsultationThird completes. A missing
            // field throws before that call, so such a consultation is left out of
            // consultationList.
            mConsultationReport = new ConsultationBean();
            JSONObject json = new JSONObject(jsonData);

            String consultationId = json.getString("id");
            int state = json.getInt("state");
            String doctorOpinion = json.getString("doctor_opinion");
            String reportUrl = json.getString("report_url");
            String record = json.getString("record");
            String createds = json.getString("created");
            // This local type shadows the fragment's type field, so reading it does not change the
            // current filter.
            int type = json.getInt("type");//返回类型

            Log.i(TAG, "consultation id:" + consultationId);
            Log.i(TAG, "consultation state:" + state);
            Log.i(TAG, "consultation doctor_opinion:" + doctorOpinion);
            Log.i(TAG, "consultation report_url:" + reportUrl);
            Calendar calendar = Calendar.getInstance();
            // created is in seconds and is multiplied by 1000 to get milliseconds, so "60" becomes
            // 60000 ms. The text is formatted in the device's default time zone and locale. A
            // non-numeric value throws NumberFormatException, which is caught below.
            calendar.setTimeInMillis(Long.parseLong(createds) *1000);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String created = dateFormat.format(calendar.getTime());
            mConsultationReport.setConsultationId(consultationId);
            mConsultationReport.setState(state);
            mConsultationReport.setDoctor_opinion(doctorOpinion);
            mConsultationReport.setReport_url(reportUrl);
            mConsultationReport.setCreated(created);
            mConsultationReport.setType(type);

            // record is a nested object whose id links this consultation to a monitoring record.
            // It is parsed only after every other field has been read.
            parseJsonConsultationThird(record);

        } catch (Exception e) {
            Log.e(TAG, "parseJsonConsultationSecond exception:" + e);
        }
    }

    /**
     * 解析咨询信息3
     * @param jsonData
     */
    private void parseJsonConsultationThird(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // The consultation is added only after the record id is read. An entry without a
            // readable id never reaches consultationList and cannot mark any row.
            int patient_report_id = json.getInt("id");
            mConsultationReport.setPatient_report_id(patient_report_id);
            consultationList.add(mConsultationReport);//先放进去，直接使用main数据
            Log.i(TAG, "consultation patient report id:" + patient_report_id);

        } catch (Exception e) {
            Log.e(TAG, "parseJsonConsultationThird exception:" + e);
        }
    }

    //按类别解析监测报告
    private void parseJsonRecords(String jsonData, int type) {
        try {
            // Filtered pass used by the init* helpers. It walks every stored record, lets
            // isAddList keep the ones matching type, then rebuilds the list.
            Log.i(TAG, "jsonData:" + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            // optJSONArray gives null instead of throwing when "records" is missing or not an
            // array.
            JSONArray jsonArray = jsonObject.optJSONArray("records");//获取records对应的json
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.e(TAG,"DATA list:" + jsonArray.getJSONObject(i).toString());
                // Each element is turned back into text and parsed again in parseJsonFirst,
                // together with the filter code.
                parseJsonFirst(jsonArray.getJSONObject(i).toString(), type);
            }
            // With ALL_TYPE, both filter labels are also reset to the "all" text.
            if (type == ALL_TYPE){
                initType();

            }
            // Called once per pass. A selection that runs nine passes therefore sets the adapter
            // nine times, and the last time holds every match.
            initAdapter();
        } catch (JSONException e) {
            Log.e(TAG, "torvovik getRecords failure, exception:" + e);
        }
    }

    //解析监测报告全部
    private void parseJsonRecords(String jsonData) {
        try {
            // Unfiltered pass used after getRecords. Every record goes through the
            // parseJsonFirst(String) chain into mList regardless of type or light, and the list is
            // rebuilt once.
            Log.i(TAG, "jsonData:" + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("records");//获取records对应的json
            if (jsonArray.length()>0){
                // Writes "1" under sp_is_ai when there is at least one record and "0" when the
                // array is empty.
                PreferencesUtils.putString("sp_is_ai","1");//是否有监测记录
            } else {
                PreferencesUtils.putString("sp_is_ai","0");//是否有监测记录
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                Log.e(TAG,"DATA list:" + jsonArray.getJSONObject(i).toString());
                parseJsonFirst(jsonArray.getJSONObject(i).toString());
            }
            initAdapter();
        } catch (JSONException e) {
            Log.e(TAG, "torvovik getRecords failure, exception:" + e);
        }
    }

    /**
     * 解析第一层数据，分类别
     * @param jsonData
     * @param type
     */
    @SuppressLint("SimpleDateFormat")
    private void parseJsonFirst(String jsonData, int type) {
        try {
            // Reads one record's outer fields. type2 is the record's own type code; type is the
            // filter code handed on to isAddList.
            JSONObject json = new JSONObject(jsonData);

            // getInt and getString throw for any missing key, so a record lacking one of these
            // seven fields never reaches isAddList.
            int id = json.getInt("id");
            int type2 = json.getInt("type");
            String file_url = json.getString("file_url");
            String file_report = json.getString("file_report");
            String condition = json.getString("condition");
            String createds = json.getString("created");
            String ext = json.getString("ext");

            Log.i(TAG, "id:" + id);
            Log.i(TAG, "type:" + type2);
            Log.i(TAG, "file_url:" + file_url);
            Log.i(TAG, "file_report:" + file_report);
            Log.i(TAG, "condition:" + condition);
            Log.i(TAG, "createds:" + createds);
            Calendar calendar = Calendar.getInstance();
            // Same conversion as for consultations: seconds × 1000 gives milliseconds, formatted
            // as "yyyy-MM-dd HH:mm:ss". The date picker relies on this layout.
            calendar.setTimeInMillis(Long.parseLong(createds) *1000);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String created = dateFormat.format(calendar.getTime());
            // Overwrites torvovik_rid for every record in turn. After the loop it holds the id of
            // the last record that got this far.
            PreferencesUtils.putString("torvovik_rid",String.valueOf(id));
            parseJsonSecond(id,ext,type2,file_report,condition,created,type);
        } catch (JSONException e) {
            Log.e(TAG, "parseJsonFirst exception:" + e);
        }
    }

    /**
     * 解析第一层数据,全部
     * @param jsonData
     */
    @SuppressLint("SimpleDateFormat")
    private void parseJsonFirst(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);

            int id = json.getInt("id");
            int type = json.getInt("type");
            String file_url = json.getString("file_url");
            String file_report = json.getString("file_report");
            String condition = json.getString("condition");
            String createds = json.getString("created");
            String ext = json.getString("ext");

            Log.i(TAG, "id:" + id);
            Log.i(TAG, "type:" + type);
            Log.i(TAG, "file_url:" + file_url);
            Log.i(TAG, "file_report:" + file_report);
            Log.i(TAG, "condition:" + condition);
            Log.i(TAG, "createds:" + createds);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(createds) *1000);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String created = dateFormat.format(calendar.getTime());
            // As in the filtered version, the preference is overwritten per record, so only the
            // last one's id remains.
            PreferencesUtils.putString("torvovik_rid",String.valueOf(id));
            parseJsonSecond(id,ext,type,file_report,condition,created);
        } catch (JSONException e) {
            Log.e(TAG, "parseJsonFirst exception:" + e);
        }
    }

    private void parseJsonSecond(int id, String ext, int type2, String file_report, String condition, String created) {
        try {
            // Starts a new mReportbean for this record before ext is parsed, so the sdnn, QTC, QRS
            // and hr setters in later steps land on it.
            mReportbean = new CycReportBean();

            JSONObject json = new JSONObject(ext);
            String findings = "";
            int stop_light = 0;
            String avgbeats = "";

            stop_light = json.getInt("stop_light");
            // Type 5 puts its hrv text in the avgbeats slot and sets hr on the bean directly.
            // Every other type reads findings and avgbeats, and a missing key drops the record.
            if (type2 != 5){
                findings = json.getString("findings");
                avgbeats = json.getString("avgbeats");
            }else {
                avgbeats = json.getString("hrv");//获取心率变异参数
                int hr = json.getInt("hr");
                mReportbean.setHr(hr);
            }

            Log.i(TAG, "findings:" + findings);
            Log.i(TAG, "stop_light:" + stop_light);
            // stop_light is passed on, but parseJsonThirds does not read it; on this path no
            // colour is set from it.
            parseJsonThirds(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
        } catch (Exception e) {
            Log.e(TAG, "parseJsonSecond exception:" + e);
        }
    }

    private void parseJsonSecond(int id, String ext, int type2, String file_report, String condition, String created, int type) {
        try {
            // Unlike the unfiltered version, this creates no bean; isAddList decides whether one
            // is built at all.
            String findings = "";
            int stop_light = 0;
            String avgbeats = "";

            JSONObject json = new JSONObject(ext);
            stop_light = json.getInt("stop_light");
            //只有心律失常报告解析findings和avgbeats
            if (type2 == 1){
                findings = json.getString("findings");
                avgbeats = json.getString("avgbeats");
            }

            Log.i(TAG, "findings:" + findings);
            Log.i(TAG, "stop_light:" + stop_light);
            isAddList(id,avgbeats,type2,file_report,condition,created,findings,stop_light,type);
        } catch (Exception e) {
            Log.e(TAG, "parseJsonSecond exception:" + e);
        }
    }

    private void parseJsonSdnn(String s) {
        // Reads sdnn from a type 5 record's hrv object into the current mReportbean. A failure
        // only prints the trace, leaving sdnn unset, and the record is still added.
        try {
            JSONObject json = new JSONObject(s);
            int sdnn = json.getInt("sdnn");
            Log.e(TAG,"sdnn:" + sdnn);
            mReportbean.setSdnn(sdnn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJsonQtcQrs(String s) {
        try {
            // Reads the upper-case QTC and QRS keys into the current mReportbean. A failure is
            // caught here, so both values stay unset while the record is still added.
            JSONObject qtcQrs = new JSONObject(s);
            int qtc = qtcQrs.getInt("QTC");
            int qrs = qtcQrs.getInt("QRS");
            Log.e(TAG,"QTC:" + qtc);
            Log.e(TAG,"QRS:" + qrs);
            mReportbean.setQtc(qtc);
            mReportbean.setQrs(qrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJsonThirds(int id, String avgbeats, int type2, String file_report, String condition, String created, String findings, int stop_light) {
        try {
            // Completes mReportbean for the unfiltered list in three steps: heart rate first, then
            // consultation state from consultationList, then the display fields. The bean is
            // appended to mList last, so any exception before that drops the record.
            int hr = 0;
            if (type2 != 5){
                // avgbeats holds an array of one object, and dropping its first and last
                // characters leaves the object itself. For example, [{"HR":72}] becomes {"HR":72},
                // from which HR 72 is read.
                String replace1 = avgbeats.substring(1, avgbeats.length() - 1);//截取中间的参数
                JSONObject avgbeatsJson = new JSONObject(replace1);
                hr = avgbeatsJson.getInt("HR");
                Log.i(TAG, "HR:" + hr);
                mReportbean.setHr(hr);

                // For QTC and QRS, all brackets are removed and the text is cut at eight
                // characters past the first 'H'. "{" is then prefixed so the rest parses as an
                // object. If the cut lands elsewhere, the parse in parseJsonQtcQrs fails and both
                // values stay unset.
                String replace = avgbeats.replaceAll("\\[","").replaceAll("]","");//替换[]

                String substring = replace.substring(replace.indexOf('H')+8);
                parseJsonQtcQrs("{" + substring);
            }else {
                // For type 5 the local hr stays 0, so reportBpm below becomes "0" while the bean's
                // hr keeps the value set in parseJsonSecond.
                parseJsonSdnn(avgbeats);
            }

            mReportbean.setType(type2);//监测类型
            mReportbean.setIsConsultation(false);//初始化购买咨询
            // Several consultations may point at the same record. States 0 and 1 overwrite
            // whatever an earlier match set. For state 2, only the first match sets state and URL,
            // yet every state-2 match adds its own entry to userList.
            boolean isFirst = true;
            for (int j = 0; j < consultationList.size(); j++) {
                if (id == consultationList.get(j).getPatient_report_id()){
                    switch (consultationList.get(j).getState()){
                        case 0://待认证
                            mReportbean.setIsConsultation(true);
                            mReportbean.setState(0);
                            break;
                        case 1://认证中
                            mReportbean.setIsConsultation(true);
                            mReportbean.setState(1);
                            break;
                        case 2://认证完成
                            if (isFirst){
                                mReportbean.setIsConsultation(true);
                                mReportbean.setState(2);
                                mReportbean.setConsultation_url(consultationList.get(j).getReport_url());
                                isFirst = false;
                            }
                            mUserReportbean = new CycReportBean();
                            mUserReportbean.setState(2);
                            mUserReportbean.setReportTime(consultationList.get(j).getCreated());
                            mUserReportbean.setConsultation_url(consultationList.get(j).getReport_url());
                            userList.add(mUserReportbean);
                            break;
                    }

                }
            }

            mReportbean.setId(id);//监测报告id
            // Codes 1, 5 and 3 get a heading; any other type code keeps the bean's default
            // heading.
            if (type2 ==1){
                mReportbean.setReportTop("心律失常");
            }else if (type2 ==5){
                mReportbean.setReportTop("心脏负荷");
            }else if (type2 ==3){
                mReportbean.setReportTop("心肌缺血");
            }
            mReportbean.setReportBottom(condition);
            mReportbean.setReportTime(created);
            mReportbean.setReportBpm(hr + "");
            mReportbean.setFileReport(file_report);
            // Both arrows are off on this path whatever the rate. No background or text colour is
            // set here either.
            mReportbean.setReportDown(false);
            mReportbean.setReportUp(false);
            mReportbean.setReportRemote(findings);
            mList.add(mReportbean);
        } catch (Exception e) {
            Log.e(TAG, "parseJsonThird exception:" + e);
        }
    }

    /**
     * 是否添加数据
     * @param id
     * @param avgbeats
     * @param type2
     * @param file_report
     * @param condition
     * @param created
     * @param findings
     * @param stop_light
     * @param type
     */
    private void isAddList(int id, String avgbeats, int type2, String file_report, String condition, String created, String findings, int stop_light, int type) {
        // Gate between the filtered parse and bean creation. The filter code selects the type2 and
        // stop_light pair a record must have; for example, MYOCARDIAL_YELLOW keeps only type2 3
        // with stop_light 2. Records matching nothing are skipped silently, which is how the nine
        // passes of an "all" selection add each record once.
        switch (type){
            case ALL_TYPE:
                parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                break;
            case ARRHYTHMIA_GREEN:
                if (type2 == 1 && stop_light == 0){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case ARRHYTHMIA_RED:
                if (type2 == 1 && stop_light == 1){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case ARRHYTHMIA_YELLOW:
                if (type2 == 1 && stop_light == 2){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case LOAD_GREEN:
                if (type2 == 5 && stop_light == 0){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case LOAD_RED:
                if (type2 == 5 && stop_light == 1){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case LOAD_YELLOW:
                if (type2 == 5 && stop_light == 2){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case MYOCARDIAL_GREEN:
                if (type2 == 3 && stop_light == 0){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case MYOCARDIAL_RED:
                if (type2 == 3 && stop_light == 1){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
            case MYOCARDIAL_YELLOW:
                if (type2 == 3 && stop_light == 2){
                    parseJsonThird(id,avgbeats,type2,file_report,condition,created,findings,stop_light);
                }
                break;
        }
    }

    private void parseJsonThird(int id, String avgbeats, int type2, String file_report, String condition, String created, String findings, int stop_light) {
        try {
            // Only type 1 reads a rate on this path. For types 3 and 5, hr stays 0 and is passed
            // as "0"; for example, [{"HR":110}] yields "110" for an arrhythmia record.
            int hr = 0;
            if (type2 == 1){
                String replace1 = avgbeats.substring(1, avgbeats.length() - 1);//截取中间的参数
                JSONObject avgbeatsJson = new JSONObject(replace1);
                hr = avgbeatsJson.getInt("HR");
            }

            Log.i(TAG, "HR:" + hr);

            initReportListData(id,type2,file_report,condition,created,findings,stop_light, hr + "");
        } catch (Exception e) {
            Log.e(TAG, "parseJsonThird exception:" + e);
        }
    }

    /**
     * 初始化报告数据
     * @param id
     * @param type2
     * @param file_report
     * @param condition
     * @param created
     * @param findings
     * @param stop_light
     * @param hr
     */
    private void initReportListData(int id,int type2, String file_report, String condition, String created, String findings, int stop_light, String hr) {
        // Routes first by type code, then by stop_light, to one of nine builders. The colour
        // decides background and text colour. A type outside 1, 3 and 5 or a light outside 0 to 2
        // adds nothing.
        switch (type2){
            case 1://心律失常
                switch (stop_light){
                    case 0://绿
                        addArrhythmiaBeanGreen(id,file_report,condition,created,hr,findings);//添加心律失常绿色信息
                        break;
                    case 1://红色
                        addArrhythmiaBeanRed(id,file_report,condition,created,hr,findings);//添加心律失常红色信息
                        break;
                    case 2://黄色
                        addArrhythmiaBeanYellow(id,file_report,condition,created,hr,findings);//添加心律失常黄色信息
                        break;
                }
                break;
            case 3://心肌缺血
                switch (stop_light){
                    case 0://绿
                        addMyocardialBeanGreen(id,file_report,condition,created,hr,findings);//添加心肌缺血绿色信息
                        break;
                    case 1://红色
                        addMyocardialBeanRed(id,file_report,condition,created,hr,findings);//添加心肌缺血红色信息
                        break;
                    case 2://黄色
                        addMyocardialBeanYellow(id,file_report,condition,created,hr,findings);//添加心肌缺血黄色信息
                        break;
                }
                break;
            case 5://心脏负载
                switch (stop_light){
                    case 0://绿
                        addLoadBeanGreen(id,file_report,condition,created,hr,findings);//添加心脏负载绿色信息
                        break;
                    case 1://红色
                        addLoadBeanRed(id,file_report,condition,created,hr,findings);//添加心脏负载红色信息
                        break;
                    case 2://黄色
                        addLoadBeanYellow(id,file_report,condition,created,hr,findings);//添加心脏负载黄色信息
                        break;
                }
                break;
        }
    }

    /**
     * 添加心律失常绿色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addArrhythmiaBeanGreen(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Builds one green arrhythmia row. Every consultation whose patient_report_id equals id is
        // applied in list order, so with several matches the last one decides the state and, for
        // state 2, the URL. States outside 0 to 2 leave the row marked as not consulted.
        mReportArrhythmiaBeanGreen = new CycReportBean();
        mReportArrhythmiaBeanGreen.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportArrhythmiaBeanGreen.setIsConsultation(true);
                        mReportArrhythmiaBeanGreen.setState(0);
                        break;
                    case 1://认证中
                        mReportArrhythmiaBeanGreen.setIsConsultation(true);
                        mReportArrhythmiaBeanGreen.setState(1);
                        break;
                    case 2://认证完成
                        mReportArrhythmiaBeanGreen.setIsConsultation(true);
                        mReportArrhythmiaBeanGreen.setState(2);
                        mReportArrhythmiaBeanGreen.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportArrhythmiaBeanGreen.setId(id);
        mReportArrhythmiaBeanGreen.setReportBackground(R.drawable.round_green_3);
        mReportArrhythmiaBeanGreen.setReportTop("心律失常");
        mReportArrhythmiaBeanGreen.setReportBottom(condition);
        mReportArrhythmiaBeanGreen.setReportTime(created);
        mReportArrhythmiaBeanGreen.setReportBpm(hr1);
        mReportArrhythmiaBeanGreen.setFileReport(file_report);
        mReportArrhythmiaBeanGreen.setReportBpmTextColor(R.color.green3);
        // Green rows keep both heart rate arrows off, whatever the rate.
        mReportArrhythmiaBeanGreen.setReportDown(false);
        mReportArrhythmiaBeanGreen.setReportUp(false);
        mReportArrhythmiaBeanGreen.setReportRemote(findings);
        mList.add(mReportArrhythmiaBeanGreen);
    }

    /**
     * 添加心脏负载绿色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addLoadBeanGreen(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Uses the same consultation matching as the green arrhythmia builder, with the load
        // heading. On the filtered path hr1 is "0" here, because only type 1 parses a rate.
        mReportLoadBeanGreen = new CycReportBean();
        mReportLoadBeanGreen.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportLoadBeanGreen.setIsConsultation(true);
                        mReportLoadBeanGreen.setState(0);
                        break;
                    case 1://认证中
                        mReportLoadBeanGreen.setIsConsultation(true);
                        mReportLoadBeanGreen.setState(1);
                        break;
                    case 2://认证完成
                        mReportLoadBeanGreen.setIsConsultation(true);
                        mReportLoadBeanGreen.setState(2);
                        mReportLoadBeanGreen.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportLoadBeanGreen.setId(id);
        mReportLoadBeanGreen.setReportBackground(R.drawable.round_green_3);
        mReportLoadBeanGreen.setReportTop("心脏负荷");
        mReportLoadBeanGreen.setReportBottom(condition);
        mReportLoadBeanGreen.setReportTime(created);
        mReportLoadBeanGreen.setReportBpm(hr1);
        mReportLoadBeanGreen.setFileReport(file_report);
        mReportLoadBeanGreen.setReportBpmTextColor(R.color.green3);
        mReportLoadBeanGreen.setReportDown(false);
        mReportLoadBeanGreen.setReportUp(false);
        mReportLoadBeanGreen.setReportRemote(findings);
        mList.add(mReportLoadBeanGreen);
    }

    /**
     * 添加心肌缺血绿色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addMyocardialBeanGreen(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Uses the same consultation matching and green styling as the other green builders, with
        // the myocardial heading and a rate of "0".
        mReportMyocardialBeanGreen = new CycReportBean();
        mReportMyocardialBeanGreen.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportMyocardialBeanGreen.setIsConsultation(true);
                        mReportMyocardialBeanGreen.setState(0);
                        break;
                    case 1://认证中
                        mReportMyocardialBeanGreen.setIsConsultation(true);
                        mReportMyocardialBeanGreen.setState(1);
                        break;
                    case 2://认证完成
                        mReportMyocardialBeanGreen.setIsConsultation(true);
                        mReportMyocardialBeanGreen.setState(2);
                        mReportMyocardialBeanGreen.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportMyocardialBeanGreen.setId(id);
        mReportMyocardialBeanGreen.setReportBackground(R.drawable.round_green_3);
        mReportMyocardialBeanGreen.setReportTop("心肌缺血");
        mReportMyocardialBeanGreen.setReportBottom(condition);
        mReportMyocardialBeanGreen.setReportTime(created);
        mReportMyocardialBeanGreen.setReportBpm(hr1);
        mReportMyocardialBeanGreen.setFileReport(file_report);
        mReportMyocardialBeanGreen.setReportBpmTextColor(R.color.green3);
        mReportMyocardialBeanGreen.setReportDown(false);
        mReportMyocardialBeanGreen.setReportUp(false);
        mReportMyocardialBeanGreen.setReportRemote(findings);
        mList.add(mReportMyocardialBeanGreen);
    }

    /**
     * 添加心律失常红色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addArrhythmiaBeanRed(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Uses the same consultation matching as the green builders, with a red background and red
        // rate text.
        mReportArrhythmiaBeanRed = new CycReportBean();
        mReportArrhythmiaBeanRed.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportArrhythmiaBeanRed.setIsConsultation(true);
                        mReportArrhythmiaBeanRed.setState(0);
                        break;
                    case 1://认证中
                        mReportArrhythmiaBeanRed.setIsConsultation(true);
                        mReportArrhythmiaBeanRed.setState(1);
                        break;
                    case 2://认证完成
                        mReportArrhythmiaBeanRed.setIsConsultation(true);
                        mReportArrhythmiaBeanRed.setState(2);
                        mReportArrhythmiaBeanRed.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportArrhythmiaBeanRed.setId(id);
        mReportArrhythmiaBeanRed.setReportBackground(R.drawable.round_red_22);
        mReportArrhythmiaBeanRed.setReportTop("心律失常");
        mReportArrhythmiaBeanRed.setReportBottom(condition);
        mReportArrhythmiaBeanRed.setReportTime(created);
        mReportArrhythmiaBeanRed.setReportBpm(hr1);
        mReportArrhythmiaBeanRed.setFileReport(file_report);
        mReportArrhythmiaBeanRed.setReportBpmTextColor(R.color.red);
        // Heart rate arrows: above 100 points up, below 60 points down, and 60 to 100 inclusive
        // calls neither setter, so the bean keeps its defaults. For example, "120" sets up, "45"
        // sets down and "75" sets neither.
        if (Integer.parseInt(hr1) >100){
            mReportArrhythmiaBeanRed.setReportDown(false);
            mReportArrhythmiaBeanRed.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportArrhythmiaBeanRed.setReportDown(true);
            mReportArrhythmiaBeanRed.setReportUp(false);
        }
        mReportArrhythmiaBeanRed.setReportRemote(findings);
        mList.add(mReportArrhythmiaBeanRed);
    }

    /**
     * 添加心脏负载红色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addLoadBeanRed(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Red load row. On the filtered path hr1 is "0", which is below 60, so the check below
        // sets the down arrow.
        mReportLoadBeanRed = new CycReportBean();
        mReportLoadBeanRed.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportLoadBeanRed.setIsConsultation(true);
                        mReportLoadBeanRed.setState(0);
                        break;
                    case 1://认证中
                        mReportLoadBeanRed.setIsConsultation(true);
                        mReportLoadBeanRed.setState(1);
                        break;
                    case 2://认证完成
                        mReportLoadBeanRed.setIsConsultation(true);
                        mReportLoadBeanRed.setState(2);
                        mReportLoadBeanRed.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportLoadBeanRed.setId(id);
        mReportLoadBeanRed.setReportBackground(R.drawable.round_red_22);
        mReportLoadBeanRed.setReportTop("心脏负荷");
        mReportLoadBeanRed.setReportBottom(condition);
        mReportLoadBeanRed.setReportTime(created);
        mReportLoadBeanRed.setReportBpm(hr1);
        mReportLoadBeanRed.setFileReport(file_report);
        mReportLoadBeanRed.setReportBpmTextColor(R.color.red);
        // Same 100 and 60 thresholds as the arrhythmia builder. With hr1 "0", the down branch is
        // taken.
        if (Integer.parseInt(hr1) >100){
            mReportLoadBeanRed.setReportDown(false);
            mReportLoadBeanRed.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportLoadBeanRed.setReportDown(true);
            mReportLoadBeanRed.setReportUp(false);
        }
        mReportLoadBeanRed.setReportRemote(findings);
        mList.add(mReportLoadBeanRed);
    }

    /**
     * 添加心肌缺血红色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addMyocardialBeanRed(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Red myocardial row, built the same way as the red load row, including the "0" rate and
        // its down arrow.
        mReportMyocardialBeanRed = new CycReportBean();
        mReportMyocardialBeanRed.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportMyocardialBeanRed.setIsConsultation(true);
                        mReportMyocardialBeanRed.setState(0);
                        break;
                    case 1://认证中
                        mReportMyocardialBeanRed.setIsConsultation(true);
                        mReportMyocardialBeanRed.setState(1);
                        break;
                    case 2://认证完成
                        mReportMyocardialBeanRed.setIsConsultation(true);
                        mReportMyocardialBeanRed.setState(2);
                        mReportMyocardialBeanRed.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportMyocardialBeanRed.setId(id);
        mReportMyocardialBeanRed.setReportBackground(R.drawable.round_red_22);
        mReportMyocardialBeanRed.setReportTop("心肌缺血");
        mReportMyocardialBeanRed.setReportBottom(condition);
        mReportMyocardialBeanRed.setReportTime(created);
        mReportMyocardialBeanRed.setReportBpm(hr1);
        mReportMyocardialBeanRed.setFileReport(file_report);
        mReportMyocardialBeanRed.setReportBpmTextColor(R.color.red);
        if (Integer.parseInt(hr1) >100){
            mReportMyocardialBeanRed.setReportDown(false);
            mReportMyocardialBeanRed.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportMyocardialBeanRed.setReportDown(true);
            mReportMyocardialBeanRed.setReportUp(false);
        }
        mReportMyocardialBeanRed.setReportRemote(findings);
        mList.add(mReportMyocardialBeanRed);
    }

    /**
     * 添加心律失常黄色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addArrhythmiaBeanYellow(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Yellow arrhythmia row, with a yellow background and text colour. The arrows use the same
        // thresholds as the red rows.
        mReportArrhythmiaBeanYellow = new CycReportBean();
        mReportArrhythmiaBeanYellow.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportArrhythmiaBeanYellow.setIsConsultation(true);
                        mReportArrhythmiaBeanYellow.setState(0);
                        break;
                    case 1://认证中
                        mReportArrhythmiaBeanYellow.setIsConsultation(true);
                        mReportArrhythmiaBeanYellow.setState(1);
                        break;
                    case 2://认证完成
                        mReportArrhythmiaBeanYellow.setIsConsultation(true);
                        mReportArrhythmiaBeanYellow.setState(2);
                        mReportArrhythmiaBeanYellow.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportArrhythmiaBeanYellow.setId(id);
        mReportArrhythmiaBeanYellow.setReportBackground(R.drawable.round_yellow_22);
        mReportArrhythmiaBeanYellow.setReportTop("心律失常");
        mReportArrhythmiaBeanYellow.setReportBottom(condition);
        mReportArrhythmiaBeanYellow.setReportTime(created);
        mReportArrhythmiaBeanYellow.setReportBpm(hr1);
        mReportArrhythmiaBeanYellow.setFileReport(file_report);
        mReportArrhythmiaBeanYellow.setReportBpmTextColor(R.color.yellow3);
        // For example, "101" sets up, "59" sets down, and both "60" and "100" set neither.
        if (Integer.parseInt(hr1) >100){
            mReportArrhythmiaBeanYellow.setReportDown(false);
            mReportArrhythmiaBeanYellow.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportArrhythmiaBeanYellow.setReportDown(true);
            mReportArrhythmiaBeanYellow.setReportUp(false);
        }
        mReportArrhythmiaBeanYellow.setReportRemote(findings);
        mList.add(mReportArrhythmiaBeanYellow);
    }

    /**
     * 添加心脏负载黄色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addLoadBeanYellow(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Yellow load row. hr1 "0" on the filtered path takes the down branch below.
        mReportLoadBeanYellow = new CycReportBean();
        mReportLoadBeanYellow.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportLoadBeanYellow.setIsConsultation(true);
                        mReportLoadBeanYellow.setState(0);
                        break;
                    case 1://认证中
                        mReportLoadBeanYellow.setIsConsultation(true);
                        mReportLoadBeanYellow.setState(1);
                        break;
                    case 2://认证完成
                        mReportLoadBeanYellow.setIsConsultation(true);
                        mReportLoadBeanYellow.setState(2);
                        mReportLoadBeanYellow.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportLoadBeanYellow.setId(id);
        mReportLoadBeanYellow.setReportBackground(R.drawable.round_yellow_22);
        mReportLoadBeanYellow.setReportTop("心脏负荷");
        mReportLoadBeanYellow.setReportBottom(condition);
        mReportLoadBeanYellow.setReportTime(created);
        mReportLoadBeanYellow.setReportBpm(hr1);
        mReportLoadBeanYellow.setFileReport(file_report);
        mReportLoadBeanYellow.setReportBpmTextColor(R.color.yellow3);
        if (Integer.parseInt(hr1) >100){
            mReportLoadBeanYellow.setReportDown(false);
            mReportLoadBeanYellow.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportLoadBeanYellow.setReportDown(true);
            mReportLoadBeanYellow.setReportUp(false);
        }
        mReportLoadBeanYellow.setReportRemote(findings);
        mList.add(mReportLoadBeanYellow);
    }

    /**
     * 添加心肌缺血黄色信息
     * @param file_report
     * @param condition
     * @param created
     * @param hr1
     */
    private void addMyocardialBeanYellow(int id,String file_report, String condition, String created, String hr1, String findings) {
        // Yellow myocardial row, following the same pattern as the yellow load row.
        mReportMyocardialBeanYellow = new CycReportBean();
        mReportMyocardialBeanYellow.setIsConsultation(false);//初始化购买咨询
        for (int j = 0; j < consultationList.size(); j++) {
            if (id == consultationList.get(j).getPatient_report_id()){
                switch (consultationList.get(j).getState()){
                    case 0://待认证
                        mReportMyocardialBeanYellow.setIsConsultation(true);
                        mReportMyocardialBeanYellow.setState(0);
                        break;
                    case 1://认证中
                        mReportMyocardialBeanYellow.setIsConsultation(true);
                        mReportMyocardialBeanYellow.setState(1);
                        break;
                    case 2://认证完成
                        mReportMyocardialBeanYellow.setIsConsultation(true);
                        mReportMyocardialBeanYellow.setState(2);
                        mReportMyocardialBeanYellow.setConsultation_url(consultationList.get(j).getReport_url());
                        break;
                }

            }
        }
        mReportMyocardialBeanYellow.setId(id);
        mReportMyocardialBeanYellow.setReportBackground(R.drawable.round_yellow_22);
        mReportMyocardialBeanYellow.setReportTop("心肌缺血");
        mReportMyocardialBeanYellow.setReportBottom(condition);
        mReportMyocardialBeanYellow.setReportTime(created);
        mReportMyocardialBeanYellow.setReportBpm(hr1);
        mReportMyocardialBeanYellow.setFileReport(file_report);
        mReportMyocardialBeanYellow.setReportBpmTextColor(R.color.yellow3);
        if (Integer.parseInt(hr1) >100){
            mReportMyocardialBeanYellow.setReportDown(false);
            mReportMyocardialBeanYellow.setReportUp(true);
        }else if (Integer.parseInt(hr1) <60){
            mReportMyocardialBeanYellow.setReportDown(true);
            mReportMyocardialBeanYellow.setReportUp(false);
        }
        mReportMyocardialBeanYellow.setReportRemote(findings);
        mList.add(mReportMyocardialBeanYellow);
    }

    /**
     * 初始化筛选条件文字
     */
    private void initType() {
        // Resets both filter labels to the "all" text. Only parseJsonRecords calls it, and only
        // when the filter code is ALL_TYPE.
        tvReportType.setText(R.string.report_all);
        tvReportLamp.setText(R.string.report_all);
    }

}
