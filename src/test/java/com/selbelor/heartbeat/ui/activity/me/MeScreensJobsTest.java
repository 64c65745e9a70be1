/*
 * Drives the profile editor, patient profile, feedback, package and pay screens under Robolectric,
 * then checks both what each screen shows and what the server kept. setUp grants storage and
 * camera permissions and creates a new patient for every test, so tests share no account. The
 * helpers work as a chain: picture writes a real PNG, pick answers the screen's pending picker
 * request with its path, layout makes a RecyclerView create its rows, and text reads a TextView
 * inside one row. user reads the saved profile back through the same Api object the screens use.
 */
package com.selbelor.heartbeat.ui.activity.me;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackActivity;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackDetailActivity;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackHistoryActivity;
import com.selbelor.heartbeat.ui.activity.user.ModifyNameActivity;
import com.selbelor.heartbeat.ui.activity.user.PatientInfoActivity;
import com.selbelor.heartbeat.ui.activity.user.UserInfoActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the screens after the Me tab that nothing in the app opens, each opened as its code expects:
 * the profile editor, the patient profile, the feedback, my packages and the Alipay pay button, against the app
 * backend stand-in. The Chinese locale is the one the profile's date picker writes its dates for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MeScreensJobsTest {

    /**
     * The one Api from the RetrofitUtil singleton, used to seed data before a screen opens and to
     * read back what the screens saved.
     */
    private final Api api = RetrofitUtil.getInstance().getApi();
    /**
     * A new number for each test from setUp, also passed as the owner of the contacts that
     * patientProfileWithContacts adds.
     */
    private String mobile;

    /** A logged-in patient named 张三 taking ARB类 (prefs as LoginPresenter writes them). */
    @Before
    public void setUp() throws Exception {
        // Granted before any screen opens, so screens that check camera or storage access find
        // them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        mobile = StandInServers.newMobile();
        StandInServers.newPatient(mobile);
    }

    /**
     * Blocks until the first profile response arrives and returns its data part, letting a test
     * compare the server's copy with what the screen shows.
     */
    private BaseResultBean.DataBean user() {
        return api.getUserInfo().blockingFirst().getData();
    }

    /** A picture as the image picker hands it over: the path of a file on the phone. */
    private static String picture(String name) throws Exception {
        // Written to the app cache directory, so it needs no storage path outside the app.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; the file only has to be a
            // real 640 by 480 image that can be decoded and uploaded.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The picker the screen asked for (request 1001) answers with these pictures. */
    private static void pick(Activity screen, String... paths) {
        // Consumes the request that the tap just before this call started; with no such request
        // this is null and the next line fails.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        // The paths go in as an ArrayList extra under "select_result"; passing the same path
        // several times gives that many entries.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, picked);
    }

    private static void layout(RecyclerView rows) {
        // Measures with spec 0, which is unspecified mode, and then lays out at 1080 by 1920 so
        // the RecyclerView binds its visible rows; without this getChildAt returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
    }

    /**
     * Assumes the id is a TextView inside the row; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileNameSexBirthdayAndAvatar() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tv_user_info_Name);
        // The name shows only after the profile load that the screen starts on creation has
        // finished.
        waitFor(() -> "张三".equals(name.getText().toString()));

        info.findViewById(R.id.nameView).performClick();
        // The edit screen is built from the intent the name tap started, so it gets the same
        // extras the app would pass.
        ModifyNameActivity modify = Robolectric.buildActivity(ModifyNameActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.edName)).setText("李四");
        modify.findViewById(R.id.btn_modify_submit).performClick();
        // Finishing is the sign that the save went through; after that the profile screen already
        // shows the new name without reloading.
        waitFor(modify::isFinishing);
        assertEquals("李四", name.getText().toString());

        info.findViewById(R.id.sexView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        TextView sex = info.findViewById(R.id.tvSex);
        // Tapping female shows "女" here, and the server stores it as sex "2", as the assertion
        // further down checks.
        waitFor(() -> "女".equals(sex.getText().toString()));

        info.findViewById(R.id.birthView).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1970, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks that the positive button posted to the main looper, so the date text
        // is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1970-5-6", ((TextView) info.findViewById(R.id.tvBirth)).getText().toString());

        info.findViewById(R.id.userHead).performClick();
        pick(info, picture("head.png"));
        // The stored head URL appears only once the upload has finished, so a non-empty value
        // means the avatar step is complete.
        waitFor(() -> !PreferencesUtils.getString("sp_userHead").isEmpty());

        // Read from the server after all four edits, so each assertion shows that the change was
        // saved and not only displayed.
        BaseResultBean.DataBean saved = user();
        assertEquals("李四", saved.getName());
        assertEquals("2", saved.getSex());
        assertEquals("1970-5-6", saved.getBirthday());
        assertEquals(PreferencesUtils.getString("sp_userHead"), saved.getHead_img());
    }

    @Test
    public void patientProfileWithContacts() throws Exception {
        // Both contacts are stored before the screen opens, so its first load already returns two
        // rows.
        api.addContact("13700000001", "李四", "1", mobile).blockingFirst();
        api.addContact("13700000002", "王五", "2", mobile).blockingFirst();
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class).setup().get();
        RecyclerView rows = info.findViewById(R.id.patient_info_recyclerView);
        TextView name = info.findViewById(R.id.tv_patient_info_name);
        // Waits for both the contact rows and the profile name, because the two are loaded
        // separately.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && "张三".equals(name.getText().toString()));
        assertEquals("男", ((TextView) info.findViewById(R.id.sex)).getText().toString());
        assertEquals("ARB类", ((TextView) info.findViewById(R.id.drugs)).getText().toString());
        layout(rows);
        assertEquals("李四", text(rows.getChildAt(0), R.id.tv_add_contact_name));
        assertEquals("13700000001", text(rows.getChildAt(0), R.id.tv_add_contact_phone));
        // The contact added with type "2" appears as "朋友" in its row.
        assertEquals("朋友", text(rows.getChildAt(1), R.id.tv_add_contact));
    }

    @Test
    public void feedbackWithEightPhotosThenHistoryDetailAndDelete() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView grid = feedback.findViewById(R.id.recyclerView);
        layout(grid);
        // The first grid tile is the add tile while no photo has been picked yet.
        grid.getChildAt(0).findViewById(R.id.grid_img).performClick();
        String photo = picture("a.png");
        // The same file eight times: the grid counts entries, not distinct files.
        pick(feedback, photo, photo, photo, photo, photo, photo, photo, photo);
        waitFor(() -> grid.getAdapter().getItemCount() == 9); // eight photos and the add tile
        ((EditText) feedback.findViewById(R.id.editText)).setText("心率显示偏慢");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // The first feedback screen is finishing, so the history is reached from a new one through
        // its right-hand text.
        Activity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        again.findViewById(R.id.rightText).performClick();
        FeedbackHistoryActivity history = Robolectric.buildActivity(FeedbackHistoryActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        RecyclerView rows = history.findViewById(R.id.fl_history_recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        assertEquals("心率显示偏慢", text(rows.getChildAt(0), R.id.text));
        assertEquals("待回复", text(rows.getChildAt(0), R.id.status));

        // Opens the detail from the history row; the history screen stays alive, so its rows can
        // be used again afterwards.
        rows.getChildAt(0).findViewById(R.id.contentView).performClick();
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        TextView problem = detail.findViewById(R.id.problem);
        waitFor(() -> "心率显示偏慢".equals(problem.getText().toString()));
        // One image view for each of the eight uploaded photos.
        assertEquals(8, ((ViewGroup) detail.findViewById(R.id.imgParent)).getChildCount());
        // The reply stays hidden while the feedback has no answer, which matches the "待回复" status
        // in the list.
        assertEquals(View.GONE, detail.findViewById(R.id.reply).getVisibility());

        // Deletes through the row that the history screen still holds, after returning from the
        // detail.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.action_msg)).getText().toString());
        confirm.findViewById(R.id.action_right).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());
        // Checks the server's own list as well, so the empty list on screen is not only a local
        // removal.
        assertEquals(0, api.getFeedbackHistory("1", "").blockingFirst().getData().getLists().size());
    }

    @Test
    public void myPackagesFromTheServer() throws Exception {
        ComboActivity combo = Robolectric.buildActivity(ComboActivity.class).setup().get();
        RecyclerView mine = combo.findViewById(R.id.rv_combo_me);
        // Two packages come from the server for this new account.
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals(View.VISIBLE, combo.findViewById(R.id.ll_combo_success).getVisibility());
        layout(mine);
        assertEquals("智能筛查", text(mine.getChildAt(0), R.id.tv_combo_name));
        assertEquals("199", text(mine.getChildAt(0), R.id.tv_combo_price));
        assertEquals("主动管理", text(mine.getChildAt(1), R.id.tv_combo_name));
        // The second package shows "0" in its bought field.
        assertEquals("0", text(mine.getChildAt(1), R.id.tv_combo_goumai)); // not bought
    }

    @Test
    public void alipayPayEndsInTheFailureDialog() throws Exception {
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        service.findViewById(R.id.btn_service_pay).performClick();
        // Waits until the dialog on screen is an AlertDialog, because the tap may show some other
        // dialog first, and only the AlertDialog carries the failure message in
        // android.R.id.message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Only the fixed prefix is checked; the reason that follows it is not.
        assertTrue(message.getText().toString().startsWith("支付失败："));
    }
}
