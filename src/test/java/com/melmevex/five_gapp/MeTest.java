package com.melmevex.five_gapp;

import static org.junit.Assert.assertArrayEquals;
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
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.TextView;
import com.melmevex.five_gapp.activity.AboutActivity;
import com.melmevex.five_gapp.activity.FeedBackActivity;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.ModifyNickname;
import com.melmevex.five_gapp.activity.MyInfoActivity;
import com.melmevex.five_gapp.activity.MyInfoChangeActivity;
import com.melmevex.five_gapp.activity.SettingsActivity;
import com.melmevex.five_gapp.server.Store;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Me tab and settings, jobs 40, 41, 47, 48, 50-54. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {
  /** The phone's media store as the album picker's Uri reaches it: _data is the picture's file. */
  public static class Gallery extends ContentProvider {
    static File picture;

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor c = new MatrixCursor(new String[] {"_data"});
      c.addRow(new Object[] {picture.getPath()});
      return c;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) {
      return "image/png";
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** A picture in the album: picks the "album" item of the photo dialog and answers the picker with its content Uri. */
  private static void pickFromAlbum(Activity a) throws Exception {
    Gallery.picture = new File(app().getFilesDir(), "IMG_0001.png");
    Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xFF3A8EE6);
    try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Robolectric.setupContentProvider(Gallery.class, "media");
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
  }

  /** Lets the main looper and the background requests run for a second. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private String nickname(Store.User u) {
    synchronized (store) {
      return u.nickname;
    }
  }

  private String photo(Store.User u) {
    synchronized (store) {
      return u.photo;
    }
  }

  @Test public void changeNicknameShownOnMeTab() throws Exception {
    Store.User u = login("13800000001");
    MyInfoActivity me = launch(MyInfoActivity.class);
    assertTrue(idleUntil(() -> "13800000001".equals(text(me, R.id.name))));
    click(me, R.id.name);
    ModifyNickname a = launch(ModifyNickname.class, nextStarted(me));
    ((TextView) a.findViewById(R.id.modify_edit)).setText("星海&领航员");
    click(a, R.id.modify_ok);
    assertTrue(idleUntil(a::isFinishing));
    assertEquals("星海&领航员", nickname(u));
    assertEquals("星海&领航员", shadowOf(a).getResultIntent().getStringExtra("nickname"));
    assertTrue(idleUntil(() -> "星海&领航员".equals(text(me, R.id.name))));
  }

  @Test public void emptyNicknameIsRefused() throws Exception {
    Store.User u = login("13800000001");
    ModifyNickname a = launch(ModifyNickname.class);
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
    pickFromAlbum(settings);
    assertTrue(idleUntil(() -> !photo(u).isEmpty()));
    synchronized (store) {
      assertEquals(store.uploads.get(0).url, u.photo);
      assertTrue(store.photoChanged.contains(u.uid));
    }
    assertTrue(idleUntil(() -> photo(u).equals(app().getSharedPreferences("saveUid", 0).getString("photo", ""))));
    assertEquals(app().getString(R.string.modify_user_info_success), lastToast());
    ImageView head = me.findViewById(R.id.head);
    assertTrue(idleUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1));
  }

  @Test public void editProfileStoresThePickedAvatar() throws Exception {
    Store.User u = login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.modify_myinfo);
    MyInfoChangeActivity a = launch(MyInfoChangeActivity.class, nextStarted(settings));
    click(a, R.id.user_head);
    pickFromAlbum(a);
    assertTrue(idleUntil(() -> !photo(u).isEmpty()));
    synchronized (store) {
      assertEquals(store.uploads.get(0).url, u.photo);
    }
  }

  @Test public void clearCacheShowsRealSizeThenZero() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/cache/images");
    cache.mkdirs();
    Files.write(new File(cache, "a.jpg").toPath(), new byte[300 * 1024]);
    Files.write(new File(cache.getParentFile(), "b.jpg").toPath(), new byte[224 * 1024]);
    SettingsActivity settings = launch(SettingsActivity.class);
    assertEquals("0.51M", text(settings, R.id.cachesize));
    click(settings, R.id.clear_cache);
    assertEquals("0.0M", text(settings, R.id.cachesize));
    assertEquals(app().getString(R.string.clear_cache_result), lastToast());
    assertEquals(0, cache.getParentFile().list().length);
    assertEquals("0.00M", text(launch(SettingsActivity.class), R.id.cachesize));
  }

  @Test public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
    byte[] apk = new byte[5000];
    Arrays.fill(apk, (byte) 7);
    synchronized (store) {
      store.addRelease(2, "1.1", "新增每日答题", apk);
    }
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.version_update);
    assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(notice).getMessage().toString().contains("新增每日答题"));
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null));
    Intent install = nextStarted(settings);
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    TextView percent = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress_text);
    assertEquals("100%", percent.getText().toString());
  }

  @Test public void sameVersionToastsOnlyFromSettings() throws Exception {
    launch(HomeActivity.class);
    settle();
    assertFalse(app().getString(R.string.soft_update_no).equals(lastToast()));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    click(launch(SettingsActivity.class), R.id.version_update);
    assertTrue(idleUntil(() -> app().getString(R.string.soft_update_no).equals(lastToast())));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void sendFeedback() throws Exception {
    Store.User u = login("13800000001");
    SettingsActivity settings = launch(SettingsActivity.class);
    click(settings, R.id.feedback);
    FeedBackActivity a = launch(FeedBackActivity.class, nextStarted(settings));
    ((TextView) a.findViewById(R.id.feed_back_edit)).setText("希望增加夜间模式 & 字体大小");
    click(a, R.id.feedback_send);
    assertTrue(idleUntil(a::isFinishing));
    assertEquals(app().getString(R.string.feedback_send_success), lastToast());
    synchronized (store) {
      assertEquals(List.of("希望增加夜间模式 & 字体大小"), store.feedback.get(u.uid));
    }
  }

  @Test public void emptyFeedbackIsRefused() throws Exception {
    login("13800000001");
    FeedBackActivity a = launch(FeedBackActivity.class);
    ((TextView) a.findViewById(R.id.feed_back_edit)).setText("   ");
    click(a, R.id.feedback_send);
    assertEquals(app().getString(R.string.feedback_suggestion_empty), lastToast());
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
    assertEquals("分享：5G问问 http://www.service.example/wap/index/client.html 已分享", lastToast());
  }
}
