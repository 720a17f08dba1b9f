// Part of the replacement backend (see Backend): the forum. Topics (pinned operator topics seeded
// from catalog "topics", fid "1" first, which the home notice points at) and their replies; a reply
// tells the topic's author in the message centre (type 3, attribute fid).
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class ForumApi {
  private static final int PAGE = 10;

  private ForumApi() {}

  static void register(Backend b) throws Exception {
    Store s = b.store;
    JSONArray seeds = s.catalog.getJSONArray("topics");
    for (int i = 0; i < seeds.length(); i++) {
      JSONObject o = seeds.getJSONObject(i);
      Store.Topic t = new Store.Topic();
      t.fid = o.getString("fid");
      t.uid = "0";
      t.typeid = o.getString("typeid");
      t.top = o.getString("top");
      t.content = o.getString("content");
      t.thumb = o.getString("thumb").isEmpty() ? "" : Catalog.IMG + o.getString("thumb");
      t.pubTime = o.getString("pub_time");
      t.nickname = o.getString("nickname");
      t.photo = Catalog.IMG + o.getString("photo");
      s.topics.add(t);
    }
    b.route("/zforum/getforumlist", r -> {
      synchronized (s) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Topic t : s.topics) if (!"0".equals(t.top)) rows.add(topicRow(s, t));
        for (int i = s.topics.size() - 1; i >= 0; i--) if ("0".equals(s.topics.get(i).top)) rows.add(topicRow(s, s.topics.get(i)));
        return Json.ok(Json.array(Json.page(rows, r.i("page", 1), PAGE)));
      }
    });
    b.route("/forum/forumdetail", r -> {
      synchronized (s) {
        Store.Topic t = s.topic(r.p("fid"));
        if (t == null) return Json.fail(1, "话题不存在");
        return Json.ok(Json.obj("title", topicRow(s, t)));
      }
    });
    b.route("/forum/replylist", r -> {
      synchronized (s) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Reply p : s.replies) if (p.fid.equals(r.p("fid"))) rows.add(replyRow(s, p));
        return Json.ok(Json.array(Json.page(rows, r.i("page", 1), PAGE)));
      }
    });
    b.route("/forum/addreply", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        Store.Topic t = s.topic(r.p("fid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (t == null) return Json.fail(1, "话题不存在");
        if (r.p("content").trim().isEmpty() && r.p("pic").isEmpty()) return Json.fail(1, "回复内容不能为空");
        Store.Reply p = new Store.Reply();
        p.rid = s.newId();
        p.fid = t.fid;
        p.uid = u.uid;
        p.content = r.p("content");
        p.thumb = r.p("pic");
        p.replyTime = Store.now();
        s.replies.add(p);
        if (s.user(t.uid) != null && !t.uid.equals(u.uid)) s.notify(t.uid, 3, "1", t.content, p.content, u.nickname, "fid", t.fid);
        return Json.ok(null);
      }
    });
    b.route("/forum/addtopic", r -> {
      synchronized (s) {
        Store.User u = s.user(r.p("uid"));
        if (u == null) return Json.fail(1, "请先登录");
        if (r.p("content").trim().isEmpty()) return Json.fail(1, "内容不能为空");
        Store.Topic t = new Store.Topic();
        t.fid = s.newId();
        t.uid = u.uid;
        t.typeid = r.p("typeid");
        t.content = r.p("content");
        t.thumb = r.p("pic");
        t.pubTime = Store.now();
        s.topics.add(t);
        return Json.ok(Json.obj("fid", t.fid));
      }
    });
  }

  /** A reply as parseTopicReplyList reads it (also the profile's "my replies"). */
  static JSONObject replyRow(Store s, Store.Reply p) throws Exception {
    Store.User u = s.user(p.uid);
    return Json.obj("fid", p.fid, "rid", p.rid, "uid", p.uid, "nickname", u.nickname, "photo", u.photo,
        "reply_time", p.replyTime, "content", p.content, "thumb", p.thumb, "good", "0");
  }

  /** A topic as parseTopicList / parseTopicQuestion read it (also the profile's "my topics"). */
  static JSONObject topicRow(Store s, Store.Topic t) throws Exception {
    Store.User u = s.user(t.uid);
    int comment = 0;
    for (Store.Reply p : s.replies) if (p.fid.equals(t.fid)) comment++;
    return Json.obj("fid", t.fid, "uid", t.uid, "top", t.top, "content", t.content, "thumb", t.thumb, "pub_time", t.pubTime,
        "nickname", u == null ? t.nickname : u.nickname, "photo", u == null ? t.photo : u.photo, "comment", String.valueOf(comment));
  }
}
