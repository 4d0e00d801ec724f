/*
 * Forwards log messages to every registered LogListener when the message priority is at or above a
 * global threshold.
 */
package app.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Logger {
    /**
     * Threshold on the 1 to 4 scale used by v, d, i and e; the default of 2 drops verbose
     * messages.
     */
    private static int level = 2;
    private static List<LogListener> listeners = new ArrayList<>();

    public static void e(String tag, String message) {
        log(4, tag, message);
    }

    public static void v(String tag, String message) {
        log(1, tag, message);
    }

    public static void d(String tag, String message) {
        log(2, tag, message);
    }

    public static void i(String tag, String message) {
        log(3, tag, message);
    }

    /**
     * Messages with a null tag or a null message are dropped silently.
     */
    private static void log(int priority, String tag, String message) {
        if (level <= priority) {
            if (tag != null && message != null) {
                Iterator<LogListener> iterator = listeners.iterator();

                while (iterator.hasNext()) {
                    LogListener listener = iterator.next();
                    listener.onLog(priority, tag, message);
                }

            }
        }
    }

    /**
     * Values outside 0 to 4 are ignored; both 0 and 1 let every message through.
     */
    public static void setLevel(int newLevel) {
        if (newLevel >= 0 && newLevel <= 4) {
            level = newLevel;
        }
    }

    /**
     * Returns the live list, so listeners are registered by adding them to it.
     */
    public static List<LogListener> getListeners() {
        return listeners;
    }
}
