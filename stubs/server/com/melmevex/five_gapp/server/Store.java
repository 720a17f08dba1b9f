// Part of the replacement backend (see Backend): everything it keeps, in memory. Each API class
// reads and changes it under synchronized (store).
package com.melmevex.five_gapp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
  /** uid -> the ids of the catalog's system messages already copied to that user (MessageApi.mine). */
  public final Map<String, Set<String>> delivered = new HashMap<>();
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

  /** The current time as the app shows it, yyyy-MM-dd HH:mm:ss. */
  public static String now() {
    return date(Json.now());
  }

  /** Today, yyyy-MM-dd. */
  public static String today() {
    return now().substring(0, 10);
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
    l.time = now();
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
    m.sendtime = now();
    messages.add(m);
    return m;
  }

  // Account: the text-message codes the server "sent" (account -> code, also printed to the log),
  // the day each user last logged in (uid -> yyyy-MM-dd, for the "log in today" task) and the
  // users who changed their avatar (for the "change your avatar" task).
  public final Map<String, String> smsCodes = new HashMap<>();
  public final Map<String, String> loginDay = new HashMap<>();
  public final Set<String> photoChanged = new HashSet<>();

  // --- Home (issue 3): the question rows every ask list shows ---

  /** The stored questions, newest first (of equal times, the later stored first). */
  public List<Question> questionsNewestFirst() {
    List<Question> list = new ArrayList<>(questions);
    Collections.reverse(list);
    list.sort((a, b) -> Long.compare(b.time, a.time));
    return list;
  }

  /** A question as parseAskList reads it (E2, E17): asker's nickname/photo, answer count, is_img. */
  public JSONObject askRow(Question q) throws Exception {
    User u = user(q.uid);
    int count = answersOf(q.aid).size();
    return Json.obj("aid", q.aid, "uid", q.uid, "title", q.title, "gid", q.gid, "gname", q.gname, "quest_date", q.questDate,
        "nickname", u == null ? "" : u.nickname, "photo", u == null ? "" : u.photo, "answercount", String.valueOf(count),
        "is_img", q.pics.isEmpty() ? "no" : "yes", "credit", String.valueOf(q.credit));
  }

  // ---- Forum (MessageApi / ForumApi): topics and their replies; seeded pinned topics come from catalog "topics".
  public static final class Topic {
    /** nickname/photo: the operator's, for the seeded topics (users' come from their User). */
    public String fid, uid, typeid, content, thumb, pubTime, nickname, photo, top = "0";
  }

  public static final class Reply {
    public String rid, fid, uid, content, thumb, replyTime;
  }

  public final List<Topic> topics = new ArrayList<>();
  public final List<Reply> replies = new ArrayList<>();

  public Topic topic(String fid) {
    for (Topic t : topics) if (t.fid.equals(fid)) return t;
    return null;
  }

  // Questions (issue 6): saved questions, reports, and the follow-ups under an answer.
  public static final class Saved {
    public String uid, aid;
  }

  public static final class Report {
    public String uid, aid, content, time;
  }

  /** A follow-up under answer wid: askType 1 from the asker, 0 from the answerer. */
  public static final class ChatLine {
    public String wid, uid, content, replyTime;
    public int askType;
  }

  public final List<Saved> saved = new ArrayList<>();
  public final List<Report> reports = new ArrayList<>();
  public final List<ChatLine> chat = new ArrayList<>();

  public Question question(String aid) {
    for (Question q : questions) if (q.aid.equals(aid)) return q;
    return null;
  }

  public Answer answer(String wid) {
    for (Answer a : answers) if (a.wid.equals(wid)) return a;
    return null;
  }

  /** The answers to question aid, oldest first. */
  public List<Answer> answersOf(String aid) {
    List<Answer> list = new ArrayList<>();
    for (Answer w : answers) if (w.aid.equals(aid)) list.add(w);
    return list;
  }

  /** The accepted answer to question aid, or null. */
  public Answer accepted(String aid) {
    for (Answer w : answersOf(aid)) if (w.accepted) return w;
    return null;
  }

  // ---- Points mall (MallApi) ----

  /** What a user took from the mall: a gift code (type 3) or a goods order (type 1 physical, 2 virtual). */
  public static final class Exchange {
    public String id, uid, mid, mname, img, time, cardid = "", cardpass = "";
    public String mobile = "", notes = "", charpeople = "", mailaddres = "";
    public int type, count = 1, credit;
    /** A code taken by 淘号 (re-share of a code already handed out), not grabbed. */
    public boolean recycled;
  }

  /** Every user's gift codes and goods orders, oldest first. */
  public final List<Exchange> exchanges = new ArrayList<>();

  // ---- Subscriptions (the mall's "my subscribed games only" reads it; the subscriptions area keeps it) ----

  /** The games each user subscribed to: uid -> gids in the user's order. */
  public final Map<String, List<String>> subscriptions = new LinkedHashMap<>();

  // Me tab (settings): the feedback each user sent (uid -> texts) and the app's releases (the
  // update check answers the one with the highest code; file = the package's bytes).
  public static final class Release {
    public int code;
    public String name, notes;
    public byte[] file;
  }

  public final Map<String, List<String>> feedback = new HashMap<>();
  public final List<Release> releases = new ArrayList<>();

  public Release addRelease(int code, String name, String notes, byte[] file) {
    Release v = new Release();
    v.code = code;
    v.name = name;
    v.notes = notes;
    v.file = file;
    releases.add(v);
    return v;
  }

  // Find tools: the daily quiz's answers (/answer/*; /conf's answer_number counts a user's today).
  public static final class QuizAnswer {
    public String uid, sid, answer, day;
    public boolean right;
  }

  public final List<QuizAnswer> quizAnswers = new ArrayList<>();

  /** How many quiz questions uid answered today. */
  public int quizAnswersToday(String uid) {
    String today = today();
    int n = 0;
    for (QuizAnswer a : quizAnswers) if (a.uid.equals(uid) && a.day.equals(today)) n++;
    return n;
  }

  // ---- Profile (issue 11): who follows whom, uid -> the uids that user follows, in order. No screen
  // sends a follow (the follow buttons only change their own state): it holds what was put in it.
  public final Map<String, List<String>> follows = new HashMap<>();
}
