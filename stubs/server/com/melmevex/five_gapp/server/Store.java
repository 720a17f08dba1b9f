// Part of the replacement backend (see Backend): everything it keeps, in memory. Each API class
// reads and changes it under synchronized (store).
package com.melmevex.five_gapp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Store {
  public static final class User {
    public String uid, username, password = "", nickname, photo = "";
    public String gender = "0";
    public int credit;
    /** Third-party identity ("qq:<id>" or "wbo:<id>"), "" for an account with a password. */
    public String openId = "";
  }

  public static final class Game {
    public String gid, gname, category, pkg, thumb;
  }

  public static final class Question {
    public String aid, uid, title, gid, gname, questDate;
    public List<String> pics = new ArrayList<>();
    public int credit, click;
    public long time;
  }

  public static final class Answer {
    public String wid, aid, uid, content, answerDate;
    public boolean accepted;
    public List<String> praisers = new ArrayList<>();
  }

  /** A message of the message centre: type 1-6 as the app numbers them. */
  public static final class Message {
    public String nid, uid, sid = "0", title, content, typeS = "1", sendname, attrKey, attrValue, sendtime;
    public int type;
    public boolean read;
  }

  public static final class CreditLog {
    public String uid, reason, time;
    public int delta, balance;
  }

  public static final class Upload {
    public int id;
    public String name, url;
    public byte[] bytes;
  }

  public final JSONObject catalog;
  public final Map<String, User> users = new LinkedHashMap<>();
  public final Map<String, Game> games = new LinkedHashMap<>();
  public final List<Question> questions = new ArrayList<>();
  public final List<Answer> answers = new ArrayList<>();
  public final List<Message> messages = new ArrayList<>();
  public final List<CreditLog> creditLog = new ArrayList<>();
  public final List<Upload> uploads = new ArrayList<>();
  private int nextId = 10001;

  Store(JSONObject catalog) throws Exception {
    this.catalog = catalog;
    JSONArray g = catalog.getJSONArray("games");
    for (int i = 0; i < g.length(); i++) {
      JSONObject o = g.getJSONObject(i);
      Game game = new Game();
      game.gid = o.getString("gid");
      game.gname = o.getString("gname");
      game.category = o.getString("category");
      game.pkg = o.getString("pkg");
      game.thumb = Catalog.IMG + o.getString("thumb");
      games.put(game.gid, game);
    }
  }

  /** A new id, unique over everything the store makes. */
  public synchronized String newId() {
    return String.valueOf(nextId++);
  }

  public static String date(long seconds) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
  }

  public User user(String uid) {
    return users.get(uid);
  }

  public User userByName(String username) {
    for (User u : users.values()) if (u.username.equals(username)) return u;
    return null;
  }

  /** Creates a user; the nickname starts as the user name. */
  public User addUser(String username, String password) {
    User u = new User();
    u.uid = newId();
    u.username = username;
    u.password = password;
    u.nickname = username;
    u.credit = catalog.optInt("initialCredit", 0);
    users.put(u.uid, u);
    return u;
  }

  /** Changes a user's points and logs the change (for the points history page). */
  public void addCredit(User u, int delta, String reason) {
    u.credit += delta;
    CreditLog l = new CreditLog();
    l.uid = u.uid;
    l.delta = delta;
    l.balance = u.credit;
    l.reason = reason;
    l.time = date(Json.now());
    creditLog.add(l);
  }

  /** Records a message for uid in the message centre. */
  public Message notify(String uid, int type, String typeS, String title, String content, String sendname, String attrKey, String attrValue) {
    Message m = new Message();
    m.nid = newId();
    m.uid = uid;
    m.type = type;
    m.typeS = typeS;
    m.title = title;
    m.content = content;
    m.sendname = sendname;
    m.attrKey = attrKey;
    m.attrValue = attrValue;
    m.sendtime = date(Json.now());
    messages.add(m);
    return m;
  }

  // Find tools: the daily quiz's answers (/answer/*; /conf's answer_number counts a user's today).
  public static final class QuizAnswer {
    public String uid, sid, answer, day;
    public boolean right;
  }

  public final List<QuizAnswer> quizAnswers = new ArrayList<>();

  /** How many quiz questions uid answered today. */
  public int quizAnswersToday(String uid) {
    String today = date(Json.now()).substring(0, 10);
    int n = 0;
    for (QuizAnswer a : quizAnswers) if (a.uid.equals(uid) && a.day.equals(today)) n++;
    return n;
  }
}
