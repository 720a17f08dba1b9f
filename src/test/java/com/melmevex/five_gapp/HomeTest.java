/*
 * Drives WelcomActivity and HomeActivity under Robolectric against the shared test backend, then
 * checks screens, started intents and the preferences the app writes. It covers the splash advert
 * saved on one launch and shown on the next, the red-dot tab icons set from the catalog and
 * cleared when a tab opens, the tab-change broadcast, the offline toast, the question feed's
 * paging and the notice bar. Several tests remove advimg_savePath and wait for it to be refilled.
 * That refill is their sign that a fresh launch has handled the server's reply, so the assertions
 * after it see the refreshed state.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.melmevex.five_gapp.activity.AllMessageStyle;
import com.melmevex.five_gapp.activity.ForumDetail;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.QAactivity;
import com.melmevex.five_gapp.server.Store;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Home tab's jobs (jobs.md 2-5): splash advert, tab badges, the question feed, the notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
  /**
   * The preference file the app writes the advert path, newsid and paperid into; the tests read it
   * back to see what HomeActivity persisted.
   */
  private final SharedPreferences notices = app().getSharedPreferences("isNoticeAvailable", 0);

  /**
   * Returns the resource id the tab's icon drawable came from, so a test can tell the plain
   * selector from the red-dot one. It expects every tab view to hold an ImageView with id icon.
   */
  private static int tabIcon(HomeActivity home, int tab) {
    View icon = home.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.icon);
    return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
  }

  @Test public void splashAdvertSavedOnOneLaunchShownOnTheNext() throws Exception {
    // Sets "first" in "isFirst" to false so WelcomActivity takes its later-launch path, whose
    // timed wait the rest of the test measures.
    app().getSharedPreferences("isFirst", 0).edit().putBoolean("first", false).commit();
    ActivityController<WelcomActivity> left = Robolectric.buildActivity(WelcomActivity.class).setup();
    left.get().onBackPressed(); // Back during the wait: Home does not open
    left.pause().stop().destroy();
    // Idles past the whole wait measured below, where Home starts after 500 ms but by 1100 ms, so
    // a Home start queued by the activity left with Back would show up here.
    idleFor(1100);
    assertNull(nextStarted(left.get()));
    WelcomActivity first = launch(WelcomActivity.class);
    // No advert has been saved yet, so the advert area showRl stays hidden on this launch.
    assertEquals(View.GONE, first.findViewById(R.id.showRl).getVisibility());
    idleFor(500);
    assertNull(nextStarted(first));
    idleFor(600);
    // Home is what downloads the advert; the loop below waits until its saved file path appears in
    // the preferences.
    launch(HomeActivity.class, started(first, HomeActivity.class));
    assertTrue(idleUntil(() -> !notices.getString("advimg_savePath", "").isEmpty()));
    // The saved file decodes as a bitmap of the served height, so the complete image was written
    // to disk.
    assertEquals(1200, BitmapFactory.decodeFile(notices.getString("advimg_savePath", "")).getHeight());

    // Timed from before the launch, so both waits share one origin: with an advert shown, Home
    // starts between 1800 and 2100 ms, later than the 500 to 1100 ms window without one.
    long start = SystemClock.uptimeMillis();
    WelcomActivity second = launch(WelcomActivity.class);
    // On this later launch the saved advert is loaded into advertise_pic.
    assertNotNull(((ImageView) second.findViewById(R.id.advertise_pic)).getDrawable());
    idleFor(start + 1800 - SystemClock.uptimeMillis()); // the fade-in has moved the clock on already
    assertNull(nextStarted(second));
    idleFor(300);
    started(second, HomeActivity.class);
  }

  @Test public void tabBadgesLightFromConfAndClearWhenTheTabOpens() throws Exception {
    login("lin");
    // Writes to store under its own lock, as every store access in these tests does.
    synchronized (store) {
      // Seeds one paper with pid 7, so tab 3 gets a red dot and, once that tab opens, 7 is
      // remembered as paperid.
      store.catalog.put("papers", new JSONArray().put(new JSONObject().put("pid", 7)));
    }
    HomeActivity home = launch(HomeActivity.class);
    assertTrue(idleUntil(() -> tabIcon(home, 1) == R.drawable.message_redhot_selector)); // the catalog's two system messages
    // The id of the message at index 1 of store.messages is stored as newsid, the marker a later
    // launch compares new messages against.
    assertEquals(Integer.parseInt(store.messages.get(1).nid), notices.getInt("newsid", 0));
    assertEquals(R.drawable.find_redhot_selector, tabIcon(home, 3));

    // Opening tab 1 turns its icon back to the plain selector; tab 3 does the same below and
    // records the paper it has shown.
    home.getTabHost().getTabWidget().getChildAt(1).performClick();
    assertTrue(idleUntil(() -> tabIcon(home, 1) == R.drawable.messsage_selector));
    home.getTabHost().getTabWidget().getChildAt(3).performClick();
    assertTrue(idleUntil(() -> tabIcon(home, 3) == R.drawable.find_selector));
    assertEquals(7, notices.getInt("paperid", 0));

    // Both read in the message centre: a later launch leaves the Messages tab plain.
    AllMessageStyle system = launch(AllMessageStyle.class, new Intent(app(), AllMessageStyle.class).putExtra("message_type", 5));
    ListView list = system.findViewById(R.id.list_message);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3)); // and the footer
    // Taps both system-message rows. Each row view is built through the adapter, so the tap does
    // not depend on which rows are laid out as children.
    for (int p = 0; p < 2; p++) list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
    assertTrue(idleUntil(() -> {
      synchronized (store) {
        return store.messages.get(0).read && store.messages.get(1).read;
      }
    }));
    // Removing the saved path makes the next launch's advert download the signal that its reply
    // has been handled, so the icon check below runs after that refresh.
    notices.edit().remove("advimg_savePath").commit();
    HomeActivity again = launch(HomeActivity.class);
    assertTrue(idleUntil(() -> !notices.getString("advimg_savePath", "").isEmpty()));
    // With every message read, neither the first Home nor the new one shows a red dot on the
    // Messages tab.
    assertTrue(tabIcon(home, 1) == R.drawable.messsage_selector && tabIcon(again, 1) == R.drawable.messsage_selector);
  }

  @Test public void tabChangeBroadcastSelectsThatTab() {
    HomeActivity home = launch(HomeActivity.class);
    // Sends the custom tab-change broadcast for tabs 3, 1 and 0 in turn. idleFor(0) runs the
    // receiver on the main looper before the current tab is checked.
    for (int tab : new int[] {3, 1, 0}) {
      app().sendBroadcast(new Intent("custom.tabhost.change.tab").putExtra("index", tab));
      idleFor(0);
      assertEquals(tab, home.getTabHost().getCurrentTab());
    }
  }

  @Test public void offlineToastWhenNoNetwork() {
    HomeActivity home = launch(HomeActivity.class);
    // A connectivity broadcast with the network state left as it is raises no toast.
    app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idleFor(0);
    assertNull(lastToast());
    ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
    for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
      // Marks both mobile and Wi-Fi as DISCONNECTED, so the next broadcast finds no usable
      // network.
      shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }
    app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idleFor(0);
    assertEquals(home.getString(R.string.network_not_available), lastToast());
  }

  @Test public void homeFeedNewestFirstLoadsMoreAndOpensTheQuestion() throws Exception {
    Store.User u = user("mei");
    String newest = null;
    // Posts 11 questions and keeps the aid of the last one, 问题11, which is the newest.
    for (int i = 1; i <= 11; i++) {
      newest = post("/ask/ask", "uid", u.uid, "title", "问题" + i, "gid", "1", "pic", "", "credit", "").getJSONObject("data").getString("aid");
    }
    HomeActivity home = launch(HomeActivity.class);
    ListView list = home.findViewById(R.id.list_answers);
    // The first page holds 10 rows (footer excluded), newest first.
    assertTrue(idleUntil(() -> list.getCount() - list.getFooterViewsCount() == 10));
    assertTrue(shows(list.getChildAt(0), "问题11"));
    assertTrue(shows(list.getChildAt(1), "问题10"));

    // Scrolling to row 9, the last row loaded, fetches the next page, which brings the eleventh
    // and oldest question.
    assertTrue(scrollUntil(list, 9, () -> list.getCount() - list.getFooterViewsCount() == 11));
    assertTrue(shows(list.getAdapter().getView(10, null, list), "问题1"));

    // Returns to the top so child 0 is the newest question, whose aid is passed to QAactivity.
    list.setSelection(0);
    idleFor(0);
    list.performItemClick(list.getChildAt(0), 0, 0);
    assertEquals(newest, started(home, QAactivity.class).getStringExtra("aid"));
  }

  @Test public void noticeOpensItsTopicAndStaysClosedOnLaterLaunches() throws Exception {
    JSONObject notice = store.catalog.getJSONObject("notice");
    HomeActivity home = launch(HomeActivity.class);
    View bar = home.findViewById(R.id.float_notice);
    // the advert is fetched after the /conf reply is handled
    assertTrue(idleUntil(() -> !notices.getString("advimg_savePath", "").isEmpty()));
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertTrue(shows(bar, notice.getString("title")));

    // Tapping the notice text opens ForumDetail with the notice's id as fid.
    click(home, R.id.notice_text);
    assertEquals(notice.getString("id"), started(home, ForumDetail.class).getStringExtra("fid"));

    // Closing hides the bar, and the choice lasts: a later Home, once it has handled the reply
    // again, keeps the bar hidden.
    click(home, R.id.close_notice);
    assertEquals(View.GONE, bar.getVisibility());
    notices.edit().remove("advimg_savePath").commit();
    HomeActivity again = launch(HomeActivity.class);
    assertTrue(idleUntil(() -> !notices.getString("advimg_savePath", "").isEmpty()));
    assertEquals(View.GONE, again.findViewById(R.id.float_notice).getVisibility());
  }
}
