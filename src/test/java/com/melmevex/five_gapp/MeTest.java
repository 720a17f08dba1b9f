/*
 * Robolectric tests drive the Me tab, the settings screens and their sub-screens against the
 * in-process backend inherited from AppTest. Each test seeds data through helpers such as user,
 * ask, answer and post, launches activities, and then polls with idleUntil or settle until answers
 * from background requests reach the views. Every read of the shared store is made under
 * synchronized(store), the same lock held around all other store access here, so values written by
 * request threads are seen. The avatar tests copy a real picture into the app's files directory
 * and register Gallery as the "media" provider, so the picker's Uri can be opened and decoded.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.AboutActivity;
import com.melmevex.five_gapp.activity.FeedBackActivity;
import com.melmevex.five_gapp.activity.GrowTask;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.LoginActivity;
import com.melmevex.five_gapp.activity.ModifyNickname;
import com.melmevex.five_gapp.activity.MyInfoActivity;
import com.melmevex.five_gapp.activity.MyInfoChangeActivity;
import com.melmevex.five_gapp.activity.QAactivity;
import com.melmevex.five_gapp.activity.RegisterActivity;
import com.melmevex.five_gapp.activity.SettingsActivity;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Me tab and settings, jobs 40, 41, 47, 48, 50-54. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {
  /** QuestionTest's gallery; the avatar screens also open the picked picture to decode it. */
  public static class Gallery extends QuestionTest.Gallery {
    /**
     * Ignores both uri and mode and always opens the file named by the static path read-only, so
     * any Uri served by this provider resolves to the picture pickFromAlbum last prepared.
     */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
  }

  /** A picture in the album: picks the "album" item of the photo dialog and answers the picker with its content Uri. */
  private static void pickFromAlbum(Activity a, String name) throws Exception {
    // The picture's content is always the app's avatar PNG; only the file name (and so its
    // extension) varies, letting tests try ".jpeg" and ".JPG" names; REPLACE_EXISTING lets a name
    // be reused.
    File pic = new File(app().getFilesDir(), name);
    Files.copy(new File("src/main/res/drawable/avatar.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
    Gallery.path = pic.getPath();
    // The provider must be registered under "media" before the pick, because the result Uri at the
    // end of this method uses that authority.
    Robolectric.setupContentProvider(Gallery.class, "media");
    // Item 0 of the most recent dialog is taken to be the album choice, so the caller must have
    // opened the photo dialog just before.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    // Feeds RESULT_OK and the content Uri back into the activity's result handler, as a real
    // picker would.
    shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
  }

  /** Lets the main looper and the background requests run for a second. */
  private static void settle() throws InterruptedException {
    // 50 rounds of idling plus 20 ms sleeps give about one second, and each round runs any
    // callbacks that request threads have posted to the main looper in the meantime.
    for (int i = 0; i < 50; i++) {
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Asked questions 1-11; answered mei's 12 (accepted) and 13, and saved both. */
  private Store.User userWithHistory() throws Exception {
    Store.User me = user("13800000001"), mei = user("mei");
    for (int i = 1; i <= 13; i++) {
      // Questions 1-11 belong to the tested user and 12-13 to mei; timestamps grow by 60 s per
      // index, so a higher number is always newer, which fixes list order (newest first).
      Store.Question q = ask(i <= 11 ? me : mei, "1", (i <= 11 ? "我的问题" : "梅的问题") + i, 0, 1_400_000_000L + i * 60);
      // The user never answers their own questions; only 12 and 13 get an answer and a save.
      if (i <= 11) continue;
      // Only question 12's answer is accepted, which is why the accepted mark later shows on the
      // second answer row, not the first.
      answer(me, q, "先把舰队升到十级", q.time).accepted = i == 12;
      post("/user/sub", "uid", me.uid, "id", q.aid, "type", "question");
    }
    return me;
  }

  /** Whether the list comes to show text (its rows are laid out on frames, so the clock moves on too). */
  private static boolean listShows(ListView l, String text) throws InterruptedException {
    return idleUntilLaidOut(() -> shows(l, text));
  }

  /** The Me tab as the user reaches it: HomeActivity's tab 4 tapped, MyInfoActivity inside it. */
  private static MyInfoActivity meTab(HomeActivity home) {
    home.getTabWidget().getChildTabViewAt(4).performClick();
    return (MyInfoActivity) home.getLocalActivityManager().getCurrentActivity();
  }

  private static int rows(ListView l) {
    // Leaves out the footer views, such as a load-more row, so only data rows are counted.
    return l.getCount() - l.getFooterViewsCount();
  }

  private String nickname(Store.User u) {
    // Holds the store lock so the nickname written by a request thread is read consistently.
    synchronized (store) {
      return u.nickname;
    }
  }

  private String photo(Store.User u) {
    synchronized (store) {
      return u.photo;
    }
  }

  @Test public void meTabShowsProfileAndMyListsAndOpensAQuestion() throws Exception {
    Store.User me = userWithHistory();
    HomeActivity home = launch(HomeActivity.class);
    MyInfoActivity a = meTab(home);
    // Before login the Me tab must show the logged-out layout and hide the profile.
    assertTrue(a.findViewById(R.id.lay_myinfo_unlogin_page).isShown());
    assertFalse(a.findViewById(R.id.lay_myinfo_login_page).isShown());
    click(a, R.id.register);
    started(a, RegisterActivity.class);
    click(a, R.id.login);
    // Login runs in the LoginActivity the Me tab itself started, so the tab learns of the login
    // the way a user's login would reach it.
    LoginActivity login = launch(LoginActivity.class, nextStarted(a));
    type(login, R.id.login_user, "13800000001");
    type(login, R.id.login_passwd, "pass1234");
    click(login, R.id.login_action);
    // The integral text turning to "100" marks the profile reply as arrived; the other fields are
    // only checked after that.
    assertTrue(idleUntil(() -> "100".equals(text(a, R.id.my_integral))));
    assertTrue(a.findViewById(R.id.lay_myinfo_login_page).isShown());
    assertEquals("13800000001", text(a, R.id.name));
    assertEquals("1", text(a, R.id.my_level));
    // Two answers exist, to questions 12 and 13, from userWithHistory.
    assertEquals("2", text(a, R.id.answered_num));

    click(a, R.id.my_answer);
    ListView answers = a.findViewById(R.id.myanswer_listView);
    assertTrue(listShows(answers, "梅的问题13"));
    assertEquals(2, rows(answers));
    // Newest first, so row 0 is question 13 and row 1 is question 12, the one with the accepted
    // answer.
    assertTrue(shows(answers.getChildAt(1), "已解决"));

    click(a, R.id.my_question);
    ListView asks = a.findViewById(R.id.myask_listView);
    assertTrue(listShows(asks, "我的问题11"));
    // The first page holds 10 of the 11 questions; scrolling to position 9 triggers the next page,
    // which adds question 1 as the eleventh row at position 10.
    assertEquals(10, rows(asks));
    assertTrue(scrollUntil(asks, 9, () -> rows(asks) == 11));
    assertEquals("我的问题1", ((java.util.Map<?, ?>) asks.getItemAtPosition(10)).get("title"));

    click(a, R.id.my_save);
    ListView saves = a.findViewById(R.id.mysave_listView);
    assertTrue(listShows(saves, "梅的问题13"));
    assertEquals(2, rows(saves));
    // Row 1 is question 12, saved before 13, which is why its aid equals store.saved.get(0).
    saves.performItemClick(saves.getChildAt(1), 1, 1);
    Intent qa = started(a, QAactivity.class);
    synchronized (store) {
      assertEquals(store.saved.get(0).aid, qa.getStringExtra("aid"));
    }
    assertEquals(me.uid, qa.getStringExtra("uid"));
  }

  @Test public void swipeASavedQuestionAndDeleteIt() throws Exception {
    Store.User me = userWithHistory();
    login(me.username);
    MyInfoActivity a = meTab(launch(HomeActivity.class));
    assertTrue(idleUntil(() -> me.username.equals(text(a, R.id.name))));
    click(a, R.id.my_save);
    ListView saves = a.findViewById(R.id.mysave_listView);
    assertTrue(listShows(saves, "梅的问题13"));
    // A horizontal swipe on the list opens the first row's delete panel.
    swipe(saves, 250, 50);
    View row = saves.getChildAt(0);
    assertTrue(row.findViewById(R.id.delete_ll).isShown());
    row.findViewById(R.id.delete).performClick();
    assertTrue(idleUntil(() -> "删除成功".equals(lastToast())));
    assertTrue(listShows(saves, "梅的问题12"));
    // Deleting row 0 removes question 13, the newest save, both from the list and from the store.
    assertFalse(shows(saves, "梅的问题13"));
    assertEquals(1, rows(saves));
    synchronized (store) {
      assertEquals(1, store.saved.size());
      assertEquals("梅的问题12", store.question(store.saved.get(0).aid).title);
      assertEquals(me.uid, store.saved.get(0).uid);
    }
  }

  @Test public void swipeAfterScrollingOpensTheRowUnderTheFinger() throws Exception {
    Store.User me = login("13800000001"), mei = user("mei");
    for (int i = 1; i <= 12; i++) {
      post("/user/sub", "uid", me.uid, "id", ask(mei, "1", "梅的问题" + i, 0, 1_400_000_000L + i * 60).aid, "type", "question");
    }
    MyInfoActivity a = launch(MyInfoActivity.class);
    click(a, R.id.my_save);
    ListView saves = a.findViewById(R.id.mysave_listView);
    assertTrue(listShows(saves, "梅的问题"));
    // Scrolls until position 5 is the first visible row, so the swipe below lands on a row other
    // than data position 0.
    assertTrue(scrollUntil(saves, 5, () -> saves.getFirstVisiblePosition() == 5));
    swipe(saves, 250, 50);
    // The swiped child 0 now shows data position 5; every other visible row must stay closed.
    assertTrue(saves.getChildAt(0).findViewById(R.id.delete_ll).isShown());
    for (int c = 1; c < saves.getChildCount(); c++) assertFalse(saves.getChildAt(c).findViewById(R.id.delete_ll).isShown());
    saves.getChildAt(0).findViewById(R.id.delete).performClick();
    assertTrue(idleUntil(() -> "删除成功".equals(lastToast())));
    assertTrue(idleUntilLaidOut(() -> rows(saves) == 11));
    // After the delete and relayout no recycled row may still show an open delete panel.
    for (int c = 0; c < saves.getChildCount(); c++) assertFalse(saves.getChildAt(c).findViewById(R.id.delete_ll).isShown());
  }

  @Test public void logOutBeforeTheMeTabListsArrive() throws Exception {
    login("13800000001");
    CountDownLatch replies = new CountDownLatch(1);
    // This reply blocks on the latch, so the answers request stays pending while the user logs
    // out.
    backend.route("/ask/myanswer", r -> {
      replies.await();
      return Json.ok(new JSONArray());
    });
    try {
      MyInfoActivity me = launch(MyInfoActivity.class);
      click(launch(SettingsActivity.class), R.id.logout_column);
      // The Me tab must switch to its logged-out page even though its list request has not
      // returned.
      assertTrue(idleUntil(() -> me.findViewById(R.id.lay_myinfo_unlogin_page).isShown()));
    } finally {
      // Releases the blocked backend thread even when the assertion fails, so it cannot hang later
      // tests.
      replies.countDown();
    }
  }

  /** Job 29's task 采纳答案: GrowTask closes and HomeActivity shows the Me tab on the user's questions. */
  @Test public void acceptTaskOpensMyQuestionsOnTheMeTab() throws Exception {
    ask(login("13800000001"), "1", "我的问题", 0, 1_400_000_000L);
    HomeActivity home = launch(HomeActivity.class);
    GrowTask grow = launch(GrowTask.class);
    ListView tasks = grow.findViewById(R.id.list_select);
    // Row 6 is built with getView because it may lie off screen; its arrow drawable shows the task
    // as not yet done once /conf has answered.
    assertTrue(idleUntil(() -> { // open once /conf says the task is not done
      View row = tasks.getAdapter().getView(6, null, tasks);
      return shadowOf(((ImageView) row.findViewById(R.id.click_to_right)).getDrawable()).getCreatedFromResId() == R.drawable.click_to_right;
    }));
    tasks.performItemClick(tasks.getAdapter().getView(6, null, tasks), 6, 6);
    // Picking the task closes GrowTask at once, while HomeActivity switches to the Me tab
    // asynchronously.
    assertTrue(grow.isFinishing());
    assertTrue(idleUntil(() -> home.getTabHost().getCurrentTab() == 4));
    MyInfoActivity me = (MyInfoActivity) home.getLocalActivityManager().getCurrentActivity();
    ListView asks = me.findViewById(R.id.myask_listView);
    assertTrue(listShows(asks, "我的问题"));
    assertTrue(asks.isShown());
  }

  @Test public void changeNicknameShownOnMeTab() throws Exception {
    Store.User u = login("13800000001");
    MyInfoActivity me = launch(MyInfoActivity.class);
    assertTrue(idleUntil(() -> "13800000001".equals(text(me, R.id.name))));
    click(me, R.id.name);
    ModifyNickname a = launch(ModifyNickname.class, nextStarted(me));
    // The ampersand checks that the nickname passes through the request and back unchanged.
    type(a, R.id.modify_edit, "星海&领航员");
    click(a, R.id.modify_ok);
    assertTrue(idleUntil(a::isFinishing));
    assertEquals("星海&领航员", nickname(u));
    // The new nickname is also handed back in the result intent, which is how the Me tab learns of
    // it.
    assertEquals("星海&领航员", shadowOf(a).getResultIntent().getStringExtra("nickname"));
    assertTrue(idleUntil(() -> "星海&领航员".equals(text(me, R.id.name))));
  }

  @Test public void emptyNicknameIsRefused() throws Exception {
    Store.User u = login("13800000001");
    ModifyNickname a = launch(ModifyNickname.class);
    // Sends with the edit field left empty.
    click(a, R.id.modify_ok);
    assertTrue(idleUntil(() -> "修改失败：昵称不能为空".equals(lastToast())));
    assertFalse(a.isFinishing());
    assertEquals("13800000001", nickname(u));
  }

  @Test public void changeAvatarFromAlbumShownOnMeTab() throws Exception {
    Store.User u = login("13800000001");
    MyInfoActivity me = launch(MyInfoActivity.class);
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.modify_headIcon);
    pickFromAlbum(settings, "IMG_0001.jpeg");
    // An empty photo means no upload has finished yet; the stored photo must then be the first
    // upload's URL, and the user is recorded in photoChanged.
    assertTrue(idleUntil(() -> !photo(u).isEmpty()));
    synchronized (store) {
      assertEquals(store.uploads.get(0).url, u.photo);
      assertTrue(store.photoChanged.contains(u.uid));
    }
    // The local "saveUid" preferences must end up holding the same photo URL as the server.
    assertTrue(idleUntil(() -> photo(u).equals(app().getSharedPreferences("saveUid", 0).getString("photo", ""))));
    assertEquals(app().getString(R.string.modify_user_info_success), lastToast());
    ImageView head = me.findViewById(R.id.head);
    // A drawable not created from a resource id reports -1, so this waits until the default head
    // image is replaced by a decoded picture.
    assertTrue(idleUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1));
  }

  @Test public void editProfileStoresThePickedAvatar() throws Exception {
    Store.User u = login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.modify_myinfo);
    MyInfoChangeActivity a = launch(MyInfoChangeActivity.class, nextStarted(settings));
    click(a, R.id.user_head);
    pickFromAlbum(a, "IMG_0001.JPG");
    assertTrue(idleUntil(() -> !photo(u).isEmpty()));
    synchronized (store) {
      assertEquals(store.uploads.get(0).url, u.photo);
    }
  }

  @Test public void clearCacheShowsRealSizeThenZero() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/cache/images");
    cache.mkdirs();
    // 300 KiB in cache/images plus 224 KiB in cache make 524 KiB; 524 / 1024 = 0.5117 MiB, shown
    // as "0.51M", so nested directories are counted too.
    Files.write(new File(cache, "a.jpg").toPath(), new byte[300 * 1024]);
    Files.write(new File(cache.getParentFile(), "b.jpg").toPath(), new byte[224 * 1024]);
    SettingsActivity settings = launch(SettingsActivity.class);
    assertEquals("0.51M", text(settings, R.id.cachesize));
    click(settings, R.id.clear_cache);
    // Right after clearing, the view shows "0.0M", while a freshly opened settings screen formats
    // zero as "0.00M".
    assertEquals("0.0M", text(settings, R.id.cachesize));
    assertEquals(app().getString(R.string.clear_cache_result), lastToast());
    // Clearing empties the cache directory completely, including the images subdirectory.
    assertEquals(0, cache.getParentFile().list().length);
    assertEquals("0.00M", text(launch(SettingsActivity.class), R.id.cachesize));
  }

  @Test public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
    byte[] apk = new byte[5000];
    Arrays.fill(apk, (byte) 7);
    synchronized (store) {
      // A release with a higher version number than the app's, carrying notes and a 5000-byte
      // package filled with 7s.
      store.addRelease(2, "1.1", "新增每日答题", apk);
    }
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.version_update);
    assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(notice).getMessage().toString().contains("新增每日答题"));
    // Accepting the notice starts the download; the installer is only started once it is complete.
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null));
    Intent install = nextStarted(settings);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The file handed to the installer must match the published package byte for byte.
    assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    TextView percent = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress_text);
    assertEquals("100%", percent.getText().toString());
  }

  @Test public void sameVersionToastsOnlyFromSettings() throws Exception {
    launch(HomeActivity.class);
    // HomeActivity checks the version on launch; the "test" log line ending in /zother/version
    // proves the request was made.
    assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.endsWith("/zother/version"))));
    settle();
    // After a second of settling, the silent launch check must have shown neither the "no update"
    // toast nor a dialog.
    assertFalse(app().getString(R.string.soft_update_no).equals(lastToast()));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    click(launch(SettingsActivity.class), R.id.version_update);
    // The same check started from settings does show the "no update" toast, and still no dialog.
    assertTrue(idleUntil(() -> app().getString(R.string.soft_update_no).equals(lastToast())));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void sendFeedback() throws Exception {
    Store.User u = login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.feedback);
    FeedBackActivity a = launch(FeedBackActivity.class, nextStarted(settings));
    type(a, R.id.feed_back_edit, "希望增加夜间模式 & 字体大小");
    click(a, R.id.feedback_send);
    assertTrue(idleUntil(a::isFinishing));
    assertEquals(app().getString(R.string.feedback_send_success), lastToast());
    synchronized (store) {
      // Exactly one entry is stored under the user's uid, with the ampersand kept.
      assertEquals(List.of("希望增加夜间模式 & 字体大小"), store.feedback.get(u.uid));
    }
  }

  @Test public void emptyFeedbackIsRefused() throws Exception {
    login("13800000001");
    FeedBackActivity a = launch(FeedBackActivity.class);
    type(a, R.id.feed_back_edit, "   ");
    click(a, R.id.feedback_send);
    // Whitespace-only text is refused locally, so the toast is already there without idling.
    assertEquals(app().getString(R.string.feedback_suggestion_empty), lastToast());
    // Settling gives any request that might have been sent time to land before checking that none
    // was stored.
    settle();
    assertFalse(a.isFinishing());
    synchronized (store) {
      assertTrue(store.feedback.isEmpty());
    }
  }

  @Test public void aboutShowsNameAndVersion() throws Exception {
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.about_us);
    AboutActivity a = launch(AboutActivity.class, nextStarted(settings));
    assertEquals("游戏问答 V1.0", text(a, R.id.version_name));
  }

  @Test public void shareTheApp() throws Exception {
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.sharetofriend);
    // Sharing is checked only through the toast it shows.
    assertEquals("分享：5G问问 http://www.service.example/wap/index/client.html 已分享", lastToast());
  }
}
