/*
 * Receives each log message that passes Logger's level threshold, together with its priority.
 */
package app.logging;

public interface LogListener {
    void onLog(int level, String tag, String message);
}
