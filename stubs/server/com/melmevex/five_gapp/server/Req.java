// Part of the replacement backend (see Backend): one parsed request. Form fields come from the
// query string, an urlencoded body or the fields of a multipart body; a multipart file part is
// kept as fileName/fileBytes.
package com.melmevex.five_gapp.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
  /** Raw bytes to send back, with their content type. */
  public static final class Blob {
    public final byte[] bytes;
    public final String type;

    public Blob(byte[] bytes, String type) {
      this.bytes = bytes;
      this.type = type;
    }
  }

  public final String method;
  public final String path;
  public final Map<String, String> params = new LinkedHashMap<>();
  public String fileName;
  public byte[] fileBytes;

  Req(HttpExchange ex) throws Exception {
    method = ex.getRequestMethod();
    path = ex.getRequestURI().getPath();
    parseForm(ex.getRequestURI().getRawQuery());
    byte[] body = ex.getRequestBody().readAllBytes();
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    if (type.startsWith("multipart/form-data")) {
      parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
    } else if (body.length > 0) {
      parseForm(new String(body, StandardCharsets.UTF_8));
    }
  }

  private void parseForm(String s) throws Exception {
    if (s == null) return;
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  private void parseMultipart(byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + boundary)) {
      int headEnd = part.indexOf("\r\n\r\n");
      if (headEnd < 0) continue;
      String head = part.substring(0, headEnd);
      String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
      String name = attr(head, "name");
      String file = attr(head, "filename");
      if (file != null) {
        fileName = new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        fileBytes = value.getBytes(StandardCharsets.ISO_8859_1);
      } else if (name != null) {
        params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
      }
    }
  }

  private static String attr(String head, String key) {
    int i = head.indexOf(" " + key + "=\"");
    if (i < 0) i = head.indexOf(";" + key + "=\"");
    if (i < 0) return null;
    int start = i + key.length() + 3;
    return head.substring(start, head.indexOf('"', start));
  }

  /** A parameter's value, "" when absent. */
  public String p(String key) {
    String v = params.get(key);
    return v == null ? "" : v;
  }

  /** A numeric parameter, def when absent or not a number. */
  public int i(String key, int def) {
    try {
      return Integer.parseInt(p(key).trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
