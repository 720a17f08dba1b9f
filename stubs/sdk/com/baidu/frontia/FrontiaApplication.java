// Stand-in for Baidu Frontia's FrontiaApplication (vendor SDK, not served by any registry).
// The app only extends it; it is a plain Application here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
