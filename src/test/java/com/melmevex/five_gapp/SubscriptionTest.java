/*
 * Drives the subscription screens against the in-process backend, reading and seeding its Store
 * directly. subs and subscribe take the store's lock because the backend's handler threads change
 * the same maps. touch feeds the drag grid synthetic events at a cell's centre. startedOnReply
 * waits for activities that start only once a server reply has arrived. Each test logs in its own
 * user, so the subscription lists of different tests never share an entry.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.melmevex.five_gapp.activity.AddSubscriptionGames;
import com.melmevex.five_gapp.activity.AddSuscriptionHint;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.ManageSubscription;
import com.melmevex.five_gapp.activity.SubspriptionGamesAskList;
import com.melmevex.five_gapp.customview.DragGridView;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppTest {

  /**
   * Returns the store's own list object, not a copy, or null when the user has no entry. Read
   * under the lock the backend writes under.
   */
  private List<String> subs(Store.User u) {
    synchronized (store) {
      return store.subscriptions.get(u.uid);
    }
  }

  /**
   * Replaces the user's whole list in the given order. It is wrapped in an ArrayList because
   * Arrays.asList is fixed-size and the backend adds and removes entries.
   */
  private void subscribe(Store.User u, String... gids) {
    synchronized (store) {
      store.subscriptions.put(u.uid, new java.util.ArrayList<>(Arrays.asList(gids)));
    }
  }

  /**
   * getLeft and getTop are relative to the parent, so the point is the cell's centre in the grid's
   * coordinates. Example: a cell at left 0, width 100, top 0, height 120 is touched at (50, 60).
   * Down time and event time are equal and metaState is 0.
   */
  private static void touch(View v, int action, View cell) {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
    v.dispatchTouchEvent(e);
  }

  /** Job 17: drag a cell to another place, save the order, then unsubscribe with a cell's corner button. */
  @Test public void manageReorderSaveAndUnsubscribe() throws Exception {
    Store.User u = login("mia");
    subscribe(u, "1", "2", "3");
    ManageSubscription m = launch(ManageSubscription.class,
        new Intent(app(), ManageSubscription.class).putExtra("preActivity", "SubspriptionGamesAskList"));
    DragGridView grid = m.findViewById(R.id.dragGridView);
    assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3));
    // Lets the grid lay out its children, so getChildAt finds the cells.
    idleFor(100);
    String a = store.games.get("1").gname, b = store.games.get("2").gname;
    assertTrue(shows(grid.getChildAt(0), a));

    // Press on cell 0, let 1000 ms pass, then move and release over cell 2. Order 1,2,3 becomes
    // 2,3,1: b moves to cell 0 and a to cell 2.
    touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
    idleFor(1000);
    touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
    touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
    idleFor(100);
    assertTrue(shows(grid.getChildAt(0), b) && shows(grid.getChildAt(2), a));
    click(m, R.id.save_order);
    assertTrue(idleUntil(() -> m.getString(R.string.save_subscript_games_order_success).equals(lastToast())));
    // Saving sends the shown order, and the store then holds exactly it.
    assertEquals(Arrays.asList("2", "3", "1"), subs(u));

    // The corner button of cell 1 (game 3) unsubscribes it: 2,3,1 becomes 2,1, and a moves to cell
    // 1.
    grid.getChildAt(1).findViewById(R.id.right_top).performClick();
    assertTrue(idleUntil(() -> m.getString(R.string.delete_subscript_games_success).equals(lastToast())));
    assertEquals(Arrays.asList("2", "1"), subs(u));
    idleFor(100);
    assertEquals(2, grid.getChildCount());
    assertTrue(shows(grid.getChildAt(1), a));

    click(m, R.id.button_return);
    started(m, SubspriptionGamesAskList.class);
  }

  /**
   * Registers a fake installed package with Robolectric's package manager; nonLocalizedLabel
   * becomes its label and flags may mark it as a system app.
   */
  private static void install(String pkg, String label, int flags) {
    PackageInfo p = new PackageInfo();
    p.packageName = pkg;
    p.applicationInfo = new ApplicationInfo();
    p.applicationInfo.packageName = pkg;
    p.applicationInfo.nonLocalizedLabel = label;
    p.applicationInfo.flags = flags;
    shadowOf(app().getPackageManager()).installPackage(p);
  }

  /** Job 18: installed non-system apps whose label contains a game's name are offered; tapping one subscribes it. */
  @Test public void autoSubscribeInstalledGames() throws Exception {
    Store.User u = login("leo");
    String a = store.games.get("1").gname, b = store.games.get("5").gname;
    // Of the three apps, only this one counts. Its label contains a's name and it is not a system
    // app. The second has b's exact name but FLAG_SYSTEM, and the third matches no game, so
    // exactly one match is expected.
    install("com.example.apps.starsea", a + " HD", 0);
    install("com.example.apps.preloaded", b, ApplicationInfo.FLAG_SYSTEM);
    install("com.example.apps.notes", "便签", 0);
    ManageSubscription m = launch(ManageSubscription.class,
        new Intent(app(), ManageSubscription.class).putExtra("preActivity", "null"));
    GridView matches = m.findViewById(R.id.auto_match_games);
    GridView mine = m.findViewById(R.id.dragGridView);
    // Waits until the store holds a subscription list for leo before tapping auto-subscribe.
    assertTrue(idleUntil(() -> subs(u) != null));

    click(m, R.id.auto_subscrip);
    assertTrue(idleUntil(() -> matches.getAdapter().getCount() > 0));
    idleFor(100);
    assertEquals(1, matches.getAdapter().getCount());
    assertTrue(shows(matches, a));
    // Tapping the only match subscribes game 1. The grid of subscribed games then shows it, the
    // store holds ["1"], and the match list is left empty.
    matches.performItemClick(matches.getChildAt(0), 0, 0);
    assertTrue(idleUntil(() -> mine.getAdapter().getCount() == 1));
    assertEquals(Arrays.asList("1"), subs(u));
    idleFor(100);
    assertTrue(shows(mine, a));
    assertEquals(0, matches.getAdapter().getCount());
  }

  /** The next activity a started that is of class cls, waiting for the server's reply that starts it. */
  private static Intent startedOnReply(Activity a, Class<?> cls) throws Exception {
    Intent[] found = new Intent[1];
    assertTrue(idleUntil(() -> {
      for (Intent i = nextStarted(a); i != null; i = nextStarted(a)) if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
      return found[0] != null;
    }));
    return found[0];
  }

  /** Job 16: Home's "my subscriptions" opens the hint with none, else their questions with one chip per game. */
  @Test public void subscribedGamesQuestionsFilteredByGame() throws Exception {
    Store.User u = login("kim");
    Store.User ann = user("ann");
    long now = Json.now();
    // The three questions are 100 s apart, so game 3's is the newest and game 1's the oldest.
    ask(ann, "1", "星海新手问题", 0, now - 300);
    ask(ann, "2", "龙骨开荒问题", 0, now - 200);
    ask(ann, "3", "王城城防问题", 0, now - 100);
    HomeActivity home = launch(HomeActivity.class);
    // kim has no subscriptions yet, so this opens the hint, whose button opens ManageSubscription
    // with preActivity SubspriptionGamesAskList.
    click(home, R.id.my_subscrition);
    AddSuscriptionHint hint = launch(AddSuscriptionHint.class, startedOnReply(home, AddSuscriptionHint.class));
    click(hint, R.id.i_want_subscription);
    assertEquals("SubspriptionGamesAskList", startedOnReply(hint, ManageSubscription.class).getStringExtra("preActivity"));

    // With games 3 and 1 subscribed, the list holds only their questions, newest first (game 3's
    // at now-100, then game 1's at now-300); game 2's is left out. The adapter counts one extra
    // row beyond the questions, hence 2 + 1.
    subscribe(u, "3", "1");
    click(home, R.id.my_subscrition);
    SubspriptionGamesAskList mine = launch(SubspriptionGamesAskList.class, startedOnReply(home, SubspriptionGamesAskList.class));
    LinearLayout chips = mine.findViewById(R.id.horizon_category);
    ListView list = mine.findViewById(R.id.list_answers);
    assertTrue(idleUntil(() -> chips.getChildCount() == 3 && list.getAdapter().getCount() == 2 + 1));
    // Chip 0 is "全部", followed by one chip per game in subscription order: 3, then 1.
    assertTrue(shows(chips.getChildAt(0), "全部") && shows(chips.getChildAt(1), store.games.get("3").gname));
    assertEquals("王城城防问题", QuestionListTest.title(list, 0));
    assertEquals("星海新手问题", QuestionListTest.title(list, 1));

    // Chip 2 is game 1, so only its question remains, plus the extra row.
    chips.getChildAt(2).findViewById(R.id.filter_item).performClick();
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1 + 1));
    assertEquals("星海新手问题", QuestionListTest.title(list, 0));
  }

  /** Job 19: search from Manage, tick two results, subscribe both, and Manage reloads them on return. */
  @Test public void searchAndSubscribeSeveral() throws Exception {
    Store.User u = login("zoe");
    Store.Game g = new Store.Game();
    g.gid = "7";
    g.gname = "泡泡龙大作战";
    g.category = "3";
    // Game 7 is added under the store's lock. By the assertion below, the search text then matches
    // two games, 5 and 7.
    synchronized (store) {
      store.games.put(g.gid, g);
    }
    ManageSubscription m = launch(ManageSubscription.class, new Intent(app(), ManageSubscription.class).putExtra("preActivity", "null"));
    click(m, R.id.i_want_to_subscrip);
    // peek leaves the request in the queue, so getNextStartedActivityForResult below can still
    // take it to deliver the result.
    AddSubscriptionGames add = launch(AddSubscriptionGames.class, shadowOf(m).peekNextStartedActivityForResult().intent);
    type(add, R.id.search_edit, "泡泡");
    ListView results = add.findViewById(R.id.list_subscription_games);
    assertTrue(idleUntil(() -> results.getAdapter().getCount() == 2));
    idleFor(100);
    ((CheckBox) results.getChildAt(0).findViewById(R.id.confirm_subscript_checkbox)).setChecked(true);
    ((CheckBox) results.getChildAt(1).findViewById(R.id.confirm_subscript_checkbox)).setChecked(true);
    click(add, R.id.i_want_to_subscrip);
    assertTrue(idleUntil(() -> add.getString(R.string.subscript_games_success).equals(lastToast())));
    assertEquals(new java.util.HashSet<>(Arrays.asList("5", "7")), new java.util.HashSet<>(subs(u)));

    // Going back from the add screen sets RESULT_OK.
    add.onBackPressed();
    assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    // The result is delivered to ManageSubscription by hand, and it then reloads its grid with
    // both new games.
    shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    GridView grid = m.findViewById(R.id.dragGridView);
    assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
  }

  /**
   * Counts the lines logged under tag "test" that end in the search path: one per search the app
   * sends.
   */
  private static long searches() {
    return ShadowLog.getLogsForTag("test").stream().filter(l -> l.msg.endsWith("/game/searchgame")).count();
  }

  /** Job 19's refusal: clearing the search box sends no search and keeps the last results. */
  @Test public void emptySearchSendsNothing() throws Exception {
    login("ray");
    AddSubscriptionGames add = launch(AddSubscriptionGames.class,
        new Intent(app(), AddSubscriptionGames.class).putExtra("PreActivity", "ManageSubscription"));
    type(add, R.id.search_edit, "远征");
    ListView results = add.findViewById(R.id.list_subscription_games);
    assertTrue(idleUntil(() -> results.getAdapter().getCount() == 1));
    assertEquals(1, searches());
    // The cancel button sits to the right of the search box.
    assertTrue(add.findViewById(R.id.search_cancel).getLeft() > add.findViewById(R.id.search_edit).getRight());
    click(add, R.id.search_cancel);
    // A full second passes, so a delayed search would have been sent by now. Clearing the box
    // leaves the count at 1 and keeps the one result.
    idleFor(1000);
    assertEquals("", text(add, R.id.search_edit));
    assertEquals(1, searches());
    assertEquals(1, results.getAdapter().getCount());
    assertEquals(View.GONE, add.findViewById(R.id.search_cancel).getVisibility());
  }
}
