package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.Contants;
import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.bean.TorvovikBean.Api;
import com.selbelor.heartbeat.bean.TorvovikBean.LoginResult;
import com.selbelor.heartbeat.bean.TorvovikBean.UploadResult;
import com.selbelor.heartbeat.net.Torvovik.MD5Utils;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.Torvovik.TorvovikHttpUtil;
import com.selbelor.heartbeat.ui.activity.local.NetworkReportActivity;
import com.selbelor.heartbeat.ui.activity.login.FriendActivity;
import com.selbelor.heartbeat.ui.activity.user.MessageDetailActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.MessageDetailPresenter;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reports tab (CycReport in MainActivity) and the messages, consultations, header and message delete of the
 * messages tab (CycMessage), on records that the patient's recordings put
 * into the maker cloud stand-in (registered and logged in as EcgPdfActivity does after a screening).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /** 60 s of a synthetic ECG at 200 samples/s, uint16 little-endian. */
    private static byte[] ecg(int bpm) {
        // 200 samples per second for 60 s gives 12000 samples.
        int n = 200 * 60;
        // Each sample takes two bytes.
        byte[] b = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            // The phase runs from 0 to 1 once per beat. At 75 bpm it advances 75/60/200 = 0.00625
            // per sample, so a beat comes every 160 samples.
            double phase = (i / 200.0 * bpm / 60.0) % 1.0;
            // A 2048 baseline plus a narrow Gaussian peak of 840*1.2 = 1008 at phase 0.3. Each
            // beat peaks near 3056, and elsewhere the value stays close to 2048.
            int v = 2048 + (int) (840 * 1.2 * Math.exp(-Math.pow((phase - 0.3) / 0.012, 2)));
            // The low byte is stored first and the high byte second (little-endian). For 3056 that
            // is 0xF0, then 0x0B.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    /** A maker-cloud patient with one arrhythmia record per heart rate given. */
    private static String patientWithRecords(int... bpms) throws Exception {
        // Each call uses a new phone number, so each patient has its own cloud account.
        return patientWithRecords(StandInServers.newMobile(), bpms);
    }

    /** Adds one record per heart rate to the phone's cloud account, made on the first call. */
    private static String patientWithRecords(String phone, int... bpms) throws Exception {
        // The client is set up again on every call; the same app id goes into every request body
        // below.
        TorvovikHttp.init("YOUR_APP_ID", "http://cnapp.wecardio.com:808/", "");
        Api api = TorvovikHttpUtil.getApi();
        TorvovikRequest r = TorvovikHttp.getConfig();
        // The config call returns a JSON table of endpoint URLs. The register, login, upload and
        // record-add requests below look their URLs up in it.
        JSONObject urls = new JSONObject(api.getConfig(r.getUrl(), r.getParams()).execute().body().getData());
        Map<String, String> m = new HashMap<>();
        m.put("account_key", phone);
        m.put("password", "888888");
        m.put("app_id", "YOUR_APP_ID");
        r = TorvovikHttp.getTorvovikRequest(urls.getString("patient_register"), m);
        // The register response is not checked. A second call for the same phone, as in
        // refreshKeepsOwnCards, therefore goes on to log in to the existing account.
        api.post(r.getUrl(), r.getParams()).execute();
        // The one map is reused for every request, so it is cleared to keep fields from the last
        // request out of the next.
        m.clear();
        m.put("login_key", phone);
        // Login sends the MD5 of the password, while register sent it plain.
        m.put("password", MD5Utils.MD5("888888"));
        m.put("app_id", "YOUR_APP_ID");
        r = TorvovikHttp.getTorvovikRequest(urls.getString("patient_login"), m);
        LoginResult login = api.login(r.getUrl(), r.getParams()).execute().body().getEntity(LoginResult.class);
        // Storing the user id and token lets the signed requests below act on this account.
        TorvovikHttp.loginSuccess(login.getUser().getId(), login.getToken());
        for (int bpm : bpms) {
            r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("file_upload"));
            // The upload body is the raw bytes of ecg(bpm). The returned file_no links the upload
            // to the record added next.
            String fileNo = api.uploadFile(r.getUrl(), RequestBody.create(MediaType.parse("multipart/form-data"),
                    ecg(bpm))).execute().body().getEntity(UploadResult.class).getFile_no();
            m.clear();
            m.put("file_no", fileNo);
            // The test time is now, in seconds, so filterByDay finds the record under today's
            // date.
            m.put("test_time", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("type", "1");
            m.put("condition", "1");
            r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("record_add"), m);
            // One record is added per bpm value, in argument order.
            api.post(r.getUrl(), r.getParams()).execute();
        }
        return phone;
    }


    /**
     * Set by openReports, or directly by tests that need other preferences.
     */
    private MainActivity main;
    /**
     * The reports list, which rows() reads.
     */
    private RecyclerView list;

    private void openReports(String phone) throws Exception {
        // A token already stored, such as the backend one from openWithMessage, is kept. "t" is
        // written only when none is present.
        if (android.text.TextUtils.isEmpty(PreferencesUtils.getString(Contants.Token))) {
            PreferencesUtils.putString(Contants.Token, "t");
        }
        // The phone picks the cloud account whose records the tab loads, and the role preference
        // shows the patient's own view.
        PreferencesUtils.putString("sp_userPhone", phone);
        PreferencesUtils.putString("sp_is_relation", "patient");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_report);
    }

    /** The screen the main activity started, past others its pages start on their own (e.g. Bluetooth). */
    private Intent started(Class<?> screen) throws InterruptedException {
        // A one-element array, so the lambda can hand the match back.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the started intents until it finds a match. Non-matching intents
            // are consumed and lost.
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(main).getNextStartedActivity()) {
                // Intents without a component are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int rows() {
        // Returns -1 while there is no adapter, so a wait for 0 rows waits for a real empty result
        // rather than an unset list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private TextView text(int id) {
        return main.findViewById(id);
    }

    @Test
    public void browseRecords() throws Exception {
        openReports(patientWithRecords(75, 50));
        // Two records come back, from the 75 and 50 bpm recordings.
        waitFor(() -> rows() == 2);
        assertEquals("监测报告", text(R.id.tv_report_tit).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fl_report_empty).getVisibility());
        // Rows are laid out before their views are read, since RecyclerView creates children only
        // on layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView state = list.getChildAt(0).findViewById(R.id.tv_report_state);
        // A new record has no AI report request yet.
        assertEquals("未申请", state.getText().toString());
    }

    /** A finger pulls the tab's list down, as a user reloads it. */
    private void pullDown(SmartRefreshLayout refresh) {
        // Exact measure specs give the layout a real 1920 px height to drag over.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=100 and moves in 50 px steps to 900 (16 moves), with event
        // times t+y ms, then lifts at 900 after 950 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, 500, 900, 0));
    }

    @Test
    public void refreshKeepsOwnCards() throws Exception {
        // A new patient opens the tab before a first screening made the cloud account: no list yet.
        String phone = StandInServers.newMobile();
        openReports(phone);
        // The log line marks the end of the tab's first cloud login, made before any account
        // exists, so the records added next are not yet loaded.
        waitFor(() -> ShadowLog.getLogsForTag("CycReport").stream().anyMatch(l -> l.msg.equals("torvovik login response")));
        SmartRefreshLayout refresh = main.findViewById(R.id.sr_report);
        // The account and its first record are created only after the tab's first load.
        patientWithRecords(phone, 72);
        pullDown(refresh);
        // Waiting for refreshing to end as well keeps the next pull from landing on a refresh
        // still running.
        waitFor(() -> rows() == 1 && !refresh.isRefreshing());
        patientWithRecords(phone, 95);
        pullDown(refresh);
        waitFor(() -> rows() == 2 && !refresh.isRefreshing());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The test expects the older 72 bpm record at row 1, below the 95 bpm one.
        list.getChildAt(1).findViewById(R.id.ll_report_remote).performClick();
        NetworkReportActivity report = Robolectric.buildActivity(NetworkReportActivity.class, started(NetworkReportActivity.class)).setup().get();
        // Allows 2 bpm either way around the expected rate.
        assertEquals(72, Integer.parseInt(((TextView) report.findViewById(R.id.tv_report_heart)).getText().toString()), 2);
    }

    @Test
    public void filterByTypeAndLight() throws Exception {
        openReports(patientWithRecords(75, 50)); // 75 bpm: normal light; 50 bpm: disturb light
        waitFor(() -> rows() == 2);
        // Each filter is chosen from a dialog opened by its header control. The latest dialog is
        // the one just opened.
        main.findViewById(R.id.ll_report_lamp).performClick();
        Dialog lamp = ShadowDialog.getLatestDialog();
        // Only the 75 bpm record is left.
        lamp.findViewById(R.id.tv_lamp_normal).performClick();
        waitFor(() -> rows() == 1);
        main.findViewById(R.id.ll_report_type).performClick();
        // With the normal-light filter still on, the heart-load type leaves no rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_heart_load).performClick();
        waitFor(() -> rows() == 0);
        // Both filters are reset, to all lights and the arrhythmia type, which shows both records
        // again.
        main.findViewById(R.id.ll_report_lamp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lamp_all).performClick();
        main.findViewById(R.id.ll_report_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_arrhythmia).performClick();
        waitFor(() -> rows() == 2);
    }

    @Test
    public void filterByDay() throws Exception {
        openReports(patientWithRecords(75));
        waitFor(() -> rows() == 1);
        // The picker is set to the current date, the day of the record's test_time.
        Calendar today = Calendar.getInstance();
        main.findViewById(R.id.iv_report_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button runs the picker's date listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count is asserted right after idling the main looper, without waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());
        assertTrue(text(R.id.tv_cyc_report_time).getText().toString().startsWith("历史监测报告"));

        main.findViewById(R.id.iv_report_date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so this is 1 January. The header shows it unpadded as
        // 2020-1-1.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertEquals("历史监测报告   2020-1-1", text(R.id.tv_cyc_report_time).getText().toString());
        assertEquals("当日没有监测报告", text(R.id.tv_report_empty_hint).getText().toString());
    }

    @Test
    public void openRecordsAiReport() throws Exception {
        openReports(patientWithRecords(75));
        waitFor(() -> rows() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ll_report_remote).performClick();
        // started() skips activities the main screen starts on its own.
        Intent next = started(NetworkReportActivity.class);
        NetworkReportActivity report = Robolectric.buildActivity(NetworkReportActivity.class, next).setup().get();
        TextView hr = report.findViewById(R.id.tv_report_heart);
        // The AI report's rate must be within 2 bpm of the recording's.
        assertEquals(75, Integer.parseInt(hr.getText().toString()), 2);
        assertEquals("正常", ((TextView) report.findViewById(R.id.tv_report_top)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.btn_report_submit).getVisibility());
    }

    @Test
    public void relativesReportsAndSwitchRelative() throws Exception {
        // The first patient has one record, the second has two, and the relative has no cloud
        // account.
        String first = patientWithRecords(75), second = patientWithRecords(72, 95), relative = StandInServers.newMobile();
        String relativeToken = StandInServers.newAccount(relative, "123456").getToken();
        for (String patient : new String[] {first, second}) {
            // Each patient's backend token is stored before addContact, so the relative is added
            // to that patient's contact list.
            PreferencesUtils.putString("token", StandInServers.newAccount(patient, "123456").getToken());
            RetrofitUtil.getInstance().getApi().addContact(relative, "亲友", "3", patient).blockingFirst();
        }
        // The preferences make the relative follow the first patient.
        PreferencesUtils.putString("sp_relation_name", "张三");
        PreferencesUtils.putString("sp_relation_phone", first);
        PreferencesUtils.putString("token", relativeToken);
        PreferencesUtils.putString("sp_userPhone", relative);
        PreferencesUtils.putString("sp_is_relation", "friend");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.rv_report);
        // One row: the first patient's single record.
        waitFor(() -> rows() == 1);
        assertEquals("亲友姓名：张三", text(R.id.tv_report_tit).getText().toString());
        main.findViewById(R.id.iv_report_friend).performClick();
        Intent next = started(FriendActivity.class);
        // The extra firstFriend is expected to be 2.
        assertEquals(2, next.getIntExtra("firstFriend", 0));

        FriendActivity friend = Robolectric.buildActivity(FriendActivity.class, next).setup().get();
        RecyclerView friends = friend.findViewById(R.id.rv_friend);
        // Child views are counted, not adapter items, so both rows exist before they are searched.
        waitFor(() -> friends.getAdapter() != null && friends.getChildCount() == 2);
        // The row is chosen by phone number, not by position.
        for (int i = 0; i < 2; i++) {
            View row = friends.getChildAt(i);
            if (second.equals(((TextView) row.findViewById(R.id.tv_friend_phone)).getText().toString())) {
                row.findViewById(R.id.ll_friend).performClick();
            }
        }
        // Picking a patient finishes the screen.
        waitFor(friend::isFinishing);
        // Pause and resume make the tab reload for the newly chosen patient, whose two records
        // then show.
        controller.pause().resume();
        waitFor(() -> rows() == 2);
    }

    /**
     * A new patient with one message of the backend, "report generated" (after today's heart data and an AI report
     * request), on the messages tab, laid out; returns the list.
     */
    private RecyclerView openWithMessage(String day) throws Exception {
        String phone = StandInServers.newMobile();
        // A backend account, so the token is real and openReports keeps it.
        String token = StandInServers.newAccount(phone, "123456").getToken();
        PreferencesUtils.putString(Contants.Token, token);
        com.selbelor.heartbeat.api.Api app = RetrofitUtil.getInstance().getApi();
        // Heart data for the day, then an AI report request, make the backend post the "report
        // generated" message.
        app.saveHeartData(token, day + " 08:00:00", day + " 08:00:10", "1,2,3", "75").blockingFirst();
        app.applyAIReport(day, "1", "").blockingFirst();
        // The phone has no cloud records, so only the messages tab gets data here.
        openReports(phone);
        RecyclerView messages = main.findViewById(R.id.sl_msg_recyclerView);
        // The message list is laid out once its single item arrives, so row 0 can be read.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        return messages;
    }

    @Test
    public void readMessage() throws Exception {
        // Locale.US keeps the date in ASCII digits, matching the text the server writes into the
        // message.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        RecyclerView messages = openWithMessage(day);
        TextView title = messages.getChildAt(0).findViewById(R.id.title);
        assertEquals("报告生成提醒", title.getText().toString());
        // The title's colour before the tap; after reading, the row must show a different one.
        int unread = title.getCurrentTextColor();
        messages.getChildAt(0).performClick();
        Intent next = started(MessageDetailActivity.class);
        assertEquals("报告生成提醒", next.getStringExtra("title"));
        // Laying out again rebinds row 0, so the read state shows in its colour.
        messages.layout(0, 0, 1080, 1920);
        title = messages.getChildAt(0).findViewById(R.id.title);
        assertTrue(title.getCurrentTextColor() != unread); // the row greys once read
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        // shows() searches the whole detail layout for the text.
        assertTrue(shows(detail.getWindow().getDecorView(), day + " AI分析报告已生成"));
    }

    /** Nothing in the app calls MessageDetailPresenter.deleteMsg; the test calls it as a delete control would. */
    @Test
    public void deleteMessageFromItsDetail() throws Exception {
        RecyclerView messages = openWithMessage(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        messages.getChildAt(0).performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                started(MessageDetailActivity.class)).setup().get();
        // The presenter field is declared on BaseActivity, so it is read there by reflection.
        Field presenter = BaseActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((MessageDetailPresenter) presenter.get(detail)).deleteMsg();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除消息？", ((TextView) confirm.findViewById(R.id.action_msg)).getText().toString());
        // action_right confirms the delete. The detail screen then finishes, and the toast
        // follows.
        confirm.findViewById(R.id.action_right).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The list empties, the empty view shows, and the backend list confirms no message is
        // left.
        waitFor(() -> messages.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, RetrofitUtil.getInstance().getApi().getMsgList("", "1").blockingFirst().getData().getLists().size());
    }

    @Test
    public void noAnsweredConsultationsShowsEmptyList() throws Exception {
        openReports(patientWithRecords(75));
        waitFor(() -> rows() == 1); // CycReport's load ends with the broadcast the replies list listens to
        // The replies area stays visible with no answered consultations.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_report).getVisibility());
        assertEquals("智能筛查用户", text(R.id.tv_message_top).getText().toString()); // own header
    }

    @Test
    public void headerStatus() throws Exception {
        // This test needs no records, so it writes the preferences itself and skips openReports.
        PreferencesUtils.putString(Contants.Token, "t");
        PreferencesUtils.putString("sp_userPhone", StandInServers.newMobile());
        PreferencesUtils.putString("sp_is_relation", "friend");
        PreferencesUtils.putString("sp_relation_name", "李四");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In the friend role the header shows the relative's name from sp_relation_name.
        assertEquals("亲友姓名：李四", text(R.id.tv_message_top).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_msg_friend).getVisibility());
    }

    /**
     * A depth-first search of the view tree. Any TextView whose text contains the string counts as
     * a match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
