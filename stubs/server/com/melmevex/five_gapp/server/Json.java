// Part of the replacement backend (see Backend): the reply envelope every parser of the app reads,
// {"code":0,"msg":"","t":<unix seconds>,"data":...}.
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
}
