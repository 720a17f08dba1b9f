/*
 * Exercises asking, searching, reading, answering, praising, collecting, reporting and accepting
 * questions through the app's activities under Robolectric, against the in-memory store that the
 * backend serves. Tests seed users, questions and answers with AppTest helpers, then drive the
 * screens by clicks and typing. Each intent one screen starts is launched by the test itself, and
 * results are fed back with receiveResult. Pictures come from the Gallery provider, which answers
 * a temp copy of a drawable, or from camera bitmaps. Setting http.proxyPort to 1 breaks plain http
 * until backend.installAsProxy runs again, so tests can check that a failed step can be retried.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import com.melmevex.five_gapp.activity.AskQuestionStepTwo;
import com.melmevex.five_gapp.activity.AskQuetionActivity;
import com.melmevex.five_gapp.activity.ChatActivity;
import com.melmevex.five_gapp.activity.FullScreenImages;
import com.melmevex.five_gapp.activity.OptionsActivity;
import com.melmevex.five_gapp.activity.PromptSearchSuggestion;
import com.melmevex.five_gapp.activity.QAactivity;
import com.melmevex.five_gapp.activity.RankListItemUserInfoActivity;
import com.melmevex.five_gapp.activity.RealSearchActivity;
import com.melmevex.five_gapp.activity.WheelRewardActivity;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest extends AppTest {
  /**
   * A game 1 question title shared by most tests.
   */
  private static final String TITLE = "星海远征的金币怎么刷";

  /** The gallery: answers the path of the picture the user picked. */
  public static class Gallery extends ContentProvider {
    /**
     * Static, because Robolectric builds the provider instance itself; galleryPicture sets the
     * path and every query answers it.
     */
    static String path;

    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the uri, projection and selection. The answer is always one row holding the picture
     * path in a _data column.
     */
    @Override public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
      cursor.addRow(new Object[] {path});
      return cursor;
    }
    @Override public String getType(Uri u) { return "image/png"; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /** A picture stored as /portal/putpic keeps it. */
  private String picture() throws Exception {
    // The size read and the add happen under one lock on store, so ids run 1, 2, … in the order
    // pictures are added.
    synchronized (store) {
      Store.Upload u = new Store.Upload();
      u.id = store.uploads.size() + 1;
      u.bytes = Files.readAllBytes(new File("src/main/res/drawable/select_pic.png").toPath());
      // The url carries the id, so the second picture ends in /upload/2.png.
      u.url = "http://img.imagehost.example/upload/" + u.id + ".png";
      store.uploads.add(u);
      return u.url;
    }
  }

  /** A picture file in the gallery, which the gallery then answers. */
  private static File galleryPicture() throws Exception {
    // Each call copies the drawable into a fresh temp file and gives the gallery that path.
    File pic = File.createTempFile("shot", ".png");
    Files.copy(new File("src/main/res/drawable/select_pic.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
    Gallery.path = pic.getPath();
    Robolectric.setupContentProvider(Gallery.class, "test.gallery");
    return pic;
  }

  /** Plain http stops getting through (https still does) until the backend is installed again. */
  private static void plainHttpDown() {
    // Only the http proxy port changes, so https requests still get through.
    System.setProperty("http.proxyPort", "1");
  }

  private static <T extends Activity> T open(Class<T> cls, Intent started) {
    // Copies the started intent, extras included, and sets the target class, so empty intents
    // built by the tests also open the right screen.
    return launch(cls, new Intent(started).setClass(app(), cls));
  }

  private static QAactivity openQuestion(Store.Question q) throws Exception {
    QAactivity qa = launch(QAactivity.class, new Intent(app(), QAactivity.class).putExtra("aid", q.aid).putExtra("uid", q.uid));
    // Waits for the title, which shows the question has loaded from the backend.
    assertTrue(idleUntil(() -> text(qa, R.id.qa_title).equals(q.title)));
    return qa;
  }

  private static OptionsActivity options(Store.Question q) throws Exception {
    QAactivity qa = openQuestion(q);
    click(qa, R.id.options);
    // The options screen is reached only through the question's options button.
    return open(OptionsActivity.class, nextStarted(qa));
  }

  private static ChatActivity openChat(Store.Answer a) throws Exception {
    // intent_to_answer "no" with an empty aid opens the existing thread of the answer given by
    // wid.
    ChatActivity chat = launch(ChatActivity.class, new Intent(app(), ChatActivity.class)
        .putExtra("intent_to_answer", "no").putExtra("wid", a.wid).putExtra("aid", ""));
    // A thread with one answer shows two rows before any follow-ups, so at least two means it has
    // loaded.
    assertTrue(idleUntil(() -> ((ListView) chat.findViewById(R.id.list_chat)).getAdapter().getCount() >= 2));
    return chat;
  }

  /** Step two: finds the game by typing, picks it and publishes. */
  private AskQuestionStepTwo publish(Intent fromStepOne) throws Exception {
    AskQuestionStepTwo two = open(AskQuestionStepTwo.class, fromStepOne);
    type(two, R.id.search_edit, "星海");
    ListView games = two.findViewById(R.id.list_ask_suggestion);
    // Exactly one suggestion, 星海远征, must show before the tap, so the tap picks game 1.
    assertTrue(idleUntil(() -> games.getChildCount() == 1 && shows(games, "星海远征")));
    games.performItemClick(games.getChildAt(0), 0, 0);
    click(two, R.id.publish_action);
    return two;
  }

  private static PopupWindow slideAnswerLeft(QAactivity qa) {
    // The swipe on the first of the other answers opens the popup that holds its praise and report
    // buttons; the latest popup is returned.
    swipe(((ViewGroup) qa.findViewById(R.id.other_answers)).getChildAt(0), 300, 100);
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** Types in the search box, taps the one game suggested and searches it; returns what that starts. */
  private static Intent search(String typed, String game) throws Exception {
    PromptSearchSuggestion s = launch(PromptSearchSuggestion.class);
    EditText edit = s.findViewById(R.id.search_edit);
    // Focus comes before the text, as in the history check below, where a focused empty box lists
    // past searches.
    edit.requestFocus();
    edit.setText(typed);
    ListView list = s.findViewById(R.id.suggest_list);
    assertTrue(idleUntil(() -> list.getChildCount() == 1 && shows(list, game)));
    list.performItemClick(list.getChildAt(0), 0, 0);
    edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Intent started = started(s, RealSearchActivity.class);
    // The search starts RealSearchActivity with the tapped game's name as keyword, not the typed
    // text.
    assertEquals(game, started.getStringExtra("keyword"));
    return started;
  }

  @Test public void searchSuggestsGamesKeepsHistoryNewestFirstAndFindsQuestions() throws Exception {
    Store.User a = user("asker");
    Store.Question q = ask(a, "1", TITLE, 0, Json.now());
    ask(a, "2", "龙骨传说的坐骑", 0, Json.now());
    Intent found = search("星", "星海远征");
    // Two searches leave the history as 龙骨传说 then 星海远征, newest first.
    search("龙", "龙骨传说");

    PromptSearchSuggestion s = launch(PromptSearchSuggestion.class);
    s.findViewById(R.id.search_edit).requestFocus();
    ListView history = s.findViewById(R.id.suggest_list);
    // Two history entries plus a third row; tapping that third row clears the history.
    assertTrue(idleUntil(() -> history.getChildCount() == 3));
    assertTrue(shows(history.getChildAt(0), "龙骨传说") && shows(history.getChildAt(1), "星海远征"));
    history.performItemClick(history.getChildAt(2), 2, 2);
    assertEquals(0, history.getAdapter().getCount());
    PromptSearchSuggestion cleared = launch(PromptSearchSuggestion.class);
    EditText empty = cleared.findViewById(R.id.search_edit);
    empty.requestFocus();
    // The history stays empty in a new screen too.
    assertEquals(0, ((ListView) cleared.findViewById(R.id.suggest_list)).getAdapter().getCount());
    empty.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // Searching with an empty box starts nothing.
    assertNull(nextStarted(cleared));

    RealSearchActivity results = open(RealSearchActivity.class, found);
    ListView rows = results.findViewById(R.id.list_search_result);
    assertTrue(idleUntil(() -> shows(rows, q.title)));
    // Results for 星海远征 hold only game 1's question, not the game 2 one.
    assertFalse(shows(rows, "坐骑"));
    rows.performItemClick(rows.getChildAt(0), 0, 0);
    // Tapping a result opens that question by its aid.
    assertEquals(q.aid, nextStarted(results).getStringExtra("aid"));
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void askWithPictureAndRewardTakesThePoints() throws Exception {
    Store.User a = login("asker");
    galleryPicture();

    AskQuetionActivity one = launch(AskQuetionActivity.class, new Intent(app(), AskQuetionActivity.class).putExtra("search_keywords", ""));
    type(one, R.id.question_description_edit, "星海远征第三关怎么过？");
    click(one, R.id.pics_icon);
    click(one, R.id.body_img);
    // Item 0 of the picture dialog is the gallery. The content uri returned below resolves through
    // Gallery to the temp file.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    shadowOf(one).receiveResult(nextStarted(one), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
    assertEquals("1", text(one, R.id.subscript));
    ViewGroup column = one.findViewById(R.id.select_pic_column);
    for (int colour : new int[] {Color.RED, Color.BLUE}) {
      // Each new picture is added from the last slot of the column, the one still empty.
      column.getChildAt(column.getChildCount() - 1).findViewById(R.id.body_img).performClick();
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
      // Small solid bitmaps in distinct colours, so the saved files can be told apart after step
      // one.
      Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
      shot.eraseColor(colour);
      shadowOf(one).receiveResult(nextStarted(one), Activity.RESULT_OK, new Intent().putExtra("data", shot));
    }
    // One gallery picture and two camera shots give 3.
    assertEquals("3", text(one, R.id.subscript));

    click(one, R.id.slideSwitch);
    Intent toWheel = nextStarted(one);
    WheelRewardActivity wheel = open(WheelRewardActivity.class, toWheel);
    ((NumberPicker) wheel.findViewById(R.id.select_rewards)).setValue(1);
    click(wheel, R.id.ok);
    shadowOf(one).receiveResult(toWheel, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
    assertEquals("10积分", text(one, R.id.credits_value));

    click(one, R.id.button_next);
    Intent toStepTwo = nextStarted(one);
    // Step two gets local file paths in the order added: index 0 the gallery picture, then the red
    // and blue shots.
    ArrayList<String> pics = toStepTwo.getStringArrayListExtra("upLoadImgs");
    assertEquals(Color.RED, BitmapFactory.decodeFile(pics.get(1)).getPixel(0, 0));
    assertEquals(Color.BLUE, BitmapFactory.decodeFile(pics.get(2)).getPixel(0, 0));
    AskQuestionStepTwo two = publish(toStepTwo);
    assertTrue(idleUntil(two::isFinishing));
    assertEquals(app().getString(R.string.ask_success), lastToast());
    assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
    Store.Question q = store.questions.get(0);
    assertEquals("星海远征第三关怎么过？", q.title);
    assertEquals("1", q.gid);
    // The reward is stored on the question.
    assertEquals(10, q.credit);
    assertEquals(3, q.pics.size());
    // Pictures are uploaded before publishing, so the question keeps upload urls rather than local
    // paths.
    assertTrue(q.pics.get(0).startsWith("http://img.imagehost.example/upload/"));
    // The asker's credit falls by the 10-point reward, to 90, so the user began with 100.
    assertEquals(90, a.credit);
  }

  @Test public void askWithoutDescriptionIsRefused() throws Exception {
    login("asker");
    AskQuetionActivity one = launch(AskQuetionActivity.class, new Intent(app(), AskQuetionActivity.class).putExtra("search_keywords", ""));
    click(one, R.id.button_next);
    assertEquals(app().getString(R.string.describe_your_question), lastToast());
    // Without a description, step one refuses locally and starts nothing.
    assertNull(nextStarted(one));
  }

  @Test public void askWithoutGameIsRefused() throws Exception {
    login("asker");
    // Empty credit and no pictures; no game is picked, so publishing must be refused before any
    // request.
    AskQuestionStepTwo two = launch(AskQuestionStepTwo.class, new Intent(app(), AskQuestionStepTwo.class)
        .putExtra("askDescription", "求助").putExtra("credit", "").putStringArrayListExtra("upLoadImgs", new ArrayList<String>()));
    click(two, R.id.publish_action);
    assertEquals(app().getString(R.string.describe_your_ask_relative_game), lastToast());
    // Idles so that any request would have reached the store.
    idleFor(500);
    assertTrue(store.questions.isEmpty());
  }

  @Test public void askWithMoreRewardThanPointsIsRefusedByTheServer() throws Exception {
    Store.User a = login("asker");
    // 5 points against the 10-point reward asked below.
    a.credit = 5;
    AskQuestionStepTwo two = publish(new Intent().putExtra("askDescription", "求助").putExtra("credit", "10")
        .putStringArrayListExtra("upLoadImgs", new ArrayList<String>(Arrays.asList(galleryPicture().getPath()))));
    // The server refuses; the toast starts with ask_failed and carries the server's message.
    assertTrue(idleUntil(() -> String.valueOf(lastToast()).startsWith(app().getString(R.string.ask_failed))));
    assertTrue(lastToast().contains("积分不足"));
    assertFalse(two.isFinishing());
    assertTrue(store.questions.isEmpty());
    // A refused ask takes no points.
    assertEquals(5, a.credit);

    // published again, first while the picture can't be uploaded, then with the points
    plainHttpDown();
    click(two, R.id.publish_action);
    assertTrue(idleUntil(() -> app().getString(R.string.up_load_imgs_failed).equals(lastToast())));
    assertTrue(two.findViewById(R.id.publish_action).isEnabled());
    backend.installAsProxy();
    // With 20 points the ask goes through and costs 10, leaving 10. The one picture is stored
    // once.
    a.credit = 20;
    click(two, R.id.publish_action);
    assertTrue(idleUntil(two::isFinishing));
    assertEquals(1, store.questions.get(0).pics.size());
    assertEquals(10, a.credit);
  }

  @Test public void aGameTappedInOldResultsIsDroppedWhenNewResultsCome() throws Exception {
    login("asker");
    AskQuestionStepTwo two = open(AskQuestionStepTwo.class, new Intent().putExtra("askDescription", "求助").putExtra("credit", "")
        .putStringArrayListExtra("upLoadImgs", new ArrayList<String>()));
    type(two, R.id.search_edit, "龙");
    ListView games = two.findViewById(R.id.list_ask_suggestion);
    assertTrue(idleUntil(() -> games.getChildCount() == 1 && shows(games, "龙骨传说")));
    type(two, R.id.search_edit, "星海");
    // Row 0 still holds the old 龙 results here; once the 星海 results replace them, this tap must
    // not count as a pick, so publishing is refused.
    games.performItemClick(games.getChildAt(0), 0, 0); // 龙骨传说, before the new results are in
    assertTrue(idleUntil(() -> shows(games, "星海远征")));
    click(two, R.id.publish_action);
    assertEquals(app().getString(R.string.describe_your_ask_relative_game), lastToast());
    idleFor(500);
    assertTrue(store.questions.isEmpty());

    // an ask that gets no reply can be published again
    games.performItemClick(games.getChildAt(0), 0, 0);
    plainHttpDown();
    click(two, R.id.publish_action);
    assertTrue(idleUntil(() -> app().getString(R.string.network_timeout).equals(lastToast())));
    // A timed-out ask leaves the button enabled, and publishing again stores exactly one question.
    assertTrue(two.findViewById(R.id.publish_action).isEnabled());
    backend.installAsProxy();
    click(two, R.id.publish_action);
    assertTrue(idleUntil(two::isFinishing));
    assertEquals(1, store.questions.size());
  }

  @Test public void readQuestionWithPicturesAndTheAcceptedAnswerFirst() throws Exception {
    Store.User a = user("asker"), b = user("helper"), c = user("other");
    Store.Question q = ask(a, "1", TITLE, 0, Json.now());
    // Two upload urls serve as the question's pictures.
    q.pics.addAll(Arrays.asList(picture(), picture()));
    answer(c, q, "多做日常", Json.now());
    // The accepted answer is added second but must show in be_adopted_row, apart from the other
    // answers.
    answer(b, q, "去打第三关的宝箱", Json.now()).accepted = true;
    QAactivity qa = openQuestion(q);
    assertTrue(shows(qa.findViewById(R.id.be_adopted_row), "去打第三关的宝箱"));
    assertTrue(shows(qa.findViewById(R.id.other_answers), "多做日常"));
    assertEquals("星海远征", text(qa, R.id.label_game_name));
    // Opening the question counts one click.
    assertEquals(1, q.click);

    ViewGroup pics = qa.findViewById(R.id.descrip_pics);
    assertEquals(2, pics.getChildCount());
    // Tapping the second picture opens full screen at 2/2; the swipe then goes back to 1/2.
    pics.getChildAt(1).performClick();
    FullScreenImages full = open(FullScreenImages.class, nextStarted(qa));
    assertEquals("2/2", text(full, R.id.countText));
    swipe(full.findViewById(R.id.gestureViewFlipper), 100, 400);
    assertEquals("1/2", text(full, R.id.countText));
  }

  @Test public void praiseAnAnswerAndReportIt() throws Exception {
    Store.User a = user("asker"), b = user("helper");
    Store.User viewer = login("viewer");
    Store.Answer w = answer(b, ask(a, "1", TITLE, 0, Json.now()), "多做日常", Json.now());
    QAactivity qa = openQuestion(store.questions.get(0));
    slideAnswerLeft(qa).getContentView().findViewById(R.id.praise).performClick();
    assertTrue(idleUntil(() -> app().getString(R.string.praise_success).equals(lastToast())));
    assertEquals("1", text(qa, R.id.zan_num));
    // The praise is recorded as the viewer's uid in the answer's praisers.
    assertEquals(Arrays.asList(viewer.uid), w.praisers);

    slideAnswerLeft(qa).getContentView().findViewById(R.id.report_a).performClick();
    // A fixed idle before reading the report toast.
    idleFor(1000);
    assertEquals(app().getString(R.string.report_success), lastToast());
  }

  @Test public void praisingTwiceIsRefused() throws Exception {
    Store.User a = user("asker"), b = user("helper");
    login("viewer");
    Store.Answer w = answer(b, ask(a, "1", TITLE, 0, Json.now()), "多做日常", Json.now());
    QAactivity qa = openQuestion(store.questions.get(0));
    // The first praise succeeds and the second is refused; startsWith allows the server's message
    // after the text.
    for (int res : new int[] {R.string.praise_success, R.string.praise_failed}) {
      slideAnswerLeft(qa).getContentView().findViewById(R.id.praise).performClick();
      assertTrue(idleUntil(() -> String.valueOf(lastToast()).startsWith(app().getString(res))));
    }
    assertEquals(1, w.praisers.size());
    // Reopened, the praise button is disabled for a viewer who has already praised.
    assertFalse(slideAnswerLeft(openQuestion(store.questions.get(0))).getContentView().findViewById(R.id.praise).isEnabled());
  }

  @Test public void optionsCollectReportAndShare() throws Exception {
    Store.User a = user("asker");
    Store.User viewer = login("viewer");
    // A title with an ampersand, which must reach the store intact as the report content.
    Store.Question q = ask(a, "1", "龙骨 & 石料", 0, Json.now());
    OptionsActivity options = options(q);
    click(options, R.id.collect_question);
    assertTrue(idleUntil(options::isFinishing));
    assertEquals(app().getString(R.string.collect_success), lastToast());
    assertEquals(viewer.uid, store.saved.get(0).uid);
    assertEquals(q.aid, store.saved.get(0).aid);

    OptionsActivity again = options(q);
    // Once collected, the button reads have_collect and is disabled.
    assertEquals(app().getString(R.string.have_collect), text(again, R.id.collect_question));
    assertFalse(again.findViewById(R.id.collect_question).isEnabled());
    click(again, R.id.share_question);
    // Sharing shows a toast with the question's page path, /ask/<aid>.html.
    assertTrue(lastToast().contains("/ask/" + q.aid + ".html"));
    click(again, R.id.report_question);
    assertTrue(idleUntil(again::isFinishing));
    assertEquals(app().getString(R.string.report_success), lastToast());
    assertEquals(q.aid, store.reports.get(0).aid);
    assertEquals(viewer.uid, store.reports.get(0).uid);
    assertEquals("龙骨 & 石料", store.reports.get(0).content);
  }

  @Test public void answerAQuestionAndTheAskerIsTold() throws Exception {
    Store.User a = user("asker");
    Store.User b = login("helper");
    Store.Question q = ask(a, "1", TITLE, 0, Json.now());
    QAactivity qa = openQuestion(q);
    click(qa, R.id.i_want_reply);
    ChatActivity chat = open(ChatActivity.class, nextStarted(qa));
    type(chat, R.id.answer_edit, "多做日常任务");
    click(chat, R.id.to_answer);
    ListView list = chat.findViewById(R.id.list_chat);
    // The thread shows the question and the new answer.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2 && shows(list, "多做日常任务")));
    Store.Answer w = store.answers.get(0);
    assertEquals(b.uid, w.uid);
    assertEquals(q.aid, w.aid);
    Store.Message m = store.messages.get(0);
    assertEquals(a.uid, m.uid);
    assertEquals(1, m.type);
    // The asker is told by a type 1 message whose attrValue is the new answer's wid.
    assertEquals(w.wid, m.attrValue);
    assertTrue(shows(openQuestion(q).findViewById(R.id.other_answers), "多做日常任务"));
  }

  @Test public void askerAndAnswererFollowUpInOrder() throws Exception {
    Store.User a = login("asker"), b = user("helper");
    Store.Answer w = answer(b, ask(a, "1", TITLE, 0, Json.now()), "多做日常", Json.now());
    ChatActivity chat = openChat(w);
    // The title is the asker's name followed by his_ask.
    assertEquals("asker" + app().getString(R.string.his_ask), text(chat, R.id.alter_title));
    type(chat, R.id.answer_edit, "每天能刷多少？");
    click(chat, R.id.to_answer);
    ListView list = chat.findViewById(R.id.list_chat);
    // One follow-up adds a third row.
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));

    // Switches to the helper, who answers back in the same thread.
    login("helper");
    ChatActivity other = openChat(w);
    ListView rows = other.findViewById(R.id.list_chat);
    assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
    type(other, R.id.answer_edit, "大约五百");
    click(other, R.id.to_answer);
    // The child count is checked too, so all four rows are laid out before rows 2 and 3 are read.
    assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 4 && rows.getChildCount() == 4));
    assertTrue(shows(rows.getChildAt(2), "每天能刷多少？") && shows(rows.getChildAt(3), "大约五百"));
    // askType 1 marks the asker's follow-up and 0 the helper's.
    assertEquals(1, store.chat.get(0).askType);
    assertEquals(0, store.chat.get(1).askType);
    // Each follow-up tells the other side with a type 2 message: first the helper, then the asker.
    assertEquals(2, store.messages.get(0).type);
    assertEquals(b.uid, store.messages.get(0).uid);
    assertEquals(a.uid, store.messages.get(1).uid);

    // Row 0's head icon opens the asker's profile by uid.
    rows.getChildAt(0).findViewById(R.id.ask_head_icon).performClick();
    assertEquals(a.uid, started(other, RankListItemUserInfoActivity.class).getStringExtra("uid"));
  }

  @Test public void chatGoesOverHttpsAndSendsAPicture() throws Exception {
    Store.User a = login("asker"), b = user("helper");
    Store.Answer w = answer(b, ask(a, "1", TITLE, 0, Json.now()), "多做日常", Json.now());
    // Plain http is down before the chat opens, so loading the thread and sending the picture can
    // only succeed over https.
    plainHttpDown();
    ChatActivity chat = openChat(w);
    galleryPicture();
    click(chat, R.id.sendpic);
    shadowOf(chat).receiveResult(nextStarted(chat), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
    ListView list = chat.findViewById(R.id.list_chat);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));
    // The uploaded picture's url becomes the chat row's content, sent as the asker.
    assertEquals(store.uploads.get(0).url, store.chat.get(0).content);
    assertEquals(a.uid, store.chat.get(0).uid);
  }

  @Test public void askerAcceptsOnceAndTheRewardMovesToTheAnswerer() throws Exception {
    Store.User a = login("asker"), b = user("helper");
    a.credit = 80;
    Store.Answer w = answer(b, ask(a, "1", TITLE, 20, Json.now()), "多做日常", Json.now());
    ChatActivity chat = openChat(w);
    // Accepting twice: the first succeeds and the second is refused.
    for (int i = 0; i < 2; i++) {
      click(chat, R.id.button_adopt);
      ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      String expected = app().getString(i == 0 ? R.string.adopt_answer_success : R.string.adopt_answer_failed);
      assertTrue(idleUntil(() -> String.valueOf(lastToast()).startsWith(expected)));
    }
    assertTrue(w.accepted);
    // The 20-point reward takes the helper from 100 to 120, while accepting leaves the asker's 80
    // unchanged.
    assertEquals(120, b.credit);
    assertEquals(80, a.credit);
    Store.Message m = store.messages.get(0);
    assertEquals(b.uid, m.uid);
    // The helper is told with a type 2 message.
    assertEquals(2, m.type);
    // An accepted thread no longer offers the accept button.
    assertEquals(View.GONE, openChat(w).findViewById(R.id.button_adopt).getVisibility());
  }

  @Test public void onlyTheAskerIsOfferedToAccept() throws Exception {
    Store.User a = user("asker"), b = login("helper");
    ChatActivity chat = openChat(answer(b, ask(a, "1", TITLE, 20, Json.now()), "多做日常", Json.now()));
    // The helper, not the asker, sees no accept button but can still answer.
    assertEquals(View.GONE, chat.findViewById(R.id.button_adopt).getVisibility());
    assertEquals(View.VISIBLE, chat.findViewById(R.id.answer_column).getVisibility());
  }
}
