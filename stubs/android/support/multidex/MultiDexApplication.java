// Stand-in for the support library's MultiDexApplication (served only as an AAR): a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
