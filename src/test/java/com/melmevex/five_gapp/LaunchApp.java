/*
 * Runs the app by hand instead of asserting anything. The test method wraps run in
 * try-with-resources, so the backend closes even when the app throws. run passes the current
 * activity through each stage in order: the looper driver, which follows newly started screens,
 * then the optional clicks, each followed by more running, then dump and capture. capture is
 * public and static because the other test classes also use it to save screenshots.
 */
package com.melmevex.five_gapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import com.melmevex.five_gapp.server.Backend;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app: not part of the suite (the name does not match Surefire's *Test pattern).
 * It starts the replacement backend first (stubs/server) and closes it at the end.
 * Run it with:  mvn -q test -Dtest=LaunchApp   (optionally -Dlaunch.seconds=N, -Dlaunch.first=false
 * for a later run, -Dlaunch.click=id1,id2 to click views by id name, or tabN for a bottom tab by index,
 * each followed by 3 s)
 * It launches the launcher Activity, lets it run, follows the activities it starts, prints
 * logcat, the view tree of the screen it ends on, and saves target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class LaunchApp {
  static { ShadowLog.stream = System.out; }

  @Test public void launch() throws Exception {
    // try-with-resources closes the backend even when run throws.
    try (Backend backend = Backend.start()) {
      run();
    }
  }

  private static void run() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Only an explicit launch.first=false presets the flag, imitating a later launch. With the
    // default "true", the preferences are left as the app finds them.
    if (!Boolean.parseBoolean(System.getProperty("launch.first", "true"))) {
      app.getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
    }
    // The entry activity is found through the package manager's launcher intent from the manifest
    // rather than named here.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    System.out.println("launching " + intent.getComponent().flattenToShortString());
    // asSubclass throws ClassCastException if the launcher class is not an Activity.
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // Integer.getInteger falls back to 3 seconds when launch.seconds is missing or not a number.
    Activity activity = run(Robolectric.buildActivity(cls, intent).setup().get(), Integer.getInteger("launch.seconds", 3));
    // An unset launch.click splits into a single empty string, which the next line skips, so no
    // clicks run by default.
    for (String name : System.getProperty("launch.click", "").split(",")) {
      if (name.isEmpty()) continue;
      // getIdentifier returns 0 when no id resource has that name.
      int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
      TabHost tabs = activity instanceof TabActivity ? ((TabActivity) activity).getTabHost() : null;
      // A name of "tab" plus one digit is taken as a tab index: charAt(3) - '0' turns "tab2" into
      // 2, so only tabs 0 to 9 can be named.
      View v = tabs != null && name.matches("tab\\d") // the tabs share their ids: tapped by index
          ? tabs.getTabWidget().getChildTabViewAt(name.charAt(3) - '0')
          : activity.findViewById(id);
      if (v == null && tabs != null) v = tabs.getCurrentView().findViewById(id); // an Intent tab's activity
      System.out.println("click #" + name + (v == null ? ": not on this screen" : ""));
      if (v != null) {
        v.performClick();
        // Each click is followed by 3 seconds of running, and the activity returned becomes the
        // target of the next click.
        activity = run(activity, 3);
      }
    }
    dump(activity.getWindow().getDecorView(), "");
    System.out.println("screenshot: " + capture(activity, "launch"));
  }

  /** Lets the app run for some seconds (the main looper's clock moving with real time), following the screens it opens. */
  private static Activity run(Activity activity, int seconds) throws Exception {
    // The loop ends on wall-clock time. Each pass advances the main looper 20 ms and then sleeps
    // 20 ms, so work on other threads gets real time while the app's clock keeps pace.
    long end = System.currentTimeMillis() + 1000L * seconds;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      // Only one started intent is taken per pass. Its activity is built and set up, then becomes
      // the tracked one; the previous activity is not finished or destroyed.
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        System.out.println("started " + next.getComponent().flattenToShortString());
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      }
      Thread.sleep(20);
    }
    return activity;
  }

  /**
   * Prints one line per view, indenting two spaces per level, with its class, id name, TextView
   * text, and "(hidden)" when it is not VISIBLE.
   */
  private static void dump(View v, String indent) {
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    // Views whose id is not positive get no name, since they have no resource entry to look up.
    String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
  }

  /** Draws an activity's decor view into a PNG under target/screenshots/. */
  public static File capture(Activity activity, String name) throws Exception {
    // Idles first so pending layout and posted work finish before drawing.
    shadowOf(Looper.getMainLooper()).idle();
    View decor = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; createBitmap throws if either dimension is
    // zero.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The path is relative to the working directory and made absolute so the printed location can
    // be opened. mkdirs creates the folder, and a later capture under the same name overwrites the
    // file.
    File out = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so the quality argument has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    return out;
  }
}
