// Part of the replacement backend (see Backend): accounts and the user's profile. Log in by
// password, by a third-party identity or by a text-message code; register; change or reset the
// password; read and edit the profile. Text messages can't be sent: a code the server "sends" is
// kept in Store.smsCodes and printed to the log (System.out) as "backend: SMS to <account>: <code>".
package com.melmevex.five_gapp.server;

import java.util.Random;

final class AccountApi {
  private AccountApi() {}

  static void register(Backend b) {
    Store s = b.store;
    Random random = new Random();
    b.route("/user/login", r -> {
      synchronized (s) {
        Store.User u = s.userByName(r.p("username"));
        if (u == null) return Json.fail(1, "账号不存在");
        if (u.password.isEmpty() || !u.password.equals(r.p("password"))) return Json.fail(2, "密码错误");
        return loggedIn(s, u);
      }
    });
    b.route("/user/publiclogin", r -> {
      String type = r.p("type");
      // Only types qq and wbo with a non-empty id are accepted. The first sign-in creates a user
      // named type_id with an empty password, which /user/login always refuses.
      if (!type.equals("qq") && !type.equals("wbo") || r.p("id").isEmpty()) return Json.fail(1, "授权信息不完整");
      synchronized (s) {
        String openId = type + ":" + r.p("id");
        Store.User found = null;
        for (Store.User u : s.users.values()) if (u.openId.equals(openId)) found = u;
        if (found == null) {
          found = s.addUser(type + "_" + r.p("id"), "");
          found.openId = openId;
          if (!r.p("nickname").isEmpty()) found.nickname = r.p("nickname");
          found.photo = r.p("photo");
        }
        return loggedIn(s, found);
      }
    });
    b.route("/zother/sendvcode", r -> {
      if (r.p("account").isEmpty()) return Json.fail(1, "请输入账号");
      sendCode(s, r.p("account"), random);
      return Json.ok(null);
    });
    b.route("/zother/msglogin", r -> {
      synchronized (s) {
        if (!takeCode(s, r.p("account"), r.p("vcode"))) return Json.fail(3, "验证码错误");
        Store.User u = s.userByName(r.p("account"));
        return loggedIn(s, u != null ? u : s.addUser(r.p("account"), ""));
      }
    });
    b.route("/zother/regvcode", r -> {
      if (r.p("account").isEmpty()) return Json.fail(1, "请输入账号");
      synchronized (s) {
        if (s.userByName(r.p("account")) != null) return Json.fail(4, "该账号已被注册");
      }
      sendCode(s, r.p("account"), random);
      return Json.ok(Json.obj("status", "success"));
    });
    b.route("/user/register", r -> {
      String name = r.p("username");
      if (name.isEmpty() || r.p("password").isEmpty()) return Json.fail(1, "账号和密码不能为空");
      synchronized (s) {
        if (s.userByName(name) != null) return Json.fail(4, "该账号已被注册");
        if (!takeCode(s, name, r.p("vcode"))) return Json.fail(3, "验证码错误");
        return Json.ok(Json.obj("uid", s.addUser(name, r.p("password")).uid));
      }
    });
    b.route("/zother/changepass", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "用户不存在");
        if (!u.password.equals(r.p("oldpass"))) return Json.fail(2, "原密码错误");
        if (r.p("newpass").isEmpty()) return Json.fail(5, "新密码不能为空");
        u.password = r.p("newpass");
        return Json.ok(null);
      }
    });
    b.route("/user/verify", r -> {
      synchronized (s) {
        Store.User u = s.userByName(r.p("username"));
        if (u == null) return Json.fail(1, "账号不存在");
        if (r.p("new_pwd").isEmpty()) return Json.fail(5, "新密码不能为空");
        u.password = r.p("new_pwd");
        return Json.ok(Json.obj("status", "success"));
      }
    });
    b.route("/user/userinfo", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "用户不存在");
        int asks = 0, answers = 0, posts = 0, replies = 0;
        for (Store.Question q : s.questions) if (q.uid.equals(u.uid)) asks++;
        for (Store.Answer a : s.answers) if (a.uid.equals(u.uid)) answers++;
        for (Store.Topic t : s.topics) if (t.uid.equals(u.uid)) posts++;
        for (Store.Reply p : s.replies) if (p.uid.equals(u.uid)) replies++;
        // The level is derived from answers as 1 + answers / 5, so 12 answers give level 3.
        return Json.ok(Json.obj("username", u.username, "nickname", u.nickname, "photo", u.photo, "gender", u.gender,
            "birthday", "", "city", "", "provinces", "", "qianame", "", "level", String.valueOf(1 + answers / 5),
            "credit", String.valueOf(u.credit), "answer_count", answers, "ask_count", asks, "post_count", posts, "reply_count", replies,
            "subgame_count", s.subscriptions.containsKey(u.uid) ? s.subscriptions.get(u.uid).size() : 0));
      }
    });
    b.route("/user/edituser", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "用户不存在");
        if (r.params.containsKey("nickname") && r.p("nickname").trim().isEmpty()) return Json.fail(2, "昵称不能为空");
        if (r.params.containsKey("nickname")) u.nickname = r.p("nickname").trim();
        if (r.params.containsKey("photo")) {
          u.photo = r.p("photo");
          s.photoChanged.add(u.uid);
        }
        return Json.ok(null);
      }
    });
  }

  private static Object loggedIn(Store s, Store.User u) throws Exception {
    s.loginDay.put(u.uid, Store.today());
    return Json.ok(Json.obj("uid", u.uid));
  }

  private static void sendCode(Store s, String account, Random random) {
    // Codes are four digits, 1000 to 9999. A new code for the same account replaces the old one.
    String code = String.valueOf(1000 + random.nextInt(9000));
    synchronized (s) {
      s.smsCodes.put(account, code);
    }
    System.out.println("backend: SMS to " + account + ": " + code);
  }

  /** Whether vcode is the code last sent to account; a right code is used up. */
  private static boolean takeCode(Store s, String account, String vcode) {
    if (vcode.isEmpty() || !vcode.equals(s.smsCodes.get(account))) return false;
    s.smsCodes.remove(account);
    return true;
  }
}
