package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.AskQuetionActivity;
import com.melmevex.five_gapp.activity.DailyListActivity;
import com.melmevex.five_gapp.activity.DistinguishResult;
import com.melmevex.five_gapp.activity.FindPageUtilities;
import com.melmevex.five_gapp.activity.HotSuggestion;
import com.melmevex.five_gapp.activity.IntegralLogActivity;
import com.melmevex.five_gapp.activity.MakeIntegralWebViewActivity;
import com.melmevex.five_gapp.activity.WebViewActivity;
import com.melmevex.five_gapp.page.FindPage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

/** The Find tab's tools (jobs 27-32, 58, 62), each reached from FindPage as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FindToolsTest extends AppTest {
  private Activity host;

  /** The Find tab in a host activity, as HomeActivity builds it. */
  private FindPage findPage() {
    host = Robolectric.buildActivity(Activity.class).setup().get();
    FindPage page = new FindPage(host, 0, 0);
    host.setContentView(page);
    return page;
  }

  /** Taps row pos of the list (after laying it out) and returns what that started from a. */
  private static Intent tapRow(Activity a, ListView list, int pos) {
    shadowOf(list).populateItems();
    shadowOf(list).performItemClick(pos);
    return nextStarted(a);
  }

  /** A Find tab list row (0 = I'll answer ... 6 = utilities), opened by a logged-in user. */
  private Activity openRow(int row, Class<? extends Activity> expected) {
    ListView rows = findPage().findViewById(R.id.list_select);
    Intent i = tapRow(host, rows, row);
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return launch(expected, i);
  }

  private static String webHtml(Activity a) throws InterruptedException {
    WebView web = a.findViewById(R.id.web_view);
    idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    return shadowOf(web).getLastLoadDataWithBaseURL().data;
  }

  private static String get(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    return new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  /** Answers the album pick a started for result with the picture at path. */
  private static void pickPicture(Activity a, String path) {
    Uri uri = Uri.parse("content://gallery.example/images/7");
    RoboCursor c = new RoboCursor();
    c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
    c.setResults(new Object[][] {{path}});
    shadowOf(a.getContentResolver()).setCursor(uri, c);
    Intent pick = nextStarted(a);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
  }

  /** Job 27: the digest's issues newest first; an article's page comes from the server. */
  @Test public void dailyDigestArticle() throws Exception {
    findPage().findViewById(R.id.daily).performClick();
    DailyListActivity daily = launch(DailyListActivity.class, nextStarted(host));
    ListView list = daily.findViewById(R.id.daily_listview);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 + 1));
    shadowOf(list).populateItems();
    assertTrue(shows(list.getChildAt(0), "2026-12-14"));
    assertTrue(shows(list.getChildAt(0), "高手进阶：阵型克制表"));
    list.getChildAt(0).findViewById(R.id.center_ll).performClick();
    Intent read = nextStarted(daily);
    assertEquals("pid=108", read.getStringExtra("params"));
    assertTrue(webHtml(launch(WebViewActivity.class, read)).contains("楔形阵克制横队"));
  }

  /** Job 28: hot picks (login needed) open their page, which the server serves. */
  @Test public void hotPickOpensItsPage() throws Exception {
    String uid = login("hot1").uid;
    HotSuggestion hot = (HotSuggestion) openRow(3, HotSuggestion.class);
    ListView list = hot.findViewById(R.id.list_content);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2 + 1));
    Intent open = tapRow(hot, list, 1);
    String link = "http://app.gamehub.example/strategys/2.html?uid=" + uid;
    assertEquals(link, open.getStringExtra("link"));
    WebView web = launch(WebViewActivity.class, open).findViewById(R.id.web_view);
    assertEquals(link, shadowOf(web).getLastLoadedUrl());
    assertTrue(get(link).contains("冬季庆典全攻略"));
  }

  /** Job 32: the utilities page lists the server's tools; a tool opens its page. */
  @Test public void utilitiesPageListsTools() throws Exception {
    login("tool1");
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    ListView list = tools.findViewById(R.id.list_content);
    assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
    Intent open = tapRow(tools, list, 1);
    WebView web = launch(WebViewActivity.class, open).findViewById(R.id.web_view);
    assertEquals("http://app.portal.example/zother/toolpage?tid=2", shadowOf(web).getLastLoadedUrl());
    assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("新手常见问题"));
  }

  /** Job 62: the earn-points page shows the user's points and today's quiz; its button opens the points log. */
  @Test public void earnPointsPage() throws Exception {
    login("earn1").credit = 35;
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    tools.findViewById(R.id.make_integral).performClick();
    MakeIntegralWebViewActivity earn = launch(MakeIntegralWebViewActivity.class, nextStarted(tools));
    String html = webHtml(earn);
    assertTrue(html, html.contains("earn1，你现在有 35 积分") && html.contains("今天还可以答 3 题"));
    earn.findViewById(R.id.integral_log).performClick();
    assertEquals(IntegralLogActivity.class.getName(), nextStarted(earn).getComponent().getClassName());
  }

  /** Job 58, refused: a picture that is no catalog game's is not recognised; "no" leads to asking. */
  @Test public void unknownPictureIsNotRecognised() throws Exception {
    login("pic1");
    FindPageUtilities tools = (FindPageUtilities) openRow(6, FindPageUtilities.class);
    File shot = File.createTempFile("shot", ".png");
    Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    tools.findViewById(R.id.distinguish_game).performClick();
    pickPicture(tools, shot.getPath());
    DistinguishResult result = launch(DistinguishResult.class, nextStarted(tools));
    TextView name = result.findViewById(R.id.result_text);
    assertTrue(idleUntil(() -> name.getText().length() > 0));
    assertEquals(app().getString(R.string.not_distinguished), name.getText().toString());
    synchronized (store) {
      assertEquals(1, store.uploads.size());
    }
    result.findViewById(R.id.result_no).performClick();
    assertEquals(AskQuetionActivity.class.getName(), nextStarted(result).getComponent().getClassName());
  }
}
