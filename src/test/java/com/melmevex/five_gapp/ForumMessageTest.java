/*
 * Robolectric tests of the message centre and the forum, run with native graphics. They seed
 * messages and topics straight into the backend's store, open screens with intents carrying
 * message_type or fid, and check both what the lists show and what the store holds after the app's
 * requests. Rows are read by asking the adapter for a view, so they need no layout, while paging
 * and pull-to-refresh go through the base class's scroll and layout helpers and a reflected
 * refresh listener.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.AddTopic;
import com.melmevex.five_gapp.activity.AllMessageStyle;
import com.melmevex.five_gapp.activity.ForumActivity;
import com.melmevex.five_gapp.activity.ForumDetail;
import com.melmevex.five_gapp.activity.FullScreenImages;
import com.melmevex.five_gapp.activity.WebViewActivity;
import com.melmevex.five_gapp.customview.LoadMoreListView;
import com.melmevex.five_gapp.page.MessagePage;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 20-26: message centre, a category's messages, deleting them, forum topics, posting, replying, reporting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumMessageTest extends AppTest {

  /**
   * A topic stored directly, published now, with no type; thumb may be empty for no picture.
   */
  private Store.Topic topic(Store.User u, String content, String thumb) {
    synchronized (store) {
      Store.Topic t = new Store.Topic();
      t.fid = store.newId();
      t.uid = u.uid;
      t.content = content;
      t.thumb = thumb;
      t.pubTime = Store.date(Json.now());
      store.topics.add(t);
      return t;
    }
  }

  private Store.Message replyMessage(Store.User to, String fid) {
    synchronized (store) {
      // Type 3 with attribute fid pointing at the topic is the reply notification, the same shape
      // test 25 expects the server to create; bob and the reply text are what the list rows are
      // checked for.
      return store.notify(to.uid, 3, "1", "我的舰队", "好厉害", "bob", "fid", fid);
    }
  }

  /** Row p of a list as its adapter draws it (headers and the load-more footer count). */
  private static View row(ListView list, int p) {
    // getView with no recycled view builds the row from the adapter, so it works before layout and
    // for rows not on screen; the view is not a child of the list.
    return list.getAdapter().getView(p, null, list);
  }

  private static void pullToRefresh(Activity a) throws Exception {
    // SwipeRefreshLayout keeps its listener in a private field; calling it runs what a pull would
    // run.
    Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
    f.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.main_pull_refresh_view))).onRefresh();
  }

  // 20
  @Test public void messageCentreShowsUnreadCountsAndOpensACategoryAfterLogin() throws Exception {
    Store.User alice = login("alice");
    // Two unread replies, so the topics badge should read 2.
    replyMessage(alice, "1");
    replyMessage(alice, "1");
    // HomeActivity's Messages tab holds this page (HomeActivity.createTabContent).
    Activity home = launch(Activity.class);
    // A plain Activity hosts MessagePage.
    View page = new MessagePage(home);
    home.setContentView(page);
    TextView topics = page.findViewById(R.id.my_ask_topics_status_isnew);
    // The badges appear only once the unread counts arrive from the backend.
    assertTrue(idleUntil(() -> topics.getVisibility() == View.VISIBLE));
    assertEquals("2", topics.getText().toString());
    assertEquals("2", ((TextView) page.findViewById(R.id.system_message_isnew)).getText().toString());
    // No answers to her questions, so that badge stays hidden.
    assertEquals(View.GONE, page.findViewById(R.id.my_ask_status_isnew).getVisibility());

    page.findViewById(R.id.my_ask_topics_status).performClick();
    // Opening the topics category passes message_type 2, and its badge is hidden at once.
    assertEquals(2, started(home, AllMessageStyle.class).getIntExtra("message_type", -1));
    assertEquals(View.GONE, topics.getVisibility());

    // After logging out, a category click shows a dialog and starts no activity.
    app().getSharedPreferences("login", 0).edit().putBoolean("isLogin", false).commit();
    page.findViewById(R.id.system_message).performClick();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertNull(nextStarted(home));
  }

  // 21
  @Test public void openingAMessageMarksItReadAndOpensItsTopic() throws Exception {
    Store.User alice = login("alice");
    Store.Message m = replyMessage(alice, "1");
    String link = "https://app.portal.example/news/sysnewspage?id=s2";
    synchronized (store) {
      store.catalog.getJSONArray("systemMessages").getJSONObject(1).put("url", link); // delivered at the first list
    }
    AllMessageStyle screen = launch(AllMessageStyle.class, new Intent(app(), AllMessageStyle.class).putExtra("message_type", 2));
    ListView list = screen.findViewById(R.id.list_message);
    // The one reply message plus one more adapter item.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
    View first = row(list, 0);
    assertTrue(shows(first, "bob") && shows(first, "回复了您的话题") && shows(first, "好厉害"));
    assertEquals(View.VISIBLE, first.findViewById(R.id.is_item_new).getVisibility());

    // The click uses the view built by row, at position 0 with id 0.
    list.performItemClick(first, 0, 0);
    assertEquals("1", started(screen, ForumDetail.class).getStringExtra("fid"));
    // Marking the message read is a request made after the click, so this polls the store under
    // its lock.
    assertTrue(idleUntil(() -> {
      synchronized (store) {
        return m.read;
      }
    }));

    // Gift codes she grabbed read as given, not as being verified.
    post("/zmall/mallexchange", "uid", alice.uid, "mid", "301");
    post("/zmall/mallexchange", "uid", alice.uid, "mid", "303");
    AllMessageStyle gifts = launch(AllMessageStyle.class, new Intent(app(), AllMessageStyle.class).putExtra("message_type", 4));
    ListView giftList = gifts.findViewById(R.id.list_message);
    assertTrue(idleUntil(() -> giftList.getAdapter().getCount() == 3));
    // Rows 0 and 1 must show the received wording and never the verifying wording.
    for (int p = 0; p < 2; p++) assertTrue(shows(row(giftList, p), "您已领取「") && !shows(row(giftList, p), "正在验证"));

    // A system message opens its page, an https address as it is.
    AllMessageStyle system = launch(AllMessageStyle.class, new Intent(app(), AllMessageStyle.class).putExtra("message_type", 5));
    ListView sysList = system.findViewById(R.id.list_message);
    // The seeded system messages plus one more item. Row 0 is the catalog's second entry, whose
    // url was changed above, so it is listed before the first.
    assertTrue(idleUntil(() -> sysList.getAdapter().getCount() == 3));
    sysList.performItemClick(row(sysList, 0), 0, 0);
    WebView web = launch(WebViewActivity.class, started(system, WebViewActivity.class)).findViewById(R.id.web_view);
    assertEquals(link, shadowOf(web).getLastLoadedUrl());
    // Fetching the link confirms the backend serves that page.
    assertTrue(get(link).contains("社区规则更新"));
  }

  // 22
  @Test public void deletingReadMessagesRemovesThemOnTheServerAndInTheList() throws Exception {
    Store.User alice = login("alice");
    Store.Message read = replyMessage(alice, "1");
    Store.Message unread = replyMessage(alice, "1");
    // Only one of the two is marked read, on the store's own object.
    read.read = true;
    AllMessageStyle screen = launch(AllMessageStyle.class, new Intent(app(), AllMessageStyle.class).putExtra("message_type", 2));
    ListView list = screen.findViewById(R.id.list_message);
    // Two messages plus one more adapter item.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));

    click(screen, R.id.clear_message);
    // The delete choices are in a popup window, reached through the application shadow.
    shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_delete_have_read).performClick();
    // One row goes; the row left at 0 is the unread message, still marked new.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
    assertEquals("删除成功", lastToast());
    assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.is_item_new).getVisibility());
    synchronized (store) {
      assertFalse(store.messages.contains(read));
      assertTrue(store.messages.contains(unread));
    }
  }

  /** The forum over the two pinned topics and alice's eleven, its first page shown. */
  private ForumActivity forumOfElevenTopics() throws Exception {
    Store.User alice = login("alice");
    // Topics 1 to 11, so the newest is topic 11; with the two pinned topics the forum holds
    // thirteen.
    for (int i = 1; i <= 11; i++) topic(alice, "话题" + i, "");
    ForumActivity forum = launch(ForumActivity.class);
    ListView list = forum.findViewById(R.id.forum_list);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 11));
    return forum;
  }

  // 23
  @Test public void forumListsPinnedTopicsFirstThenNewestPagedAndRefreshed() throws Exception {
    ForumActivity forum = forumOfElevenTopics();
    ListView list = forum.findViewById(R.id.forum_list);
    // Pinned topics come first and show the top icon.
    assertTrue(shows(row(list, 0), "【公告】"));
    assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.top_icon).getVisibility());
    // After the two pinned rows, row 2 is the newest topic.
    assertTrue(shows(row(list, 2), "话题11"));

    // Once the second page is added, all thirteen topic rows plus one more item are in the list.
    assertTrue(scrollUntil(list, 9, () -> list.getAdapter().getCount() == 14));

    topic(login("alice"), "刚发的话题", "");
    assertTrue(scrollUntil(list, 0, () -> list.getFirstVisiblePosition() == 0)); // a pull starts at the top
    pullToRefresh(forum);
    // After the refresh the list drops back to its first page of 11 items, with the new topic at
    // row 2.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 11 && shows(row(list, 2), "刚发的话题")));
    list.performItemClick(row(list, 2), 2, 0);
    // The new topic is the last one added to store.topics.
    assertEquals(store.topics.get(store.topics.size() - 1).fid, nextStarted(forum).getStringExtra("fid"));
  }

  // 23: a load-more whose request fails asks for the same page again on the next scroll.
  @Test public void forumLoadMoreAfterAFailureAsksForTheSamePage() throws Exception {
    LoadMoreListView list = forumOfElevenTopics().findViewById(R.id.forum_list);

    // Port 0 takes any free port; the thread accepts and closes each connection until the socket
    // is closed.
    try (ServerSocket dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) { // hangs up on each request
      new Thread(() -> {
        try {
          while (true) dead.accept().close();
        } catch (IOException closed) {
        }
      }).start();
      // Pointing the proxy port at this socket makes the next load-more request fail, and the test
      // waits for the network-failure toast.
      System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
      assertTrue(scrollUntil(list, 9, () -> "网络连接超时，请稍后重试".equals(lastToast())));
    }
    // Restores the backend as the proxy before the list asks again.
    backend.installAsProxy();
    // Sends the list the touch-scroll state a new scroll would, before scrolling back to row 9.
    list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    assertTrue(scrollUntil(list, 9, () -> list.getAdapter().getCount() == 14));
    // Rows 2 to 12 list topics 11 down to 1, so row 10 holds topic 3; this shows the second page
    // was not skipped.
    assertTrue(shows(row(list, 10), "话题3"));
  }

  // 24
  @Test public void postingATopicWithTypeAndPictureStoresIt() throws Exception {
    Store.User alice = login("alice");
    AddTopic add = launch(AddTopic.class);
    ((Spinner) add.findViewById(R.id.add_topic_spinner)).setSelection(2, false);
    // Lets the selection callback, posted to the looper, run before typing.
    idleFor(100);
    // The ampersand checks that the content reaches the server intact through the form encoding.
    type(add, R.id.input_edit, "晒晒我的舰队 & 截图");
    ((LinearLayout) add.findViewById(R.id.select_pic_column)).getChildAt(0).findViewById(R.id.body_img).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
    Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
    // The camera result carries a 64x48 bitmap in the data extra.
    shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    click(add, R.id.publish_action);
    // The screen closes only after a successful publish.
    assertTrue(idleUntil(add::isFinishing));
    assertEquals("发表成功", lastToast());
    synchronized (store) {
      Store.Topic t = store.topics.get(store.topics.size() - 1);
      assertEquals(alice.uid, t.uid);
      assertEquals("3", t.typeid);
      assertEquals("晒晒我的舰队 & 截图", t.content);
      // The topic's thumb is the url of the first upload, the camera picture.
      assertEquals(store.uploads.get(0).url, t.thumb);
    }
  }

  // 24, refused
  @Test public void anEmptyTopicIsRefused() throws Exception {
    login("alice");
    AddTopic add = launch(AddTopic.class);
    click(add, R.id.publish_action);
    // Gives the toast time to be posted.
    idleFor(500);
    assertEquals("请输入内容", lastToast());
    assertFalse(add.isFinishing());
    // Only the two pinned topics the store starts with; nothing was added.
    assertEquals(2, store.topics.size());
  }

  // 25
  @Test public void replyingToATopicAndToAFloorShowsAtOnceAndTellsTheAuthor() throws Exception {
    Store.User alice = login("alice");
    Store.Topic t = topic(alice, "我的舰队", "http://img.imagehost.example/img/topic1.png");
    // bob is logged in now; the topic stays alice's.
    Store.User bob = login("bob");
    ForumDetail detail = launch(ForumDetail.class, new Intent(app(), ForumDetail.class).putExtra("fid", t.fid));
    ListView list = detail.findViewById(R.id.loadMoreListView);
    View head = row(list, 0);
    assertTrue(idleUntil(() -> shows(head, "我的舰队")));
    head.findViewById(R.id.descrip_pic).performClick();
    // Tapping the picture opens it full screen, with the thumb as the first path.
    assertEquals(t.thumb, started(detail, FullScreenImages.class).getStringArrayListExtra("imgs_path").get(0));

    // reply_q makes the next reply go to the topic.
    head.findViewById(R.id.reply_q).performClick();
    type(detail, R.id.answer_edit, "好厉害");
    click(detail, R.id.to_answer);
    // The reply shows at once: head, the reply and one more item.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 && shows(row(list, 1), "好厉害")));
    assertEquals("发送成功", lastToast());
    synchronized (store) {
      // The newest message notifies alice, the author, as a type 3 reply about this topic, sent
      // under bob's nickname.
      Store.Message m = store.messages.get(store.messages.size() - 1);
      assertEquals(alice.uid, m.uid);
      assertEquals(3, m.type);
      assertEquals(t.fid, m.attrValue);
      assertEquals(bob.nickname, m.sendname);
    }

    // alice now replies to floor 1, bob's reply.
    login("alice");
    row(list, 1).findViewById(R.id.reply_him).performClick();
    type(detail, R.id.answer_edit, "谢谢");
    click(detail, R.id.to_answer);
    // Her reply is row 2, prefixed with the floor it answers.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4 && shows(row(list, 2), "回复1楼:谢谢")));
    synchronized (store) {
      // replies[1] is hers, and messages still has only the earlier one, so this floor reply
      // notified no one.
      assertEquals(alice.uid, store.replies.get(1).uid);
      assertEquals(t.fid, store.replies.get(1).fid);
      assertEquals(1, store.messages.size());
    }
    // The next reply, no floor chosen, is to the topic again.
    type(detail, R.id.answer_edit, "再来");
    click(detail, R.id.to_answer);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 5));
    // The third reply is stored with its content as typed.
    assertEquals("再来", store.replies.get(2).content);
  }

  // 26
  @Test public void reportingATopicSendsItsIdToTheServer() throws Exception {
    Store.User alice = login("alice");
    Store.Topic t = topic(alice, "广告帖", "");
    login("bob");
    ForumDetail detail = launch(ForumDetail.class, new Intent(app(), ForumDetail.class).putExtra("fid", t.fid));
    assertTrue(idleUntil(() -> shows(row(detail.findViewById(R.id.loadMoreListView), 0), "广告帖")));
    // Reporting closes the screen once the server confirms.
    click(detail, R.id.button_report);
    assertTrue(idleUntil(detail::isFinishing));
    assertEquals("举报成功", lastToast());
    // The stored report's aid is the topic's fid.
    assertEquals(t.fid, store.reports.get(0).aid);
  }
}
