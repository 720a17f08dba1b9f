/*
 * Walks the first-run flow under Robolectric: the welcome guide's four pages and page dots, the
 * first-run flag, the two ways out to login or home, and HomeActivity's tab bar with its ask
 * button. The tab count depends on the RealTabHost shadows, which let the real TabWidget hold the
 * tab indicators.
 */
package com.melmevex.five_gapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import com.melmevex.five_gapp.activity.AskQuetionActivity;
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

  /** Job 1 and the shell of job 3: guide pages, then HomeActivity with its five tabs, or LoginActivity. */
  @Test public void firstRunGuideThenHomeOrLogin() throws Exception {
    WelcomActivity welcome = launch(WelcomActivity.class);
    GestureViewFlipper flipper = welcome.findViewById(R.id.gestureViewFlipper);
    LinearLayout dots = welcome.findViewById(R.id.bottom_point);
    // On a first run the guide container showRl is visible.
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.showRl).getVisibility());
    assertEquals(4, flipper.getChildCount());
    assertEquals(4, dots.getChildCount());

    // After one swipe the flipper shows page 1, and the dots follow: dot 1 uses the active
    // drawable, dot 0 the disabled one.
    swipe(flipper, 300, 50);
    assertEquals(1, flipper.getDisplayedChild());
    assertEquals(R.drawable.active, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.disabled, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    // Showing the guide has stored first=false in the "isFirst" preferences; true is only the
    // default for a missing key.
    assertTrue(!app().getSharedPreferences("isFirst", 0).getBoolean("first", true));

    // have_count opens LoginActivity, while immediately_experience_btn opens HomeActivity and
    // finishes the welcome screen.
    click(welcome, R.id.have_count);
    started(welcome, LoginActivity.class);
    click(welcome, R.id.immediately_experience_btn);
    Intent home = started(welcome, HomeActivity.class);
    assertTrue(welcome.isFinishing());

    // The Intent the welcome screen sent is replayed, so HomeActivity starts exactly as it would
    // from that screen.
    HomeActivity h = launch(HomeActivity.class, home);
    TabHost tabs = h.getTabHost();
    assertEquals(5, tabs.getTabWidget().getTabCount());
    // The first tab's content is a HomePage.
    assertTrue(tabs.getCurrentView() instanceof HomePage);
    click(h, R.id.center_to_ask);
    started(h, AskQuetionActivity.class);
  }
}
