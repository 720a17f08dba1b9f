// Part of the replacement backend (see Backend): the Me tab's settings endpoints. Feedback is kept
// per user; the update check answers the newest release (catalog "releases", plus any a test
// publishes into Store.releases) and /download/ serves a release's file.
package com.melmevex.five_gapp.server;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

final class MeApi {
  private MeApi() {}

  static void register(Backend b) {
    Store s = b.store;
    JSONArray list = s.catalog.optJSONArray("releases");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject o = list.optJSONObject(i);
      s.addRelease(o.optInt("code"), o.optString("name"), o.optString("notes"), new byte[0]);
    }
    b.route("/zother/feedback", r -> {
      synchronized (s) {
        if (s.user(r.p("uid")) == null) return Json.fail(1, "用户不存在");
        if (r.p("content").trim().isEmpty()) return Json.fail(2, "反馈内容不能为空");
        s.feedback.computeIfAbsent(r.p("uid"), k -> new ArrayList<>()).add(r.p("content"));
        return Json.ok(null);
      }
    });
    b.route("/zother/version", r -> {
      synchronized (s) {
        Store.Release latest = null;
        for (Store.Release v : s.releases) if (latest == null || v.code > latest.code) latest = v;
        if (latest == null) return Json.fail(1, "没有版本");
        return Json.ok(Json.obj("version", latest.code, "vname", latest.name, "notes", latest.notes,
            "url", "http://app.service.example/download/five_gapp_" + latest.code + ".apk"));
      }
    });
    b.route("/download/", r -> {
      String file = r.path.substring(r.path.lastIndexOf('_') + 1);
      int code = Integer.parseInt(file.substring(0, file.indexOf('.')));
      synchronized (s) {
        for (Store.Release v : s.releases) {
          if (v.code == code && v.file.length > 0) return new Req.Blob(v.file, "application/vnd.android.package-archive");
        }
        return Json.fail(1, "文件不存在");
      }
    });
  }
}
