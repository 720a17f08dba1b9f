/*
 * Exercises the points mall screens against the test backend: the pack list, the goods tabs, pack
 * and goods detail, the exchange forms, the exchange records, the points history, the guide
 * overlay and the user's own codes. Each test checks both the UI and what store recorded. Most
 * tests start from earner, which gives a logged-in user 400 points and marks the mall guide as
 * seen. Prior state is set up by seeding store directly or by posting to the exchange endpoint.
 * Some tests replace /zmall/malllist or /zmall/mallitem with fixed rows to control paging and
 * timing. lastExchange and u.credit then show what the backend did.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;
import com.melmevex.five_gapp.activity.GoodsExchangeDetailActivity;
import com.melmevex.five_gapp.activity.GuideLayerActivity;
import com.melmevex.five_gapp.activity.IntegralExchangeActivity;
import com.melmevex.five_gapp.activity.IntegralExchangeDetailActivity2;
import com.melmevex.five_gapp.activity.IntegralExchangeLogActivity;
import com.melmevex.five_gapp.activity.IntegralExchangeLogActivity2;
import com.melmevex.five_gapp.activity.IntegralLogActivity;
import com.melmevex.five_gapp.activity.PhysicalCommitActivity;
import com.melmevex.five_gapp.activity.VirtualCommitActivity;
import com.melmevex.five_gapp.server.Json;
import com.melmevex.five_gapp.server.Store;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The points mall (jobs 33-39 and 61) against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h720dp")
public class MallTest extends AppTest {
  private static final String EXCHANGE = "/zmall/mallexchange";

  /** A logged-in user who has earned 300 points on top of the 100 every user starts with. */
  private Store.User earner(String name) {
    Store.User u = login(name);
    synchronized (store) {
      // Adding 300 takes the user from 100 to 400; every balance the tests expect, such as 380
      // after a 20-point grab, starts from this.
      store.addCredit(u, 300, "回答被采纳");
    }
    // Setting isMallGuideClick keeps the mall from starting GuideLayerActivity, which would
    // otherwise be the next started activity in tests that read nextStarted.
    app().getSharedPreferences("isNoticeAvailable", 0).edit().putBoolean("isMallGuideClick", true).commit();
    return u;
  }

  /** The page a WebView of the screen was asked to load, as the backend serves it. */
  private static String page(Activity a, int webViewId) throws Exception {
    // Reads the URL the WebView was last asked to load from its shadow and fetches that page
    // itself with get.
    return get(shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl());
  }

  private Store.Exchange lastExchange(Store.User u) {
    synchronized (store) {
      // Walks exchanges from the end so this user's latest exchange is returned. It returns null
      // when the user has none, which the refusal tests assert.
      for (int i = store.exchanges.size() - 1; i >= 0; i--) if (store.exchanges.get(i).uid.equals(u.uid)) return store.exchanges.get(i);
    }
    return null;
  }

  /** A gift pack's detail opened as the mall opens it, once it shows the pack's button. */
  private static IntegralExchangeDetailActivity2 pack(String mid, int area, String button) throws Exception {
    Intent i = new Intent(app(), IntegralExchangeDetailActivity2.class).putExtra("mid", mid);
    IntegralExchangeDetailActivity2 d = launch(IntegralExchangeDetailActivity2.class, i);
    // The button label appears only after the item reply has been bound, so waiting for it ensures
    // the detail has loaded.
    assertTrue(idleUntil(() -> shows(d.findViewById(area), button)));
    return d;
  }

  /** Goods detail opened as the mall opens it, exchange tapped (the quantity dialog is the latest dialog). */
  private static GoodsExchangeDetailActivity goods(String mid, String type, String myPoints, String price) throws Exception {
    Intent i = new Intent(app(), GoodsExchangeDetailActivity.class).putExtra("mid", mid).putExtra("my_integral", myPoints).putExtra("type", type);
    GoodsExchangeDetailActivity g = launch(GoodsExchangeDetailActivity.class, i);
    // The label carries the price, for example 兑 换（60积分） for item 201; waiting for it means the
    // tap lands on a loaded detail.
    assertTrue(idleUntil(() -> shows(g.findViewById(R.id.exchange), "兑 换（" + price + "积分）")));
    // The tap opens the quantity dialog, which callers reach through
    // ShadowDialog.getLatestDialog().
    click(g, R.id.exchange);
    return g;
  }

  /** A gift pack as /zmall/mallitem and /zmall/malllist send it: no codes left, 淘号 (10 points) opening at thBegin (seconds). */
  private static JSONObject packRow(String mid, String name, long thBegin) throws Exception {
    // A count of 0 out of a total of 2 makes the pack sold out. th_isopen 1 with th_credit 10
    // offers 淘号 at 10 points once th_begtime has passed.
    return Json.obj("mid", mid, "mname", name, "type", "3", "img", "", "count", "0", "total", "2", "credit", "50", "status", "0",
        "begtime", "1577836800", "endtime", "4102444799", "isget", "0", "cardid", "", "cardpass", "", "th_isopen", "1",
        "th_begtime", String.valueOf(thBegin), "th_credit", "10", "page", "http://www.giftmall.example/gift/" + mid + ".html");
  }

  /** /zmall/malllist over 14 packs, 社区礼包1-2 then 星海礼包1-12, 9 a page; subscribed lists the first subs 星海 ones. */
  private void fourteenPacks(int subs) {
    backend.route("/zmall/malllist", r -> {
      List<JSONObject> rows = new ArrayList<>();
      for (int k = 1; k <= 14; k++) {
        // k 1 and 2 become 社区礼包1 and 社区礼包2; k 3 to 14 become 星海礼包1 to 星海礼包12, with mids 401 to
        // 414.
        String name = k <= 2 ? "社区礼包" + k : "星海礼包" + (k - 2);
        // Without issub=1 every pack is listed. With it, only k from 3 to 2+subs are listed, so
        // subs 3 lists 星海礼包1 to 星海礼包3.
        boolean listed = !"1".equals(r.p("issub")) || k > 2 && k <= 2 + subs;
        // Only type 3 requests get rows, and the name must contain the keyword.
        if ("3".equals(r.p("type")) && listed && name.contains(r.p("keyword"))) rows.add(packRow(String.valueOf(400 + k), name, 0));
      }
      // Serves the requested page, page 1 by default, at 9 rows a page, so 14 rows arrive as 9 and
      // then 5.
      return Json.ok(Json.array(Json.page(rows, r.i("page", 1), 9)));
    });
  }

  /** Rows a list's adapter holds now, its footer left out. */
  private static int rows(ListView list) {
    return list.getAdapter().getCount() - list.getFooterViewsCount();
  }

  // 33
  @Test public void mallListsGiftPacksNarrowedBySubscriptionAndKeyword() throws Exception {
    Store.User u = earner("pilot");
    synchronized (store) {
      // Gives the user one subscription, "1", which the subscribed view filters on.
      store.subscriptions.put(u.uid, new ArrayList<>(Arrays.asList("1")));
    }
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    View list = a.findViewById(R.id.listView);
    // The default list shows every pack, including one with 3 codes left and one not yet open.
    assertTrue(idleUntil(() -> shows(list, "社区新人礼包") && shows(list, "剩余：3（抢号）") && shows(list, "即将开始")));
    LaunchApp.capture(a, "mall_packs");
    // about_subscribe switches to the subscribed packs, which drops 社区新人礼包 and keeps 星海远征周年庆礼包.
    click(a, R.id.about_subscribe);
    assertTrue(idleUntil(() -> !shows(list, "社区新人礼包") && shows(list, "星海远征周年庆礼包")));
    // Typing 社区 and firing the IME search action narrows the list to names containing it.
    type(a, R.id.search, "社区");
    ((EditText) a.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertTrue(idleUntil(() -> shows(list, "社区新人礼包") && !shows(list, "星海远征")));
  }

  // 34
  @Test public void mallTabsListVirtualAndPhysicalGoods() throws Exception {
    earner("pilot");
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    click(a, R.id.virtual_goods);
    assertTrue(idleUntil(() -> shows(a.findViewById(R.id.virtual_gird), "视频会员月卡")));
    click(a, R.id.physical_goods);
    GridView physical = a.findViewById(R.id.physical_gird);
    assertTrue(idleUntil(() -> shows(physical, "星海远征主题鼠标垫") && shows(physical, "剩余:1")));
    LaunchApp.capture(a, "mall_physical");
    // A click with a null view still reaches the grid's listener for position 0, which opens item
    // 101 as physical.
    physical.performItemClick(null, 0, 0);
    Intent next = started(a, GoodsExchangeDetailActivity.class);
    assertEquals("101", next.getStringExtra("mid"));
    assertEquals("physical", next.getStringExtra("type"));
  }

  // 35
  @Test public void packDetailGrabsCopiesSharesAndTakesRecycledCode() throws Exception {
    Store.User u = earner("pilot");
    // Pack 301 costs 20 points.
    IntegralExchangeDetailActivity2 d = pack("301", R.id.rob_ll, "抢号（20积分）");
    click(d, R.id.rob);
    assertTrue(idleUntil(() -> shows(d.findViewById(R.id.rob_success), "XHYZ-NEW-7K2M")));
    assertTrue(shows(d.findViewById(R.id.package_surplus), "2"));
    LaunchApp.capture(d, "pack_grabbed");
    // 400 - 20 = 380.
    assertEquals(380, u.credit);
    assertEquals("XHYZ-NEW-7K2M", lastExchange(u).cardid);
    // The grab also appends a message of type 5 whose attrValue points back at pack 301.
    Store.Message m = store.messages.get(store.messages.size() - 1);
    assertEquals(5, m.type);
    assertEquals("301", m.attrValue);
    click(d, R.id.copy_cardid);
    ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("XHYZ-NEW-7K2M", cb.getPrimaryClip().getItemAt(0).getText().toString());
    // Sharing raises a toast that names the pack.
    click(d, R.id.button_share);
    assertTrue(lastToast().contains("星海远征新手礼包"));

    // Pack 302 has no codes left but has 淘号 open at 10 points: 380 - 10 = 370, and the code handed
    // out is marked recycled.
    IntegralExchangeDetailActivity2 t = pack("302", R.id.amoy_ll, "淘号（10积分）");
    assertTrue(shows(t.findViewById(R.id.isopen_amoy), "现已开放淘号"));
    click(t, R.id.amoy);
    assertTrue(idleUntil(() -> shows(t.findViewById(R.id.amoy_success_ll), "XHYZ-ANV-2D6F")));
    assertEquals(370, u.credit);
    assertTrue(lastExchange(u).recycled);
  }

  // 36
  @Test public void goodsExchangedWithContactOrAddress() throws Exception {
    Store.User u = earner("pilot");
    GoodsExchangeDetailActivity g = goods("201", "virtual", "400", "60");
    // The quantity dialog has no title bar.
    assertTrue(ShadowDialog.getLatestDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    // add raises the quantity from 1 to 2, so the form shows 2 and 2 × 60 = 120 points are taken:
    // 400 - 120 = 280.
    ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    VirtualCommitActivity v = launch(VirtualCommitActivity.class, nextStarted(g));
    assertTrue(shows(v.findViewById(R.id.goods_number), "2"));
    type(v, R.id.goods_about, "星海远征一区 舰长小明");
    type(v, R.id.connect_info, "QQ 12345678");
    click(v, R.id.confirm);
    assertTrue(idleUntil(() -> "提交成功".equals(lastToast())));
    // Confirming the success dialog moves on to IntegralExchangeLogActivity2.
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    started(v, IntegralExchangeLogActivity2.class);
    assertEquals(2, lastExchange(u).count);
    assertEquals("QQ 12345678", lastExchange(u).mobile);
    assertEquals(280, u.credit);

    // Physical item 101 at 120 points, quantity 1, from the 280 left: 280 - 120 = 160.
    g = goods("101", "physical", "280", "120");
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    PhysicalCommitActivity p = launch(PhysicalCommitActivity.class, nextStarted(g));
    assertTrue(shows(p.findViewById(R.id.goods_name), "星海远征主题鼠标垫"));
    type(p, R.id.addressee, "李雷");
    type(p, R.id.connect_phone, "13812345678");
    type(p, R.id.myaddress, "北京市海淀区中关村大街1号");
    type(p, R.id.remarks, "工作日送货");
    LaunchApp.capture(p, "physical_form");
    click(p, R.id.confirm);
    // type 1 marks the physical exchange; waiting for it confirms the form reached the backend.
    assertTrue(idleUntil(() -> lastExchange(u).type == 1));
    assertEquals("北京市海淀区中关村大街1号", lastExchange(u).mailaddres);
    assertEquals(160, u.credit);
  }

  // 37
  @Test public void exchangeRecordsShowTheUsersCodesAndOrders() throws Exception {
    Store.User u = earner("pilot");
    // Three exchanges are posted straight to the backend: pack 301, virtual item 201 with a
    // contact, and physical item 101 with an address. The record screen's three WebViews each show
    // one kind.
    post(EXCHANGE, "uid", u.uid, "mid", "301");
    post(EXCHANGE, "uid", u.uid, "count", "1", "mid", "201", "mobile", "QQ 12345678", "notes", "一区 小明", "charpeople", "", "mailaddres", "");
    post(EXCHANGE, "uid", u.uid, "count", "1", "mid", "101", "mobile", "13812345678", "notes", "工作日送货", "charpeople", "李雷", "mailaddres", "中关村大街1号");
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    click(a, R.id.integral_exchange_log);
    IntegralExchangeLogActivity2 r = launch(IntegralExchangeLogActivity2.class, nextStarted(a));
    assertTrue(page(r, R.id.log_web).contains("XHYZ-NEW-7K2M"));
    assertTrue(page(r, R.id.virtual_web).contains("QQ 12345678"));
    String physical = page(r, R.id.physical_web);
    // The physical page holds the recipient and the address but not the virtual item's contact, so
    // the pages are split by kind.
    assertTrue(physical.contains("李雷") && physical.contains("中关村大街1号") && !physical.contains("QQ 12345678"));
    click(r, R.id.physical);
    // Tapping physical flips the ViewFlipper to its third child, index 2.
    assertEquals(2, ((ViewFlipper) r.findViewById(R.id.flipper)).getDisplayedChild());
  }

  // 38
  @Test public void pointsHistoryShowsTheUsersChanges() throws Exception {
    Store.User u = earner("pilot");
    post(EXCHANGE, "uid", u.uid, "mid", "301");
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    click(a, R.id.recharge);
    IntegralLogActivity l = launch(IntegralLogActivity.class, nextStarted(a));
    String html = page(l, R.id.log_integral);
    // The history shows +300 from earner, -20 for pack 301 and a balance of 380.
    assertTrue(html.contains("回答被采纳　<span class=\"c\">+300") && html.contains("领取礼包：星海远征新手礼包　<span class=\"c\">-20"));
    assertTrue(html.contains("当前积分：<span class=\"c\">380"));
  }

  // 39
  @Test public void guideOverlayShowsOnceInTheMall() throws Exception {
    // login alone rather than earner leaves isMallGuideClick unset, so the guide opens.
    login("pilot");
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    Intent[] next = new Intent[1];
    // Polls until an intent has been started and keeps it in next[0] for the checks below.
    assertTrue(idleUntil(() -> (next[0] = nextStarted(a)) != null));
    assertEquals(R.string.new_function_guide_str1, next[0].getIntExtra("guide_string_id", 0));
    GuideLayerActivity g = launch(GuideLayerActivity.class, next[0]);
    LaunchApp.capture(g, "mall_guide");
    click(g, R.id.draw_layer_view);
    assertTrue(g.isFinishing());
    // A second mall launch fills its list without starting the guide, so the first showing was
    // remembered.
    IntegralExchangeActivity again = launch(IntegralExchangeActivity.class);
    assertTrue(idleUntil(() -> shows(again.findViewById(R.id.listView), "星海远征新手礼包")));
    assertNull(nextStarted(again));
  }

  // 61
  @Test public void myGiftCodesFromTheMallWithSearchOpenTheirPack() throws Exception {
    Store.User u = earner("pilot");
    post(EXCHANGE, "uid", u.uid, "mid", "301");
    post(EXCHANGE, "uid", u.uid, "mid", "303");
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    click(a, R.id.goto_subscribe);
    IntegralExchangeLogActivity l = launch(IntegralExchangeLogActivity.class, nextStarted(a));
    ListView list = l.findViewById(R.id.listView);
    assertTrue(idleUntil(() -> shows(list, "星海远征新手礼包") && shows(list, "社区新人礼包")));
    LaunchApp.capture(l, "my_codes");
    type(l, R.id.search, "社区");
    assertTrue(idleUntil(() -> !shows(list, "星海远征新手礼包") && shows(list, "社区新人礼包")));
    // After the 社区 filter, position 0 is the community pack, whose detail shows the code the user
    // already holds.
    list.performItemClick(null, 0, 0);
    IntegralExchangeDetailActivity2 d = launch(IntegralExchangeDetailActivity2.class, nextStarted(l));
    assertTrue(idleUntil(() -> shows(d.findViewById(R.id.rob_success), "SQXR-5N7B")));
    // Cancel empties the search box and brings both packs back.
    click(l, R.id.cancle_search);
    assertEquals("", text(l, R.id.search));
    assertTrue(idleUntil(() -> shows(list, "星海远征新手礼包") && shows(list, "社区新人礼包")));
  }

  @Test public void grabRefusedWhenNoCodesAreLeft() throws Exception {
    Store.User u = earner("pilot");
    Store.User rival1 = user("rival1"), rival2 = user("rival2");
    // rival2's exchange lands after the detail has loaded, so the screen still offers 抢号 when the
    // tap reaches a pack with no codes left.
    post(EXCHANGE, "uid", rival1.uid, "mid", "303");
    IntegralExchangeDetailActivity2 d = pack("303", R.id.rob_ll, "抢号（10积分）");
    post(EXCHANGE, "uid", rival2.uid, "mid", "303");
    click(d, R.id.rob);
    assertTrue(idleUntil(() -> "礼包已抢完".equals(lastToast())));
    assertTrue(shows(d.findViewById(R.id.rob_ll), "抢号（10积分）"));
    // The refusal costs nothing: the balance is still 400 and no exchange is recorded.
    assertEquals(400, u.credit);
    assertNull(lastExchange(u));
  }

  @Test public void refusedWhenPointsRunShort() throws Exception {
    Store.User u = earner("pilot");
    synchronized (store) {
      // 400 - 395 leaves 5 points, below both the 20-point grab and the 60-point goods.
      store.addCredit(u, -395, "提问悬赏");
    }
    IntegralExchangeDetailActivity2 d = pack("301", R.id.rob_ll, "抢号（20积分）");
    click(d, R.id.rob);
    assertTrue(idleUntil(() -> "积分不足".equals(lastToast())));
    // After the refusal the grab button stays clickable for another try.
    assertTrue(d.findViewById(R.id.rob).isClickable());

    GoodsExchangeDetailActivity g = goods("201", "virtual", "5", "60");
    // Clears the toast record so lastToast can only be the one this confirm raises, not the
    // earlier grab refusal.
    ShadowToast.reset();
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    assertEquals("积分不足", lastToast());
    // No commit form starts and the balance stays 5.
    assertNull(nextStarted(g));
    assertEquals(5, u.credit);
    assertNull(lastExchange(u));
  }

  @Test public void exchangeFormsRefuseIncompleteInputBeforeAnyRequest() throws Exception {
    Store.User u = earner("pilot");
    // The form is opened directly with the extras the detail passes, and the same intent is reused
    // for the physical form through setClass.
    Intent form = new Intent(app(), VirtualCommitActivity.class).putExtra("goodsId", "201").putExtra("goodsName", "星海远征钻石×100").putExtra("goodsNum", 1);
    VirtualCommitActivity v = launch(VirtualCommitActivity.class, form);
    type(v, R.id.goods_about, "星海远征一区 舰长小明");
    click(v, R.id.confirm);
    // The contact field is empty, so the form refuses.
    assertEquals("请填写相关个人信息", lastToast());
    PhysicalCommitActivity p = launch(PhysicalCommitActivity.class, form.setClass(app(), PhysicalCommitActivity.class));
    type(p, R.id.addressee, "李雷");
    click(p, R.id.confirm);
    // The phone field is empty, so the form refuses.
    assertEquals("请填写手机号", lastToast());
    type(p, R.id.connect_phone, "12345");
    type(p, R.id.myaddress, "北京市海淀区中关村大街1号");
    type(p, R.id.remarks, "工作日送货");
    click(p, R.id.confirm);
    // A 5-digit phone is rejected on its format.
    assertEquals("手机号格式错误,请重新输入", lastToast());
    // Sleeping in real time and then idling gives any request that had been sent time to reach the
    // backend before the store is checked.
    Thread.sleep(500);
    idleFor(100);
    assertNull(lastExchange(u));
    assertEquals(400, u.credit);
  }

  @Test public void mallLoadsEveryPackPageWithoutSubscriptionsAndUpdatesWithoutDuplicates() throws Exception {
    earner("pilot");
    // With no subscriptions, the subscribed list is empty.
    fourteenPacks(0);
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    ListView list = a.findViewById(R.id.listView);
    // Waits for the first 9 rows and for the app's log line noting the empty subscription reply.
    assertTrue(idleUntil(() -> rows(list) == 9 && ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.equals("GET_USER_ALLSUBGIFT 返回的数据为空"))));
    // Selecting row 8, the last row loaded, fetches the next page: 9 + 5 = 14.
    list.setSelection(8);
    assertTrue(idleUntilLaidOut(() -> rows(list) == 14));
    // The update broadcast reloads from page 1, leaving 9 rows rather than 14 + 9, so nothing is
    // appended twice.
    app().sendBroadcast(new Intent("com.melmevex.five_gapp.packageinfo.update"));
    assertTrue(idleUntil(() -> rows(list) == 9));
  }

  @Test public void mallSearchLoadsMoreCancelRestoresAndSubscriptionsReloadOnAPackChange() throws Exception {
    earner("pilot");
    fourteenPacks(3);
    IntegralExchangeActivity a = launch(IntegralExchangeActivity.class);
    ListView list = a.findViewById(R.id.listView);
    assertTrue(idleUntil(() -> rows(list) == 9));
    // 星海 matches 12 packs, which arrive as 9 and then 3 after scrolling.
    type(a, R.id.search, "星海");
    ((EditText) a.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertTrue(idleUntil(() -> rows(list) == 9 && !shows(list, "社区礼包")));
    list.setSelection(8);
    assertTrue(idleUntilLaidOut(() -> rows(list) == 12));
    // Cancel restores the unfiltered first page, headed by the community packs.
    click(a, R.id.cancle_search);
    assertTrue(idleUntilLaidOut(() -> rows(list) == 9 && shows(list, "社区礼包1")));
    click(a, R.id.about_subscribe);
    // The subscribed view lists 星海礼包1 to 星海礼包3, 3 rows.
    assertTrue(idleUntil(() -> rows(list) == 3));
    // A broadcast with the activity's class name as its action reloads the subscribed list, which
    // again holds 3 rows.
    app().sendBroadcast(new Intent("com.melmevex.five_gapp.activity.IntegralExchangeActivity"));
    assertTrue(idleUntil(() -> rows(list) == 3 && shows(list, "星海礼包1")));
  }

  @Test public void packDetailSharesBeforeItLoadsAndOffersRecycledCodesOnceTheyOpen() throws Exception {
    earner("pilot");
    // Sharing right after launch, before the reply for mid 399 has been handled, still raises a
    // toast.
    click(launch(IntegralExchangeDetailActivity2.class, new Intent(app(), IntegralExchangeDetailActivity2.class).putExtra("mid", "399")), R.id.button_share);
    assertTrue(lastToast().contains("已分享"));
    // th_begtime is two seconds ahead, so 淘号 is hidden at first; after 3000 ms of idling the
    // detail shows it without a new request from the test.
    backend.route("/zmall/mallitem", r -> Json.ok(packRow("302", "星海远征周年庆礼包", Json.now() + 2)));
    IntegralExchangeDetailActivity2 d = launch(IntegralExchangeDetailActivity2.class, new Intent(app(), IntegralExchangeDetailActivity2.class).putExtra("mid", "302"));
    assertTrue(idleUntil(() -> shows(d.findViewById(R.id.package_name), "星海远征周年庆礼包")));
    assertFalse(shows(d.findViewById(R.id.amoy_ll), "淘号"));
    idleFor(3000);
    assertTrue(shows(d.findViewById(R.id.amoy_ll), "淘号（10积分）"));
  }

  @Test public void goodsDetailWithoutATotalSharesAndExchangesAPackThroughTheContactForm() throws Exception {
    Store.User u = earner("pilot");
    Intent gone = new Intent(app(), GoodsExchangeDetailActivity.class).putExtra("mid", "299").putExtra("my_integral", "400").putExtra("type", "virtual");
    // Sharing before item 299 has loaded still raises a toast.
    click(launch(GoodsExchangeDetailActivity.class, gone), R.id.button_share);
    assertTrue(lastToast().contains("已分享"));
    // total is an empty string and type 3 makes the item a pack. Opened as "package", its confirm
    // leads to VirtualCommitActivity and the exchange yields pack 301's code.
    backend.route("/zmall/mallitem", r -> Json.ok(Json.obj("mid", "301", "mname", "星海远征新手礼包", "count", "3", "total", "", "credit", "20", "type", "3",
        "page", "http://www.giftmall.example/gift/301.html", "img", "")));
    GoodsExchangeDetailActivity g = goods("301", "package", "400", "20");
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    VirtualCommitActivity v = launch(VirtualCommitActivity.class, started(g, VirtualCommitActivity.class));
    type(v, R.id.goods_about, "星海远征一区 舰长小明");
    type(v, R.id.connect_info, "QQ 12345678");
    click(v, R.id.confirm);
    assertTrue(idleUntil(() -> "提交成功".equals(lastToast())));
    assertEquals("XHYZ-NEW-7K2M", lastExchange(u).cardid);
  }

  @Test public void myGiftCodesSearchFromItsFirstPageWhileTheBoxHoldsATermAndAfterRotation() throws Exception {
    Store.User u = earner("pilot");
    synchronized (store) {
      // Twelve exchanges of pack 301 are added directly, and one of 303 is posted after them: 13
      // in all, so the list pages at 9.
      for (int k = 0; k < 12; k++) {
        Store.Exchange e = new Store.Exchange();
        e.id = store.newId();
        e.uid = u.uid;
        e.mid = "301";
        e.mname = "星海远征新手礼包";
        e.img = "";
        e.type = 3;
        e.time = "2026-12-01 10:00:00";
        e.cardid = "XHYZ-" + k;
        store.exchanges.add(e);
      }
    }
    post(EXCHANGE, "uid", u.uid, "mid", "303");
    ActivityController<IntegralExchangeLogActivity> c = Robolectric.buildActivity(IntegralExchangeLogActivity.class).setup();
    ListView list = c.get().findViewById(R.id.listView);
    assertTrue(idleUntil(() -> rows(list) == 9));
    type(c.get(), R.id.search, "星海远征");
    assertTrue(idleUntil(() -> rows(list) == 9 && shows(list, "星海远征新手礼包") && !shows(list, "社区新人礼包")));
    ((EditText) c.get().findViewById(R.id.search)).getText().delete(3, 4);
    assertTrue(idleUntil(() -> rows(list) == 9 && shows(list, "星海远征新手礼包") && !shows(list, "社区新人礼包")));
    // Scrolling loads the remaining 3 of the 12 matching codes.
    list.setSelection(8);
    assertTrue(idleUntilLaidOut(() -> rows(list) == 12));
    type(c.get(), R.id.search, "社区");
    assertTrue(idleUntil(() -> rows(list) == 1 && shows(list, "社区新人礼包")));
    // After recreate the box still holds 社区 and the list refills with that term.
    IntegralExchangeLogActivity again = c.recreate().get();
    assertEquals("社区", text(again, R.id.search));
    assertTrue(idleUntil(() -> rows(again.findViewById(R.id.listView)) > 0));
  }
}
