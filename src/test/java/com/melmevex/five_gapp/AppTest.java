/*
 * Shared base for the Robolectric tests. Each test gets a backend started before it and closed
 * after it, plus helpers for the rest of the work: seeding the backend's store, logging a user in
 * through the preferences the app reads, launching activities, driving views and waiting for
 * asynchronous work. The seeding helpers lock the store, because the backend answers requests on
 * other threads. The waiting helpers alternate running the main looper with short real sleeps, so
 * background HTTP calls can finish and post their results back. A typical test seeds, launches,
 * acts, then polls with idleUntil before asserting on views or on the store.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import com.melmevex.five_gapp.server.Backend;
import com.melmevex.five_gapp.server.Store;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: a fresh replacement backend per test, reached through the JVM proxy settings. */
public abstract class AppTest {
  /**
   * Replaced in startBackend before every test and closed in stopBackend, so no backend state
   * carries over from one test to the next.
   */
  protected Backend backend;
  /**
   * The backend's own store, kept for the seeding helpers below, which hold its lock while they
   * change it.
   */
  protected Store store;

  @Before public void startBackend() throws Exception {
    backend = Backend.start();
    store = backend.store;
  }

  @After public void stopBackend() {
    backend.close();
  }

  protected static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Runs what is due on the main looper, then lets background threads work, until cond holds (10 s at most). */
  protected static boolean idleUntil(BooleanSupplier cond) throws InterruptedException {
    // The deadline is wall-clock time, not the looper's clock, because worker threads need real
    // time to answer and the paused main looper never advances by itself.
    long deadline = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < deadline) {
      // Runs only what is already due; delayed messages stay queued until the clock is moved on,
      // which idleFor does.
      shadowOf(Looper.getMainLooper()).idle();
      // The condition is checked after idling, so a result a worker posted to the main thread is
      // seen in the same round.
      if (cond.getAsBoolean()) return true;
      // A short real sleep gives worker threads time; after about 10 s the loop gives up and
      // returns false, which callers wrap in assertTrue.
      Thread.sleep(10);
    }
    return false;
  }

  /** idleUntil for what waits on a layout pass (a list's rows, its load-more): frames come as the clock moves on, so it moves too. */
  protected static boolean idleUntilLaidOut(BooleanSupplier cond) throws InterruptedException {
    return idleUntil(() -> {
      // Every poll also moves the looper clock on by 20 ms, so frame callbacks and delayed posts
      // that a layout needs get to run; across a full 10 s wait the fake clock can run far ahead
      // of real time.
      idleFor(20);
      return cond.getAsBoolean();
    });
  }

  /** Scrolls the list to row p, and again while a layout has put it elsewhere, until cond holds (its load-more). */
  protected static boolean scrollUntil(AbsListView list, int p, BooleanSupplier cond) throws InterruptedException {
    list.setSelection(p);
    return idleUntilLaidOut(() -> {
      // A layout pass, for example one that appends load-more rows, can move the visible range
      // away from p. Re-selecting only when p is outside that range avoids resetting the scroll on
      // every poll.
      if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) list.setSelection(p);
      return cond.getAsBoolean();
    });
  }

  /** Moves the main looper's clock on, running the delayed work that falls due. */
  protected static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** A user stored by the backend (password pass1234). */
  protected Store.User user(String name) {
    // Locked because backend threads may be using the store at the same time.
    synchronized (store) {
      return store.addUser(name, "pass1234");
    }
  }

  /** A user stored by the backend, logged in on the phone as LoginActivity leaves it. */
  protected Store.User login(String username) {
    Store.User u;
    synchronized (store) {
      // Reuses a stored user of that name, so calling login again with a name, as the forum tests
      // do to switch users, keeps the same uid.
      u = store.userByName(username);
      if (u == null) u = user(username);
    }
    // commit rather than apply writes both preference files before anything is launched on the
    // next lines.
    app().getSharedPreferences("login", 0).edit().putBoolean("isLogin", true).commit();
    app().getSharedPreferences("saveUid", 0).edit().putString("uid", u.uid).putString("userName", u.username).commit();
    return u;
  }

  /** A question stored as /ask/ask leaves it (no picture; the reward's points are not taken), asked at time (seconds). */
  protected Store.Question ask(Store.User u, String gid, String title, int credit, long time) {
    synchronized (store) {
      Store.Question q = new Store.Question();
      q.aid = store.newId();
      q.uid = u.uid;
      q.title = title;
      q.gid = gid;
      // gid must be a key of store.games, or this line throws NullPointerException.
      q.gname = store.games.get(gid).gname;
      q.credit = credit;
      q.time = time;
      // time is in seconds; Store.date turns it into the date string kept on the question.
      q.questDate = Store.date(time);
      store.questions.add(q);
      return q;
    }
  }

  /** An answer stored as /ask/answer leaves it (the asker is not notified), given at time (seconds). */
  protected Store.Answer answer(Store.User u, Store.Question q, String content, long time) {
    synchronized (store) {
      Store.Answer a = new Store.Answer();
      a.wid = store.newId();
      a.aid = q.aid;
      a.uid = u.uid;
      a.content = content;
      // Only the formatted date is stored; unlike ask, there is no separate time field.
      a.answerDate = Store.date(time);
      store.answers.add(a);
      return a;
    }
  }

  /** POSTs form fields (name, value, ...) to a backend path as the app does; returns the parsed reply. */
  protected static JSONObject post(String path, String... kv) throws Exception {
    StringBuilder form = new StringBuilder();
    // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. Only
    // values are URL-encoded; names go as given. Example: post(p, "uid", "7", "mid", "301") sends
    // uid=7&mid=301.
    for (int k = 0; k < kv.length; k += 2) form.append(k == 0 ? "" : "&").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL("http://app.gamesite.example" + path).openConnection();
    // setDoOutput makes HttpURLConnection send the request as a POST with this body.
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
    // Reading the reply completes the request; an error status makes getInputStream throw, which
    // fails the calling test.
    return new JSONObject(get(c));
  }

  /** The body the backend serves at url. */
  protected static String get(String url) throws Exception {
    return get((HttpURLConnection) new URL(url).openConnection());
  }

  private static String get(HttpURLConnection c) throws Exception {
    // try-with-resources closes the stream even when reading fails.
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
    // setup() runs create, start, postCreate, resume and visible, so the activity returned is
    // already on screen.
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  protected static <T extends Activity> T launch(Class<T> cls) {
    return launch(cls, new Intent(app(), cls));
  }

  /** The activity the given one started last, or null. */
  protected static Intent nextStarted(Activity a) {
    // The shadow keeps started intents in a queue and this pops one, so a second call for the same
    // start returns null.
    return shadowOf(a).getNextStartedActivity();
  }

  /** What a started last, checked to be an activity of class cls. */
  protected static Intent started(Activity a, Class<?> cls) {
    Intent i = nextStarted(a);
    // If nothing was started, i is null and this line throws NullPointerException rather than an
    // assertion message.
    assertEquals(cls.getName(), i.getComponent().getClassName());
    return i;
  }

  protected static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  protected static void type(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  protected static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** A horizontal swipe across v at height 10. */
  protected static void swipe(View v, float fromX, float toX) {
    // All three events share one down time, and the move and up come 50 ms and 100 ms later, so
    // gesture handlers see a real motion over time.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
  }

  protected static String lastToast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** Whether some visible TextView under v shows text containing s. */
  protected static boolean shows(View v, String s) {
    // A view that is not VISIBLE hides its whole subtree, so the search stops there; a match needs
    // every ancestor on the path to be visible.
    if (v.getVisibility() != View.VISIBLE) return false;
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
    if (v instanceof ViewGroup) {
      // Depth-first; the first matching descendant ends the search.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
    }
    return false;
  }
}
