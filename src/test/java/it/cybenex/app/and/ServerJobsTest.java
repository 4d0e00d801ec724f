package it.cybenex.app.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.PrefStore;
import it.cybenex.app.and.helper.ValidationUtils;
import it.cybenex.app.and.ui.AddDeviceActivity;
import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.and.ui.registration.LoginActivity;
import it.cybenex.app.and.ui.term.TermsActivity;
import it.cybenex.app.valtebex.and.R;

public class ServerJobsTest extends AppTest {

    @Test
    public void acceptingTheTermsLetsMainGoOnToSignIn() {
        ActivityController<MainActivity> main = start(MainActivity.class);
        assertEquals(TermsActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());

        TermsActivity terms = start(TermsActivity.class).get();
        terms.findViewById(R.id.accept_button).performClick();
        assertTrue(new PrefStore(app).isTermsAccepted());
        assertTrue(terms.isFinishing());

        main.pause().resume();
        assertEquals(LoginActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
    }

    @Test
    public void signInStoresTheUserWithItsUidAndOpensMain() {
        LoginActivity login = start(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);

        assertTrue(ValidationUtils.isUserLoggedIn());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), ControlUserStore.get().getUser().getUid());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void signInRefusesShortFieldsAndAWrongPassword() {
        LoginActivity login = start(LoginActivity.class).get();
        EditText email = login.findViewById(R.id.email_edittext);
        EditText password = login.findViewById(R.id.password_edittext);
        email.setText(EMAIL);
        password.setText("short");
        login.findViewById(R.id.login_button).performClick();
        assertNotNull(password.getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        password.setText("wrong-password");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.login_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void resumeRegistersTheInstallationAndTopicsThenOpensAddDeviceWithoutDevices() {
        signIn(EMAIL, PASSWORD);
        MainActivity main = start(MainActivity.class).get();
        PrefStore prefs = new PrefStore(app);
        waitFor(prefs::isInstallationCreated);

        String uid = ControlUserStore.get().getUser().getUid();
        assertEquals(uid, server.installationOf(uid).get("userUid").getAsString());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Valtebex_Mobile_all"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().stream().anyMatch(t -> t.endsWith("_" + uid)));

        Intent[] next = {null};
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(AddDeviceActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
