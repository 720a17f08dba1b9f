// Part of the replacement backend (see Backend): the game library by category, and each user's
// game subscriptions (kept in the user's order in Store.subscriptions) with their questions.
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class SubscriptionApi {
  private SubscriptionApi() {}

  static void register(Backend b) {
    Store s = b.store;
    // E29: not an envelope; the category keys at the root, each with its games, in catalog order.
    b.route("/Js/list.1.js", r -> {
      synchronized (s) {
        JSONObject type = new JSONObject(), game = new JSONObject();
        JSONObject cats = s.catalog.getJSONObject("categories");
        for (Iterator<String> it = cats.keys(); it.hasNext();) {
          String key = it.next();
          JSONObject games = new JSONObject();
          for (Store.Game g : s.games.values()) if (key.equals(g.category)) games.put(g.gid, g.gname);
          type.put(key, cats.getString(key));
          game.put(key, games);
        }
        return Json.obj("type", type, "game", game);
      }
    });
    b.route("/zsubgame/getsubgame", r -> subscribed(s, r.p("uid")));
    b.route("/user/subgame", r -> subscribed(s, r.p("uid")));
    b.route("/zsubgame/subgameinit", r -> {
      synchronized (s) {
        JSONArray a = new JSONArray();
        for (Store.Game g : s.games.values()) a.put(Json.obj("gid", g.gid, "gname", g.gname));
        return Json.ok(a);
      }
    });
    b.route("/zsubgame/addsubgame", r -> {
      synchronized (s) {
        List<String> subs = list(s, r.p("uid"));
        if (subs == null) return Json.fail(1, "请先登录");
        if (!s.games.containsKey(r.p("gid"))) return Json.fail(2, "没有这个游戏");
        if (subs.contains(r.p("gid"))) return Json.fail(3, "已经订阅过了");
        subs.add(r.p("gid"));
        return Json.ok(null);
      }
    });
    b.route("/zsubgame/delsubgame", r -> {
      synchronized (s) {
        List<String> subs = list(s, r.p("uid"));
        if (subs == null) return Json.fail(1, "请先登录");
        return subs.remove(r.p("gid")) ? Json.ok(null) : Json.fail(2, "没有订阅这个游戏");
      }
    });
    b.route("/zsubgame/savesubgame", r -> {
      synchronized (s) {
        List<String> subs = list(s, r.p("uid"));
        if (subs == null) return Json.fail(1, "请先登录");
        JSONArray a = new JSONArray(r.p("gids"));
        List<String> order = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) order.add(a.getString(i));
        if (order.size() != subs.size() || !order.containsAll(subs)) return Json.fail(2, "订阅的游戏已变化，请刷新后再排序");
        subs.clear();
        subs.addAll(order);
        return Json.ok(null);
      }
    });
    // E28: questions about any of the user's games, newest first, 10 a page.
    b.route("/user/allsub", r -> {
      synchronized (s) {
        List<String> subs = list(s, r.p("uid"));
        if (subs == null) return Json.fail(1, "请先登录");
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Question q : s.questionsNewestFirst()) if (subs.contains(q.gid)) rows.add(s.askRow(q));
        return Json.ok(Json.array(Json.page(rows, r.i("page", 1), 10)));
      }
    });
  }

  /** uid's subscription list (made on first use), null for an unknown user. */
  private static List<String> list(Store s, String uid) {
    if (s.user(uid) == null) return null;
    return s.subscriptions.computeIfAbsent(uid, k -> new ArrayList<>());
  }

  /** E33/E34: uid's games in the saved order. */
  private static JSONObject subscribed(Store s, String uid) throws Exception {
    synchronized (s) {
      List<String> subs = list(s, uid);
      if (subs == null) return Json.fail(1, "请先登录");
      JSONArray a = new JSONArray();
      for (String gid : subs) {
        Store.Game g = s.games.get(gid);
        a.put(Json.obj("gid", gid, "gname", g.gname, "thumb", g.thumb));
      }
      return Json.ok(a);
    }
  }
}
