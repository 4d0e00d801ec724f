/*
 * Starts MainActivity on a fresh app with no terms accepted and checks that the first activity it
 * launches is TermsActivity. The try block closes the controller once the check is done.
 */
package it.cybenex.app.and;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.and.ui.term.TermsActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartOpensTheTerms() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
