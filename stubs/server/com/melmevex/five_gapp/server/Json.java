// Part of the replacement backend (see Backend): the reply envelope every parser of the app reads,
// {"code":0,"msg":"","t":<unix seconds>,"data":...}, and the HTML pages the WebViews load.
package com.melmevex.five_gapp.server;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Json {
  private Json() {}

  public static long now() {
    return System.currentTimeMillis() / 1000;
  }

  public static JSONObject ok(Object data) throws Exception {
    return new JSONObject().put("code", 0).put("msg", "").put("t", now()).put("data", data == null ? new JSONObject() : data);
  }

  public static JSONObject fail(int code, String msg) {
    try {
      return new JSONObject().put("code", code).put("msg", msg).put("t", now());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** An object from alternating keys and values. */
  public static JSONObject obj(Object... kv) throws Exception {
    JSONObject o = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  /** Page (1-based) of a list, size rows a page. */
  public static <T> List<T> page(List<T> all, int page, int size) {
    int from = Math.max(0, (page - 1) * size);
    return from >= all.size() ? all.subList(0, 0) : all.subList(from, Math.min(all.size(), from + size));
  }

  public static JSONArray array(List<JSONObject> rows) {
    JSONArray a = new JSONArray();
    for (JSONObject r : rows) a.put(r);
    return a;
  }

  /** An HTML page as the app's WebViews load it: the title (WebViewActivity shows it) and the body. */
  public static String html(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
        + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:0;padding:8px 12px;color:#333}"
        + "p{margin:4px 0}.row{border-bottom:1px solid #eee;padding:6px 0}.t{font-size:16px}.s{font-size:13px;color:#888}.c{color:#f60}"
        + "</style></head><body>" + body + "</body></html>";
  }

  /** Text made safe to put in HTML. */
  public static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
