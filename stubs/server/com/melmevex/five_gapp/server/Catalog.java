// Part of the replacement backend (see Backend): the operator's catalog data (games, goods, gift
// packs, quiz questions, daily issues, hot picks, the notice, the splash advert), read from the
// one data file stubs/server/catalog.json; its pictures are served from stubs/server/img/.
package com.melmevex.five_gapp.server;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;

public final class Catalog {
  public static final File DIR = new File("stubs/server");
  /** Absolute http:// prefix of the catalog pictures (the app's image loader needs http://). */
  public static final String IMG = "http://img.imagehost.example/img/";

  private Catalog() {}

  public static JSONObject load() throws Exception {
    return new JSONObject(new String(Files.readAllBytes(new File(DIR, "catalog.json").toPath()), "UTF-8"));
  }
}
