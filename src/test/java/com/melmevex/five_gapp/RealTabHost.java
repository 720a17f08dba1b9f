package com.melmevex.five_gapp;

import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost, TabSpec and TabActivity keep the tabs in a list of their
 * own and never put the indicators into the TabWidget, so HomeActivity's tab bar stays empty and
 * its badges (getTabWidget().getChildAt(i)) find nothing. These empty shadows take their place, so
 * the framework's real code runs. They are named in robolectric.properties.
 */
public final class RealTabHost {
  private RealTabHost() {}

  @Implements(TabHost.class)
  public static class Host extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class Spec {}

  @Implements(TabActivity.class)
  public static class Tabs extends ShadowActivityGroup {}
}
