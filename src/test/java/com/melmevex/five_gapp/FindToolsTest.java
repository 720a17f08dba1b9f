/*
 * Robolectric tests of the Find tab's tools, each entered from a FindPage placed in a bare host
 * activity. A row or button is tapped, the intent it started is launched as its activity, and the
 * test polls until the backend's reply reaches the views. Any store changes are made under the
 * store's lock before the screen loads. Private helpers lay out and click list rows and return the
 * next started intent, answer an album pick with a fake content cursor, read the HTML a WebView
 * was given, and read which arrow drawable a row shows.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.melmevex.five_gapp.activity.AnswerQuestionActivity;
import com.melmevex.five_gapp.activity.AskQuetionActivity;
import com.melmevex.five_gapp.activity.DailyListActivity;
import com.melmevex.five_gapp.activity.DistinguishResult;
import com.melmevex.five_gapp.activity.DistinguishSuggestion;
import com.melmevex.five_gapp.activity.FindPageUtilities;
import com.melmevex.five_gapp.activity.GrowTask;
import com.melmevex.five_gapp.activity.HotSuggestion;
import com.melmevex.five_gapp.activity.IntegralLogActivity;
import com.melmevex.five_gapp.activity.MakeIntegralWebViewActivity;
import com.melmevex.five_gapp.activity.RankList;
import com.melmevex.five_gapp.activity.RankListItemUserInfoActivity;
import com.melmevex.five_gapp.activity.WebViewActivity;
import com.melmevex.five_gapp.page.FindPage;
import com.melmevex.five_gapp.server.Catalog;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Find tab's tools (jobs 27-32, 58, 62), each reached from FindPage as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FindToolsTest extends AppTest {
  /**
   * Set by findPage; tapRow and openRow read the intents the page started from this activity.
   */
  private Activity host;

  /** The Find tab in a host activity, as HomeActivity builds it. */
  private FindPage findPage() {
    // A plain Activity hosts the page; FindPage gets 0 and 0 for its two int arguments.
    host = Robolectric.buildActivity(Activity.class).setup().get();
    FindPage page = new FindPage(host, 0, 0);
    host.setContentView(page);
    return page;
  }

  /** Taps row pos of the list (after laying it out) and returns what that started from a. */
  private static Intent tapRow(Activity a, ListView list, int pos) {
    // populateItems lays the rows out so performItemClick finds a child at pos. The intent
    // returned is null if the click started nothing.
    shadowOf(list).populateItems();
    shadowOf(list).performItemClick(pos);
    return nextStarted(a);
  }

  /** A Find tab list row (0 = I'll answer ... 6 = utilities), opened by a logged-in user. */
  private Activity openRow(int row, Class<? extends Activity> expected) {
    ListView rows = findPage().findViewById(R.id.list_select);
    Intent i = tapRow(host, rows, row);
    // A tap that started nothing makes this throw NullPointerException instead of failing the
    // assertion.
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return launch(expected, i);
  }

  private static String webHtml(Activity a) throws InterruptedException {
    WebView web = a.findViewById(R.id.web_view);
    // The page's HTML comes from a background request, so this waits until loadDataWithBaseURL has
    // been called at all.
    idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    return shadowOf(web).getLastLoadDataWithBaseURL().data;
  }

  /** Answers the album pick a started for result with the picture at path. */
  private static void pickPicture(Activity a, String path) {
    // The shadow resolver maps this uri to a one-row cursor whose DATA column holds path, so a
    // query for DATA on the picked uri yields the test's file.
    Uri uri = Uri.parse("content://gallery.example/images/7");
    RoboCursor c = new RoboCursor();
    c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
    c.setResults(new Object[][] {{path}});
    shadowOf(a.getContentResolver()).setCursor(uri, c);
    // An empty stream is registered as well, for code that opens the uri directly instead of
    // querying it.
    shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[0]));
    // The album pick must be the next started intent, so nothing else may be started between the
    // click and this call.
    Intent pick = nextStarted(a);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
  }

  private static int arrowOf(ListView list, int row) {
    shadowOf(list).populateItems();
    // Reads which drawable resource the row's arrow image was created from; the grow-task test
    // uses this as the row's done or open flag.
    return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.click_to_right)).getDrawable()).getCreatedFromResId();
  }

  /** Job 27: the digest's issues newest first; an article's page comes from the server. */
  @Test public void dailyDigestArticle() throws Exception {
    findPage().findViewById(R.id.daily).performClick();
    DailyListActivity daily = launch(DailyListActivity.class, nextStarted(host));
    assertTrue(shows((View) daily.findViewById(R.id.button_return).getParent(), "返回"));
    ListView list = daily.findViewById(R.id.daily_listview);
    // The adapter counts the three issues plus one more item.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 + 1));
    shadowOf(list).populateItems();
    // Row 0 holds the newest issue, which shows its date and its first headline.
    assertTrue(shows(list.getChildAt(0), "2026-12-14"));
    assertTrue(shows(list.getChildAt(0), "高手进阶：阵型克制表"));
    list.getChildAt(0).findViewById(R.id.center_ll).performClick();
    Intent read = nextStarted(daily);
    // The article is picked by a params string naming its pid, which WebViewActivity sends to the
    // server.
    assertEquals("pid=108", read.getStringExtra("params"));
    assertTrue(webHtml(launch(WebViewActivity.class, read)).contains("楔形阵克制横队"));

    // A pull-to-refresh that finds no issues empties the list.
    synchronized (store) {
      // Replacing papers with an empty array under the lock makes the next list request return no
      // issues.
      store.catalog.put("papers", new JSONArray());
    }
    // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh on it runs what
    // a pull runs, without simulating the gesture.
    Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
    refresh.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) refresh.get(daily.findViewById(R.id.daily_list_pullToRefreshView))).onRefresh();
    // After the refresh only the one extra item is left and the old issue's date is gone. This
    // waits on layout because the list shows the change only after a layout pass.
    assertTrue(idleUntilLaidOut(() -> list.getCount() == 1 && !shows(list, "2026-12-14")));
  }

  /** Job 28: hot picks (login needed), in the server's list order, open their page, which the server serves. */
  @Test public void hotPickOpensItsPage() throws Exception {
    String uid = login("hot1").uid;
    synchronized (store) {
      // Giving the first catalog entry order 10 before the list loads checks that rows follow the
      // order field rather than catalog position.
      store.catalog.getJSONArray("hotpicks").getJSONObject(0).put("order", "10");
    }
    HotSuggestion hot = (HotSuggestion) openRow(3, HotSuggestion.class);
    ListView list = hot.findViewById(R.id.list_content);
    // Two picks plus one more adapter item.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2 + 1));
    Intent open = tapRow(hot, list, 0);
    // The link carries the logged-in user's uid as a query parameter.
    String link = "http://app.gamehub.example/strategys/2.html?uid=" + uid;
    assertEquals(link, open.getStringExtra("link"));
    WebView web = launch(WebViewActivity.class, open).findViewById(R.id.web_view);
    // The WebView loads the link itself; fetching it afterwards confirms the backend serves that
    // page.
    assertEquals(link, shadowOf(web).getLastLoadedUrl());
    assertTrue(get(link).contains("冬季庆典全攻略"));
  }

  /** Job 32: the utilities page lists the server's tools; a tool opens its page. */
  @Test public void utilitiesPageListsTools() throws Exception {
    login("tool1");
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    ListView list = tools.findViewById(R.id.list_content);
    // Exactly two adapter items, with no extra one; row 1 is the tool whose page is checked.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
    Intent open = tapRow(tools, list, 1);
    WebView web = launch(WebViewActivity.class, open).findViewById(R.id.web_view);
    assertEquals("http://app.portal.example/zother/toolpage?tid=2", shadowOf(web).getLastLoadedUrl());
    assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("新手常见问题"));
  }

  /** Job 62: the earn-points page shows the user's points and today's quiz; its button opens the points log. */
  @Test public void earnPointsPage() throws Exception {
    // login returns the store's own user object, so setting credit here changes what the backend
    // reports.
    login("earn1").credit = 35;
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    click(tools, R.id.make_integral);
    MakeIntegralWebViewActivity earn = launch(MakeIntegralWebViewActivity.class, nextStarted(tools));
    String html = webHtml(earn);
    // The HTML is the assertion message, so a failure prints the page.
    assertTrue(html, html.contains("earn1，你现在有 35 积分") && html.contains("今天还可以答 3 题"));
    click(earn, R.id.integral_log);
    started(earn, IntegralLogActivity.class);
  }

  /** Job 58, refused: a picture that is no catalog game's is not recognised; "no" leads to asking. */
  @Test public void unknownPictureIsNotRecognised() throws Exception {
    login("pic1");
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    File shot = File.createTempFile("shot", ".png");
    // A small file whose bytes match no catalog picture.
    Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    click(tools, R.id.distinguish_game);
    pickPicture(tools, shot.getPath());
    Intent open = nextStarted(tools);
    DistinguishResult result = launch(DistinguishResult.class, open);
    TextView name = result.findViewById(R.id.result_text);
    assertTrue(idleUntil(() -> name.getText().length() > 0));
    assertEquals(app().getString(R.string.not_distinguished), name.getText().toString());
    synchronized (store) {
      // The upload is stored even though the picture is not recognised.
      assertEquals(1, store.uploads.size());
    }
    click(result, R.id.result_no);
    started(result, AskQuetionActivity.class);

    // Closed (or turned) while it still uploads: its progress dialog goes with it.
    synchronized (store) { // the upload is answered once the screen is gone
      // setup() starts a second upload from the same intent. Holding the store lock while
      // destroy() runs keeps it unanswered, so the progress dialog is still up when the activity
      // goes away.
      Robolectric.buildActivity(DistinguishResult.class, open).setup().destroy();
    }
    // The latest dialog is that second screen's progress dialog, which destroy must have
    // dismissed.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  /** Job 29: the avatar task is open until the user uploads an avatar from it; then /conf marks it done. */
  @Test public void avatarTaskDoneChangesItsFlag() throws Exception {
    Store.User u = login("grow1");
    GrowTask grow = (GrowTask) openRow(4, GrowTask.class);
    ListView list = grow.findViewById(R.id.list_select);
    // Rows load from the server, so this polls until row 1 shows the open-task arrow; row 0
    // already shows right_icon, the done marker.
    assertTrue(idleUntil(() -> arrowOf(list, 1) == R.drawable.click_to_right));
    assertEquals(R.drawable.right_icon, arrowOf(list, 0));
    tapRow(grow, list, 1);
    // Tapping the avatar row shows a choice dialog; item 0 leads to the album pick answered next.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    File pic = File.createTempFile("head", ".png");
    // A real catalog image is copied so that the uploaded file is a readable picture.
    Files.copy(new File(Catalog.DIR, "img/avatar_default.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
    pickPicture(grow, pic.getPath());
    assertTrue(idleUntil(() -> app().getString(R.string.modify_user_info_success).equals(lastToast())));
    synchronized (store) {
      // The user's photo becomes the url of the first and only upload.
      assertEquals(store.uploads.get(0).url, u.photo);
    }
    // A fresh GrowTask reloads the flags from /conf; row 1 must now show right_icon.
    ListView again = launch(GrowTask.class).findViewById(R.id.list_select);
    assertTrue(idleUntil(() -> arrowOf(again, 1) == R.drawable.right_icon));
  }

  /** Job 30: users ranked by the answers they gave this week / month; a ranked user opens with their answers. */
  @Test public void rankingByAnswersOpensAUser() throws Exception {
    login("viewer");
    Store.User old = user("老玩家"), fresh = user("新玩家");
    // Times are in seconds. Within the week, old has two answers (both now) and fresh one. Within
    // the month, fresh has three (now, 10 and 12 days ago) and old two, and fresh's 40-day-old
    // answer counts in neither. So the week list puts old first with 2, and the month list puts
    // fresh first.
    long now = Json.now(), day = 86400;
    Store.Question q = ask(old, "1", "新手怎么选舰队？", 0, now);
    answer(fresh, q, "回答", now);
    answer(old, q, "回答", now);
    q = ask(fresh, "2", "龙骨传说哪个职业强？", 0, now);
    answer(old, q, "回答", now);
    answer(fresh, q, "回答", now - 10 * day);
    q = ask(old, "3", "王城怎么守？", 0, now);
    answer(fresh, q, "回答", now - 12 * day);
    answer(fresh, q, "回答", now - 40 * day);
    RankList rank = (RankList) openRow(5, RankList.class);
    ListView list = rank.findViewById(R.id.list_content);
    // The two ranked users; viewer gave no answers and is not listed.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
    shadowOf(list).populateItems();
    assertTrue(shows(list.getChildAt(0), "老玩家") && shows(list.getChildAt(0), "2") && shows(list.getChildAt(1), "新玩家"));
    // viewer has no answers in the week, so the own-rank field shows the unranked text.
    assertEquals("未上榜", text(rank, R.id.myTodayRank));
    RankListItemUserInfoActivity first = launch(RankListItemUserInfoActivity.class, tapRow(rank, list, 0));
    // Old is first in the week list, so the user screen shows rank 1 under the week title, since
    // the week list was selected.
    assertTrue(idleUntil(() -> text(first, R.id.this_month_order).equals("1")));
    assertEquals("本周排名", text(first, R.id.this_month_order_title));
    // Switches to the month ranking, where fresh is at row 0.
    click(rank, R.id.month_rank);
    Intent open = tapRow(rank, list, 0);
    assertEquals(fresh.uid, open.getStringExtra("uid"));
    RankListItemUserInfoActivity user = launch(RankListItemUserInfoActivity.class, open);
    ListView answers = user.findViewById(R.id.ask_list);
    // One item before, fresh's four answers (all of them, including the 40-day-old one) and one
    // item after.
    assertTrue(idleUntil(() -> answers.getAdapter().getCount() == 1 + 4 + 1));
    assertTrue(idleUntil(() -> {
      shadowOf(answers).populateItems();
      // Rows must be laid out before shows can find the header text, which gives the number of
      // ranked users, two.
      return shows(answers, "共2人上榜");
    }));
    assertTrue(shows(answers, "新玩家") && shows(answers, "龙骨传说哪个职业强？") && shows(answers, "王城怎么守？"));
    assertEquals("1", text(user, R.id.this_month_order));
  }

  /** Job 31: two quiz questions, one right (the catalog's points) and one wrong (none). */
  @Test public void quizRightAnswerEarnsPointsWrongNone() throws Exception {
    Store.User u = login("quiz1");
    findPage().findViewById(R.id.obtain_integral).performClick();
    AnswerQuestionActivity quiz = launch(AnswerQuestionActivity.class, nextStarted(host));
    TextView title = quiz.findViewById(R.id.question_title), result = quiz.findViewById(R.id.answer_description);
    // The title fills in once the question request returns.
    assertTrue(idleUntil(() -> title.getText().toString().contains("楔形阵")));
    assertTrue(shows(quiz.findViewById(R.id.answer_b), "B 横队"));
    // B is the right answer to the first question.
    click(quiz, R.id.answer_b);
    click(quiz, R.id.commit_answer);
    assertTrue(idleUntil(() -> shows(result, "恭喜你答对了")));
    click(quiz, R.id.next_btn);
    assertTrue(idleUntil(() -> title.getText().toString().contains("星门")));
    assertEquals("第二关", text(quiz, R.id.alter_title));
    // A is a wrong answer to the second question.
    click(quiz, R.id.answer_a);
    click(quiz, R.id.commit_answer);
    assertTrue(idleUntil(() -> shows(result, "你答错了")));
    // After a wrong pick, the mark on C, the right option, is shown.
    assertEquals(View.VISIBLE, quiz.findViewById(R.id.right_or_wrong_icon_c).getVisibility());
    synchronized (store) {
      // A new user starts with 100 points, as the closed-quiz test checks; the right answer adds 5
      // and the wrong one nothing, giving 105. Both answers count toward today's limit.
      assertEquals(105, u.credit);
      assertEquals(2, store.quizAnswersToday(u.uid));
    }
    WebView log = launch(IntegralLogActivity.class).findViewById(R.id.log_integral);
    // The log activity loads a URL; fetching it checks the balance and the entry for the right
    // answer.
    String page = get(shadowOf(log).getLastLoadedUrl());
    assertTrue(page.contains("当前积分：<span class=\"c\">105") && page.contains("每日答题答对"));
  }

  /** Job 31, refused: after three answers today the server gives no more questions. */
  @Test public void quizClosedAfterThreeAnswersToday() throws Exception {
    Store.User u = login("quiz2");
    synchronized (store) {
      for (String sid : new String[] {"1", "2", "3"}) {
        Store.QuizAnswer a = new Store.QuizAnswer();
        a.uid = u.uid;
        a.sid = sid;
        // Each answer gets a day key made of the first ten characters of Store.date for now, so
        // all three fall on today and reach the daily limit of three.
        a.day = Store.date(Json.now()).substring(0, 10);
        store.quizAnswers.add(a);
      }
    }
    AnswerQuestionActivity quiz = launch(AnswerQuestionActivity.class);
    ViewFlipper pages = quiz.findViewById(R.id.viewFlipper);
    TextView people = quiz.findViewById(R.id.challenge_number);
    // The flipper shows its second child, the closed page, and the challenge-number text gives one
    // participant.
    assertTrue(idleUntil(() -> pages.getDisplayedChild() == 1 && people.getText().toString().equals("1人参与了挑战")));
    // No question was loaded, and credit stays at the starting 100.
    assertEquals("", text(quiz, R.id.question_title));
    assertEquals(100, u.credit);
  }

  /** Job 58: a screenshot that is a catalog game's picture names the game and lists its questions. */
  @Test public void catalogPictureRecognisedListsItsQuestions() throws Exception {
    Store.User u = login("pic2");
    // One question on game 2 and one on game 1; only the game 2 question is expected in the list.
    Store.Question q = ask(u, "2", "龙骨传说怎么转职？", 0, Json.now());
    ask(u, "1", "星海远征的问题", 0, Json.now());
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    File shot = File.createTempFile("shot", ".png");
    // A copy of the catalog's own picture of game 2 makes the upload match that game.
    Files.copy(new File(Catalog.DIR, "img/game2.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
    click(tools, R.id.distinguish_game);
    pickPicture(tools, shot.getPath());
    DistinguishResult result = launch(DistinguishResult.class, nextStarted(tools));
    assertTrue(idleUntil(() -> shows(result.findViewById(R.id.result_text), "龙骨传说")));
    click(result, R.id.result_yes);
    Intent suggest = nextStarted(result);
    // Confirming the result passes the recognised game's id, 2.
    assertEquals("2", suggest.getStringExtra("gid"));
    DistinguishSuggestion questions = launch(DistinguishSuggestion.class, suggest);
    ListView list = questions.findViewById(R.id.list_search_result);
    // The one game 2 question plus one more adapter item; row 0 opens it by aid.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1 + 1));
    assertEquals(q.aid, tapRow(questions, list, 0).getStringExtra("aid"));
  }
}
