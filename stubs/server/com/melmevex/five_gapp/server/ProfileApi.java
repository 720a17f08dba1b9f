// Part of the replacement backend (see Backend): the profile hub and a user's own pages
// (server-api.md E13-E15): a user's profile with its counts, the hub's red-dot ids, suggested users,
// and the lists behind the profile's pages that no other area serves: following, fans, and a
// user's own forum topics and replies. Follows are Store.follows (no screen sends one).
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class ProfileApi {
  /** The profile pages' lists stop loading more at a page of fewer than 9 rows. */
  private static final int PAGE = 9;

  private ProfileApi() {}

  static void register(Backend b) {
    Store s = b.store;
    Backend.Route userinfo = b.handler("/user/userinfo");
    // E13: /user/userinfo's keys (parseOldUserInfo) and those the profile screens read (parseUserInfo);
    // the app reads both sets from either path (request code 1029), so both answer the union.
    Backend.Route profile = r -> {
      synchronized (s) {
        JSONObject reply = (JSONObject) userinfo.handle(r);
        Store.User u = s.user(r.p("uid"));
        if (u == null) return reply;
        JSONObject d = reply.getJSONObject("data");
        JSONArray titles = s.catalog.getJSONArray("levelTitles");
        int lv = Integer.parseInt(d.getString("level"));
        d.put("uid", u.uid).put("uname", u.nickname).put("thumb", u.photo).put("lv", String.valueOf(lv))
            .put("title", titles.getString(Math.min(lv, titles.length()) - 1)).put("exp", String.valueOf(d.get("answer_count")))
            .put("accept", String.valueOf(answers(s, u.uid, true))).put("focus", String.valueOf(following(s, u.uid).size()))
            .put("fans", String.valueOf(fans(s, u.uid).size()));
        return reply;
      }
    };
    b.route("/zmember/getinfo", profile);
    b.route("/user/userinfo", profile);
    // E14: the newest id per area; the hub lights a dot where it differs from the one it stored.
    b.route("/zmember/getinfodot", r -> {
      synchronized (s) {
        String uid = r.p("uid"), askid = "", savedid = "", forumid = "", mallid = "";
        if (s.user(uid) == null) return Json.fail(1, "用户不存在");
        for (Store.Answer a : s.answers) if (uid.equals(s.question(a.aid).uid)) askid = a.wid;
        for (Store.Saved sv : s.saved) if (sv.uid.equals(uid)) savedid = sv.aid;
        for (Store.Reply p : s.replies) {
          Store.Topic t = s.topic(p.fid);
          if (t != null && uid.equals(t.uid) && !uid.equals(p.uid)) forumid = p.rid;
        }
        for (Store.Exchange e : s.exchanges) if (e.uid.equals(uid)) mallid = e.id;
        return Json.ok(Json.obj("askid", askid, "sgameid", savedid, "forumid", forumid, "mallid", mallid));
      }
    });
    // E15: up to 5 users to follow, the ones with most answers first.
    b.route("/zmember/getrecdfocus", r -> {
      synchronized (s) {
        String uid = r.p("uid");
        List<Store.User> others = new ArrayList<>();
        for (Store.User u : s.users.values()) if (!u.uid.equals(uid) && !following(s, uid).contains(u.uid)) others.add(u);
        others.sort(Comparator.comparingInt((Store.User u) -> -answers(s, u.uid, false)));
        List<JSONObject> rows = new ArrayList<>();
        for (Store.User u : others.subList(0, Math.min(5, others.size()))) {
          rows.add(Json.obj("uid", u.uid, "gender", u.gender, "uname", u.nickname, "thumb", u.photo));
        }
        return Json.ok(Json.array(rows));
      }
    });
    // Following ("1", or "2" when they follow back) and fans ("0", or "2" when followed back).
    pages(b, "/zmember/getfocus", (uid, rows) -> {
      for (String f : following(s, uid)) rows.add(userRow(s, f, following(s, f).contains(uid) ? "2" : "1"));
    });
    pages(b, "/zmember/getfans", (uid, rows) -> {
      for (String f : fans(s, uid)) rows.add(userRow(s, f, following(s, uid).contains(f) ? "2" : "0"));
    });
    // A user's own topics and replies, newest first.
    pages(b, "/zforum/getmyforumlist", (uid, rows) -> {
      for (Store.Topic t : s.topics) if (t.uid.equals(uid)) rows.add(0, ForumApi.topicRow(s, t));
    });
    pages(b, "/forum/myreplylist", (uid, rows) -> {
      for (Store.Reply p : s.replies) if (p.uid.equals(uid)) rows.add(0, ForumApi.replyRow(s, p));
    });
  }

  /** Fills the rows of a list of user uid's. */
  private interface Rows {
    void add(String uid, List<JSONObject> rows) throws Exception;
  }

  /** A list route: param uid's rows, page by page (param page). */
  private static void pages(Backend b, String path, Rows rows) {
    b.route(path, r -> {
      synchronized (b.store) {
        List<JSONObject> list = new ArrayList<>();
        rows.add(r.p("uid"), list);
        return Json.ok(Json.array(Json.page(list, r.i("page", 1), PAGE)));
      }
    });
  }

  private static List<String> following(Store s, String uid) {
    return s.follows.getOrDefault(uid, Collections.emptyList());
  }

  private static List<String> fans(Store s, String uid) {
    List<String> list = new ArrayList<>();
    for (String f : s.users.keySet()) if (following(s, f).contains(uid)) list.add(f);
    return list;
  }

  /** How many answers uid gave (only the accepted ones if acceptedOnly). */
  private static int answers(Store s, String uid, boolean acceptedOnly) {
    int n = 0;
    for (Store.Answer a : s.answers) if (a.uid.equals(uid) && (a.accepted || !acceptedOnly)) n++;
    return n;
  }

  /** A following/fans row: avatar, nickname, the day of the last login ("" if none), follow state. */
  private static JSONObject userRow(Store s, String uid, String attention) throws Exception {
    Store.User u = s.user(uid);
    return Json.obj("image", u.photo, "username", u.nickname, "login_last_time", s.loginDay.getOrDefault(uid, ""),
        "attention", attention);
  }
}
