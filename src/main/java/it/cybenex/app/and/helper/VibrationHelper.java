/*
 * Gives short haptic feedback: one 50 ms buzz, or three 60 ms buzzes separated by 80 ms pauses.
 * Any exception is ignored.
 */
package it.cybenex.app.and.helper;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
	
	public static void vibrate(Context context) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);
        } catch(Exception ex) {
        }
	}
	
	public static void vibratePattern(Context context) {
        try {
            // Values alternate off and on times in milliseconds, starting with no delay.
            long[] pattern = {0, 60, 80, 60, 80, 60, 80};
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Only perform this pattern one time (-1 means "do not repeat")
            v.vibrate(pattern, -1);
        } catch(Exception ex) {
        }
	}
}
