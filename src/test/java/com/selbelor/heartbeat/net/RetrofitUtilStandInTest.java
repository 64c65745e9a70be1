/*
 * Drives the real Api from RetrofitUtil against the backend used by StandInServers. Each answer
 * goes through a NetObserver subclass that records which callback fired. Each test registers a
 * fresh mobile number and reads the issued code from the server's log with StandInServers.smsCode.
 * It then checks the success messages, the refusal texts handed to onFail, and how a saved token
 * is accepted or refused.
 */
package com.selbelor.heartbeat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RetrofitUtil's own calls against the app backend stand-in (stubs/server/start.sh must be running):
 * the answers reach the presenters' NetObserver as they would on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilStandInTest {

    /** What NetObserver hands to the caller: the bean on success, the toast text on failure. */
    private static class Outcome extends NetObserver<BaseResultBean> {
        /**
         * Set by onSuccess; stays null when the call ends in onFail.
         */
        BaseResultBean bean;
        /**
         * Set by onFail with the text the screens would show; stays null on success.
         */
        String failMsg;

        @Override
        public void onFail(String msg) {
            failMsg = msg;
        }

        @Override
        public void onSuccess(BaseResultBean data) {
            bean = data;
        }
    }

    /**
     * blockingSubscribe delivers the callbacks on the calling thread and returns only after the
     * observable ends, so the fields are filled when this returns.
     */
    private static Outcome run(io.reactivex.Observable<BaseResultBean> call) {
        Outcome outcome = new Outcome();
        call.blockingSubscribe(outcome);
        return outcome;
    }

    @Test
    public void registerWithIssuedCodeThenLoginGivesTokenThatUserInfoAccepts() throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        String mobile = StandInServers.newMobile();

        assertEquals("验证码已发送", run(api.getCode(mobile, "reg")).bean.getMsg());
        String code = StandInServers.smsCode(mobile, "reg");
        assertEquals("注册成功", run(api.register(mobile, code, "123456")).bean.getMsg());

        Outcome login = run(api.login(mobile, "123456"));
        String token = login.bean.getData().getToken();
        // A freshly registered account reports info_complete "0" because the profile has not been
        // completed.
        assertEquals("0", login.bean.getData().getInfo_complete());
        PreferencesUtils.putString("token", "not-a-token");
        // The call is read without NetObserver so the raw code for a bad token (101) can be
        // checked instead of being routed to onFail; the real token is restored right after.
        assertEquals(101, api.getUserInfo().blockingFirst().getCode());
        PreferencesUtils.putString("token", token);

        Outcome info = run(api.getUserInfo());
        assertEquals(mobile, info.bean.getData().getMobile());
        assertEquals(login.bean.getData().getId(), info.bean.getData().getId());
    }

    @Test
    public void wrongCodeAndWrongPasswordAreRefusedWithTheirMessages() throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        String mobile = StandInServers.newMobile();
        run(api.getCode(mobile, "reg"));
        String code = StandInServers.smsCode(mobile, "reg");
        // This value always differs from the issued code, even when the issued code is all zeros.
        String wrong = code.equals("000000") ? "111111" : "000000";

        Outcome refused = run(api.register(mobile, wrong, "123456"));
        assertNull(refused.bean);
        assertEquals("验证码错误", refused.failMsg);

        // The refused attempt leaves the issued code usable, so the correct code still registers.
        assertEquals("注册成功", run(api.register(mobile, code, "123456")).bean.getMsg());

        Outcome badLogin = run(api.login(mobile, "654321"));
        assertNull(badLogin.bean);
        assertEquals("密码错误", badLogin.failMsg);
    }
}
