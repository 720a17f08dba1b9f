/*
 * Robolectric tests with native graphics cover the profile hub SelfInfoPage, the pages it opens
 * and OtherInfoActivity, so decoded pictures have real pixels that can be sampled. seed builds one
 * scenario by editing store under its lock and by posting to the backend's ask, forum and
 * subscription endpoints, in that order, because later posts need ids returned by earlier ones.
 * The tests launch screens, wait with idleUntil for asynchronous replies, and read list rows
 * through adapter getView calls. Red dots are recognised by the resource their background was
 * created from, and game pictures by the colour of their middle pixel.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.IntegralExchangeLogActivity2;
import com.melmevex.five_gapp.activity.LoginActivity;
import com.melmevex.five_gapp.activity.ManageSubscription;
import com.melmevex.five_gapp.activity.MyAskAnswer;
import com.melmevex.five_gapp.activity.MyAttentionFans;
import com.melmevex.five_gapp.activity.MyCollectionActivity;
import com.melmevex.five_gapp.activity.MyInfoActivity;
import com.melmevex.five_gapp.activity.MyPostReply;
import com.melmevex.five_gapp.activity.OtherInfoActivity;
import com.melmevex.five_gapp.activity.RegisterActivity;
import com.melmevex.five_gapp.activity.SelfInfoPage;
import com.melmevex.five_gapp.activity.SettingsActivity;
import com.melmevex.five_gapp.server.Catalog;
import com.melmevex.five_gapp.server.Store;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 59-60: the profile hub opened from the Me tab, the user's own pages, another user's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {
  /**
   * Set by seed; null in a test that does not call it.
   */
  private Store.User alice, bob, carol;
  /**
   * wid of bob's accepted answer to alice's question; opening the answers page must store it under
   * "askid" to mark the notice as seen.
   */
  private String bobsAnswer;

  /** alice (logged in) and bob answered each other's question (both accepted); she saved his, posted a
   *  topic, replied to his; follows carol; bob and carol follow her; she and bob subscribed to two games. */
  private void seed() throws Exception {
    // login makes alice the session user; bob and carol only exist on the server.
    alice = login("alice");
    bob = user("bob");
    carol = user("carol");
    synchronized (store) {
      alice.photo = Catalog.IMG + "admin.png";
      // Gender "1" is what makes bob's profile show the male icon.
      bob.gender = "1";
      // alice follows carol while bob and carol follow alice: she has 1 followed and 2 fans, carol
      // is mutual, and bob, whom she does not follow, is the one suggested stranger.
      store.follows.put(alice.uid, Arrays.asList(carol.uid));
      store.follows.put(bob.uid, Arrays.asList(alice.uid));
      store.follows.put(carol.uid, Arrays.asList(alice.uid));
      store.subscriptions.put(alice.uid, new ArrayList<>(Arrays.asList("1", "2")));
      // bob's subscriptions are the same games in reverse order, so his strip shows game2 before
      // game1.
      store.subscriptions.put(bob.uid, new ArrayList<>(Arrays.asList("2", "1")));
    }
    String hers = post("/ask/ask", "uid", alice.uid, "gid", "2", "title", "怎么过关").getJSONObject("data").getString("aid");
    String his = post("/ask/ask", "uid", bob.uid, "gid", "1", "title", "哪个职业强").getJSONObject("data").getString("aid");
    bobsAnswer = post("/ask/answer", "uid", bob.uid, "aid", hers, "content", "先升级").getJSONObject("data").getString("wid");
    // Each user accepts the other's answer, giving both an adopted count of 1.
    post("/ask/acceptanswer", "uid", alice.uid, "wid", bobsAnswer);
    String wid = post("/ask/answer", "uid", alice.uid, "aid", his, "content", "机甲师").getJSONObject("data").getString("wid");
    post("/ask/acceptanswer", "uid", bob.uid, "wid", wid);
    // Saving bob's question gives alice one collection entry and its red dot.
    post("/user/sub", "uid", alice.uid, "id", his, "type", "question");
    // alice's topic gets no replies, hence "0个回复"; her reply goes to bob's topic created next.
    post("/forum/addtopic", "uid", alice.uid, "typeid", "1", "content", "截图", "pic", "");
    String fid = post("/forum/addtopic", "uid", bob.uid, "typeid", "1", "content", "组队", "pic", "").getJSONObject("data").getString("fid");
    post("/forum/addreply", "uid", alice.uid, "fid", fid, "content", "算我一个", "pic", "");
  }

  /** The middle pixel of the picture a subscribed-games cell shows, 0 while none (the catalog's are of one colour). */
  private static int picture(View cell) {
    Drawable d = ((ImageView) cell.findViewById(R.id.certify_label_icon)).getDrawable();
    // A placeholder or missing picture is not a BitmapDrawable, so it counts as 0 until a decoded
    // image arrives.
    if (!(d instanceof BitmapDrawable)) return 0;
    Bitmap b = ((BitmapDrawable) d).getBitmap();
    return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
  }

  private static boolean redDot(Activity a, int id) {
    // A view has a red dot when its background was created from the button_right_top_redhot
    // resource.
    return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.button_right_top_redhot;
  }

  /** Clicks view id of a and returns what it started (checking the screen). */
  private static Intent open(Activity a, int id, Class<?> to) {
    click(a, id);
    return started(a, to);
  }

  /** The rows of a list once its first page is in, each as the texts of the given views joined by "|". */
  private static List<String> rows(ListView list, int... ids) throws Exception {
    // Waits until the list holds more items than footer views, i.e. the first page has arrived.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount()));
    List<String> rows = new ArrayList<>();
    for (int p = 0; p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
      // getView with no recycled view builds a fresh row for each position, so rows off screen are
      // read too.
      View row = list.getAdapter().getView(p, null, list);
      StringBuilder s = new StringBuilder();
      // Joins the texts with "|"; e.g. post_content, game_name and reply_count give
      // "怎么过关|龙骨传说|1个回答".
      for (int id : ids) s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
      rows.add(s.toString());
    }
    return rows;
  }

  private static List<String> rows(FragmentActivity a, int fragment, int... ids) throws Exception {
    // Finds the fragment by its container id and reads the list inside its view.
    return rows((ListView) a.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.listView), ids);
  }

  // 59
  @Test public void meTabOpensTheHubWithTheUsersProfileRedDotsSuggestionsAndLinks() throws Exception {
    SelfInfoPage loggedOut = launch(SelfInfoPage.class);
    // Logged out, the profile part of the hub is hidden and only login and register are offered.
    assertEquals(View.GONE, loggedOut.findViewById(R.id.lay_self_info_login_page).getVisibility());
    open(loggedOut, R.id.login, LoginActivity.class);
    open(loggedOut, R.id.register, RegisterActivity.class);

    seed();
    // The broadcast makes a page opened while logged out load the now logged-in user's data
    // without being reopened.
    app().sendBroadcast(new Intent("com.melmevex.login.success")); // the page opened logged out loads all of hers
    LinearLayout loggedOutSuggested = loggedOut.findViewById(R.id.recomm_focus_strangers);
    AdapterView<?> loggedOutGames = loggedOut.findViewById(R.id.scroll_subscript_games);
    // Two subscribed games plus one trailing cell give the strip 3 items.
    assertTrue(idleUntil(() -> loggedOutSuggested.getChildCount() == 1 && loggedOutGames.getAdapter().getCount() == 3 && redDot(loggedOut, R.id.my_answer)));
    SelfInfoPage hub = launch(SelfInfoPage.class, open(launch(MyInfoActivity.class), R.id.head, SelfInfoPage.class));
    assertTrue(idleUntil(() -> text(hub, R.id.nick_name).equals("alice")));
    assertEquals("新手玩家 Lv.1 100", text(hub, R.id.level_cn_name) + " " + text(hub, R.id.level_en_name) + " " + text(hub, R.id.credits_value));
    // Adopted 1, following 1 (carol), fans 2 (bob and carol).
    assertEquals("1 1 2", text(hub, R.id.my_adopt_number) + " " + text(hub, R.id.my_attention_number) + " " + text(hub, R.id.my_funs_number));
    ImageView head = hub.findViewById(R.id.self_head_icon);
    assertTrue(idleUntil(() -> head.getDrawable() instanceof BitmapDrawable // admin.png: solid #DC7828
        && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(8, 8) == 0xFFDC7828));

    // Something new on my questions (bob's answer) and in my collection; nothing on my topics or exchanges.
    assertTrue(idleUntil(() -> redDot(hub, R.id.my_answer)));
    assertTrue(redDot(hub, R.id.my_collection) && !redDot(hub, R.id.my_forum) && !redDot(hub, R.id.my_exchanged));
    View exchanged = hub.findViewById(R.id.my_exchanged); // its dot's corner clear of the screen's edge
    // The rightmost entry ends inside its parent's width.
    assertTrue(exchanged.getRight() < ((View) exchanged.getParent()).getWidth());
    open(hub, R.id.my_answer, MyAskAnswer.class);
    // Opening the answers page records bob's answer as seen, which clears the answer dot on the
    // hub and on a new hub while the collection dot stays.
    assertEquals(bobsAnswer, app().getSharedPreferences("isNoticeAvailable", 0).getString("askid", ""));
    SelfInfoPage again = launch(SelfInfoPage.class);
    assertTrue(idleUntil(() -> redDot(again, R.id.my_collection)));
    assertTrue(!redDot(hub, R.id.my_answer) && !redDot(again, R.id.my_answer));

    LinearLayout suggested = hub.findViewById(R.id.recomm_focus_strangers);
    assertTrue(idleUntil(() -> suggested.getChildCount() == 1));
    suggested.getChildAt(0).performClick();
    assertEquals(bob.uid, nextStarted(hub).getStringExtra("otherUid"));

    AdapterView<?> games = hub.findViewById(R.id.scroll_subscript_games);
    assertTrue(idleUntil(() -> games.getAdapter().getCount() == 3));
    // Cells follow alice's subscription order, game1 then game2.
    assertTrue(idleUntil(() -> picture(games.getChildAt(0)) == 0xFFE53935 && picture(games.getChildAt(1)) == 0xFF8E24AA)); // game1, game2
    // Position 2 is the trailing cell, which opens subscription management.
    games.performItemClick(null, 2, 0);
    started(hub, ManageSubscription.class);

    Intent fans = open(hub, R.id.my_funs_column, MyAttentionFans.class);
    // The fans page is opened on tab index 1 and gets both counts as string extras.
    assertEquals("1 1 2", fans.getIntExtra("index", 0) + " " + fans.getStringExtra("attention_number") + " " + fans.getStringExtra("funs_number"));
    open(hub, R.id.my_collection, MyCollectionActivity.class);
    open(hub, R.id.my_forum, MyPostReply.class);
    open(hub, R.id.my_exchanged, IntegralExchangeLogActivity2.class);
    open(hub, R.id.button_setting, SettingsActivity.class);
  }

  // 60
  @Test public void theHubsPagesShowTheUsersOwnRecordsAndAnotherUsersProfileShowsTheirs() throws Exception {
    seed();
    SelfInfoPage hub = launch(SelfInfoPage.class);
    assertTrue(idleUntil(() -> text(hub, R.id.nick_name).equals("alice")));
    MyAskAnswer qa = launch(MyAskAnswer.class, open(hub, R.id.my_answer, MyAskAnswer.class));
    assertEquals("我的提问(1) 我的回答(1)", text(qa, R.id.ask_btn) + " " + text(qa, R.id.answer_btn));
    // Each tab title carries its count; her question has bob's one answer.
    assertEquals(Arrays.asList("怎么过关|龙骨传说|1个回答"), rows(qa, R.id.ask_fragment, R.id.post_content, R.id.game_name, R.id.reply_count));
    assertEquals(Arrays.asList("机甲师|哪个职业强"), rows(qa, R.id.answer_fragment, R.id.post_content, R.id.post_name));

    MyCollectionActivity saved = launch(MyCollectionActivity.class, open(hub, R.id.my_collection, MyCollectionActivity.class));
    assertEquals(Arrays.asList("哪个职业强|1"), rows((ListView) saved.findViewById(R.id.listView), R.id.question_title, R.id.answer_num));

    MyPostReply forum = launch(MyPostReply.class, open(hub, R.id.my_forum, MyPostReply.class));
    assertEquals("我的发帖(1) 我的回帖(1)", text(forum, R.id.post_btn) + " " + text(forum, R.id.reply_btn));
    assertEquals(Arrays.asList("截图|0个回复"), rows(forum, R.id.post_fragment, R.id.post_content, R.id.reply_count));
    assertEquals(Arrays.asList("算我一个"), rows(forum, R.id.reply_fragment, R.id.post_content));

    TextView following = hub.findViewById(R.id.my_attention_number);
    // Waits for the hub's counts to load before opening the following/fans page.
    assertTrue(idleUntil(() -> following.getText().toString().equals("1")));
    MyAttentionFans people = launch(MyAttentionFans.class, open(hub, R.id.my_attention_column, MyAttentionFans.class));
    assertEquals("我的关注(1) 我的粉丝(2)", text(people, R.id.attention_btn) + " " + text(people, R.id.fans_btn));
    assertEquals(Arrays.asList("carol|相互关注"), rows(people, R.id.attention_fragment, R.id.user_name, R.id.attention));
    // bob follows alice but she does not follow him back, so his row offers "加关注".
    assertEquals(Arrays.asList("bob|加关注", "carol|相互关注"), rows(people, R.id.fans_fragment, R.id.user_name, R.id.attention));

    LinearLayout suggested = hub.findViewById(R.id.recomm_focus_strangers);
    assertTrue(idleUntil(() -> suggested.getChildCount() == 1));
    suggested.getChildAt(0).performClick();
    OtherInfoActivity his = launch(OtherInfoActivity.class, nextStarted(hub));
    assertTrue(idleUntil(() -> text(his, R.id.nick_name).equals("bob")));
    // bob adopted 1 answer, follows 1 (alice), and has no fans.
    assertEquals("1 1 0", text(his, R.id.my_adopt_number) + " " + text(his, R.id.my_attention_number) + " " + text(his, R.id.my_funs_number));
    assertEquals(R.drawable.male, shadowOf(((ImageView) his.findViewById(R.id.user_gender)).getDrawable()).getCreatedFromResId());
    AdapterView<?> hisGames = his.findViewById(R.id.scroll_subscript_games);
    // His games appear in his own order, game2 then game1.
    assertTrue(idleUntil(() -> hisGames.getChildCount() == 2
        && picture(hisGames.getChildAt(0)) == 0xFF8E24AA && picture(hisGames.getChildAt(1)) == 0xFFE53935));
  }

  // 60: MyCollectionActivity's load-more asks for the next page.
  @Test public void collectionLoadsItsNextPageInsteadOfTheFirstAgain() throws Exception {
    Store.User dan = login("dan");
    for (int i = 1; i <= 10; i++) {
      post("/user/sub", "uid", dan.uid, "type", "question", "id", post("/ask/ask", "uid", dan.uid, "gid", "1", "title", "q" + i).getJSONObject("data").getString("aid"));
    }
    ListView list = launch(MyCollectionActivity.class).findViewById(R.id.listView);
    // The first page holds 9 of the 10 saved questions.
    assertEquals(9, rows(list, R.id.question_title).size());
    // Scrolling to position 8 triggers load-more, which must bring exactly the tenth question.
    assertTrue(scrollUntil(list, 8, () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10));
    list.setSelection(9);
    // Selecting the last row and waiting a second lets any further load finish.
    idleFor(1000);
    List<String> titles = rows(list, R.id.question_title);
    assertEquals(10, titles.size());
    // Ten distinct titles show that load-more fetched the next page rather than appending the
    // first page again.
    assertEquals(10, new HashSet<>(titles).size());
  }
}
