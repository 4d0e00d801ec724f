/*
 * Runs the app once from a plain Java entry point. main hands this class to JUnitCore so that the
 * Robolectric runner and native graphics apply, and the exit code shows whether run passed. run
 * starts the server, lets MainActivity and every activity it starts in turn come up, then captures
 * and lists what the final screen shows.
 */
package it.cybenex.app.and;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.valtebex.and.R;
import it.cybenex.stubs.AppServer;

import java.io.FileOutputStream;

/**
 * The start: plays the host's part. Robolectric boots the app's own ControlApp and launches
 * MainActivity as Android would, with the server stand-in on the port of the app's setting; the
 * screen that shows is written to target/screen.png and its
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore makes the RunWith runner boot the Android environment, which a
        // direct call to run would not do.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server address comes from the app's server_url string, so the app and the server use
        // the same setting.
        AppServer server = AppServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Each started activity is built from its own intent. The loop stops at the first activity
        // that starts nothing further, and that activity is the one captured.
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            next = shadowOf(shown).getNextStartedActivity();
        }
        // Idling runs any queued work so the final screen is drawn in a settled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = shown.getWindow().getDecorView();
        // The bitmap matches the decor view's size. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
        server.stop();
    }

    /**
     * Walks the view tree depth first. A view that is not visible is skipped together with all its
     * children, and only TextViews with non-empty text are printed, indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
