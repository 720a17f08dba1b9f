package com.melmevex.five_gapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melmevex.five_gapp.server.Backend;
import com.melmevex.five_gapp.server.Store;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: a fresh replacement backend per test, reached through the JVM proxy settings. */
public abstract class AppTest {
  protected Backend backend;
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
    long deadline = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      if (cond.getAsBoolean()) return true;
      Thread.sleep(10);
    }
    return false;
  }

  /** Moves the main looper's clock on, running the delayed work that falls due. */
  protected static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** A user stored by the backend, logged in on the phone as LoginActivity leaves it. */
  protected Store.User login(String username) {
    Store.User u;
    synchronized (store) {
      u = store.userByName(username);
      if (u == null) u = store.addUser(username, "pass1234");
    }
    app().getSharedPreferences("login", 0).edit().putBoolean("isLogin", true).commit();
    app().getSharedPreferences("saveUid", 0).edit().putString("uid", u.uid).putString("userName", u.username).commit();
    return u;
  }

  protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  protected static <T extends Activity> T launch(Class<T> cls) {
    return launch(cls, new Intent(app(), cls));
  }

  /** The activity the given one started last, or null. */
  protected static Intent nextStarted(Activity a) {
    return shadowOf(a).getNextStartedActivity();
  }

  protected static String lastToast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** Whether some visible TextView under v shows text containing s. */
  protected static boolean shows(View v, String s) {
    if (v.getVisibility() != View.VISIBLE) return false;
    if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
    }
    return false;
  }
}
