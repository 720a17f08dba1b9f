// Part of the replacement backend (see Backend): questions and answers (server-api.md §3.3):
// asking with a reward, the question lists and the keyword search, the detail page, praise,
// answers and their follow-ups, accepting an answer, reports, saved questions, and the game search.
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class QuestionApi {
  private QuestionApi() {}

  static void register(Backend b) {
    Store s = b.store;
    b.route("/ask/ask", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        Store.Game g = s.games.get(r.p("gid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (r.p("title").trim().isEmpty()) return Json.fail(1, "问题描述不能为空");
        if (g == null) return Json.fail(1, "请选择问题相关的游戏");
        int credit = r.p("credit").isEmpty() ? 0 : r.i("credit", -1);
        if (credit < 0) return Json.fail(1, "悬赏积分不正确");
        if (credit > u.credit) return Json.fail(1, "积分不足，您当前有" + u.credit + "积分");
        Store.Question q = new Store.Question();
        q.aid = s.newId();
        q.uid = u.uid;
        q.title = r.p("title");
        q.gid = g.gid;
        q.gname = g.gname;
        q.credit = credit;
        q.time = Json.now();
        q.questDate = Store.date(q.time);
        if (!r.p("pic").isEmpty()) q.pics.add(r.p("pic"));
        for (int i = 1; !r.p("pic" + i).isEmpty(); i++) q.pics.add(r.p("pic" + i));
        s.questions.add(q);
        if (credit > 0) s.addCredit(u, -credit, "提问悬赏");
        return Json.ok(Json.obj("aid", q.aid));
      }
    });
    // E17, also the keyword search of RealSearchActivity (param keyword: title or game name).
    b.route("/ask/asklist", r -> {
      synchronized (s) {
        String gid = r.p("gid"), uid = r.p("uid"), key = r.p("keyword").toLowerCase();
        List<Store.Question> list = new ArrayList<>();
        for (Store.Question q : s.questionsNewestFirst()) {
          if (!gid.isEmpty() && !gid.equals("null") && !gid.equals(q.gid)) continue;
          if (!uid.isEmpty() && !uid.equals(q.uid)) continue;
          if (!key.isEmpty() && !q.title.toLowerCase().contains(key) && !q.gname.toLowerCase().contains(key)) continue;
          list.add(q);
        }
        if (r.p("order").equals("reward")) list.sort(Comparator.comparingInt((Store.Question q) -> -q.credit));
        if (r.p("noanswer").equals("1")) list.sort(Comparator.comparingInt((Store.Question q) -> s.answersOf(q.aid).size() > 0 ? 1 : 0));
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Question q : Json.page(list, r.i("page", 1), 10)) rows.add(s.askRow(q));
        return Json.ok(Json.array(rows));
      }
    });
    b.route("/ask/questiondetail", r -> {
      synchronized (s) {
        Store.Question q = s.question(r.p("aid"));
        if (q == null) return Json.fail(1, "问题不存在");
        q.click++;
        Store.User asker = s.user(q.uid);
        String viewer = r.p("uid");
        JSONArray a = new JSONArray();
        for (Store.Answer w : s.answersOf(q.aid)) {
          Store.User u = s.user(w.uid);
          a.put(Json.obj("wid", w.wid, "content", w.content, "answer_date", w.answerDate, "good", String.valueOf(w.praisers.size()),
              "photo", u.photo, "nickname", u.nickname, "img", "", "voice", "", "duration", "",
              "isaccept", w.accepted ? "1" : "0", "attitude", w.praisers.contains(viewer) ? "1" : ""));
        }
        JSONObject qj = Json.obj("uid", q.uid, "title", q.title, "photo", asker.photo, "quest_date", q.questDate, "gid", q.gid,
            "gname", q.gname, "click", String.valueOf(q.click), "isaccept", s.accepted(q.aid) == null ? "0" : "1",
            "answercount", String.valueOf(a.length()), "nickname", asker.nickname, "status", savedBy(s, viewer, q.aid) == null ? 1 : 2,
            "img", new JSONArray(q.pics));
        return Json.ok(Json.obj("q", qj, "a", a));
      }
    });
    b.route("/ask/questattitude", r -> {
      synchronized (s) {
        Store.Answer w = s.answer(r.p("wid"));
        if (s.user(r.p("uid")) == null) return Json.fail(1, "请先登录");
        if (w == null) return Json.fail(1, "回答不存在");
        if (w.praisers.contains(r.p("uid"))) return Json.fail(1, "您已经赞过了");
        w.praisers.add(r.p("uid"));
        return Json.ok(null);
      }
    });
    b.route("/ask/getaskchat", r -> {
      synchronized (s) {
        Store.Answer w = s.answer(r.p("wid"));
        if (w == null) return Json.fail(1, "回答不存在");
        Store.Question q = s.question(w.aid);
        Store.User asker = s.user(q.uid);
        JSONObject ask = Json.obj("ask_type", 1, "content", q.title, "reply_time", q.questDate, "uid", q.uid,
            "photo", asker.photo, "nickname", asker.nickname, "isaccept", s.accepted(q.aid) == null ? "no" : "yes");
        JSONObject answer = Json.obj("ask_type", 0, "content", w.content, "reply_time", w.answerDate, "uid", w.uid,
            "photo", s.user(w.uid).photo);
        JSONArray chat = new JSONArray();
        for (Store.ChatLine c : s.chat) {
          if (c.wid.equals(w.wid)) chat.put(Json.obj("ask_type", c.askType, "content", c.content, "reply_time", c.replyTime, "uid", c.uid));
        }
        return Json.ok(Json.obj("question", Json.obj("ask", ask, "answer", answer), "chat", chat));
      }
    });
    b.route("/ask/answer", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        Store.Question q = s.question(r.p("aid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (q == null) return Json.fail(1, "问题不存在");
        if (r.p("content").trim().isEmpty()) return Json.fail(1, "回答内容不能为空");
        if (q.uid.equals(u.uid)) return Json.fail(1, "不能回答自己的问题");
        for (Store.Answer w : s.answersOf(q.aid)) {
          // The screen stays in answer mode: a later send adds to this user's answer.
          if (w.uid.equals(u.uid)) return Json.ok(Json.obj("wid", followUp(s, w, u, r.p("content")).wid));
        }
        Store.Answer w = new Store.Answer();
        w.wid = s.newId();
        w.aid = q.aid;
        w.uid = u.uid;
        w.content = r.p("content");
        w.answerDate = Store.now();
        s.answers.add(w);
        s.notify(q.uid, 1, "1", q.title, w.content, u.nickname, "wid", w.wid);
        return Json.ok(Json.obj("wid", w.wid));
      }
    });
    b.route("/ask/askchat", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        Store.Answer w = s.answer(r.p("wid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (w == null) return Json.fail(1, "回答不存在");
        if (r.p("content").trim().isEmpty()) return Json.fail(1, "内容不能为空");
        if (!u.uid.equals(w.uid) && !u.uid.equals(s.question(w.aid).uid)) return Json.fail(1, "只有提问者和回答者可以追问");
        followUp(s, w, u, r.p("content"));
        return Json.ok(null);
      }
    });
    b.route("/ask/acceptanswer", r -> {
      synchronized (s) {
        Store.Answer w = s.answer(r.p("wid"));
        if (w == null) return Json.fail(1, "回答不存在");
        Store.Question q = s.question(w.aid);
        if (!q.uid.equals(r.p("uid"))) return Json.fail(1, "只有提问者可以采纳");
        if (s.accepted(q.aid) != null) return Json.fail(1, "该问题已经采纳过回答");
        w.accepted = true;
        Store.User answerer = s.user(w.uid);
        if (q.credit > 0) s.addCredit(answerer, q.credit, "回答被采纳");
        s.notify(w.uid, 2, "1", q.title, w.content, s.user(q.uid).nickname, "wid", w.wid);
        return Json.ok(null);
      }
    });
    b.route("/ask/report", r -> {
      synchronized (s) {
        if (s.user(r.p("uid")) == null) return Json.fail(1, "请先登录");
        Store.Report rep = new Store.Report();
        rep.uid = r.p("uid");
        rep.aid = r.p("aid");
        rep.content = r.p("content");
        rep.time = Store.now();
        s.reports.add(rep);
        return Json.ok(null);
      }
    });
    b.route("/ask/myanswer", r -> {
      synchronized (s) {
        List<Store.Answer> mine = new ArrayList<>();
        for (Store.Answer w : s.answers) if (w.uid.equals(r.p("uid"))) mine.add(0, w);
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Answer w : Json.page(mine, r.i("page", 1), 10)) {
          Store.Question q = s.question(w.aid);
          rows.add(Json.obj("aid", q.aid, "title", q.title, "quest_date", q.questDate, "wid", w.wid, "answer", w.content,
              "is_accept", w.accepted ? "yes" : "no"));
        }
        return Json.ok(Json.array(rows));
      }
    });
    b.route("/user/sub", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (s.question(r.p("id")) == null) return Json.fail(1, "问题不存在");
        Store.Saved old = savedBy(s, u.uid, r.p("id"));
        if (old != null) {
          s.saved.remove(old);
        } else {
          Store.Saved sv = new Store.Saved();
          sv.uid = u.uid;
          sv.aid = r.p("id");
          s.saved.add(sv);
        }
        return Json.ok(null);
      }
    });
    b.route("/user/subquestion", r -> {
      synchronized (s) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Saved sv : s.saved) {
          if (!sv.uid.equals(r.p("uid"))) continue;
          Store.Question q = s.question(sv.aid);
          rows.add(0, Json.obj("aid", q.aid, "title", q.title, "quest_date", q.questDate,
              "answercount", String.valueOf(s.answersOf(q.aid).size()), "is_deal", s.accepted(q.aid) == null ? "no" : "yes"));
        }
        // The Me tab takes them all; MyCollectionActivity pages (9 a page) with its load-more.
        return Json.ok(Json.array(r.params.containsKey("page") ? Json.page(rows, r.i("page", 1), 9) : rows));
      }
    });
    b.route("/game/searchgame", r -> {
      synchronized (s) {
        String key = r.p("gname").toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Game g : s.games.values()) {
          if (g.gname.toLowerCase().contains(key)) rows.add(Json.obj("gid", g.gid, "gname", g.gname));
        }
        return Json.ok(Json.array(rows));
      }
    });
  }

  private static Store.Saved savedBy(Store s, String uid, String aid) {
    for (Store.Saved sv : s.saved) if (sv.uid.equals(uid) && sv.aid.equals(aid)) return sv;
    return null;
  }

  /** Adds a follow-up under answer w and tells the other side (asker: type 1; answerer: type 2, "2" = replied). */
  private static Store.Answer followUp(Store s, Store.Answer w, Store.User from, String content) {
    Store.Question q = s.question(w.aid);
    Store.ChatLine c = new Store.ChatLine();
    c.wid = w.wid;
    c.uid = from.uid;
    c.askType = from.uid.equals(q.uid) ? 1 : 0;
    c.content = content;
    c.replyTime = Store.now();
    s.chat.add(c);
    if (c.askType == 1) {
      s.notify(w.uid, 2, "2", q.title, content, from.nickname, "wid", w.wid);
    } else {
      s.notify(q.uid, 1, "1", q.title, content, from.nickname, "wid", w.wid);
    }
    return w;
  }
}
