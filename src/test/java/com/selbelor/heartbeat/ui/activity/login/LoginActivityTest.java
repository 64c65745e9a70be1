/*
 * Drives the login form's two text fields and reads the login button's enabled state after each
 * edit. setUp builds a fresh LoginActivity for each test and keeps the phone field, the password
 * field and the button, so the test only sets text and calls isEnabled.
 */
package com.selbelor.heartbeat.ui.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen, opened as the app opens it, enables its login button only for a non-empty
 * phone number and a password of exactly 6 characters.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private EditText phone;
    private EditText pwd;
    private TextView login;

    @Before
    public void setUp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = activity.findViewById(R.id.ed_login_Phone);
        pwd = activity.findViewById(R.id.ed_login_Pwd);
        login = activity.findViewById(R.id.tv_login_login);
    }

    @Test
    public void loginButtonEnabledOnlyForPhoneAndSixCharacterPassword() {
        assertFalse(login.isEnabled());

        phone.setText("13800000000");
        pwd.setText("123456");
        assertTrue(login.isEnabled());

        // Five and seven characters sit on either side of the accepted length, so both bounds of
        // the password check are covered.
        pwd.setText("12345");
        assertFalse(login.isEnabled());
        pwd.setText("1234567");
        assertFalse(login.isEnabled());

        pwd.setText("123456");
        // The password is first set back to six characters, so only the emptied phone can explain
        // the disabled button.
        phone.setText("");
        assertFalse(login.isEnabled());
    }
}
