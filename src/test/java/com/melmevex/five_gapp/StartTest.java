package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import com.melmevex.five_gapp.activity.HomeActivity;
import com.melmevex.five_gapp.activity.LoginActivity;
import com.melmevex.five_gapp.customview.GestureViewFlipper;
import com.melmevex.five_gapp.page.HomePage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

  private static void swipe(View v, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
  }

  /** Job 1 and the shell of job 3: guide pages, then HomeActivity with its five tabs, or LoginActivity. */
  @Test public void firstRunGuideThenHomeOrLogin() throws Exception {
    WelcomActivity welcome = launch(WelcomActivity.class);
    GestureViewFlipper flipper = welcome.findViewById(R.id.gestureViewFlipper);
    LinearLayout dots = welcome.findViewById(R.id.bottom_point);
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.showRl).getVisibility());
    assertEquals(4, flipper.getChildCount());
    assertEquals(4, dots.getChildCount());

    swipe(flipper, 300, 50);
    assertEquals(1, flipper.getDisplayedChild());
    assertEquals(R.drawable.active, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.disabled, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    assertTrue(!app().getSharedPreferences("isFirst", 0).getBoolean("first", true));

    welcome.findViewById(R.id.have_count).performClick();
    assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    welcome.findViewById(R.id.immediately_experience_btn).performClick();
    Intent home = nextStarted(welcome);
    assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    assertTrue(welcome.isFinishing());

    HomeActivity h = launch(HomeActivity.class, home);
    TabHost tabs = h.getTabHost();
    assertEquals(5, tabs.getTabWidget().getTabCount());
    assertTrue(tabs.getCurrentView() instanceof HomePage);
    h.findViewById(R.id.center_to_ask).performClick();
    assertEquals("com.melmevex.five_gapp.activity.AskQuetionActivity", nextStarted(h).getComponent().getClassName());
  }

  /** Later runs: no guide; HomeActivity opens by itself after the delay. */
  @Test public void laterRunOpensHomeAfterDelay() {
    app().getSharedPreferences("isFirst", 0).edit().putBoolean("first", false).commit();
    WelcomActivity welcome = launch(WelcomActivity.class);
    assertEquals(View.GONE, welcome.findViewById(R.id.showRl).getVisibility());
    idleFor(500);
    assertNull(nextStarted(welcome));
    idleFor(600);
    assertEquals(HomeActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
  }
}
