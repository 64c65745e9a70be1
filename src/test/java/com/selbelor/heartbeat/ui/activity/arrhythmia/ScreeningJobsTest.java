/*
 * Drives the screening flows end to end under Robolectric. Each flow starts from the main screen's
 * detection rows and runs through ArrhythmiaActivity, the Bluetooth scan, BleDetectionActivity's
 * recording and the result screen. The tests then reach the AI analysis, report, settings and
 * service screens that follow. setUp signs in a fresh account on the backend, writes the
 * preferences the screens read, and resets the process-wide TorvovikBleManager; tearDown destroys
 * MainActivity and the manager again. Each step builds the next activity from the intent the
 * previous one started, which nextStarted waits for while waitFor keeps the main looper running.
 * BleDeviceStandIn's device supplies the samples at a chosen heart rate.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.ui.activity.local.ConsultationReportActivity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial1Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial2Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial3Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial4Activity;
import com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial.Myocardial5Activity;
import com.selbelor.heartbeat.ui.activity.cycsetting.ECGActivity;
import com.selbelor.heartbeat.ui.activity.cycsetting.LoadActivity;
import com.selbelor.heartbeat.ui.activity.me.SettingsActivity;
import com.selbelor.heartbeat.ui.activity.user.AIServiceActivity;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.torvovik.ble.TorvovikBleManager;
import com.torvovik.standin.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Smart screening jobs (CycDetection tab and the measurement screens after it), with the "WeCardio STD"
 * stand-in, the app backend and the maker cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreeningJobsTest {

    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Location, storage and phone-state permissions are granted up front so the screens go on
        // without a prompt; arrhythmiaScanStartedByTheLocationGrant denies one of them again to
        // test the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        BleDeviceStandIn.phoneBluetoothOn();
        // the BLE core is process-wide: unbind it from any Bluetooth adapter an earlier test class left it on
        TorvovikBleManager.getInstance().destroy();
        // A new number each test, because the backend keeps its accounts between tests.
        String mobile = StandInServers.newMobile();
        com.selbelor.heartbeat.bean.BaseResultBean.DataBean data = StandInServers.newAccount(mobile, "123456");
        PreferencesUtils.putString("token", data.getToken());
        PreferencesUtils.putString("sp_userPhone", mobile);
        PreferencesUtils.putString("sp_userId", data.getId());
        // the profile a user completes after registering
        RetrofitUtil.getInstance().getApi().completeUserInfo("张三", "1", "1960-05-01").blockingFirst();
        PreferencesUtils.putString("sp_username", "张三");
        PreferencesUtils.putString("sp_userSex", "1");
        PreferencesUtils.putString("sp_userBirth", "1960-05-01");
        // setup drives create, start and resume; the idle then runs what those steps posted.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Main goes through its full lifecycle to destroy, then the BLE manager is reset, and the
        // idle runs callbacks posted by both before the next test.
        mainController.pause().stop().destroy();
        TorvovikBleManager.getInstance().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper (100 ms of clock a step) until the condition holds, for up to 20 s of real time. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each step advances the looper clock by 100 ms but sleeps only 10 ms of real time, so a
        // 20 s wait can move the clock much further than 20 s; the final assert fails the test on
        // timeout.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static Intent nextStarted(Activity from, Class<?> to) throws Exception {
        // peek leaves the intent queued while waiting; only the head of the queue is checked, so a
        // different activity started first blocks the match until timeout.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && to.getName().equals(next.getComponent().getClassName());
        });
        // Removes the matched intent so the next call sees whatever was started after it.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The arrhythmia row, the device found by the scan, a measurement (its length saved as
     * 10 s), up to the result screen. Returns the result screen's intent.
     */
    private Intent measureArrhythmia(int bpm) throws Exception {
        return measure(R.id.rl_fragment_detection, 1, bpm);
    }

    private Intent measure(int row, int type, int bpm) throws Exception {
        // commit writes synchronously, so both 10 s lengths are stored before the row click below.
        main.getSharedPreferences(BleDetectionActivity.SETTING_ECG, 0).edit()
                .putInt("ECG_ECG", 10).putInt("LOAD_ECG", 10).commit();
        return record(row, type, bpm);
    }

    /** From the detection tab's row through the scan and a recording of the stored length to the result screen. */
    private Intent record(int row, int type, int bpm) throws Exception {
        main.findViewById(row).performClick();
        Intent toArrhythmia = shadowOf(main).getNextStartedActivity();
        assertEquals(ArrhythmiaActivity.class.getName(), toArrhythmia.getComponent().getClassName());
        // The type extra is 1 for the arrhythmia row and 5 for the heart-load row in these tests.
        assertEquals(type, toArrhythmia.getIntExtra("Arrhythmia", 0));

        Activity arrhythmia = Robolectric.buildActivity(ArrhythmiaActivity.class, toArrhythmia).setup().get();
        // The device appears only after ArrhythmiaActivity is set up; its heart rate is what the
        // result and AI screens later report.
        BleDeviceStandIn.weCardioStd("00:11:22:33:44:02").setHeartRate(bpm).powerOn();
        Intent toDetection = nextStarted(arrhythmia, BleDetectionActivity.class);

        Activity detection = Robolectric.buildActivity(BleDetectionActivity.class, toDetection).setup().get();
        // Waits until the state label shows the data-progress string, then for the result screen
        // the finished recording starts.
        waitFor(() -> getString(R.string.getdata_progress).equals(
                ((TextView) detection.findViewById(R.id.tv_detection_ble_state)).getText().toString()));
        return nextStarted(detection, DetectionSuccessActivity.class);
    }

    /** The path without symptoms to the result screen's AI analysis, once it shows its heart rate. */
    private Activity aiAnalysis() throws Exception {
        Activity success = Robolectric.buildActivity(DetectionSuccessActivity.class, measureArrhythmia(70)).setup().get();
        // The service button leads to the patient screen, and submitting with no symptom chosen
        // goes on to EcgPdfActivity.
        success.findViewById(R.id.tv_detection_success_service).performClick();
        Activity patient = Robolectric.buildActivity(PatientActivity.class, nextStarted(success, PatientActivity.class)).setup().get();
        patient.findViewById(R.id.btn_patient_submit).performClick();
        Activity pdf = Robolectric.buildActivity(EcgPdfActivity.class, nextStarted(patient, EcgPdfActivity.class)).setup().get();
        // The heart-rate label holding only digits marks the analysis answer as shown.
        waitFor(() -> ((TextView) pdf.findViewById(R.id.tv_ecg_heart)).getText().toString().matches("\\d+"));
        return pdf;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A user without any package is shown as a smart-screening user, "not opened". */
    @Test
    public void membershipStatusWithoutPackage() throws Exception {
        // Waits for the sp_is_vip preference to read "1" before checking the header text and the
        // stored vip time.
        waitFor(() -> "1".equals(PreferencesUtils.getString("sp_is_vip")));
        assertEquals("智能筛查用户", ((TextView) main.findViewById(R.id.tv_detection_top)).getText().toString());
        assertEquals("未开通", PreferencesUtils.getString("sp_vip_time"));
    }

    /** An arrhythmia measurement runs to its result screen with the recording's times and data. */
    @Test
    public void runArrhythmiaMeasurement() throws Exception {
        Intent result = measureArrhythmia(70);
        assertEquals(1, result.getIntExtra("BleDetection", 0));
        assertFalse(result.getStringExtra("startHeartTime").isEmpty());
        assertFalse(result.getStringExtra("ecgHeartData").isEmpty());
        // The file at mEcgPath must hold the recorded data.
        assertTrue(new File(BleDetectionActivity.mEcgPath).length() > 0);
    }

    /** The arrhythmia measurement on first use: the location request pauses the screen, and the scan the grant starts still finds the device. */
    @Test
    public void arrhythmiaScanStartedByTheLocationGrant() throws Exception {
        // Only fine location is denied; the other permissions stay granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.rl_fragment_detection).performClick();
        ActivityController<ArrhythmiaActivity> arrhythmia = Robolectric.buildActivity(ArrhythmiaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().pause();
        ShadowActivity.PermissionsRequest request = shadowOf(arrhythmia.get()).getLastRequestedPermission();
        // This intent is removed so nextStarted later finds BleDetectionActivity at the head of
        // the queue.
        shadowOf(arrhythmia.get()).getNextStartedActivity(); // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with GRANTED, as the system would after the user allows
        // it.
        arrhythmia.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Resuming brings the screen back to the foreground before the device is powered on.
        arrhythmia.resume();
        BleDeviceStandIn.weCardioStd("00:11:22:33:44:02").setHeartRate(70).powerOn();
        nextStarted(arrhythmia.get(), BleDetectionActivity.class);
    }

    /** The heart-load row runs the same measurement as a heart-load one. */
    @Test
    public void runHeartLoadMeasurement() throws Exception {
        Intent result = measure(R.id.rl_fragment_heart_load, 5, 80);
        assertEquals(5, result.getIntExtra("BleDetection", 0));
        Activity success = Robolectric.buildActivity(DetectionSuccessActivity.class, result).setup().get();
        assertEquals("心脏负荷监测", ((TextView) success.findViewById(R.id.tv_detection_success_tit)).getText().toString());
    }

    /** The chosen symptoms go with the recording to the AI analysis, which shows its heart rate. */
    @Test
    public void symptomsThenAiAnalysis() throws Exception {
        Activity success = Robolectric.buildActivity(DetectionSuccessActivity.class, measureArrhythmia(70)).setup().get();
        success.findViewById(R.id.tv_detection_success_service).performClick();
        Intent toPatient = nextStarted(success, PatientActivity.class);

        Activity patient = Robolectric.buildActivity(PatientActivity.class, toPatient).setup().get();
        // The applicant label comes from the sp_username written in setUp.
        assertEquals("申请人：张三", ((TextView) patient.findViewById(R.id.tv_patient_name)).getText().toString());
        TextView tag1 = patient.findViewById(R.id.tv_report_1);
        TextView tag3 = patient.findViewById(R.id.tv_report_3);
        tag1.performClick();
        tag3.performClick();
        patient.findViewById(R.id.btn_patient_submit).performClick();
        Intent toPdf = nextStarted(patient, EcgPdfActivity.class);
        // Each chosen tag's text is preceded by one space, in click order.
        assertEquals(" " + tag1.getText() + " " + tag3.getText(), toPdf.getStringExtra("Symptom"));

        Activity pdf = Robolectric.buildActivity(EcgPdfActivity.class, toPdf).setup().get();
        TextView hr = pdf.findViewById(R.id.tv_ecg_heart);
        waitFor(() -> hr.getText().toString().matches("\\d+"));
        // A 5 bpm tolerance around the simulated 70 bpm.
        assertEquals(70, Integer.parseInt(hr.getText().toString()), 5);
        assertEquals("正常", ((TextView) pdf.findViewById(R.id.tv_ecg_top)).getText().toString());
    }

    /** The AI analysis's report button shows the downloaded report PDF, its page drawn and counted. */
    @Test
    public void readAiReportPdf() throws Exception {
        Activity pdf = aiAnalysis();
        pdf.findViewById(R.id.btn_ecg_report_service).performClick();
        Activity report = Robolectric.buildActivity(ConsultationReportActivity.class,
                nextStarted(pdf, ConsultationReportActivity.class)).setup().get();
        TextView pages = report.findViewById(R.id.tv_report_size);
        // Waits for the page label showing one page of one.
        waitFor(() -> "1/1页".equals(pages.getText().toString()));
        // The first child of the PDF container holds the page views; its first ImageView carries
        // the rendered page bitmap.
        ViewGroup list = (ViewGroup) ((ViewGroup) report.findViewById(R.id.pdf_consultation_ecg)).getChildAt(0);
        Bitmap page = ((BitmapDrawable) ((ImageView) list.getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            // A pixel counts as dark when its red channel is below 128.
            dark += Color.red(pixel) < 128 ? 1 : 0;
        }
        // Requiring some dark pixels but fewer than half rules out both a blank page and a solid
        // dark one.
        assertTrue("dark pixels: " + dark, dark > 0 && dark < pixels.length / 2); // text on a white page
    }

    /**
     * The five-position myocardial test (type 3, which no row starts): a first recording, then one on each of the
     * five positions that Myocardial1-5 show, all in one record on the result screen.
     */
    @Test
    public void fivePositionMyocardialMeasurement() throws Exception {
        // Type 3 is started with a hand-built intent because no row starts it.
        ActivityController<ArrhythmiaActivity> arrhythmia = Robolectric.buildActivity(ArrhythmiaActivity.class,
                new Intent(main, ArrhythmiaActivity.class).putExtra("Arrhythmia", 3)).setup();
        TextView title = arrhythmia.get().findViewById(R.id.tv_arrhythmia_center);
        assertEquals("心肌缺血监测", title.getText().toString());
        // This device uses its own address, different from the other tests' device.
        BleDeviceStandIn.weCardioStd("00:11:22:33:44:03").setHeartRate(70).powerOn();
        Intent next = nextStarted(arrhythmia.get(), BleDetectionActivity.class);
        // The arrhythmia screen is destroyed once it has started detection.
        arrhythmia.pause().stop().destroy();
        List<Class<? extends Activity>> positions = Arrays.asList(Myocardial1Activity.class, Myocardial2Activity.class,
                Myocardial3Activity.class, Myocardial4Activity.class, Myocardial5Activity.class);
        int[] buttons = {R.id.btn_myocardial1, R.id.btn_myocardial2, R.id.btn_myocardial3, R.id.btn_myocardial4,
                R.id.btn_myocardial5};
        // Trace: i = 0 runs a recording that leads to Myocardial1, whose button starts detection
        // with myocardialType 1; i = 4 ends with type 5, and the sixth recording below leads to
        // the result.
        for (int i = 0; i < 5; i++) {
            ActivityController<BleDetectionActivity> detection =
                    Robolectric.buildActivity(BleDetectionActivity.class, next).setup();
            Intent toPosition = nextStarted(detection.get(), positions.get(i));
            // Each detection screen is destroyed after it starts the position screen, so only one
            // is alive at a time.
            detection.pause().stop().destroy();
            Activity position = Robolectric.buildActivity(positions.get(i), toPosition).setup().get();
            position.findViewById(buttons[i]).performClick();
            next = nextStarted(position, BleDetectionActivity.class);
            assertEquals(i + 1, next.getIntExtra("myocardialType", 0));
        }
        Activity last = Robolectric.buildActivity(BleDetectionActivity.class, next).setup().get();
        Intent result = nextStarted(last, DetectionSuccessActivity.class);
        assertEquals(3, result.getIntExtra("BleDetection", 0));
        // six recordings of 10 s, 20 packets of 20 bytes a second
        assertEquals(6 * 10 * 400, new File(BleDetectionActivity.mEcgPath).length(), 6 * 40);
        Activity success = Robolectric.buildActivity(DetectionSuccessActivity.class, result).setup().get();
        assertEquals("心肌缺血监测", ((TextView) success.findViewById(R.id.tv_detection_success_tit)).getText().toString());
    }

    /** The settings screen's ECG and load pickers store the lengths; the next arrhythmia recording takes its 30 s. */
    @Test
    public void measurementDurationsFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The second ECG option and the first load option are picked; the asserts below give their
        // stored lengths.
        pickDuration(settings, R.id.ll_setting_ecg, ECGActivity.class, R.id.tv_heart_ecg_time_2);
        pickDuration(settings, R.id.ll_setting_load, LoadActivity.class, R.id.tv_heart_load_time_1);
        assertEquals("30(秒)", ((TextView) settings.findViewById(R.id.tv_heart_ecg)).getText().toString());
        assertEquals("120(秒)", ((TextView) settings.findViewById(R.id.tv_heart_load)).getText().toString());

        // record is used instead of measure so the stored 30 s is not overwritten with 10 s; 30 ×
        // 400 = 12,000 bytes, within 40.
        record(R.id.rl_fragment_detection, 1, 70);
        assertEquals(30 * 400, new File(BleDetectionActivity.mEcgPath).length(), 40);
    }

    private static void pickDuration(Activity settings, int row, Class<? extends Activity> picker, int option) {
        settings.findViewById(row).performClick();
        // The row opens the picker with startActivityForResult; the picker is built from that
        // intent, and its result is fed back with receiveResult as if it had finished.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(picker, request.intent).setup().get();
        screen.findViewById(option).performClick();
        shadowOf(settings).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Without a bought package the remote-reading request shows the WeChat dialog, not a request. */
    @Test
    public void doctorRequestRefusedWithoutPackage() throws Exception {
        Activity pdf = aiAnalysis();
        pdf.findViewById(R.id.btn_ecg_report_submit).performClick();

        Activity preDoctor = Robolectric.buildActivity(PreDoctorActivity.class, nextStarted(pdf, PreDoctorActivity.class)).setup().get();
        // One second of real time and one of looper clock pass before the tap.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        preDoctor.findViewById(R.id.tv_pre_doctor).performClick();
        // The latest dialog is the one the tap opened; having btn_wechat_yes identifies which
        // dialog it is.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_wechat_yes) != null);
    }

    /** The AI service page from the "me" tab; its buy button's dialog saves the QR image. */
    @Test
    public void serviceDescriptionAndWechatQr() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs returns false when the directory already exists, so isDirectory accepts that
        // case.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        BottomNavigationView nav = main.findViewById(R.id.bnv_cyc);
        nav.setSelectedItemId(R.id.nv_setting);
        // The idle lets the settings tab's views appear before they are looked up.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.ll_user_service_1).performClick();
        Activity service = Robolectric.buildActivity(AIServiceActivity.class, nextStarted(main, AIServiceActivity.class)).setup().get();
        service.findViewById(R.id.btn_aiservice_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_wechat_yes).performClick();
        // The confirm button closes the dialog and writes yishi.png into the camera directory.
        assertFalse(dialog.isShowing());
        File qr = new File(camera, "yishi.png");
        assertTrue(qr.length() > 0);
    }
}
