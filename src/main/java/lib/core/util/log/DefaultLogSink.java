/*
 * Forwards each log call to android.util.Log by level. Levels 1, 2 and 3 go to verbose, debug and
 * info, and any other value, including 4, 0 or a negative, goes to error.
 */
package lib.core.util.log;

import android.util.Log;

import app.logging.LogListener;

/**
 * Sends app.logging messages to android.util.Log, priorities 1 to 4 as V, D, I, E.
 */
public class DefaultLogSink implements LogListener {

    @Override
    public void onLog(int level, String tag, String message) {
        switch (level) {
            case 1:
                Log.v(tag, message);
                break;
            case 2:
                Log.d(tag, message);
                break;
            case 3:
                Log.i(tag, message);
                break;
            default:
                Log.e(tag, message);
                break;
        }
    }
}
