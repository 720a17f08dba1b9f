/*
 * Test-only Robolectric shadows that let the framework's real TabHost code build HomeActivity's
 * tabs. Three empty shadows hand the real methods back, and Children stands in for
 * LocalActivityManager's launching of tab activities. Children keeps one Activity per tab id, so
 * returning to a tab reuses the activity started for it first; only the current activity changes.
 */
package com.melmevex.five_gapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabHost, TabSpec and TabActivity keep the tabs in a list of their
 * own and never put the indicators into the TabWidget, so HomeActivity's tab bar stays empty and
 * its badges (getTabWidget().getChildAt(i)) find nothing. These empty shadows take their place, so
 * the framework's real code runs. They are named in robolectric.properties.
 */
public final class RealTabHost {
  private RealTabHost() {}

  /**
   * Extends ShadowViewGroup so the ViewGroup behaviour Robolectric shadows still applies to the
   * methods TabHost inherits.
   */
  @Implements(TabHost.class)
  public static class Host extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class Spec {}

  /**
   * Extends ShadowActivityGroup because TabActivity is an ActivityGroup, so that class's shadow
   * still applies.
   */
  @Implements(TabActivity.class)
  public static class Tabs extends ShadowActivityGroup {}

  /**
   * An Intent tab (HomeActivity's Me tab) starts its activity through LocalActivityManager, which
   * launches it with ActivityThread.startActivityNow: Robolectric's ActivityThread has no system
   * context or package services for that. This starts the tab's activity as Robolectric starts any
   * activity, with the tab activity as its parent, once per tab, and hands its window to the TabHost;
   * the last one shown is the tab activity's current activity.
   */
  @Implements(LocalActivityManager.class)
  public static class Children {
    /**
     * The shadowed manager. Its mParent field, read by reflection, is the tab activity that owns
     * the tabs.
     */
    @RealObject private LocalActivityManager real;
    /**
     * Keyed by tab id and never cleared, so each tab's activity is created once and kept for the
     * rest of the test.
     */
    private final Map<String, Activity> started = new HashMap<>();
    /**
     * Null until the first startActivity, so getCurrentActivity returns null before any tab is
     * shown.
     */
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
      Activity child = started.get(id);
      if (child == null) {
        // The intent must name an explicit component whose class is an Activity; otherwise
        // asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        child = controller.get();
        // The parent is set before create(), so the child already sees the tab activity as its
        // parent in onCreate.
        shadowOf(child).setParent(ReflectionHelpers.getField(real, "mParent"));
        // The child is driven all the way to resumed before the TabHost gets its window;
        // postCreate(null) means there is no saved state.
        controller.create().start().postCreate(null).resume();
        started.put(id, child);
      }
      // Set on reuse too, so switching back to a tab makes that tab's activity current again.
      current = child;
      // The real TabHost takes the tab's content view from this window.
      return child.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
      return current;
    }
  }
}
