package cn.pelderix.meetoftuhao.module.user.activity;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.follow;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.base.view.PasswordCheckDialog;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import frame.cache.SharedPrefsUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account screens as a user meets them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AccountTest extends StartDriver.OnDevice {

    @Before
    public void noUserYet() throws Exception {
        // A device where a member logged in earlier (fetching the operators' config, which stays) and left.
        StartDriver.signIn(quickAccount(0));
        StartDriver.fetchDataConfig();
        MyApplication.user = null;
    }

    /**
     * One-key sign-in with the SIM's number, and the sign-up that follows it when the operators
     * ask for the phone first. (Without that switch the screen asks the age in a picker whose
     * colours are hidden strings, which Color.parseColor refuses; that path is not run here.)
     */
    @Test
    public void oneKeySignInLeadsToThePhoneSignUpAndHome() throws Exception {
        System.setProperty("standin.phone", "13912340001");
        driver.server.backend.setSetting("phone_register", true);
        try {
            LoginEnterActivity enter = launch(LoginEnterActivity.class, new Intent());
            assertTrue(waitUntil(() -> shadowOf(enter).peekNextStartedActivity() != null));
            Intent next = shadowOf(enter).getNextStartedActivity();
            assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getLongExtra("sylog_id", 0) > 0);
            RegistActivity regist = launch(RegistActivity.class, next);
            assertTrue(waitUntil(() -> ((EditText) regist.findViewById(R.id.regist_editor_name_edt)).length() > 0));
            type(regist, R.id.register_phone_number_edt, "13912340001");
            regist.findViewById(R.id.register_verification_code_tv).performClick();
            assertTrue(waitUntil(() -> driver.server.backend.verifyCodeOf("13912340001") != null));
            type(regist, R.id.register_verification_code_edt, driver.server.backend.verifyCodeOf("13912340001"));
            type(regist, R.id.register_password_edt, "secret1");

            regist.findViewById(R.id.regist_editor_regist_btn).performClick();

            assertTrue(waitUntil(regist::isFinishing));
            assertEquals(HomeActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
            assertEquals("13912340001", driver.call("user/bindPhoneInfo.do", MyApplication.user.getToken()).get("bind_phone_number"));
        } finally {
            driver.server.backend.setSetting("phone_register", false);
        }
    }

    @Test
    public void registerTakesTheServersRandomNameAndOpensHome() throws Exception {
        RegistActivity regist = launch(RegistActivity.class, new Intent().putExtra("sex", 1));
        EditText name = regist.findViewById(R.id.regist_editor_name_edt);
        assertTrue(waitUntil(() -> name.length() > 0));

        regist.findViewById(R.id.regist_editor_regist_btn).performClick();

        assertTrue(waitUntil(regist::isFinishing));
        assertEquals(HomeActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name.getText().toString(), MyApplication.user.getNickname());
        assertEquals(1, MyApplication.user.getSex().intValue());
        assertEquals(((TextView) regist.findViewById(R.id.regist_editor_age_tx)).getText().toString(), MyApplication.user.getBirthday());
        // the session registration gave is the one the next requests send
        assertEquals(name.getText().toString(), driver.call("user/info.do", MyApplication.getToken()).get("nickname"));
    }

    @Test
    public void foundPasswordIsResetAndLogsIn() throws Exception {
        driver.addMember("13800000101", "secret1", "阿月", null);
        FindPassActivity find = launch(FindPassActivity.class, new Intent());
        type(find, R.id.yh_find_pass_phone_number_edt, "13800000101");
        find.findViewById(R.id.yh_find_pass_verification_code_tv).performClick();
        assertTrue(waitUntil(() -> driver.server.backend.verifyCodeOf("13800000101") != null));
        type(find, R.id.yh_find_pass_verification_code_edt, driver.server.backend.verifyCodeOf("13800000101"));
        find.findViewById(R.id.yh_find_pass_next_btn).performClick();
        ResetPassActivity reset = follow(find, ResetPassActivity.class);
        type(reset, R.id.find_new_pwd, "newpass1");
        type(reset, R.id.find_confirm_new_pwd, "newpass1");

        reset.findViewById(R.id.resetpass_submit_btn).performClick();

        assertTrue(waitUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast())));
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.yh_user_login_name_edt, "13800000101");
        type(login, R.id.yh_user_login_password_edt, "newpass1");
        login.findViewById(R.id.yh_user_login_btn).performClick();
        assertTrue(waitUntil(() -> MyApplication.user != null));
    }

    @Test
    public void phoneIsBoundWithItsCode() throws Exception {
        StartDriver.signIn(quickAccount(0));
        PhoneBoundActivity bound = launch(PhoneBoundActivity.class, new Intent());
        type(bound, R.id.phone_bound_phone_edt, "13800000201");
        bound.findViewById(R.id.phone_bound_verification_btn).performClick();
        assertTrue(waitUntil(() -> driver.server.backend.verifyCodeOf("13800000201") != null));
        type(bound, R.id.phone_bound_verification_edt, driver.server.backend.verifyCodeOf("13800000201"));
        type(bound, R.id.phone_bound_password_edt, "secret1");

        bound.findViewById(R.id.phone_bound_complete_btn).performClick();

        assertTrue(waitUntil(bound::isFinishing));
        assertEquals("13800000201", SharedPrefsUtil.loadAppString("bound_phone_number"));
        assertEquals("13800000201", driver.call("user/bindPhoneInfo.do", MyApplication.user.getToken()).get("bind_phone_number"));
    }

    @Test
    public void aManBindsHisPhoneWithoutACode() throws Exception {
        StartDriver.signIn(quickAccount(1));
        PhoneBoundActivity bound = launch(PhoneBoundActivity.class, new Intent());
        assertEquals(View.GONE, bound.findViewById(R.id.phone_bound_verification_ll).getVisibility());
        type(bound, R.id.phone_bound_phone_edt, "13800000202");
        type(bound, R.id.phone_bound_password_edt, "secret1");

        bound.findViewById(R.id.phone_bound_complete_btn).performClick();

        assertTrue(waitUntil(bound::isFinishing));
        assertEquals("13800000202", driver.call("user/bindPhoneInfo.do", MyApplication.user.getToken()).get("bind_phone_number"));
    }

    @Test
    public void invitationCodeOfAnotherMemberIsBound() throws Exception {
        String inviter = String.valueOf(driver.signUp("13800000301", "secret1", "阿月", 0).get("user_id"));
        StartDriver.signIn(quickAccount(1));
        BindInvitationCodeActivity bind = launch(BindInvitationCodeActivity.class, new Intent());
        type(bind, R.id.bind_invitation_code_edt, inviter);

        bind.findViewById(R.id.bind_invitation_code_btn).performClick();

        assertTrue(waitUntil(bind::isFinishing));
        assertEquals(inviter, MyApplication.user.getInviteCode());
    }

    @Test
    public void exchangeCodeIsRedeemed() throws Exception {
        driver.server.backend.addExchangeCode("GIFT-100", 100);
        StartDriver.signIn(quickAccount(1));
        ExchangeCodeActivity exchange = launch(ExchangeCodeActivity.class, new Intent());
        type(exchange, R.id.yh_user_exchange_code_et, "GIFT-100");

        exchange.findViewById(R.id.yh_user_exchange_code_btn).performClick();

        assertTrue(waitUntil(exchange::isFinishing));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, MyApplication.user.getCoinBalance(), 0);
    }

    @Test
    public void passwordIsChangedOnlyWithTheOldOne() throws Exception {
        StartDriver.signIn(driver.signUp("13800000401", "secret1", "阿月", 0));
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
        type(change, R.id.change_pass_old_et, "wrong11");
        type(change, R.id.change_pass_new_et, "newpass1");
        change.findViewById(R.id.setting_changepassword_change_btn).performClick();
        assertTrue(waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        type(change, R.id.change_pass_old_et, "secret1");

        change.findViewById(R.id.setting_changepassword_change_btn).performClick();

        assertTrue(waitUntil(change::isFinishing));
        assertEquals(0, driver.call("user/login.do", null, "phone", "13800000401", "password", "newpass1").get("ret"));
    }

    @Test
    public void passwordCheckDialogRefusesAWrongPassPhrase() {
        Activity screen = launch(ExchangeCodeActivity.class, new Intent());
        boolean[] confirmed = {false};
        PasswordCheckDialog dialog = new PasswordCheckDialog(screen);
        dialog.setConfirmListener(() -> confirmed[0] = true);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.yh_setting_pass_comparison_edit)).setText("guess");

        dialog.findViewById(R.id.yh_setting_pass_comparison_confirm).performClick();

        assertEquals("口令错误", ShadowToast.getTextOfLatestToast());
        assertFalse(confirmed[0]);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emptyOrMalformedPhoneGetsNoCode() {
        FindPassActivity find = launch(FindPassActivity.class, new Intent());
        find.findViewById(R.id.yh_find_pass_verification_code_tv).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.yh_find_pass_phone_number_edt, "1380000");

        find.findViewById(R.id.yh_find_pass_verification_code_tv).performClick();

        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(driver.server.backend.verifyCodeOf("1380000"));
    }

    @Test
    public void shortPasswordIsRefusedBeforeTheServer() {
        driver.addMember("13800000501", "secret1", "阿月", null);
        SharedPrefsUtil.saveAppString("find_loginName", "13800000501");
        ResetPassActivity reset = launch(ResetPassActivity.class, new Intent());
        type(reset, R.id.find_new_pwd, "abc");
        type(reset, R.id.find_confirm_new_pwd, "abc");

        reset.findViewById(R.id.resetpass_submit_btn).performClick();

        assertEquals("密码长度6-16位，格式为数字字母下划线，不能有特殊字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, driver.call("user/login.do", null, "phone", "13800000501", "password", "secret1").get("ret"));
    }

    @Test
    public void codeThatDoesNotMatchIsRefusedByTheServer() {
        driver.addMember("13800000601", "secret1", "阿月", null);
        FindPassActivity find = launch(FindPassActivity.class, new Intent());
        type(find, R.id.yh_find_pass_phone_number_edt, "13800000601");
        find.findViewById(R.id.yh_find_pass_verification_code_tv).performClick();
        // the code request answered (its toast shown), so its answer can no longer replace the next one's
        assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        String wrong = driver.server.backend.verifyCodeOf("13800000601").equals("000000") ? "111111" : "000000";
        type(find, R.id.yh_find_pass_verification_code_edt, wrong);

        find.findViewById(R.id.yh_find_pass_next_btn).performClick();

        assertTrue(waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ the device and the server

    /** An account made by the quick sign-up, which has no phone. */
    private static Map<String, Object> quickAccount(int sex) {
        return driver.call("user/oneKeyRegister.do", null, "sylog_id", 0, "nickname", "小云", "sex", sex, "birthday", "1995-01-01");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
