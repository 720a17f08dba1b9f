/*
 * Drives the account screens under Robolectric against a fake backend. After each flow it checks
 * what the screen did (finished, toasted or started an activity), what ended up in the login and
 * saveUid preferences, and what the server-side store holds. Tests type into views and click, then
 * idle until a condition holds, since replies arrive asynchronously. user(), login(), backend,
 * store and lastToast come from the AppTest base class.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import com.melmevex.five_gapp.activity.ChangePwdActivity;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.LoginActivity;
import com.melmevex.five_gapp.activity.MessageCheckLoginActivity;
import com.melmevex.five_gapp.activity.ModifyNickname;
import com.melmevex.five_gapp.activity.RegisterActivity;
import com.melmevex.five_gapp.activity.ResetPasswordActivity;
import com.melmevex.five_gapp.activity.SettingsActivity;
import com.melmevex.five_gapp.activity.UnLoginActivity;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account jobs 42-46, 49, 56, 57: log in, QQ log in, register, can't log in, log out, change / reset password, SMS log in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
  /**
   * Mode 0 is MODE_PRIVATE.
   */
  private static SharedPreferences prefs(String name) {
    return app().getSharedPreferences(name, 0);
  }

  /**
   * The login state every test checks: the isLogin flag, false when absent.
   */
  private static boolean loggedIn() {
    return prefs("login").getBoolean("isLogin", false);
  }

  /**
   * pass1234 is the password that accounts made by user() carry, as the change-password tests also
   * assume.
   */
  @Test public void logInWithPassword() throws Exception {
    Store.User u = user("13800000001");
    LoginActivity a = launch(LoginActivity.class);
    type(a, R.id.login_user, "13800000001");
    type(a, R.id.login_passwd, "pass1234");
    click(a, R.id.login_action);
    // The login screen finishing is the sign that the reply was handled.
    assertTrue(idleUntil(a::isFinishing));
    assertTrue(loggedIn());
    assertEquals(u.uid, prefs("saveUid").getString("uid", ""));
    assertEquals("13800000001", prefs("saveUid").getString("userName", ""));
    // A successful login must also send a broadcast with this action.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.melmevex.login.success".equals(i.getAction())));
    // The store is read under its lock so the check can't interleave with changes made under the
    // same lock.
    synchronized (store) {
      assertTrue(store.loginDay.containsKey(u.uid));
    }
  }

  @Test public void wrongPasswordShowsServerMessageAndStoresNothing() throws Exception {
    user("13800000001");
    LoginActivity a = launch(LoginActivity.class);
    type(a, R.id.login_user, "13800000001");
    type(a, R.id.login_passwd, "pass1235");
    click(a, R.id.login_action);
    assertTrue(idleUntil(() -> "登录失败：密码错误".equals(lastToast())));
    assertFalse(a.isFinishing());
    assertFalse(loggedIn());
    // The null default proves the uid key was never written, not merely left empty.
    assertNull(prefs("saveUid").getString("uid", null));
  }

  @Test public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
    AtomicInteger requests = new AtomicInteger();
    // Counts every request to the login path; the first click has no password and must not reach
    // it.
    backend.route("/user/login", r -> Json.fail(requests.incrementAndGet(), "密码错误"));
    LoginActivity a = launch(LoginActivity.class);
    type(a, R.id.login_user, "13800000001");
    click(a, R.id.login_action);
    type(a, R.id.login_passwd, "pass1234");
    click(a, R.id.login_action);
    assertTrue(idleUntil(() -> lastToast() != null));
    // Exactly one request, from the second click with both fields filled.
    assertEquals(1, requests.get());
  }

  @Test public void logInWithQQ() throws Exception {
    LoginActivity a = launch(LoginActivity.class);
    click(a, R.id.qq_account);
    assertTrue(idleUntil(a::isFinishing));
    // The QQ id and name are read back from the sharesdk_QQ preferences. The server account must
    // carry openId qq: plus that id, with the QQ name as its nickname.
    String qqId = prefs("sharesdk_QQ").getString("userId", "");
    synchronized (store) {
      Store.User u = store.user(prefs("saveUid").getString("uid", ""));
      assertEquals("qq:" + qqId, u.openId);
      assertEquals(prefs("sharesdk_QQ").getString("userName", ""), u.nickname);
    }
    assertTrue(loggedIn());
  }

  @Test public void registerThenLogInWithTheNewAccount() throws Exception {
    LoginActivity login = launch(LoginActivity.class);
    click(login, R.id.button_register);
    Intent toRegister = nextStarted(login);
    RegisterActivity reg = launch(RegisterActivity.class, toRegister);
    type(reg, R.id.register_user, "13900000002");
    click(reg, R.id.send_verification_code);
    // The send button disables itself for its countdown once the code request succeeds, which
    // marks that a code is in the store.
    assertTrue(idleUntil(() -> !reg.findViewById(R.id.send_verification_code).isEnabled()));
    synchronized (store) {
      type(reg, R.id.input_verification_code, store.smsCodes.get("13900000002"));
    }
    type(reg, R.id.register_passwd, "pw2015");
    click(reg, R.id.register_action);
    assertTrue(idleUntil(reg::isFinishing));
    synchronized (store) {
      assertEquals("pw2015", store.userByName("13900000002").password);
    }
    // Robolectric doesn't pass results between activities, so the register screen's result is
    // handed to the login screen by hand, and it must fill in the new account name.
    shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
    assertEquals("13900000002", text(login, R.id.login_user));
    type(login, R.id.login_passwd, "pw2015");
    click(login, R.id.login_action);
    assertTrue(idleUntil(login::isFinishing));
    // A brand-new account is taken on to ModifyNickname after its first login.
    started(login, ModifyNickname.class);
  }

  @Test public void takenAccountNameIsRefused() throws Exception {
    user("13900000002");
    RegisterActivity reg = launch(RegisterActivity.class);
    type(reg, R.id.register_user, "13900000002");
    click(reg, R.id.send_verification_code);
    assertTrue(idleUntil(() -> "验证码发送失败：该账号已被注册".equals(lastToast())));
    synchronized (store) {
      // Refusal happens before any code is made or any user added.
      assertTrue(store.smsCodes.isEmpty());
      assertEquals(1, store.users.size());
    }
  }

  @Test public void cantLogInOpensResetPasswordAndSmsLogIn() throws Exception {
    LoginActivity login = launch(LoginActivity.class);
    click(login, R.id.unlogin);
    UnLoginActivity a = launch(UnLoginActivity.class, nextStarted(login));
    type(a, R.id.login_user, "13800000001");
    click(a, R.id.to_find_pwd);
    // The typed account is passed on under different extra keys: login_user for reset and
    // userLogin for SMS login.
    assertEquals("13800000001", started(a, ResetPasswordActivity.class).getStringExtra("login_user"));
    click(a, R.id.message_check);
    assertEquals("13800000001", started(a, MessageCheckLoginActivity.class).getStringExtra("userLogin"));
  }

  @Test public void resetPasswordThenLogInWithTheNewOne() throws Exception {
    Store.User u = user("13800000001");
    ResetPasswordActivity a = launch(ResetPasswordActivity.class, new Intent(app(), ResetPasswordActivity.class).putExtra("login_user", "13800000001"));
    // The & must survive the request unchanged, as the stored password check shows.
    type(a, R.id.new_pwd, "new&456");
    click(a, R.id.confirm);
    // A started activity marks that the reset reply was handled; the test then follows it to the
    // login screen.
    assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
    synchronized (store) {
      assertEquals("new&456", u.password);
    }
    LoginActivity login = launch(LoginActivity.class, nextStarted(a));
    type(login, R.id.login_user, "13800000001");
    type(login, R.id.login_passwd, "new&456");
    click(login, R.id.login_action);
    assertTrue(idleUntil(login::isFinishing));
    assertEquals(u.uid, prefs("saveUid").getString("uid", ""));
  }

  @Test public void resetPasswordWithoutAReplyToastsAndStays() throws Exception {
    backend.route("/user/verify", r -> ""); // as when the request fails
    ResetPasswordActivity a = launch(ResetPasswordActivity.class, new Intent(app(), ResetPasswordActivity.class).putExtra("login_user", "13800000001"));
    type(a, R.id.new_pwd, "new456");
    click(a, R.id.confirm);
    // An empty reply must surface as the network_timeout toast and leave the user on this screen.
    assertTrue(idleUntil(() -> app().getString(R.string.network_timeout).equals(lastToast())));
    assertNull(nextStarted(a));
  }

  /**
   * Opens SMS login for the account, asks for a code and waits until the disabled button shows the
   * request went through.
   */
  private MessageCheckLoginActivity smsCodeSent(String account) throws Exception {
    MessageCheckLoginActivity a = launch(MessageCheckLoginActivity.class, new Intent(app(), MessageCheckLoginActivity.class).putExtra("userLogin", account));
    click(a, R.id.send_verification_code);
    assertTrue(idleUntil(() -> !a.findViewById(R.id.send_verification_code).isEnabled()));
    return a;
  }

  @Test public void logInBySmsCode() throws Exception {
    Store.User u = user("13800000001");
    System.setProperty("http.proxyPort", "1"); // plain http down: the code and the log-in go over https
    MessageCheckLoginActivity a = smsCodeSent("13800000001");
    synchronized (store) {
      type(a, R.id.input_verification_code, store.smsCodes.get("13800000001"));
    }
    click(a, R.id.confirm);
    assertTrue(idleUntil(a::isFinishing));
    // Success goes to HomeActivity and stores the same uid as a password login.
    started(a, HomeActivity.class);
    assertTrue(loggedIn());
    assertEquals(u.uid, prefs("saveUid").getString("uid", ""));
  }

  @Test public void wrongSmsCodeIsRefused() throws Exception {
    user("13800000001");
    MessageCheckLoginActivity a = smsCodeSent("13800000001");
    type(a, R.id.input_verification_code, "0000"); // codes are 1000-9999
    click(a, R.id.confirm);
    assertTrue(idleUntil(() -> "登录失败：验证码错误".equals(lastToast())));
    assertFalse(loggedIn());
    // the countdown stopped at the fourth digit: a new code can be asked for
    assertTrue(a.findViewById(R.id.send_verification_code).isEnabled());
    // The button's label switches to the resend text.
    assertEquals(app().getString(R.string.send_verifycode_again), text(a, R.id.send_verification_code));
  }

  /**
   * Opens the change screen for a result from settings and submits new456. It returns before the
   * reply, so callers wait themselves.
   */
  private ChangePwdActivity changePassword(SettingsActivity settings, String oldPwd) {
    click(settings, R.id.modify_pwd);
    ChangePwdActivity a = launch(ChangePwdActivity.class, shadowOf(settings).peekNextStartedActivityForResult().intent);
    type(a, R.id.old_pwd, oldPwd);
    type(a, R.id.new_pwd, "new456");
    click(a, R.id.confirm);
    return a;
  }

  @Test public void changePasswordThenLoggedOut() throws Exception {
    Store.User u = login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    ChangePwdActivity a = changePassword(settings, "pass1234");
    assertTrue(idleUntil(a::isFinishing));
    synchronized (store) {
      assertEquals("new456", u.password);
    }
    // Hands the change screen's result code back to settings, which must respond by logging out.
    shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, shadowOf(a).getResultCode(), null);
    assertFalse(loggedIn());
    // Logout writes an empty uid rather than removing the key; with a removed key, the null
    // default would come back.
    assertEquals("", prefs("saveUid").getString("uid", null));
  }

  @Test public void wrongOldPasswordIsRefused() throws Exception {
    Store.User u = login("13800000001");
    ChangePwdActivity a = changePassword(launch(SettingsActivity.class), "pass0000");
    // On refusal the old password stays in the store and the screen stays open.
    assertTrue(idleUntil(() -> "原密码错误".equals(lastToast())));
    assertFalse(a.isFinishing());
    synchronized (store) {
      assertEquals("pass1234", u.password);
    }
  }

  @Test public void logOut() throws Exception {
    login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.logout_column);
    // Logging out changes the logout view's text to the log-in prompt.
    assertTrue(idleUntil(() -> shows(settings.findViewById(R.id.logout), app().getString(R.string.notice_to_login))));
    assertFalse(loggedIn());
    assertEquals("", prefs("saveUid").getString("uid", null));
  }
}
