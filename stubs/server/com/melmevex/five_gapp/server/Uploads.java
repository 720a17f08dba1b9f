// Part of the replacement backend (see Backend): /portal/putpic keeps an uploaded picture in
// memory and answers its URL in data.url; /upload/<n>.<ext> serves it back and /img/<file> serves
// the catalog pictures.
package com.melmevex.five_gapp.server;

import java.io.File;
import java.nio.file.Files;

final class Uploads {
  private Uploads() {}

  static void register(Backend b) {
    Store s = b.store;
    b.route("/portal/putpic", r -> {
      if (r.fileBytes == null || r.fileBytes.length == 0) return Json.fail(1, "没有收到文件");
      String name = r.fileName == null ? "" : r.fileName;
      String ext = name.toLowerCase().endsWith(".png") ? "png" : "jpg";
      synchronized (s) {
        Store.Upload u = new Store.Upload();
        u.id = s.uploads.size() + 1;
        u.name = name;
        u.bytes = r.fileBytes;
        u.url = "http://img.imagehost.example/upload/" + u.id + "." + ext;
        s.uploads.add(u);
        return Json.ok(Json.obj("url", u.url));
      }
    });
    b.route("/upload/", r -> {
      String file = r.path.substring(r.path.lastIndexOf('/') + 1);
      int id = Integer.parseInt(file.substring(0, file.indexOf('.')));
      synchronized (s) {
        return new Req.Blob(s.uploads.get(id - 1).bytes, file.endsWith(".png") ? "image/png" : "image/jpeg");
      }
    });
    b.route("/img/", r -> {
      File f = new File(new File(Catalog.DIR, "img"), new File(r.path).getName());
      return new Req.Blob(Files.readAllBytes(f.toPath()), "image/png");
    });
  }
}
