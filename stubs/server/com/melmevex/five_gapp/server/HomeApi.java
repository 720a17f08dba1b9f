// Part of the replacement backend (see Backend): the Home tab's endpoints. /conf answers the
// share-gift switch and the notice from the catalog, the growth-task flags of uid from what the
// store holds and the newest ids that light the tab badges; /ask/getindexask lists the stored
// questions newest first; /zother/init names the catalog's splash advert picture.
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class HomeApi {
  private HomeApi() {}

  static void register(Backend b) {
    Store s = b.store;
    b.route("/conf", r -> {
      synchronized (s) {
        JSONObject data = Json.obj("gift", s.catalog.getJSONObject("shareGift"), "task", tasks(s, s.user(r.p("uid"))));
        JSONObject notice = s.catalog.optJSONObject("notice");
        data.put("notice", notice == null ? new JSONArray() : new JSONArray().put(notice));
        int newsid = 0;
        for (Store.Message m : MessageApi.mine(s, r.p("uid"), 0)) newsid = Math.max(newsid, Integer.parseInt(m.nid));
        data.put("ico", Json.obj("paperid", latest(s, "papers", "pid"), "newsid", newsid, "giftid", latest(s, "giftPacks", "mid")));
        return Json.ok(data);
      }
    });
    b.route("/ask/getindexask", r -> {
      synchronized (s) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Question q : Json.page(s.questionsNewestFirst(), r.i("page", 1), 10)) rows.add(s.askRow(q));
        return Json.ok(Json.array(rows));
      }
    });
    b.route("/zother/init", r -> {
      String advert = s.catalog.optString("advert");
      return advert.isEmpty() ? Json.fail(1, "没有开机广告") : Json.ok(Json.obj("advimg", Catalog.IMG + advert));
    });
  }

  /** The growth-task flags from what uid has done: "yes" = done; answer_number = quiz answers today. */
  private static JSONObject tasks(Store s, Store.User u) throws Exception {
    if (u == null) {
      return Json.obj("is_login", "yes", "is_ask", "yes", "is_answer", "yes", "is_changephoto", "yes", "is_subgame", "yes",
          "is_accept", "yes", "is_getgift", "yes", "answer_number", "0");
    }
    boolean asked = false, answered = false, accepted = false;
    for (Store.Question q : s.questions) {
      asked |= q.uid.equals(u.uid);
      accepted |= q.uid.equals(u.uid) && s.accepted(q.aid) != null;
    }
    for (Store.Answer a : s.answers) answered |= a.uid.equals(u.uid);
    boolean gift = false;
    for (Store.Exchange e : s.exchanges) gift |= e.uid.equals(u.uid) && e.type == 3;
    List<String> subs = s.subscriptions.get(u.uid);
    return Json.obj("is_login", yes(Store.today().equals(s.loginDay.get(u.uid))), "is_ask", yes(asked),
        "is_answer", yes(answered), "is_changephoto", yes(s.photoChanged.contains(u.uid)), "is_subgame", yes(subs != null && !subs.isEmpty()),
        "is_accept", yes(accepted), "is_getgift", yes(gift), "answer_number", String.valueOf(s.quizAnswersToday(u.uid)));
  }

  private static String yes(boolean b) {
    return b ? "yes" : "no";
  }

  /** The highest id under catalog[key][*][idKey] (daily papers, mall items), 0 when there is none. */
  private static int latest(Store s, String key, String idKey) {
    JSONArray a = s.catalog.optJSONArray(key);
    int max = 0;
    for (int i = 0; a != null && i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt(idKey));
    return max;
  }
}
