/*
 * Runs the login-side screens against the servers that StandInServers sets up, tapping views as a
 * user would and checking which activity each screen starts. Each test makes its own mobile and
 * account. PreferencesUtils carries state between steps: tests seed it (first-login flag, token)
 * before building a screen and read it afterwards (user id, token, mode). Replies arrive
 * asynchronously, so tests poll with waitFor before reading started intents, loaded URLs or list
 * rows. fetch confirms that the URL a WebView loaded actually serves content.
 */
package com.selbelor.heartbeat.ui.activity.login;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Login-side jobs against the stand-in servers (stubs/server/start.sh): log in, accept the agreement on
 * first login, read the privacy policy, choose user or relatives mode, pick whose data to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {


    /** The page behind the url, as the WebView would fetch it from the stand-in. */
    static String fetch(String url) throws Exception {
        // Opens the URL directly and requires HTTP 200 before reading, so any other status fails
        // the calling test.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // The \A delimiter matches only at the start of the input, so one next() returns the whole
        // body. An empty body yields no token, which is why the code falls back to the empty
        // string.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Builds a new LoginActivity, fills both fields and taps login, then returns without waiting.
     * Callers poll for whatever the tap starts.
     */
    private LoginActivity typeLogin(String mobile, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_Phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.ed_login_Pwd)).setText(pwd);
        login.findViewById(R.id.tv_login_login).performClick();
        return login;
    }

    @Test
    public void logInShowsServerMessageAndOpensModeChoice() throws Exception {
        String mobile = StandInServers.newMobile();
        String id = StandInServers.newAccount(mobile, "123456").getId();
        // With the flag at "1", login goes to mode choice instead of AgreementActivity; the next
        // test shows the fresh-account route to AgreementActivity.
        PreferencesUtils.putString("sp_is_first_login", "1");

        LoginActivity login = typeLogin(mobile, "123456");
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login stores the same id returned when the account was created, plus a
        // non-empty token.
        assertEquals(id, PreferencesUtils.getString("sp_userId"));
        assertFalse(PreferencesUtils.getString("token").isEmpty());
    }

    @Test
    public void firstLoginAsksForAgreementWhichLoadsAndIsAcceptedAfterTick() throws Exception {
        // No first-login flag is set, so the first screen started is AgreementActivity. The intent
        // is read without waitFor, so this routing happens on the tap itself.
        LoginActivity login = typeLogin(StandInServers.newMobile(), "123456");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        WebView web = agreement.findViewById(R.id.we_agreement_bview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(fetch(shadowOf(web).getLastLoadedUrl()).isEmpty());

        View nextButton = agreement.findViewById(R.id.next);
        // Next stays disabled until the agreement row is tapped. Accepting then writes "1" as the
        // first-login flag and closes the screen.
        assertFalse(nextButton.isEnabled());
        agreement.findViewById(R.id.ll_agreement).performClick();
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        assertEquals("1", PreferencesUtils.getString("sp_is_first_login"));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void privacyPolicyFromLoginLoadsItsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The policy opens from the login screen without any account; the click alone starts
        // PrivacyActivity.
        login.findViewById(R.id.tv_login_privacy).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        WebView web = privacy.findViewById(R.id.wb_privacy);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(fetch(shadowOf(web).getLastLoadedUrl()).isEmpty());
    }

    @Test
    public void userModeOpensProfileFormAndRelativesModeOpensFriendList() throws Exception {
        String mobile = StandInServers.newMobile();
        StandInServers.newAccount(mobile, "123456");
        PreferencesUtils.putString("sp_is_first_login", "1");
        LoginActivity login = typeLogin(mobile, "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toSelect = shadowOf(login).getNextStartedActivity();

        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, toSelect).setup().get();
        TextView enter = select.findViewById(R.id.btn_user_select);
        // Entering without touching the mode choice takes user mode: it opens UserInfoOActivity
        // and stores "patient" as the relation mode.
        enter.performClick();
        assertEquals(UserInfoOActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("patient", PreferencesUtils.getString("sp_is_relation"));

        // A second instance is built from the same intent, so the relatives choice starts from the
        // default screen state rather than from after the first navigation.
        select = Robolectric.buildActivity(UserSelectActivity.class, toSelect).setup().get();
        select.findViewById(R.id.rb_home_select).performClick();
        enter = select.findViewById(R.id.btn_user_select);
        assertEquals("亲友登录", enter.getText().toString());
        enter.performClick();
        Intent toFriend = shadowOf(select).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), toFriend.getComponent().getClassName());
        // This path passes firstFriend as 1, the same extra the invitation test below gives
        // FriendActivity directly.
        assertEquals(1, toFriend.getIntExtra("firstFriend", 0));
    }

    @Test
    public void relativeAcceptsNewInvitationAndEntersMainFollowingThatPatient() throws Exception {
        // The patient's token is held in the prefs while addContact runs, and the relative's token
        // afterwards. The invitation therefore goes from patient to relative, and FriendActivity
        // is then viewed as the relative. A code of 1 counts as success.
        Api api = RetrofitUtil.getInstance().getApi();
        String patientMobile = StandInServers.newMobile();
        String relativeMobile = StandInServers.newMobile();
        String relativeToken = StandInServers.newAccount(relativeMobile, "123456").getToken();
        PreferencesUtils.putString("token", StandInServers.newAccount(patientMobile, "123456").getToken());
        assertEquals(1, api.addContact(relativeMobile, "亲友", "3", patientMobile).blockingFirst().getCode());
        PreferencesUtils.putString("token", relativeToken);

        Intent intent = new Intent().putExtra("firstFriend", 1);
        // resumed again before the first answer: two fetches in flight, one row
        FriendActivity friend = Robolectric.buildActivity(FriendActivity.class, intent).setup().pause().resume().get();
        RecyclerView list = friend.findViewById(R.id.rv_friend);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The extra second and looper drain let the later of the two fetches land, so a count of 1
        // shows the replies did not produce duplicate rows.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(patientMobile, ((TextView) row.findViewById(R.id.tv_friend_phone)).getText().toString());
        // A new invitation shows its new badge and leaves the row body disabled, so entry goes
        // through the home button instead.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_friend_new).getVisibility());
        assertFalse(row.findViewById(R.id.ll_friend).isEnabled());

        // Accepting through the home button enters MainActivity in relatives mode, with the
        // followed patient's phone saved.
        row.findViewById(R.id.tv_friend_home).performClick();
        waitFor(() -> shadowOf(friend).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(friend).getNextStartedActivity().getComponent().getClassName());
        assertEquals("friend", PreferencesUtils.getString("sp_is_relation"));
        assertEquals(patientMobile, PreferencesUtils.getString("sp_relation_phone"));
    }
}
