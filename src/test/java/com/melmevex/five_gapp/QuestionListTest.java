/*
 * Drives the question list screens (all questions, one game's questions, and the filter screen)
 * under Robolectric against the fake backend, checking paging, filtering, sort choices and retry
 * after a load-more that failed. The @Before method seeds the shared store with thirteen questions
 * whose timestamps fix their order. A first page shows ten questions, and the adapter always
 * counts one row beyond the questions. The helpers scroll to the last row to start the next page,
 * and they break plain http through the proxy port so that a load-more times out, then install the
 * backend as proxy again.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.FilterQuestion;
import com.melmevex.five_gapp.activity.MoreAskList;
import com.melmevex.five_gapp.activity.OneGameAskList;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionListTest extends AppTest {

  /** 11 questions about game 1 (the 4th with the top reward), then two about game 3, the older with the bigger reward. */
  @Before public void askAboutTwoGames() {
    Store.User ann = user("ann");
    long now = Json.now();
    // Times run from now-999 to now-989, so all of game 1 is older than both game 3 questions
    // (now-500, now-400). Newest first therefore lists 星海问题11 before 星海问题10, and only the fourth
    // carries a reward (80).
    for (int i = 1; i <= 11; i++) ask(ann, "1", "星海问题" + i, i == 4 ? 80 : 0, now - 1000 + i);
    ask(ann, "3", "王城攻略求助", 50, now - 500);
    ask(ann, "3", "王城哪里刷铁矿", 20, now - 400);
  }

  /**
   * getChildAt counts only visible children, so the first visible position is subtracted from the
   * adapter row: row 5 with position 3 first on screen reads child 2. The short idle lets the list
   * lay out before it is read.
   */
  static String title(ListView list, int row) {
    idleFor(50);
    return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.answer_title)).getText().toString();
  }

  /** The user's next scroll gesture brings the list's last row into view. */
  private static void scrollToEnd(ListView list) {
    ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    // Count minus two skips the extra row and lands on the last question. The touch-scroll state
    // is reported first so that LoadMoreListView sees this move as a user gesture.
    list.setSelection(list.getAdapter().getCount() - 2);
    idleFor(100);
  }

  /** A load-more request that gets no reply (network down). */
  private void failedLoadMore(ListView list) throws Exception {
    // Toasts are cleared first so lastToast can only match the timeout from this request.
    ShadowToast.reset();
    // Plain http now goes through a proxy on port 1 and gets no reply, until installAsProxy at the
    // end restores the route.
    System.setProperty("http.proxyPort", "1");
    scrollToEnd(list);
    assertTrue(idleUntil(() -> app().getString(R.string.network_timeout).equals(lastToast())));
    // Sleeps and idles after the toast so the failed request's callbacks settle before the backend
    // is reachable again.
    Thread.sleep(50);
    idleFor(100);
    backend.installAsProxy();
  }

  /** Job 14: all questions newest first with load-more, then the filter screen's game and reward choice. */
  @Test public void allQuestionsPagedThenFiltered() throws Exception {
    MoreAskList more = launch(MoreAskList.class);
    ListView list = more.findViewById(R.id.list_answers);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() > 1));
    // Newest first: the game 3 question asked at now-400 heads the list.
    assertEquals("王城哪里刷铁矿", title(list, 0));
    // Row 9 is the last question of the first page, so selecting it loads the other three: 13
    // questions plus the extra row.
    list.setSelection(9);
    idleFor(100);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 13 + 1));

    click(more, R.id.button_filter);
    Intent toFilter = nextStarted(more);
    FilterQuestion filter = launch(FilterQuestion.class, toFilter);
    GridView types = filter.findViewById(R.id.parent_category_grid);
    GridView games = filter.findViewById(R.id.sub_category_grid);
    // The game types come from the backend, so the grid is only clicked once all three have
    // loaded.
    assertTrue(idleUntil(() -> types.getAdapter().getCount() == 3));
    idleFor(100);
    assertTrue(shows(types, "策略"));
    // The second type fills the game grid with games 3 and 4.
    types.performItemClick(types.getChildAt(1), 1, 0);
    idleFor(100);
    assertTrue(shows(games, store.games.get("3").gname) && shows(games, store.games.get("4").gname));
    // Picking the first game and checking reward_only leaves only game 3's rewarded questions.
    games.performItemClick(games.getChildAt(0), 0, 0);
    ((CheckBox) filter.findViewById(R.id.reward_only)).setChecked(true);
    click(filter, R.id.filter_ok);
    assertTrue(filter.isFinishing());

    // The filter's result code and intent are handed back to the list by hand, because the two
    // screens were launched separately.
    shadowOf(more).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    // Both game 3 questions have a reward (50 and 20), so both remain, plus the extra row.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2 + 1));
    // 王城攻略求助 (reward 50, asked earlier) now comes before 王城哪里刷铁矿 (reward 20), the reverse of the
    // newest-first order at the top of this test.
    assertEquals("王城攻略求助", title(list, 0));
    assertEquals("王城哪里刷铁矿", title(list, 1));
  }

  /** Jobs 14 and 15: a load-more that got no reply is asked again, from the same page, on the next scroll. */
  @Test public void failedLoadMoreAskedAgain() throws Exception {
    MoreAskList more = launch(MoreAskList.class);
    ListView all = more.findViewById(R.id.list_answers);
    // The first page holds ten of the thirteen questions.
    assertTrue(idleUntil(() -> all.getAdapter().getCount() == 10 + 1));
    failedLoadMore(all);
    scrollToEnd(all);
    // The retry must fetch the same second page: exactly 13 rows means no question was skipped or
    // repeated.
    assertTrue(idleUntil(() -> all.getAdapter().getCount() == 13 + 1));

    // Game 1 has 11 questions, so its second page holds just one.
    OneGameAskList one = launch(OneGameAskList.class, new Intent(app(), OneGameAskList.class).putExtra("gid", "1"));
    ListView list = one.findViewById(R.id.list_answers);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 10 + 1));
    failedLoadMore(list);
    scrollToEnd(list);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 11 + 1));
  }

  /** Job 15: a game with no questions yet shows them once a sort choice finds some. */
  @Test public void oneGameShowsQuestionsAskedSinceItOpened() throws Exception {
    OneGameAskList one = launch(OneGameAskList.class, new Intent(app(), OneGameAskList.class).putExtra("gid", "2"));
    // Game 2 has no questions yet, so the no-result column is shown.
    assertTrue(idleUntil(() -> one.findViewById(R.id.no_result_column).getVisibility() == View.VISIBLE));
    // This question is added after the screen opened, so only a fresh fetch, started by the sort
    // choice below, can show it.
    ask(user("bob"), "2", "龙骨坐骑怎么得", 0, Json.now());
    click(one, R.id.button_filter);
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_filter_default).performClick();
    ListView list = one.findViewById(R.id.list_answers);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1 + 1));
    // A non-empty result must hide the no-result column and show the pull-refresh list again.
    assertEquals(View.GONE, one.findViewById(R.id.no_result_column).getVisibility());
    assertEquals(View.VISIBLE, one.findViewById(R.id.main_pull_refresh_view).getVisibility());
    assertEquals("龙骨坐骑怎么得", title(list, 0));
  }

  /** Job 15: a row's game label opens that game's questions; the sort popup's reward choice reorders them. */
  @Test public void oneGameSortedByPopup() throws Exception {
    MoreAskList more = launch(MoreAskList.class);
    ListView all = more.findViewById(R.id.list_answers);
    assertTrue(idleUntil(() -> all.getAdapter().getCount() > 1));
    idleFor(100);
    // Child 2 is the third newest question, 星海问题11, so its game label opens game 1's list.
    all.getChildAt(2).findViewById(R.id.label_game_name).performClick();
    OneGameAskList one = launch(OneGameAskList.class, nextStarted(more));
    ListView list = one.findViewById(R.id.list_answers);
    assertTrue(shows(one.findViewById(R.id.alter_title), store.games.get("1").gname));
    assertTrue(idleUntil(() -> list.getAdapter().getCount() > 1));
    assertEquals("星海问题11", title(list, 0));
    scrollToEnd(list);
    // The rest of game 1 is loaded before sorting, so the sort starts from a full list.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 11 + 1));
    list.setSelection(0);

    click(one, R.id.button_filter);
    PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(pop.isShowing());
    // Sorting by reward must put 星海问题4 first, since only it carries a reward (80), and the choice
    // closes the popup.
    pop.getContentView().findViewById(R.id.pop_filter_reward).performClick();
    assertTrue(idleUntil(() -> "星海问题4".equals(title(list, 0))));
    assertTrue(!pop.isShowing());
    scrollToEnd(list);
    // Paging the sorted list still ends with all 11 questions.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 11 + 1));
  }
}
