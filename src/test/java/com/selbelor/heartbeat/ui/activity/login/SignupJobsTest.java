/*
 * Walks the sign-up paths screen by screen, building each activity from the intent the previous
 * one started, and confirms results in the UI and through the Api directly. started polls until a
 * launch happens and checks its class. type fills a text field by id. loggedIn creates an account
 * and seeds the token and phone that later screens read from PreferencesUtils. SMS codes are
 * obtained from StandInServers per mobile and purpose. Several tests finish by reading data back
 * through RetrofitUtil's Api, to show the server state changed and not only the screen.
 */
package com.selbelor.heartbeat.ui.activity.login;

import static com.selbelor.heartbeat.ui.activity.login.LoginJobsTest.fetch;
import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.ui.activity.setting.BaseUrlActivity;
import com.selbelor.heartbeat.ui.activity.user.AddContactActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-up jobs against the stand-in servers (stubs/server/start.sh): register, read the user agreement,
 * reset the password, complete the profile, add emergency contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupJobsTest {

    /**
     * Consumes the started intent, so a second call on the same activity waits for the next
     * launch. A wrong class fails the test.
     */
    private static Intent started(Activity from, Class<?> expected) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in through the API, as LoginPresenter leaves the prefs for the following screens. */
    private static String loggedIn() throws Exception {
        // Each call makes a fresh mobile with password 123456. The returned mobile is ignored by
        // the callers here, which only need the prefs.
        String mobile = StandInServers.newMobile();
        PreferencesUtils.putString("token", StandInServers.newAccount(mobile, "123456").getToken());
        PreferencesUtils.putString("sp_userPhone", mobile);
        return mobile;
    }

    @Test
    public void registerWithSmsCodeShowsAccountAndLogsInWithOneTap() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registering goes through the agreement screen first, which is accepted only after its
        // page URL has loaded.
        login.findViewById(R.id.go_login_Register).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                started(login, AgreementActivity.class)).setup().get();
        waitFor(() -> shadowOf((WebView) agreement.findViewById(R.id.we_agreement_bview)).getLastLoadedUrl() != null);
        agreement.findViewById(R.id.ll_agreement).performClick();
        agreement.findViewById(R.id.next).performClick();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                started(agreement, RegisterActivity.class)).setup().get();
        // The register button starts disabled and is tapped only after every field is filled and
        // the checkbox is checked.
        assertFalse(register.findViewById(R.id.register).isEnabled());
        String mobile = StandInServers.newMobile();
        type(register, R.id.edPhone, mobile);
        register.findViewById(R.id.getCode).performClick();
        // The code request is asynchronous, so the code fetched for this mobile and the "reg"
        // purpose is typed only after the sent-code toast appears.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.edCode, StandInServers.smsCode(mobile, "reg"));
        type(register, R.id.edPwd, "123456");
        type(register, R.id.ed_eq_Pwd, "123456");
        ((CheckBox) register.findViewById(R.id.agree_checkbox)).setChecked(true);
        register.findViewById(R.id.register).performClick();

        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
                started(register, RegisterSuccessActivity.class)).setup().get();
        // A successful registration finishes both the register and the agreement screens.
        assertTrue(register.isFinishing());
        assertTrue(agreement.isFinishing());
        assertEquals("已注册成功，登录账号为" + mobile,
                ((TextView) success.findViewById(R.id.tv_register_success)).getText().toString());
        // The one-tap login leads to mode choice and saves the new mobile as the logged-in phone.
        success.findViewById(R.id.btn_register_login).performClick();
        started(success, UserSelectActivity.class);
        assertEquals(mobile, PreferencesUtils.getString("sp_userPhone"));
        // Logged in as a patient: the home shows the user's own device view, not a relative's 切换患者.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.currUser).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.changePatient).getVisibility());
    }

    @Test
    public void userAgreementLinkOnRegisterOpensItsPage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The agreement link works without filling the form. It opens BaseUrlActivity with type
        // "yh", and the resulting page's title and loaded URL are checked.
        register.findViewById(R.id.agreement).performClick();
        Intent next = started(register, BaseUrlActivity.class);
        assertEquals("yh", next.getStringExtra("type"));

        BaseUrlActivity page = Robolectric.buildActivity(BaseUrlActivity.class, next).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_base_url_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_base_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertFalse(fetch(shadowOf(web).getLastLoadedUrl()).isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        // The account is created with 123456 and reset to 654321 using a "forget" code. A direct
        // API login with the new password returning code 1 proves the reset.
        String mobile = StandInServers.newMobile();
        StandInServers.newAccount(mobile, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPwd).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                started(login, ForgetPwdActivity.class)).setup().get();

        assertFalse(forget.findViewById(R.id.nextStep).isEnabled());
        type(forget, R.id.edPhone_f, mobile);
        forget.findViewById(R.id.getCode_f).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.edCode_f, StandInServers.smsCode(mobile, "forget"));
        type(forget, R.id.edPwd_f, "654321");
        type(forget, R.id.ed_forget_Pwd_f, "654321");
        forget.findViewById(R.id.nextStep).performClick();

        // The screen finishes only after the server answers, so the toast is read once finishing
        // is seen.
        waitFor(forget::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RetrofitUtil.getInstance().getApi().login(mobile, "654321").blockingFirst().getCode());
    }

    @Test
    public void profileWithNameSexBirthdayAndNoMedicineIsSavedThenContactsFollow() throws Exception {
        loggedIn();
        UserInfoOActivity info = Robolectric.buildActivity(UserInfoOActivity.class).setup().get();
        TextView next = info.findViewById(R.id.btn_info_next);
        assertFalse(next.isEnabled());
        type(info, R.id.ed_info_name, "张三");
        info.findViewById(R.id.btn_info_men).performClick();
        // Tapping the birthday opens a date picker. Confirming its preset date and draining the
        // looper fills the field, which together with the name and sex enables next.
        info.findViewById(R.id.tv_info_birthday).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((TextView) info.findViewById(R.id.tv_info_birthday)).getText().toString().isEmpty());
        assertTrue(next.isEnabled());
        next.performClick();

        MedicineActivity medicine = Robolectric.buildActivity(MedicineActivity.class,
                started(info, MedicineActivity.class)).setup().get();
        TextView medicineNext = medicine.findViewById(R.id.btn_medicine_next);
        assertFalse(medicineNext.isEnabled());
        // Choosing no medicine is enough to enable next on the medicine screen.
        medicine.findViewById(R.id.btn_medicine_null).performClick();
        assertTrue(medicineNext.isEnabled());
        medicineNext.performClick();
        started(medicine, ContactActivity.class);

        // Reading the profile back shows the name was saved and info_complete is "1". The birthday
        // is year-month-day with one- or two-digit month and day, so both 1990-1-5 and 1990-01-05
        // pass.
        BaseResultBean.DataBean saved = RetrofitUtil.getInstance().getApi().getUserInfo().blockingFirst().getData();
        assertEquals("张三", saved.getName());
        assertEquals("1", saved.getInfo_complete());
        assertTrue(saved.getBirthday(), saved.getBirthday().matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
    }

    @Test
    public void emergencyContactsAreAddedListedAndNextEntersMain() throws Exception {
        loggedIn();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertFalse(contact.findViewById(R.id.btn_contact_next).isEnabled());
        String first = StandInServers.newMobile();
        type(contact, R.id.ed_contact_name, "李四");
        type(contact, R.id.ed_contact_phone, first);
        // A name, phone and relation enable next, which saves the first contact and opens
        // AddListActivity.
        contact.findViewById(R.id.rb_contact_partner).performClick();
        contact.findViewById(R.id.btn_contact_next).performClick();

        ActivityController<AddListActivity> listController = Robolectric.buildActivity(AddListActivity.class,
                started(contact, AddListActivity.class)).setup();
        // The add-success toast is already present when the list opens, before its rows load.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        AddListActivity list = listController.get();
        RecyclerView rows = list.findViewById(R.id.add_list_recycler_view);
        // Rows fill asynchronously; exactly one row, holding the first contact's phone, is
        // expected.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(first, ((TextView) rows.getChildAt(0).findViewById(R.id.phone)).getText().toString());

        list.findViewById(R.id.iv_add_list).performClick();
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
                started(list, AddContactActivity.class)).setup().get();
        type(add, R.id.ed_add_contact_name, "王五");
        type(add, R.id.ed_add_contact_phone, StandInServers.newMobile());
        add.findViewById(R.id.rb_add_contact_friend).performClick();
        add.findViewById(R.id.btn_add_contact_next).performClick();
        waitFor(add::isFinishing);

        // Cycling the list through pause and resume is what makes it show the contact added on the
        // other screen, so the wait then expects two rows.
        listController.pause().resume();
        waitFor(() -> rows.getChildCount() == 2);
        // Next on the list enters MainActivity, which ends the sign-up path.
        list.findViewById(R.id.btn_add_list_next).performClick();
        started(list, MainActivity.class);
    }
}
