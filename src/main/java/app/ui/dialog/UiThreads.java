/*
 * Posts work to an activity's UI thread. It does nothing when the activity is null, and it prints
 * and swallows any exception the work throws.
 */
package app.ui.dialog;

import android.app.Activity;

public class UiThreads {
    public static void runOnUiThreadSafely(Activity activity, final Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
