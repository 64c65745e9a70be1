/*
 * Tests the settings screen under Robolectric: changing the password, the about and privacy pages,
 * clearing the image cache, checking for updates, logging out, and the help center. setUp creates
 * a new account, stores its token and phone number in preferences, and builds a new
 * SettingActivity for each test. confirmLatestDialog checks the message of the dialog on screen
 * and presses its right-hand button; fetch downloads a page over HTTPS so a test can check what a
 * web page actually contains, not only which URL it loaded.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.ui.activity.login.LoginActivity;
import com.selbelor.heartbeat.ui.activity.login.PrivacyActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen (opened from the Me tab), against the app backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * The new account's number, used again in the password test to log in.
     */
    private String mobile;
    private SettingActivity setting;


    @Before
    public void setUp() throws Exception {
        mobile = StandInServers.newMobile();
        // Stored under "token" before the screen is built, so the screen starts as logged in.
        PreferencesUtils.putString("token", StandInServers.newAccount(mobile, "123456").getToken());
        PreferencesUtils.putString("sp_userPhone", mobile);
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The right-hand button of the ActionDialog on screen. */
    private static void confirmLatestDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the message first makes sure the right dialog is confirmed, not one left over
        // from earlier.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.action_msg)).getText().toString());
        dialog.findViewById(R.id.action_right).performClick();
    }

    @Test
    public void changePasswordThenOldPasswordIsRefusedAtLogin() throws Exception {
        setting.findViewById(R.id.mondifyPwd).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());

        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.currPwd)).setText("123456");
        ((EditText) modify.findViewById(R.id.newPwd1)).setText("654321");
        ((EditText) modify.findViewById(R.id.newPwd2)).setText("654321");
        modify.findViewById(R.id.ok).performClick();
        waitFor(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Set before the login screen is built, so the screen sees it when it is created.
        PreferencesUtils.putString("sp_is_first_login", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_Phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.ed_login_Pwd)).setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        // The old password "123456" is refused after the change to "654321".
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no activity, so there is none to read.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aboutUsAndPrivacyOpenTheirPages() throws Exception {
        setting.findViewById(R.id.aboutUs).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(BaseUrlActivity.class.getName(), about.getComponent().getClassName());
        BaseUrlActivity page = Robolectric.buildActivity(BaseUrlActivity.class, about).setup().get();
        WebView web = page.findViewById(R.id.web_base_view);
        // The page loads its URL after creation, so the test waits until a URL has been recorded.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The about URL is fetched for real and its page has to contain "关于我们".
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("关于我们"));

        setting.findViewById(R.id.tv_setting_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearImageCacheShowsZero() throws Exception {
        TextView size = setting.findViewById(R.id.cacheSize);
        setting.findViewById(R.id.clearCache).performClick();
        confirmLatestDialog("清除缓存？");
        // Moves the main looper clock forward 1.5 seconds, so work posted with a delay up to that
        // runs before the size is read.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("0KB", size.getText().toString());
    }

    @Test
    public void checkForUpdateAnswersPerServerVersion() throws Exception {
        setting.findViewById(R.id.updateVersion).performClick();
        // The stand-in offers 1.0.1: an app of that version is told it is current, any other sees the dialog.
        if ("1.0.1".equals(ProjectUtils.getVerName(setting))) {
            waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        } else {
            // Also requires the tip view, so that only the update dialog, and no other dialog,
            // ends the wait.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tip) != null);
            TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tip);
            assertEquals("更新提示(V1.0.1)", tip.getText().toString());
        }
    }

    @Test
    public void logOutReturnsToLoginWithTokenCleared() throws Exception {
        setting.findViewById(R.id.exit).performClick();
        confirmLatestDialog("确定退出？");
        // The logout confirmation starts the login screen and finishes settings.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // The cleared token reads back as an empty string.
        assertEquals("", PreferencesUtils.getString("token"));
    }

    /** The help center has no entry point in the app; the screen opened directly lists the help items, a tap opens the article. */
    @Test
    public void helpCenterListsHelpItemsAndOpensAnArticle() throws Exception {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView rows = help.findViewById(R.id.help_recyclerView);
        // The help list has three items.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("如何连接设备", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // The second item is tapped, and its article is about emergency contacts.
        rows.getChildAt(1).performClick();
        Intent article = shadowOf(help).getNextStartedActivity();
        assertEquals(BaseUrlActivity.class.getName(), article.getComponent().getClassName());
        BaseUrlActivity page = Robolectric.buildActivity(BaseUrlActivity.class, article).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_base_view)).getLastLoadedUrl();
        // The page loads the URL from the intent's "url" extra unchanged.
        assertEquals(article.getStringExtra("url"), url);
        assertTrue(fetch(url).contains("在“我”页面点击紧急联系人"));
    }

    private static String fetch(String url) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter matches only at the start of input, so the whole body is one token; an
        // empty body returns "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
