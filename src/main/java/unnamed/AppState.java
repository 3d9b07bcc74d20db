/*
 * Holds process-wide app state: a static resumed flag that other code sets, and a check of the
 * application's debuggable flag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppState {
    /** True from MainActivity.onResume until its onPause. */
    public static boolean resumed;

    private AppState() {}

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
