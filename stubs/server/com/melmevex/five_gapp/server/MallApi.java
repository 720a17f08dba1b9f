// Part of the replacement backend (see Backend): the points mall. Gift packs with their code pools
// and goods with their stock come from catalog.json ("giftPacks", "goods") and live here, one copy
// per backend; what users take (codes, orders) goes to Store.exchanges and the points they pay go
// through Store.addCredit. Also serves the HTML pages the mall's WebViews load.
package com.melmevex.five_gapp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class MallApi {
  /** A gift pack (type 3) or goods (type 1 physical, 2 virtual) with what is left of it. */
  static final class Item {
    String mid, gid = "", mname, img, intro, status, thIsOpen;
    int type, credit, total, stock, thCredit;
    long begin, end, thBegin;
    /** Gift packs: codes {cardid, cardpass} not yet handed out, and those handed out. */
    final List<String[]> free = new ArrayList<>(), given = new ArrayList<>();

    int count() {
      return type == 3 ? free.size() : stock;
    }
  }

  private static final String[] TITLES = {"", "实物兑换记录", "虚拟物品兑换记录", "礼包兑换记录"};
  private final Store store;
  private final Map<String, Item> items = new LinkedHashMap<>();

  private MallApi(Store store) throws Exception {
    this.store = store;
    JSONArray packs = store.catalog.getJSONArray("giftPacks");
    for (int i = 0; i < packs.length(); i++) {
      JSONObject o = packs.getJSONObject(i);
      Item it = item(o, 3);
      it.gid = o.getString("gid");
      it.begin = time(o.getString("begin"));
      it.end = time(o.getString("end"));
      it.status = o.getString("status");
      it.thIsOpen = o.getString("th_isopen");
      it.thBegin = time(o.getString("th_begin"));
      it.thCredit = o.getInt("th_credit");
      JSONArray codes = o.getJSONArray("codes");
      for (int k = 0; k < codes.length(); k++) {
        JSONObject c = codes.getJSONObject(k);
        (c.optBoolean("given") ? it.given : it.free).add(new String[] {c.getString("cardid"), c.getString("cardpass")});
      }
      it.total = codes.length();
    }
    JSONArray goods = store.catalog.getJSONArray("goods");
    for (int i = 0; i < goods.length(); i++) {
      JSONObject o = goods.getJSONObject(i);
      Item it = item(o, o.getInt("type"));
      it.stock = it.total = o.getInt("stock");
      it.begin = time("2020-01-01 00:00:00");
      it.end = time("2099-12-31 23:59:59");
      it.status = it.thIsOpen = "0";
      it.thBegin = it.begin;
    }
  }

  private Item item(JSONObject o, int type) throws Exception {
    Item it = new Item();
    it.type = type;
    it.mid = o.getString("mid");
    it.mname = o.getString("mname");
    it.img = Catalog.IMG + o.getString("img");
    it.credit = o.getInt("credit");
    it.intro = o.getString("intro");
    items.put(it.mid, it);
    return it;
  }

  private static long time(String s) throws Exception {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime() / 1000;
  }

  static void register(Backend b) throws Exception {
    MallApi m = new MallApi(b.store);
    b.route("/zmall/malllist", m::list);
    b.route("/zmall/mallitem", m::detail);
    b.route("/zmall/mallexchange", m::exchange);
    b.route("/zmall/malltaohao", m::taohao);
    b.route("/gift/mygift", m::myGift);
    b.route("/gift/", m::itemPage);
    b.route("/zmall/exchangelistpage", m::exchangePage);
    b.route("/zmall/creditlistpage", m::creditPage);
  }

  /** The code uid grabbed from a pack (not one taken by 淘号), or null. */
  private Store.Exchange grabbed(String uid, String mid) {
    for (Store.Exchange e : store.exchanges) if (e.uid.equals(uid) && e.mid.equals(mid) && e.type == 3 && !e.recycled) return e;
    return null;
  }

  /** One item as both list parsers and both detail parsers read it (E50, E51). */
  private JSONObject row(Item it, String uid) throws Exception {
    Store.Exchange got = grabbed(uid, it.mid);
    return Json.obj("mid", it.mid, "mname", it.mname, "type", String.valueOf(it.type), "img", it.img,
        "count", String.valueOf(it.count()), "total", String.valueOf(it.total), "credit", String.valueOf(it.credit),
        "status", it.status, "begtime", String.valueOf(it.begin), "endtime", String.valueOf(it.end),
        "isget", got == null ? "0" : "1", "cardid", got == null ? "" : got.cardid, "cardpass", got == null ? "" : got.cardpass,
        "th_isopen", it.thIsOpen, "th_begtime", String.valueOf(it.thBegin), "th_credit", String.valueOf(it.thCredit),
        "page", "http://www.giftmall.example/gift/" + it.mid + ".html");
  }

  /** E50: items of a type, 9 a page; keyword narrows by name, issub=1 to the games uid subscribed. */
  private Object list(Req r) throws Exception {
    synchronized (store) {
      List<String> subs = store.subscriptions.getOrDefault(r.p("uid"), new ArrayList<>());
      List<JSONObject> rows = new ArrayList<>();
      for (Item it : items.values()) {
        if (!r.p("type").isEmpty() && !r.p("type").equals(String.valueOf(it.type))) continue;
        if ("1".equals(r.p("issub")) && !subs.contains(it.gid)) continue;
        if (!it.mname.toLowerCase().contains(r.p("keyword").toLowerCase())) continue;
        rows.add(row(it, r.p("uid")));
      }
      return Json.ok(Json.array(Json.page(rows, r.i("page", 1), 9)));
    }
  }

  /** E51 */
  private Object detail(Req r) throws Exception {
    synchronized (store) {
      Item it = items.get(r.p("mid"));
      return it == null ? Json.fail(2, "该商品不存在") : Json.ok(row(it, r.p("uid")));
    }
  }

  /** E52: grab a code from a gift pack, or order goods with a contact (virtual) or an address (physical). */
  private Object exchange(Req r) throws Exception {
    synchronized (store) {
      Store.User u = store.user(r.p("uid"));
      Item it = items.get(r.p("mid"));
      if (u == null) return Json.fail(1, "请先登录");
      if (it == null) return Json.fail(2, "该商品不存在");
      long now = Json.now();
      int count = it.type == 3 ? 1 : r.i("count", 0);
      String refusal;
      if (it.type == 3) {
        refusal = "1".equals(it.status) ? "礼包已停止发放" : now < it.begin ? "抢号还未开始" : now > it.end ? "礼包已结束"
            : grabbed(u.uid, it.mid) != null ? "您已经领取过这个礼包" : it.free.isEmpty() ? "礼包已抢完" : null;
      } else {
        refusal = count < 1 ? "兑换数量必须大于0" : count > it.stock ? "库存不足"
            : r.p("mobile").isEmpty() ? "请填写联系方式"
            : it.type == 1 && (r.p("charpeople").isEmpty() || r.p("mailaddres").isEmpty()) ? "请填写收件人和邮寄地址" : null;
      }
      if (refusal == null && u.credit < it.credit * count) refusal = "积分不足";
      if (refusal != null) return Json.fail(3, refusal);
      Store.Exchange e = take(u, it, it.credit * count);
      if (it.type == 3) {
        String[] code = it.free.remove(0);
        it.given.add(code);
        e.cardid = code[0];
        e.cardpass = code[1];
      } else {
        it.stock -= count;
        e.count = count;
        e.mobile = r.p("mobile");
        e.notes = r.p("notes");
        e.charpeople = r.p("charpeople");
        e.mailaddres = r.p("mailaddres");
      }
      store.addCredit(u, -e.credit, (it.type == 3 ? "领取礼包：" : "兑换：") + it.mname + (count > 1 ? " ×" + count : ""));
      store.notify(u.uid, 5, it.type == 3 ? "0" : "1", it.type == 3 ? "礼包领取成功" : "兑换申请已提交",
          it.type == 3 ? "您已领取「" + it.mname + "」，兑换码：" + e.cardid : "您兑换的「" + it.mname + "」×" + count + "已提交，订单号：" + e.id,
          "积分商城", "pid", it.mid);
      return Json.ok(Json.obj("val", it.type == 3 ? e.cardid : e.id));
    }
  }

  private Store.Exchange take(Store.User u, Item it, int credit) {
    Store.Exchange e = new Store.Exchange();
    e.id = store.newId();
    e.uid = u.uid;
    e.mid = it.mid;
    e.mname = it.mname;
    e.img = it.img;
    e.type = it.type;
    e.credit = credit;
    e.time = Store.now();
    store.exchanges.add(e);
    return e;
  }

  /** E53 淘号: one of the pack's handed-out codes that uid does not hold yet, for th_credit. */
  private Object taohao(Req r) throws Exception {
    synchronized (store) {
      Store.User u = store.user(r.p("uid"));
      Item it = items.get(r.p("mid"));
      if (u == null) return Json.fail(1, "请先登录");
      if (it == null || it.type != 3) return Json.fail(2, "该礼包不存在");
      if (!"1".equals(it.thIsOpen) || Json.now() < it.thBegin) return Json.fail(3, "淘号还未开放");
      String[] code = null;
      for (String[] c : it.given) {
        boolean held = false;
        for (Store.Exchange e : store.exchanges) held |= e.uid.equals(u.uid) && e.cardid.equals(c[0]);
        if (!held) {
          code = c;
          break;
        }
      }
      if (code == null) return Json.fail(3, "暂时没有可淘的号，请稍后再试");
      if (u.credit < it.thCredit) return Json.fail(3, "积分不足");
      Store.Exchange e = take(u, it, it.thCredit);
      e.recycled = true;
      e.cardid = code[0];
      e.cardpass = code[1];
      store.addCredit(u, -e.credit, "淘号：" + it.mname);
      return Json.ok(Json.obj("val", e.cardid));
    }
  }

  /** Exchanges of uid of one type, newest first. */
  private List<Store.Exchange> of(String uid, int type) {
    List<Store.Exchange> l = new ArrayList<>();
    for (Store.Exchange e : store.exchanges) if (e.uid.equals(uid) && e.type == type) l.add(0, e);
    return l;
  }

  /** E54: uid's gift codes, newest first, 9 a page; keywords narrows by pack name. */
  private Object myGift(Req r) throws Exception {
    synchronized (store) {
      List<JSONObject> rows = new ArrayList<>();
      for (Store.Exchange e : of(r.p("uid"), 3)) {
        if (!e.mname.toLowerCase().contains(r.p("keywords").toLowerCase())) continue;
        rows.add(Json.obj("pid", e.mid, "cardid", e.cardid, "cardpass", e.cardpass, "gettime", e.time,
            "credit", String.valueOf(e.credit), "pname", e.mname, "litpic", e.img));
      }
      return Json.ok(Json.array(Json.page(rows, r.i("page", 1), 9)));
    }
  }

  /** The item page E51 hands out: http://www.giftmall.example/gift/<mid>.html */
  private Object itemPage(Req r) throws Exception {
    String mid = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
    synchronized (store) {
      Item it = items.get(mid);
      if (it == null) return Json.html("礼包详情", "<p class=\"s\">该商品不存在</p>");
      String when = it.type == 3 ? "<p class=\"s\">领取时间：" + Store.date(it.begin) + " 至 " + Store.date(it.end) + "</p>" : "";
      return Json.html(it.mname, "<img src=\"" + it.img + "\" width=\"80\" height=\"80\"><p class=\"t\">" + Json.esc(it.mname) + "</p>"
          + "<p class=\"c\">" + it.credit + " 积分</p><p class=\"s\">剩余 " + it.count() + " / " + it.total + "</p>" + when
          + "<p>" + Json.esc(it.intro) + "</p>");
    }
  }

  /** E56: the user's codes (type 3) or orders (2 virtual, 1 physical) as a page. */
  private Object exchangePage(Req r) throws Exception {
    int type = Math.max(1, Math.min(3, r.i("type", 3)));
    StringBuilder b = new StringBuilder();
    synchronized (store) {
      for (Store.Exchange e : of(r.p("uid"), type)) {
        b.append("<div class=\"row\"><p class=\"t\">").append(Json.esc(e.mname)).append(type == 3 ? "" : " ×" + e.count).append("</p>");
        if (type == 3) {
          b.append("<p>兑换码：").append(Json.esc(e.cardid)).append(e.cardpass.isEmpty() ? "" : "　密码：" + Json.esc(e.cardpass)).append("</p>");
        } else if (type == 2) {
          b.append("<p class=\"s\">联系方式：").append(Json.esc(e.mobile)).append("</p><p class=\"s\">物品信息：").append(Json.esc(e.notes)).append("</p>");
        } else {
          b.append("<p class=\"s\">收件人：").append(Json.esc(e.charpeople)).append("　").append(Json.esc(e.mobile)).append("</p><p class=\"s\">地址：")
              .append(Json.esc(e.mailaddres)).append("</p><p class=\"s\">备注：").append(Json.esc(e.notes)).append("</p>");
        }
        b.append("<p class=\"s\">").append(e.time).append("　<span class=\"c\">").append(e.credit).append(" 积分</span>　")
            .append(type == 3 ? (e.recycled ? "淘号" : "抢号") : type == 2 ? "待发放" : "待发货").append("</p></div>");
      }
    }
    return Json.html(TITLES[type], b.length() == 0 ? "<p class=\"s\">暂无兑换记录</p>" : b.toString());
  }

  /** E57: the user's points changes, newest first. */
  private Object creditPage(Req r) throws Exception {
    StringBuilder b = new StringBuilder();
    synchronized (store) {
      Store.User u = store.user(r.p("uid"));
      if (u == null) return Json.html("积分记录", "<p class=\"s\">请先登录</p>");
      b.append("<p class=\"t\">当前积分：<span class=\"c\">").append(u.credit).append("</span></p>");
      for (int i = store.creditLog.size() - 1; i >= 0; i--) {
        Store.CreditLog l = store.creditLog.get(i);
        if (!l.uid.equals(u.uid)) continue;
        b.append("<div class=\"row\"><p>").append(Json.esc(l.reason)).append("　<span class=\"c\">").append(l.delta > 0 ? "+" : "").append(l.delta)
            .append("</span></p><p class=\"s\">").append(l.time).append("　余额 ").append(l.balance).append("</p></div>");
      }
    }
    return Json.html("积分记录", b.toString());
  }
}
