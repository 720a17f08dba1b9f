// Part of the replacement backend (see Backend): the message centre. Other areas write a user's
// messages with Store.notify when something happens to them; the operator's system messages
// (catalog "systemMessages", type 6, attribute url: their page /news/sysnewspage?id=) reach every user: each user gets their own copy
// the first time their messages are asked for (here or by /conf's newsid), and then reads or deletes it like any other.
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class MessageApi {
  private static final int PAGE = 10;

  private MessageApi() {}

  static void register(Backend b) {
    Store s = b.store;
    b.route("/news/initnews", r -> {
      synchronized (s) {
        if (s.user(r.p("uid")) == null) return Json.fail(1, "请先登录");
        List<Store.Message> mine = mine(s, r.p("uid"), 0);
        int[] unread = new int[7];
        for (Store.Message m : mine) if (!m.read) unread[m.type]++;
        JSONObject data = new JSONObject();
        for (int type = 1; type <= 6; type++) data.put(String.valueOf(type), unread[type]);
        return Json.ok(data);
      }
    });
    b.route("/news/listnews", r -> {
      synchronized (s) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Message m : mine(s, r.p("uid"), r.i("type", 0))) {
          rows.add(Json.obj("nid", m.nid, "uid", m.uid, "sid", m.sid, "title", m.title, "content", m.content,
              "type", String.valueOf(m.type), "type_s", m.typeS, "status", m.read ? "1" : "0",
              "attribute", Json.obj(m.attrKey, m.attrValue), "sendtime", m.sendtime, "sendname", m.sendname));
        }
        return Json.ok(Json.array(Json.page(rows, r.i("page", 1), PAGE)));
      }
    });
    b.route("/news/readnews", r -> {
      synchronized (s) {
        for (Store.Message m : mine(s, r.p("uid"), r.i("type", 0))) {
          if (m.nid.equals(r.p("nid"))) {
            m.read = true;
            return Json.ok(null);
          }
        }
        return Json.fail(1, "消息不存在");
      }
    });
    b.route("/news/delnews", r -> {
      synchronized (s) {
        if (s.user(r.p("uid")) == null) return Json.fail(1, "请先登录");
        String status = r.p("status");
        for (Store.Message m : mine(s, r.p("uid"), r.i("type", 0))) {
          if (status.isEmpty() || ("isread".equals(status) && m.read) || ("noread".equals(status) && !m.read)) s.messages.remove(m);
        }
        return Json.ok(null);
      }
    });
    b.route("/news/sysnewspage", r -> {
      JSONArray sys = s.catalog.getJSONArray("systemMessages");
      for (int i = 0; i < sys.length(); i++) {
        JSONObject o = sys.getJSONObject(i);
        if (o.getString("id").equals(r.p("id"))) {
          return Json.html(o.getString("title"), "<h3>" + Json.esc(o.getString("title")) + "</h3><p>" + Json.esc(o.getString("content")) + "</p>");
        }
      }
      return Json.html("", "");
    });
  }

  /** uid's messages of one type (0: all), newest first, after handing uid the system messages not yet delivered. */
  static List<Store.Message> mine(Store s, String uid, int type) throws Exception {
    Set<String> got = s.delivered.computeIfAbsent(uid, k -> new HashSet<>());
    JSONArray sys = s.catalog.getJSONArray("systemMessages");
    for (int i = 0; i < sys.length() && s.user(uid) != null; i++) {
      JSONObject o = sys.getJSONObject(i);
      if (got.add(o.getString("id"))) {
        s.notify(uid, 6, "1", o.getString("title"), o.getString("content"), "portal.example", "url", o.getString("url")).sendtime = o.getString("sendtime");
      }
    }
    List<Store.Message> out = new ArrayList<>();
    for (Store.Message m : s.messages) if (m.uid.equals(uid) && (type == 0 || m.type == type)) out.add(0, m);
    out.sort((x, y) -> y.sendtime.compareTo(x.sendtime));
    return out;
  }
}
