/*
 * Checks where the launch screen sends the user, based on what PreferencesUtils holds when the
 * screen is created. Each test builds LaunchActivity through setup, takes the one intent it
 * started and asserts the target class and that the launch screen finishes itself. The saved-login
 * test also runs MainActivity from that intent.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.app.Activity;
import android.content.Intent;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void withNothingSavedOpensLogin() {
        // Nothing is written to PreferencesUtils first, so this covers the no-saved-login path.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void withSavedLoginOpensMainActivity() {
        // Both a token and a phone are saved before the activity is built, because the choice is
        // made during setup.
        PreferencesUtils.putString("token", "token-1");
        PreferencesUtils.putString("sp_userPhone", "13800000000");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Drains pending main-looper work so that fragment transactions posted during setup have
        // run before the fragment list is read.
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().getFragments());
        assertTrue(main.getSupportFragmentManager().getFragments().size() > 0);
    }
}
