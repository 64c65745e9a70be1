/*
 * Tests the AI report screens under Robolectric: the report list, applying for a report, the
 * report detail, the illness times screen, sharing, and the weekly reports. The setup method
 * stores the new account's token in preferences, where the screens read it, and records two
 * segments at 08:00 and 09:00 today. Most tests first apply for a report through the Api, so the
 * list has one row before any screen opens; applyForReport instead starts with an empty list and
 * applies through the screen. rows, row and shows read RecyclerView contents and search view trees
 * for text, and openDetail chains list, tap and detail for the tests that start from the detail
 * screen.
 */
package com.selbelor.heartbeat.ui.activity.report;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.Contants;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The AI report flow ("my report"), against the app backend stand-in. Each test signs up a new user
 * and records today's ECG segments through the app's own heart/save call (rate 120: tachycardia).
 */
@RunWith(RobolectricTestRunner.class)
public class AiReportJobsTest {

    /**
     * Set in signUpAndRecord rather than in the declaration, so each test gets it after its
     * account exists.
     */
    private Api api;
    private String token;
    /**
     * Formatted with Locale.US so the digits stay ASCII in any locale; JUnit creates a new
     * instance for each test, so this is the date on which that test runs.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Before
    public void signUpAndRecord() throws Exception {
        api = RetrofitUtil.getInstance().getApi();
        token = StandInServers.newAccount(StandInServers.newMobile(), "123456").getToken();
        // The screens read the token from preferences, so it has to be stored before any activity
        // is built.
        PreferencesUtils.putString(Contants.Token, token);
        // Two segments an hour apart: illnessTimes expects exactly these two rows, with the 08:00
        // one first.
        api.saveHeartData(token, today + " 08:00:00", today + " 08:00:10", "1,2,3", "120").blockingFirst();
        api.saveHeartData(token, today + " 09:00:00", today + " 09:00:10", "1,2,3", "120").blockingFirst();
    }

    private void applyThroughApi() {
        // Applies for today's report directly, so list-based tests need not go through the apply
        // screen.
        api.applyAIReport(today, "1", "").blockingFirst();
    }


    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Returns -1 while no adapter is attached, so waiting for 0 rows does not pass before the
        // list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measure and layout make the RecyclerView bind its rows; without them getChildAt returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /**
     * Depth-first search: true as soon as any TextView at or below v contains the text, false if
     * none does.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the list, taps the first report and returns the detail screen the tap started. */
    private ReportDetailActivity openDetail() throws Exception {
        applyThroughApi();
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        waitFor(() -> rows(list) == 1);
        row(list, 0).performClick();
        // peek does not consume the intent, so it can be polled until the tap's activity start is
        // recorded.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Consumes the intent found above; the detail screen is built from it, so it receives the
        // report extras the list passed.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReportDetailActivity.class, next).setup().get();
    }

    @Test
    public void listMyReports() throws Exception {
        applyThroughApi();
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        waitFor(() -> rows(list) == 1);
        assertTrue(shows(row(list, 0), "申请时间"));
        // The empty view is hidden once the list has a row.
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void applyForReport() throws Exception {
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        // No report has been applied for in this test, so the list loads with zero rows.
        waitFor(() -> rows(list) == 0);
        list.findViewById(R.id.apply).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        ApplyReportActivity apply = Robolectric.buildActivity(ApplyReportActivity.class, next).setup().get();
        LinearLayout drugs = apply.findViewById(R.id.medicineParent);
        // Submitting is only meaningful once the drug choices have loaded.
        waitFor(() -> drugs.getChildCount() > 0);

        apply.findViewById(R.id.submit).performClick();
        // The time is checked first: with neither a time nor a drug chosen, only the time message
        // appears.
        assertEquals("请选择申请时间", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.timeView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so the chosen time is set before the next submit.
        shadowOf(Looper.getMainLooper()).idle();
        apply.findViewById(R.id.submit).performClick();
        // With a time set, the drug check is the next one that fails.
        assertEquals("请至少选择一种药品", ShadowToast.getTextOfLatestToast());

        ((CheckBox) drugs.getChildAt(0).findViewById(R.id.radio)).setChecked(true);
        apply.findViewById(R.id.submit).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(list) == 1); // the list reloads on the refresh event
    }

    @Test
    public void readReport() throws Exception {
        ReportDetailActivity detail = openDetail();
        // The tachycardia recorded in setup comes back as "窦性心动过速".
        assertEquals("窦性心动过速", ((TextView) detail.findViewById(R.id.recentIllness)).getText().toString());
        assertTrue(shows(detail.findViewById(R.id.tagParent), "窦性心动过速"));
        assertTrue(((TextView) detail.findViewById(R.id.wiki)).getText().toString().contains("心动过速"));
        // One chart bar, for the single illness found in the recorded segments.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.chartParent)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.apply).getVisibility());
    }

    @Test
    public void doctorReportRefusedWithoutQuota() throws Exception {
        ReportDetailActivity detail = openDetail();
        detail.findViewById(R.id.apply).performClick();
        // The quota message is inside the dialog's custom layout, so the whole decor view is
        // searched rather than one view id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请报告次数剩余为0"));
        detail.findViewById(R.id.toDoctorReport).performClick();
        // With no quota left, the doctor report button shows a waiting message instead of opening
        // a screen.
        assertEquals("报告生成中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void illnessTimes() throws Exception {
        ReportDetailActivity detail = openDetail();
        LinearLayout chart = detail.findViewById(R.id.chartParent);
        chart.getChildAt(0).findViewById(R.id.bar).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(IllnessDetailActivity.class.getName(), next.getComponent().getClassName());
        IllnessDetailActivity times = Robolectric.buildActivity(IllnessDetailActivity.class, next).setup().get();
        assertEquals("名称：窦性心动过速", ((TextView) times.findViewById(R.id.name)).getText().toString());
        // One row for each of the two segments recorded in setup.
        waitFor(() -> rows(times) == 2);
        assertTrue(shows(row(times, 0), today + " 08:00:00"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore's insertImage decodes the image: legacy graphics can't
    public void shareReportAsImage() throws Exception {
        ReportDetailActivity detail = openDetail();
        // Granted after the detail has opened but before the share tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.findViewById(R.id.rightText).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wx).performClick();
        // The share button wraps the send intent in a chooser; the real send intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // A stream extra must be present, meaning an image was saved and its URI attached.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void weeklyReports() throws Exception {
        applyThroughApi();
        StepReportListActivity weeks = Robolectric.buildActivity(StepReportListActivity.class).setup().get();
        // The report applied for just above produces one weekly entry.
        waitFor(() -> rows(weeks) == 1);
        assertTrue(shows(row(weeks, 0), "周阶段报告"));
        row(weeks, 0).performClick();
        Intent next = shadowOf(weeks).getNextStartedActivity();
        StepReportActivity week = Robolectric.buildActivity(StepReportActivity.class, next).setup().get();
        TextView illness = week.findViewById(R.id.recentIllness);
        // The weekly screen loads its content after opening, so the illness text is waited for.
        waitFor(() -> "窦性心动过速".equals(illness.getText().toString()));
        assertTrue(((TextView) week.findViewById(R.id.wiki)).getText().toString().contains("心动过速"));
    }
}
