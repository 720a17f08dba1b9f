/*
 * Shows one exchange-mall gift package and lets the user claim a code by spending credits: a
 * direct grab ("rob"), or a leftover-code draw ("amoy") once its own start time has passed.
 * onCreate binds the views, reads the item id from the intent and posts a detail request. The
 * reply reaches mHandler, and packageStatus then fills the page, starts countdown timers and picks
 * which buttons to show. Clicks on rob or amoy post further requests through the same handler, and
 * setRobInfo and setAmoyInfo then update the page and the shared remaining-count field.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.utils.AssertLogin;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.util.HashMap;

/**
 * A single Activity acts as click listener for every button. The fields hold state that the
 * network replies, the countdown timers and the click handlers share, so all of them run on the
 * main thread through mHandler.
 */
@SuppressLint("NewApi")
public class IntegralExchangeDetailActivity2 extends Activity implements
		View.OnClickListener {

	private ImageView button_return;
	private TextView button_share;
	private ImageView package_icon;
	private TextView package_name;
	private ProgressBar myprogressBar;
	private TextView package_surplus;
	private TextView package_all;
	private TextView package_integral;
	private LinearLayout countdown_ll;
	private TextView countdown_time;
	private TextView game_package_over;
	/**
	 * Seconds from the server time until grabbing opens, computed as begtime minus t; it is 0 when
	 * either value is missing.
	 */
	private long countdownTime = 0;
	/**
	 * Seconds from the server time until the amoy draw opens; the first timer's onFinish sets it
	 * to -1 when it was positive, and a negative value is what allows the amoy button to show.
	 */
	private long amoyremainingTime = 0;

	/**
	 * Credit costs exactly as the server sends them ("credit" and "th_credit"); they may be null
	 * or empty, in which case the button labels use the game_package_number string instead.
	 */
	private String robNeedIntegral = "0";
	private String amoyNeedIntegral = "0";

	private LinearLayout rob_ll;
	private TextView rob;
	private LinearLayout rob_success;
	private TextView rob_cardid;
	private TextView copy_cardid;

	private LinearLayout amoy_ll;
	private TextView amoy;

	private LinearLayout amoy_success_ll;
	private TextView amoy_success_cardid;
	private Button amoy_success_copy;

	private Button amoy_again;

	private String mid;
	/**
	 * Total and remaining code counts parsed from "total" and "count". surplus is the field that
	 * setRobInfo decrements after a successful grab.
	 */
	private int all;
	private int surplus;
	private TextView isopen_amoy;
	private WebView webView;

	/**
	 * The server's "th_isopen" flag; only the exact string "1" enables the amoy draw.
	 */
	private String th_is_open;

	/**
	 * initData must run before the request so that mid is set, and initView must run before
	 * setClick so the listeners attach to views that exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_integral_exchange_detail_new);
		initView();
		setClick();
		initData();
		getGamePackageDetail(mid, RequestCode.GET_INTEGRAL_EXCHANGE_DETAIL);
	}

	private void initView() {
		button_return = (ImageView) findViewById(R.id.button_return);
		button_share = (TextView) findViewById(R.id.button_share);
		package_icon = (ImageView) findViewById(R.id.package_icon);
		package_name = (TextView) findViewById(R.id.package_name);
		myprogressBar = (ProgressBar) findViewById(R.id.myprogressBar);
		package_surplus = (TextView) findViewById(R.id.package_surplus);
		package_all = (TextView) findViewById(R.id.package_all);
		countdown_ll = (LinearLayout) findViewById(R.id.countdown_ll);
		countdown_time = (TextView) findViewById(R.id.countdown_time);
		package_integral = (TextView) findViewById(R.id.package_integral);

		rob_ll = (LinearLayout) findViewById(R.id.rob_ll);
		rob = (TextView) findViewById(R.id.rob);

		rob_success = (LinearLayout) findViewById(R.id.rob_success);
		rob_cardid = (TextView) findViewById(R.id.rob_cardid);
		copy_cardid = (TextView) findViewById(R.id.copy_cardid);

		amoy_ll = (LinearLayout) findViewById(R.id.amoy_ll);
		amoy = (TextView) findViewById(R.id.amoy);

		amoy_success_ll = (LinearLayout) findViewById(R.id.amoy_success_ll);
		amoy_again = (Button) findViewById(R.id.amoy_again);
		amoy_success_cardid = (TextView) findViewById(R.id.amoy_success_cardid);
		amoy_success_copy = (Button) findViewById(R.id.amoy_success_copy);

		isopen_amoy = (TextView) findViewById(R.id.isopen_amoy);
		game_package_over = (TextView) findViewById(R.id.game_package_over);

		webView = (WebView) findViewById(R.id.webView);
	}

	private void setClick() {
		button_return.setOnClickListener(this);
		button_share.setOnClickListener(this);
		rob.setOnClickListener(this);
		copy_cardid.setOnClickListener(this);
		amoy.setOnClickListener(this);
		amoy_again.setOnClickListener(this);
		amoy_success_copy.setOnClickListener(this);
		game_package_over.setOnClickListener(this);

	}

	private void initData() {
		Bundle bnd = getIntent().getExtras();
		// Uses the "mid" extra and falls back to "pid" when "mid" is absent, so callers can pass
		// the id under either key.
		mid = bnd.getString("mid", bnd.getString("pid"));

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Posts uid and mid as form parameters. The result is delivered to mHandler under the given
	 * requestCode, which selects the handler branch.
	 */
	private void getGamePackageDetail(String mid, int requestCode) {
		String link = "http://app.giftmall.example/zmall/mallitem";
		AssertLogin login = new AssertLogin(this);
		String uid = login.getUid();
		String params = "uid=" + uid + "&mid=" + mid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}

	/**
	 * Receives the replies of the three requests, dispatching on msg.what and expecting a
	 * String-to-String HashMap in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestCode.GET_INTEGRAL_EXCHANGE_DETAIL:
				// A null or empty detail reply leaves the page blank; nothing is retried.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (map == null || map.isEmpty()) {
					} else {
						packageStatus(IntegralExchangeDetailActivity2.this, map);
					}
				}
				break;
			// robStart disabled the rob button, so every failure path here re-enables it.
			// setRobInfo itself re-enables it when the server returns an error code.
			case RequestCode.ROB_GIFT_PACKAGE:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (map == null || map.isEmpty()) {
						rob.setClickable(true);
					} else {
						setRobInfo(map);
						// The update broadcast goes out after any non-empty reply, including
						// replies that carry an error code.
						Intent intent = new Intent();
						intent.setAction("com.melmevex.five_gapp.packageinfo.update");
						sendBroadcast(intent);
					}

				} else {
					rob.setClickable(true);
				}
				break;

			// An empty amoy reply does nothing. The amoy button is never disabled, so it stays
			// tappable.
			case RequestCode.AMOY_GIFT_PACKAGE:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (map == null || map.isEmpty()) {
					} else {
						setAmoyInfo(map);
						Intent intent = new Intent();
						intent.setAction("com.melmevex.five_gapp.packageinfo.update");
						sendBroadcast(intent);
					}
				}
				break;

			}
		};
	};

	private void robGiftPackage(int requestCode, String mid) {
		String link = "http://app.giftmall.example/zmall/mallexchange";
		AssertLogin login = new AssertLogin(this);
		String uid = login.getUid();
		String params = "uid=" + uid + "&mid=" + mid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}

	private void amoyGiftPackage(int requestCode, String mid) {
		String link = "http://app.giftmall.example/zmall/malltaohao";
		AssertLogin assertLogin = new AssertLogin(this);
		String uid = assertLogin.getUid();
		String params = "uid=" + uid + "&mid=" + mid;
		HttpReqData hrd = new HttpReqData(this, mHandler, link, params,
				requestCode);
		hrd.startPostReq();
	}

	/**
	 * Fills the page from the detail map, then chooses one state in this order: already claimed,
	 * stopped by status, expired, not yet started (countdown), codes left, or none left. Every
	 * time comparison uses the server's own "t" rather than the device clock.
	 */
	private void packageStatus(Context context, HashMap<String, String> hashMap) {
		DisplayImage displayImage = new DisplayImage(
				IntegralExchangeDetailActivity2.this);
		displayImage.displayImageRoundCorner(hashMap.get("img"), package_icon,
				5, R.drawable.default_game_package);
		// The image URL is kept in the icon's content description so that showShare can read it
		// back later.
		package_icon.setContentDescription(hashMap.get("img"));

		Log.d("test", hashMap.toString());
		String pname = hashMap.get("mname");
		// Hides the name when it is null, empty or only whitespace.
		if (TextUtils.isEmpty(pname) || pname == null
				|| "".equals(pname.trim())) {
			package_name.setVisibility(View.GONE);
		} else {
			package_name.setText(pname);
		}

		String count = hashMap.get("count");
		String total = hashMap.get("total");

		if (TextUtils.isEmpty(total)) {
			package_all.setVisibility(View.GONE);
		} else {
			// Integer.valueOf throws on non-numeric text, so total and count must be plain
			// integers when present.
			all = Integer.valueOf(total);
			package_all.setText(total);
		}
		if (TextUtils.isEmpty(count)) {
			// When count is empty the label is "0" and surplus keeps its earlier value. A count of
			// zero or less leaves the label text unchanged.
			package_surplus.setText("0");
		} else {
			surplus = Integer.valueOf(count);
			if (surplus > 0) {
				package_surplus.setText(count);
			}
		}
		// The percentage uses integer division. For example, surplus 30 and all 120 give
		// 30*100/120 = 25. A result of 0 or above 100 leaves the bar untouched.
		int progress = 0;
		if (all != 0) {

			progress = surplus * 100 / all;
		}
		if (progress > 0 && progress <= 100) {
			myprogressBar.setProgress(progress);
			myprogressBar.setMax(100);
		}

		robNeedIntegral = hashMap.get("credit");
		amoyNeedIntegral = hashMap.get("th_credit");
		th_is_open = hashMap.get("th_isopen");
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(hashMap.get("page"));
		// Installing the custom client keeps tapped links inside this WebView.
		webView.setWebViewClient(new webViewClient());

		String isget = hashMap.get("isget");// 是否已领取
		String t = hashMap.get("t");// 服务器当前时间
		final String starttime = hashMap.get("begtime"); // 礼包抢号开始时间
		String overtime = hashMap.get("endtime");// 礼包过期时间

		String tstarttime = hashMap.get("th_begtime");

		if (TextUtils.isEmpty(tstarttime) || TextUtils.isEmpty(t)) {
			amoyremainingTime = 0;
		} else {
			// Server times are whole seconds. For example, th_begtime 1000 and t 940 give 60,
			// which becomes a 60000 ms timer below.
			amoyremainingTime = Long.valueOf(tstarttime) - Long.valueOf(t);
		}
		if (TextUtils.isEmpty(starttime) || TextUtils.isEmpty(t)) {
			countdownTime = 0;
		} else {
			countdownTime = Long.valueOf(starttime) - Long.valueOf(t);
		}

		// This timer only acts when it finishes. A non-positive duration makes start() call
		// onFinish at once, so an already-open draw is revealed right away; a value of exactly 0
		// changes no visibility and only sets the label.
		new CountDownTimer(amoyremainingTime * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (amoyremainingTime > 0) {
					amoyremainingTime = -1;// 倒计时走完，淘号开始时间已到
				}
				// Reveals the amoy controls only when the start time has passed and the draw is
				// enabled.
				if (Long.valueOf(amoyremainingTime) < 0) {
					if ("1".equals(th_is_open)) {
						amoy_ll.setVisibility(View.VISIBLE);
						amoy.setVisibility(View.VISIBLE);
					}
				}
				if (TextUtils.isEmpty(amoyNeedIntegral)) {
					amoy.setText(getResources()
							.getString(R.string.game_package_amoy)
							+ getResources().getString(
									R.string.left_parentheses)
							+ getResources().getString(
									R.string.game_package_number)
							+ getResources().getString(R.string.integral)
							+ getResources()
									.getString(R.string.right_parentheses));
				} else {
					amoy.setText(getResources()
							.getString(R.string.game_package_amoy)
							+ getResources().getString(
									R.string.left_parentheses)
							+ amoyNeedIntegral
							+ getResources().getString(R.string.integral)
							+ getResources()
									.getString(R.string.right_parentheses));
				}
			}
		}.start();

		// This local count shadows the field of the same name, so the branches below see the fresh
		// value even when setRobInfo later changes the field.
		int surplus = 0;

		if (!TextUtils.isEmpty(count)) {
			surplus = Integer.valueOf(count);
		}

		// The "isget" value "1" means this user already holds a code; the stored code is shown and
		// the rob button is hidden.
		if ("1".equalsIgnoreCase(isget)) {
			rob_ll.setVisibility(View.VISIBLE);
			rob.setVisibility(View.GONE);
			rob_success.setVisibility(View.VISIBLE);
			String cardid = hashMap.get("cardid");
			if (!TextUtils.isEmpty(cardid)) {
				rob_cardid.setText(cardid);
				rob_cardid.setVisibility(View.VISIBLE);
			}

		} else {
			String status = hashMap.get("status");
			// A "status" of "1" overrides the time checks and marks the package as stopped; that
			// label shows a toast when tapped but is not clickable.
			if ("1".equals(status)) {
				game_package_over.setVisibility(View.VISIBLE);
				game_package_over.setClickable(false);
				game_package_over.setText(R.string.package_status_stop);
			} else {
				// Times are compared as strings. This orders them like numbers only when t,
				// endtime and begtime have the same digit count; a null t, begtime or endtime on
				// this path throws.
				int isOver = t.compareTo(overtime);
				int isStart = starttime.compareTo(t);
				if (isOver > 0) {
					game_package_over.setVisibility(View.VISIBLE);
					game_package_over.setClickable(false);
					game_package_over.setText(R.string.package_status_over);
					// 不能抢号
				} else if (isStart > 0) {
					// Not started yet: shows the credit cost and a live countdown, and swaps the
					// countdown for the rob button when the timer ends.
					Log.d("good", "还有多久开始抢号：" + countdownTime);
					countdown_ll.setVisibility(View.VISIBLE);
					countdown_time.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(robNeedIntegral)) {
						package_integral.setText(getResources().getString(
								R.string.left_parentheses)
								+ getResources().getString(
										R.string.game_package_number)
								+ getResources()
										.getString(R.string.integral)
								+ getResources().getString(
										R.string.right_parentheses));
					} else {
						package_integral.setText(getResources().getString(
								R.string.left_parentheses)
								+ addComma(robNeedIntegral)
								+ getResources()
										.getString(R.string.integral)
								+ getResources().getString(
										R.string.right_parentheses));
					}

					// Ticks every second and renders the remaining whole seconds through dealTime.
					new CountDownTimer(countdownTime * 1000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (Long.valueOf(countdownTime) > 0) {
								countdown_ll.setVisibility(View.VISIBLE);
							}
							countdown_time.setText(dealTime(millisUntilFinished / 1000));
						}

						@Override
						public void onFinish() {
							if (Long.valueOf(countdownTime) > 0) {
								Log.d("good", "结束：" + countdownTime);
							}
							// Grabbing has opened, so the countdown is hidden and the rob button
							// with its cost is shown.
							countdown_ll.setVisibility(View.GONE);
							rob_ll.setVisibility(View.VISIBLE);
							rob.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(robNeedIntegral)) {
								rob.setText(getResources().getString(
										R.string.game_package_rob)
										+ getResources().getString(
												R.string.left_parentheses)
										+ getResources().getString(
												R.string.game_package_number)
										+ getResources().getString(
												R.string.integral)
										+ getResources().getString(
												R.string.right_parentheses));
							} else {
								rob.setText(getResources().getString(
										R.string.game_package_rob)
										+ getResources().getString(
												R.string.left_parentheses)
										+ addComma(robNeedIntegral)
										+ getResources().getString(
												R.string.integral)
										+ getResources().getString(
												R.string.right_parentheses));
							}
						}
					}.start();
					// 可以抢号

				} else {
					// Codes remain, so the grab button is shown. When the draw is enabled and
					// already open, the amoy button also shows, which lets both actions appear
					// together.
					if (surplus > 0) {
						rob_ll.setVisibility(View.VISIBLE);
						rob_success.setVisibility(View.GONE);
						rob.setVisibility(View.VISIBLE);
						rob.setBackgroundResource(R.drawable.game_package_rob_bg);
						if (TextUtils.isEmpty(robNeedIntegral)) {
							rob.setText(getResources().getString(
									R.string.game_package_rob)
									+ getResources().getString(
											R.string.left_parentheses)
									+ getResources().getString(
											R.string.game_package_number)
									+ getResources()
											.getString(R.string.integral)
									+ getResources().getString(
											R.string.right_parentheses));
						} else {
							rob.setText(getResources().getString(
									R.string.game_package_rob)
									+ getResources().getString(
											R.string.left_parentheses)
									+ addComma(robNeedIntegral)
									+ getResources()
											.getString(R.string.integral)
									+ getResources().getString(
											R.string.right_parentheses));
						}
						// 还有数量时
						if ("1".equals(th_is_open)) {
							if (amoyremainingTime < 0) {

								isopen_amoy
										.setText(R.string.game_package_open_amoy);
								isopen_amoy.setVisibility(View.VISIBLE);
								amoy_ll.setVisibility(View.VISIBLE);
								amoy.setVisibility(View.VISIBLE);
								game_package_over.setVisibility(View.GONE);
								if (TextUtils.isEmpty(amoyNeedIntegral)) {
									amoy.setText(getResources().getString(
											R.string.game_package_amoy)
											+ getResources()
													.getString(
															R.string.left_parentheses)
											+ getResources()
													.getString(
															R.string.game_package_number)
											+ getResources().getString(
													R.string.integral)
											+ getResources()
													.getString(
															R.string.right_parentheses));
								} else {
									amoy.setText(getResources().getString(
											R.string.game_package_amoy)
											+ getResources()
													.getString(
															R.string.left_parentheses)
											+ addComma(amoyNeedIntegral)
											+ getResources().getString(
													R.string.integral)
											+ getResources()
													.getString(
															R.string.right_parentheses));
								}
							}
						}
					} else if ("0".equals(count)) {
						if ("1".equals(th_is_open)) {
							if (amoyremainingTime < 0) {
								isopen_amoy
										.setText(R.string.game_package_open_amoy);
								isopen_amoy.setVisibility(View.VISIBLE);
								amoy_ll.setVisibility(View.VISIBLE);
								amoy.setVisibility(View.VISIBLE);
								game_package_over.setVisibility(View.GONE);
								if (TextUtils.isEmpty(amoyNeedIntegral)) {
									amoy.setText(getResources().getString(
											R.string.game_package_amoy)
											+ getResources()
													.getString(
															R.string.left_parentheses)
											+ getResources()
													.getString(
															R.string.game_package_number)
											+ getResources().getString(
													R.string.integral)
											+ getResources()
													.getString(
															R.string.right_parentheses));
								} else {
									amoy.setText(getResources().getString(
											R.string.game_package_amoy)
											+ getResources()
													.getString(
															R.string.left_parentheses)
											+ addComma(amoyNeedIntegral)
											+ getResources().getString(
													R.string.integral)
											+ getResources()
													.getString(
															R.string.right_parentheses));
								}
							}
						} else {
							// No codes are left and the draw is disabled, so the package is marked
							// as having no codes and a notice says that the draw is closed.
							game_package_over.setVisibility(View.VISIBLE);
							game_package_over.setClickable(false);
							game_package_over
									.setText(R.string.package_status_nohave);
							isopen_amoy
									.setText(R.string.game_package_no_open_amoy);
							isopen_amoy.setVisibility(View.VISIBLE);
						}
					}

				}
			}
		}
	}

	// 每三位加一个逗号
	public String addComma(String str) {
		// Works on the integer part only. For example, "1234567.89" splits into "1234567" and
		// ".89"; reversed it is "7654321", and commas are inserted at 3 and 7 to give "765,432,1".
		// Reversing back gives "1,234,567", and the result is "1,234,567.89". A leading "-" is
		// removed first and added back at the end, so "-1000" becomes "-1,000".
		boolean neg = false;
		if (str.startsWith("-")) {
			str = str.substring(1);
			neg = true;
		}
		String tail = null;
		if (str.indexOf('.') != -1) {
			tail = str.substring(str.indexOf('.'));
			str = str.substring(0, str.indexOf('.'));
		}
		StringBuilder sb = new StringBuilder(str);
		sb.reverse();
		// The step is 4 because each inserted comma lengthens the builder by one. The loop
		// compares against the current length, so no comma is ever added at the end of the
		// reversed text, which would be the front of the number.
		for (int i = 3; i < sb.length(); i += 4) {
			sb.insert(i, ',');
		}
		sb.reverse();

		if (neg) {
			sb.insert(0, '-');
		}
		if (tail != null) {
			sb.append(tail);
		}
		return sb.toString();

	}

	/**
	 * Treats a missing "codeid" or the value "errorId" as a failure. In that case it toasts the
	 * server message, or a generic retry text when the message is empty or "null", and restores
	 * the tappable rob button.
	 */
	private void setRobInfo(HashMap<String, String> map) {
		String cardid = map.get("codeid");
		if (TextUtils.isEmpty(cardid) || "errorId".equalsIgnoreCase(cardid)) {

			String msg = map.get("msg");
			if (TextUtils.isEmpty(msg) || "null".equalsIgnoreCase(msg)) {
				Toast.makeText(this, "服务器出现异常，请重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}

			rob_ll.setVisibility(View.VISIBLE);
			rob_success.setVisibility(View.GONE);
			rob.setVisibility(View.VISIBLE);
			rob.setBackgroundResource(R.drawable.game_package_rob_bg);
			rob.setClickable(true);
		} else {
			rob_ll.setVisibility(View.VISIBLE);
			rob_success.setVisibility(View.VISIBLE);
			rob.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(cardid)) {
				rob_cardid.setText(cardid);
				rob_cardid.setVisibility(View.VISIBLE);
			}

			// Decrements the remaining count locally instead of re-fetching it, and never lets it
			// go below 0.
			if (surplus > 0) {
				surplus = surplus - 1;
				package_surplus.setText(surplus + "");
			} else {
				package_surplus.setText("0");
			}
		}
	}

	/**
	 * On failure it only toasts the message and leaves the buttons as they were. On success it
	 * swaps the amoy button for the code panel, whose "again" button can draw another code.
	 */
	private void setAmoyInfo(HashMap<String, String> map) {
		String cardid = map.get("codeid");
		if (TextUtils.isEmpty(cardid) || "errorId".equalsIgnoreCase(cardid)) {
			Toast.makeText(this, map.get("msg"), Toast.LENGTH_SHORT).show();
		} else {
			amoy_ll.setVisibility(View.VISIBLE);
			amoy_success_ll.setVisibility(View.VISIBLE);
			amoy.setVisibility(View.GONE);
			amoy_success_cardid.setText(cardid);
		}
	}

	/**
	 * The statistics pause and resume calls are paired around this page's visible time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	// 时间转换
	public Spanned dealTime(long time) {
		// Splits a second count into days, hours, minutes and seconds. For example, 90061 gives 1
		// day, 1 hour, 1 minute and 1 second, rendered as "1天01小时01分钟01秒".
		String dayStr = "";
		String hoursStr = "";
		String minutesStr = "";
		String secondStr = "";
		StringBuffer returnString = new StringBuffer();
		long day = time / (3600 * 24);
		long hours = (time % (3600 * 24)) / 3600;
		long minutes = ((time % (3600 * 24)) % 3600) / 60;
		long second = ((time % (3600 * 24)) % 3600) % 60;
		dayStr = String.valueOf(day);
		hoursStr = timeStrFormat(String.valueOf(hours));
		minutesStr = timeStrFormat(String.valueOf(minutes));
		secondStr = timeStrFormat(String.valueOf(second));
		returnString.append(dayStr).append("天").append(hoursStr).append("小时")
				.append(minutesStr).append("分钟").append(secondStr).append("秒");

		Spanned returnSpanned = Html.fromHtml(returnString.toString());
		// The spans give the four unit labels an absolute size of 16 px. For a one-digit day, "天"
		// is at 1–2, "小时" at 4–6, "分钟" at 8–10 and "秒" at 12–13. A two-digit day shifts every
		// range by one, and the offsets assume the day has at most two digits.
		if (day >= 10) {
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 2, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 5, 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 9, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 13, 14,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 4, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 8, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) returnSpanned).setSpan(
					new AbsoluteSizeSpan(16), 12, 13,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return returnSpanned;
	}

	// 不足两位时补零
	private static String timeStrFormat(String timeStr) {
		// Pads a single digit with a leading zero, so "5" becomes "05"; longer strings are
		// returned unchanged.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;

		default:
			break;
		}
		return timeStr;
	}

	@Override
	public void onClick(View v) {
		// The stopped, expired and sold-out label can still receive taps, and this path answers
		// them with a toast.
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_share:
			showShare();
			break;
		case R.id.copy_cardid:
			robSuccessCopy();
			break;

		case R.id.rob:
			robStart();
			break;
		case R.id.amoy:
			amoyStart();
			break;
		case R.id.amoy_again:
			amoyAgain();
			break;
		case R.id.amoy_success_copy:
			amoySuccessCopy();
			break;

		case R.id.game_package_over:
			Toast.makeText(this, "无法操作", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	private void showShare() {
		// The share links are built from mid. The image comes from the icon's content description
		// set in packageStatus, and it is skipped when no detail has loaded yet.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.app_notify_icon,
				getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name)
				+ getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("www.giftmall.example" + "/gift/" + mid + ".html");
		// text是分享文本
		oks.setText(package_name.getText() + "");
		// imageUrl是图片的网络路径
		if (package_icon.getContentDescription() != null) {
			oks.setImageUrl(package_icon.getContentDescription().toString());
		}
		// 分享链接
		oks.setUrl("www.giftmall.example" + "/gift/" + mid + ".html");
		// 分享评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("www.giftmall.example" + "/gift/" + mid + ".html");
		// 启动分享GUI
		oks.show(this);
	}

	// 复制淘号兑换码
	private void amoySuccessCopy() {
		// ClipData and the content ClipboardManager exist only from platform level 11; older
		// devices fall back to the text-only clipboard.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 11) {
			ClipData cd = ClipData.newPlainText("ClipData",
					amoy_success_cardid.getText());
			ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cb.setPrimaryClip(cd);
			Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT)
					.show();
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(amoy_success_cardid.getText().toString());
			Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 抢号
	private void robStart() {
		// Disabling the button and switching to the greyed background blocks double submits until
		// the reply re-enables it or replaces it with the code.
		rob.setClickable(false);
		rob.setBackgroundResource(R.drawable.game_package_over);
		robGiftPackage(RequestCode.ROB_GIFT_PACKAGE, mid);

	}

	// 复制礼包兑换码
	private void robSuccessCopy() {
		if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 11) {
			ClipData cd = ClipData.newPlainText("ClipData", rob_cardid.getText());
			ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cb.setPrimaryClip(cd);
			Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT)
					.show();
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(rob_cardid.getText().toString());
			Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT)
					.show();
		}

	}

	// 淘号
	private void amoyStart() {
		// A first draw and a repeated draw send the same request; the handler treats both replies
		// the same way.
		amoyGiftPackage(RequestCode.AMOY_GIFT_PACKAGE, mid);
	}

	private void amoyAgain() {
		amoyGiftPackage(RequestCode.AMOY_GIFT_PACKAGE, mid);
	}

	// 重写 使单击超链接后不使用其他浏览器打开
	private class webViewClient extends WebViewClient {
		/**
		 * Returning true after loading the URL keeps link navigation inside this WebView instead
		 * of handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
