// The app's backend can't be had: this is its small working replacement, run in-process by the
// tests and by LaunchApp. It routes by path and ignores the host, keeps everything in memory
// (Store) and computes each reply from what was stored and what the request sent; catalog data
// that only the operator would enter comes from stubs/server/catalog.json. The app's URLs stay as
// written: installAsProxy() points the JVM's http and https proxy settings at a small local proxy
// that forwards plain requests to an HttpServer and tunnels https (CONNECT) to an HttpsServer whose
// certificate is the keystore the build makes (javax.net.ssl.trustStore).
package com.melmevex.five_gapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class Backend implements AutoCloseable {
  /** A path's handler: returns a JSONObject (sent as JSON), a String (HTML) or a Req.Blob (bytes). */
  public interface Route {
    Object handle(Req req) throws Exception;
  }

  public final Store store;
  private final Map<String, Route> routes = new HashMap<>();
  private final HttpServer http;
  private final HttpsServer https;
  private final ServerSocket proxy;

  public Backend() throws Exception {
    store = new Store(Catalog.load());
    Uploads.register(this);
    HomeApi.register(this);
    AccountApi.register(this);
    MessageApi.register(this);
    ForumApi.register(this);
    QuestionApi.register(this);
    MallApi.register(this);
    MeApi.register(this);
    SubscriptionApi.register(this);
    FindApi.register(this);
    ProfileApi.register(this);

    InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    http = HttpServer.create(any, 0);
    http.createContext("/", this::serve);
    http.start();
    char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/test-tls.p12"))) {
      ks.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    https = HttpsServer.create(any, 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    https.createContext("/", this::serve);
    https.start();
    proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::acceptLoop, "backend-proxy");
    t.setDaemon(true);
    t.start();
  }

  /** Starts a backend and points the JVM's http and https proxies at it. */
  public static Backend start() throws Exception {
    Backend b = new Backend();
    b.installAsProxy();
    return b;
  }

  public void route(String path, Route r) {
    routes.put(path, r);
  }

  /** The handler of a path, for an area whose reply builds on another's. */
  Route handler(String path) {
    return routes.get(path);
  }

  public void installAsProxy() {
    String port = String.valueOf(proxy.getLocalPort());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", port);
  }

  private void serve(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Object out;
    try {
      Req req = new Req(ex);
      Route r = routes.get(path);
      // A path without its own route tries its first segment plus a slash: /img/a/b.png falls back
      // to the route for /img/.
      if (r == null && path.indexOf('/', 1) > 0) r = routes.get(path.substring(0, path.indexOf('/', 1) + 1));
      out = r == null ? Json.fail(1, "unknown path " + path) : r.handle(req);
      System.out.println("backend: " + ex.getRequestMethod() + " " + path + " " + req.params + " -> " + (out instanceof Req.Blob ? "bytes" : out));
    } catch (Exception e) {
      e.printStackTrace();
      out = Json.fail(1, String.valueOf(e.getMessage()));
    }
    byte[] body;
    String type;
    if (out instanceof Req.Blob) {
      body = ((Req.Blob) out).bytes;
      type = ((Req.Blob) out).type;
    } else if (out instanceof JSONObject) {
      body = out.toString().getBytes(StandardCharsets.UTF_8);
      type = "application/json; charset=utf-8";
    } else {
      body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
      type = "text/html; charset=utf-8";
    }
    ex.getResponseHeaders().set("Content-Type", type);
    // The status is always 200, failures included; a failure reaches the app only as the Json.fail
    // body.
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  private void acceptLoop() {
    while (!proxy.isClosed()) {
      try {
        Socket client = proxy.accept();
        new Thread(() -> tunnel(client), "backend-proxy-conn").start();
      } catch (IOException e) {
        return;
      }
    }
  }

  /** CONNECT host:443 goes to the HttpsServer; anything else (absolute-form GET/POST) to the HttpServer. */
  private void tunnel(Socket client) {
    try (Socket c = client) {
      InputStream in = c.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      // The head is read byte by byte up to the blank line, so no body bytes are taken before
      // piping starts.
      while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
        int b = in.read();
        if (b < 0) return;
        head.write(b);
      }
      boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
      int port = connect ? https.getAddress().getPort() : http.getAddress().getPort();
      try (Socket up = new Socket(InetAddress.getLoopbackAddress(), port)) {
        if (connect) {
          c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
          // A plain request's head has already been read, so it is written upstream first, and the
          // remaining bytes follow through pipe.
          up.getOutputStream().write(head.toByteArray());
        }
        Thread back = new Thread(() -> pipe(up, c), "backend-proxy-back");
        back.start();
        pipe(c, up);
        back.join();
      }
    } catch (Exception ignored) {
    }
  }

  private static void pipe(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      // Shutting down output passes end-of-stream on, so the other direction can finish and
      // back.join() returns.
      to.shutdownOutput();
    } catch (IOException ignored) {
    }
  }

  @Override public void close() {
    for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
      System.clearProperty(p);
    }
    try {
      proxy.close();
    } catch (IOException ignored) {
    }
    http.stop(0);
    https.stop(0);
  }
}
