// Part of the replacement backend (see Backend): the Find tab's tools. The daily digest (catalog
// "papers": issues, each with its articles), hot picks, utility pages and quiz questions come from
// catalog.json; the ranking counts store.answers; the quiz keeps its answers in store.quizAnswers
// and pays store.addCredit for a right one; picture recognition is not rebuilt: it names the
// catalog game whose picture is the same file as the upload.
package com.melmevex.five_gapp.server;

import java.io.File;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class FindApi {
  private FindApi() {}

  static void register(Backend b) {
    Store s = b.store;
    JSONObject cat = s.catalog;

    // E47: issues keyed by day, newest first, 10 days a page; the first article is the day's main one.
    // The app sends cid empty (no category), so every issue is listed.
    b.route("/paper/newslist", r -> {
      List<JSONObject> days = list(cat.getJSONArray("papers"));
      days.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
      JSONObject data = new JSONObject();
      for (JSONObject day : Json.page(days, r.i("page", 1), 10)) {
        JSONArray arts = day.getJSONArray("articles");
        JSONArray other = new JSONArray();
        for (int i = 1; i < arts.length(); i++) other.put(article(day, arts.getJSONObject(i)));
        data.put(day.getString("date"), Json.obj("main", article(day, arts.getJSONObject(0)), "other", other));
      }
      return Json.ok(data);
    });
    // E48: the article page of pid.
    b.route("/paper/newsurl", r -> {
      for (JSONObject day : list(cat.getJSONArray("papers"))) {
        for (JSONObject a : list(day.getJSONArray("articles"))) {
          if (a.getString("pid").equals(r.p("pid"))) return page(a.getString("title"), a, day.getString("date") + " " + day.getString("periods"));
        }
      }
      return page("文章不存在", null, "没有找到这篇文章");
    });

    // E49: hot picks; each url is a page served below (the app appends ?uid=).
    b.route("/strategys/index", r -> {
      List<JSONObject> rows = new ArrayList<>();
      for (JSONObject h : Json.page(list(cat.getJSONArray("hotpicks")), r.i("page", 1), 10)) {
        rows.add(Json.obj("litpic", Catalog.IMG + h.getString("pic"), "listorder", h.getString("order"),
            "url", "http://app.gamehub.example/strategys/" + h.getString("id") + ".html"));
      }
      return Json.ok(Json.array(rows));
    });
    b.route("/strategys/", r -> catalogPage(cat.getJSONArray("hotpicks"), new File(r.path).getName().replace(".html", "")));

    // The utilities list (code 1105) and its pages.
    b.route("/zother/utilities", r -> {
      List<JSONObject> rows = new ArrayList<>();
      for (JSONObject t : list(cat.getJSONArray("utilities"))) {
        rows.add(Json.obj("imgurl", Catalog.IMG + t.getString("pic"), "link", "http://app.portal.example/zother/toolpage?tid=" + t.getString("id")));
      }
      return Json.ok(Json.array(rows));
    });
    b.route("/zother/toolpage", r -> catalogPage(cat.getJSONArray("utilities"), r.p("tid")));

    // The earn-points page (MakeIntegralWebViewActivity posts uid): the user's points and today's quiz.
    b.route("/zother/makecreditpage", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return page("赚积分", null, "请先登录");
        int left = Math.max(0, 3 - s.quizAnswersToday(u.uid));
        return page("赚积分", null, Json.esc(u.nickname) + "，你现在有 " + u.credit + " 积分</p><p>每日答题：每天三道题，每答对一题得 "
            + cat.optInt("quizReward") + " 积分，今天还可以答 " + left + " 题");
      }
    });

    // E32: users ordered by the answers they gave in the last 7 (week) or 30 days, top 50.
    b.route("/user/rank", r -> {
      long since = Json.now() - ("week".equals(r.p("type")) ? 7 : 30) * 86400L;
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      synchronized (s) {
        Map<String, Integer> count = new LinkedHashMap<>();
        int mine = 0;
        for (Store.Answer a : s.answers) {
          if (a.uid.equals(r.p("uid"))) mine++;
          Date d = f.parse(String.valueOf(a.answerDate), new ParsePosition(0));
          if (s.user(a.uid) != null && d != null && d.getTime() / 1000 >= since) count.merge(a.uid, 1, Integer::sum);
        }
        List<String> uids = new ArrayList<>(count.keySet());
        uids.sort((x, y) -> count.get(y) - count.get(x));
        JSONArray rank = new JSONArray();
        for (int i = 0; i < uids.size() && i < 50; i++) {
          Store.User u = s.user(uids.get(i));
          rank.put(Json.obj("nickname", u.nickname, "num", String.valueOf(count.get(u.uid)),
              "photo", u.photo.isEmpty() ? Catalog.IMG + "avatar_default.png" : u.photo, "rank_num", String.valueOf(i + 1), "uid", u.uid));
        }
        int at = uids.indexOf(r.p("uid"));
        JSONObject myself = Json.obj("my_rank", at < 0 ? "未上榜" : String.valueOf(at + 1), "num", String.valueOf(count.getOrDefault(r.p("uid"), 0)),
            "total", String.valueOf(uids.size()), "answercount", String.valueOf(mine));
        return Json.ok(Json.obj("myself", myself, "rank", rank));
      }
    });

    // E58-E60: the daily quiz, three questions a day; a right answer earns quizReward points.
    b.route("/answer/getask", r -> {
      synchronized (s) {
        if (s.user(r.p("uid")) == null) return Json.fail(1, "请先登录");
        if (s.quizAnswersToday(r.p("uid")) >= 3) return Json.fail(30084, "今天的挑战已完成");
        // the first question of the stage's level not answered today, else the first not answered today
        JSONObject next = null;
        for (JSONObject q : list(cat.getJSONArray("quiz"))) {
          if (answeredToday(s, r.p("uid"), q.getString("sid")) != null) continue;
          if (q.getInt("level") == r.i("level", 0)) {
            next = q;
            break;
          }
          if (next == null) next = q;
        }
        if (next == null) return Json.fail(30084, "今天的挑战已完成");
        return Json.ok(Json.obj("sid", next.getString("sid"), "title", next.getString("title"), "option", next.getJSONArray("option")));
      }
    });
    b.route("/answer/answer", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (s.quizAnswersToday(u.uid) >= 3) return Json.fail(30084, "今天的挑战已完成");
        if (answeredToday(s, u.uid, r.p("sid")) != null) return Json.fail(1, "这道题已经回答过了");
        for (JSONObject q : list(cat.getJSONArray("quiz"))) {
          if (!q.getString("sid").equals(r.p("sid"))) continue;
          Store.QuizAnswer a = new Store.QuizAnswer();
          a.uid = u.uid;
          a.sid = r.p("sid");
          a.answer = r.p("answer");
          a.day = Store.today();
          a.right = q.getString("correct").equalsIgnoreCase(a.answer);
          s.quizAnswers.add(a);
          if (a.right) s.addCredit(u, cat.optInt("quizReward"), "每日答题答对");
          return Json.ok(Json.obj("correct", new JSONArray().put(q.getString("correct"))));
        }
        return Json.fail(1, "题目不存在");
      }
    });
    b.route("/answer/answernumber", r -> {
      synchronized (s) {
        Set<String> all = new LinkedHashSet<>(), today = new LinkedHashSet<>();
        String day = Store.today();
        for (Store.QuizAnswer a : s.quizAnswers) {
          all.add(a.uid);
          if (a.day.equals(day)) today.add(a.uid);
        }
        return Json.ok(Json.obj("total", String.valueOf(all.size()), "today", String.valueOf(today.size())));
      }
    });

    // E31: the catalog game whose stored picture is byte for byte the uploaded file.
    b.route("/game/pictogame", r -> {
      synchronized (s) {
        for (Store.Upload up : s.uploads) {
          if (!up.url.equals(r.p("url"))) continue;
          for (Store.Game g : s.games.values()) {
            File f = new File(new File(Catalog.DIR, "img"), new File(g.thumb).getName());
            if (f.isFile() && Arrays.equals(up.bytes, Files.readAllBytes(f.toPath()))) return Json.ok(Json.obj("gid", g.gid, "gname", g.gname));
          }
          return Json.fail(1, "没有识别出这张图片里的游戏");
        }
        return Json.fail(1, "图片不存在");
      }
    });
  }

  private static Store.QuizAnswer answeredToday(Store s, String uid, String sid) {
    String day = Store.today();
    for (Store.QuizAnswer a : s.quizAnswers) if (a.uid.equals(uid) && a.sid.equals(sid) && a.day.equals(day)) return a;
    return null;
  }

  private static List<JSONObject> list(JSONArray a) throws Exception {
    List<JSONObject> l = new ArrayList<>();
    for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
    return l;
  }

  private static JSONObject article(JSONObject day, JSONObject a) throws Exception {
    return Json.obj("pid", a.getString("pid"), "title", a.getString("title"), "periods", day.getString("periods"),
        "paper_type", a.getString("type"), "pic", Catalog.IMG + a.getString("pic"));
  }

  /** The page of the catalog entry with that id (hot picks, utilities). */
  private static String catalogPage(JSONArray entries, String id) throws Exception {
    for (JSONObject e : list(entries)) if (e.getString("id").equals(id)) return page(e.getString("title"), e, "");
    return page("页面不存在", null, "没有找到这个页面");
  }

  /** An HTML page: title, the entry's picture and body (if any), then text. */
  private static String page(String title, JSONObject entry, String text) {
    String body = entry == null ? "" : "<img src=\"" + Catalog.IMG + entry.optString("pic") + "\" width=\"100%\"/><p>" + Json.esc(entry.optString("body")) + "</p>";
    return Json.html(title, "<h3>" + Json.esc(title) + "</h3>" + body + "<p>" + text + "</p>");
  }
}
