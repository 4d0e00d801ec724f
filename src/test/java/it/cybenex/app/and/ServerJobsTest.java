/*
 * Runs the app's server-backed flows against the AppServer test server: the terms and sign-in
 * gates, Firebase sign-in, installation and topic registration, activating seed codes, building
 * pages from sync, the activation code list, opening remotely by slide, and the settings screens.
 * Each test starts from AppTest's cleared singletons and a fresh server, and signs in through
 * AppTest's helpers where a user is needed. Results are checked through started activities,
 * dialogs, toasts and the app's stores. Where MainActivity or SettingsActivity re-checks the gates
 * on resume, the test pauses and resumes the controller to trigger it.
 */
package it.cybenex.app.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ncorti.slidetoact.SlideToActView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.db.PermissionsStore;
import it.cybenex.app.and.ui.ActivationCodesActivity;
import it.cybenex.app.and.ui.GateLinkFragment;
import it.cybenex.app.and.ui.GuideActivity;
import it.cybenex.app.and.ui.SettingsActivity;
import it.cybenex.app.and.ui.dto.ActivationCodeDto;
import it.cybenex.app.and.ui.registration.UserProfileActivity;
import it.cybenex.app.and.ui.term.PolicyActivity;
import it.cybenex.app.and.ui.widget.ControlActionFragmentAdapter;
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
        // A fresh app has no terms accepted, so MainActivity opens the terms first.
        assertEquals(TermsActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());

        TermsActivity terms = start(TermsActivity.class).get();
        terms.findViewById(R.id.accept_button).performClick();
        // Accepting stores the flag and closes the terms screen within the click itself.
        assertTrue(new PrefStore(app).isTermsAccepted());
        assertTrue(terms.isFinishing());

        // On resume MainActivity checks the gates again; the terms are now accepted but there is
        // no user, so it moves on to LoginActivity.
        main.pause().resume();
        assertEquals(LoginActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
    }

    @Test
    public void signInStoresTheUserWithItsUidAndOpensMain() {
        LoginActivity login = start(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Sign-in completes asynchronously, so the test waits for the login screen to close.
        waitFor(login::isFinishing);

        assertTrue(ValidationUtils.isUserLoggedIn());
        // The stored app user carries the same uid as Firebase's current user.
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
        // A too-short password is flagged on the field before any sign-in attempt, so no Firebase
        // user exists right after the click.
        assertNotNull(password.getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        password.setText("wrong-password");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password reaches Firebase and comes back as the login error dialog, while the
        // screen stays open.
        waitFor(() -> login.getString(R.string.login_error).equals(latestDialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void resumeRegistersTheInstallationAndTopicsThenOpensAddDeviceWithoutDevices() {
        signIn(EMAIL, PASSWORD);
        MainActivity main = start(MainActivity.class).get();
        PrefStore prefs = new PrefStore(app);
        // The installation is registered in the background, and the pref flag is set once that is
        // done.
        waitFor(prefs::isInstallationCreated);

        String uid = ControlUserStore.get().getUser().getUid();
        // The server records the installation under the user's uid.
        assertEquals(uid, server.installationOf(uid).get("userUid").getAsString());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Valtebex_Mobile_all"));
        // Besides the shared topic, the app subscribes to a per-user topic that ends with the uid.
        assertTrue(FirebaseMessaging.getInstance().getTopics().stream().anyMatch(t -> t.endsWith("_" + uid)));

        Intent[] next = {null};
        // getNextStartedActivity removes what it returns, so the array keeps the first non-null
        // intent for the check below.
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(AddDeviceActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void syncBuildsOnePagePerPermittedDevice() {
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        MainActivity main = start(MainActivity.class).get();
        // The synced permission for GATE0001 yields exactly one page, whose action carries the
        // device serial; the synced device data holds the same serial in its security data.
        waitFor(() -> mainAdapter(main).getItemCount() == 1);
        assertEquals(SERIAL, mainAdapter(main).getFragment(0).getAction().getSerial());
        assertEquals(SERIAL, DevicesDataStore.get().getDevicesValtebexUserData().get(0).getDevice().getSecurityData().getDeviceSerial());
    }

    @Test
    public void aGoodCodeAddsTheDeviceAndOpensMain() {
        signIn(EMAIL, PASSWORD);
        AddDeviceActivity add = start(AddDeviceActivity.class).get();
        ((EditText) add.findViewById(R.id.code_edittext)).setText("gate0001");
        add.findViewById(R.id.confirm_button).performClick();
        waitFor(add::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        // After activation, the permission store holds the new device's serial.
        assertEquals(SERIAL, PermissionsStore.get().getUserPermissions().get(0).getSerial());
    }

    @Test
    public void aUsedUnknownOrMalformedCodeIsInvalid() {
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        AddDeviceActivity add = start(AddDeviceActivity.class).get();
        // A code already used, an unknown code and a one-character code all lead to the same
        // invalid-code dialog.
        for (String code : new String[]{"GATE0001", "NOPE1234", "G"}) {
            ((EditText) add.findViewById(R.id.code_edittext)).setText(code);
            add.findViewById(R.id.confirm_button).performClick();
            waitFor(() -> add.getString(R.string.adddevice_code_invalid).equals(latestDialogMessage()));
            // Clearing the dialogs makes each round wait for a new dialog instead of matching the
            // previous one.
            ShadowAlertDialog.reset();
        }
        assertFalse(add.isFinishing());
    }

    @Test
    public void activationCodesListsTheUsersCodesOrSaysNone() {
        signIn(EMAIL, PASSWORD);
        ActivationCodesActivity codes = start(ActivationCodesActivity.class).get();
        ListView list = codes.findViewById(R.id.listview);
        // With no codes, the list shows its empty view once loading finishes.
        waitFor(() -> list.getEmptyView().getVisibility() == View.VISIBLE);

        activate("GATE0001");
        // A new activity instance is built so the list loads again after activation.
        codes = Robolectric.buildActivity(ActivationCodesActivity.class).setup().get();
        ListView filled = codes.findViewById(R.id.listview);
        waitFor(() -> filled.getAdapter().getCount() == 1);
        assertEquals("GATE0001", ((ActivationCodeDto) filled.getAdapter().getItem(0)).getItem().getCode());
    }

    @Test
    public void serverDownShowsTheCodesError() {
        signIn(EMAIL, PASSWORD);
        // Stopping the server before the activity starts makes the code loading fail.
        server.stop();
        ActivationCodesActivity codes = start(ActivationCodesActivity.class).get();
        waitFor(() -> codes.getString(R.string.activation_codes_error).equals(latestDialogMessage()));
    }

    @Test
    public void slidingOpensFromAfarOrSaysTooFar() {
        signIn(EMAIL, PASSWORD);
        activate("GATE0001");
        // Location is granted so the slide can take a GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> synced = start(MainActivity.class);
        waitFor(() -> mainAdapter(synced.get()).getItemCount() == 1 && mainAdapter(synced.get()).getFragment(0).getView() != null);
        MainActivity main = synced.get();
        GateLinkFragment page = (GateLinkFragment) mainAdapter(main).getFragment(0);
        SlideToActView slider = page.getView().findViewById(R.id.gate_slidetoactview);

        // The slide comes before any fix, so the page waits for one. The fix then lets the open go
        // ahead, and no toast appears.
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        fix(45.4643, 9.1901);
        waitFor(() -> !page.isOperating());
        assertNull("the first slide waits for a fix, then opens", latestToastText());

        // A second fix away from the first is refused with the too-far toast.
        fix(45.4700, 9.1900);
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        waitFor(() -> main.getString(R.string.link_error_too_far).equals(latestToastText()));

        // With the controller marked offline on the server, the slide yields the offline toast,
        // which includes the serial.
        server.setOnline(SERIAL, false);
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        waitFor(() -> main.getString(R.string.link_error_offline, SERIAL).equals(latestToastText()));
    }

    @Test
    public void settingsShowsTheUserOpensThePolicyReadOnlyAndSignOutReturnsToLogin() {
        signIn(EMAIL, PASSWORD);
        ActivityController<SettingsActivity> settings = start(SettingsActivity.class);
        assertEquals(EMAIL, ((TextView) settings.get().findViewById(R.id.settings_profile_textview)).getText().toString());

        settings.get().findViewById(R.id.settings_privacy_button).performClick();
        Intent policyIntent = nextStarted(settings.get());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, policyIntent).setup().get();
        // Opened from settings, the policy screen hides its consent button and is shown read-only.
        assertEquals(View.GONE, policy.findViewById(R.id.consent_button).getVisibility());

        settings.get().findViewById(R.id.settings_help_button).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted(settings.get()).getComponent().getClassName());

        settings.get().findViewById(R.id.settings_profile_button).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, nextStarted(settings.get())).setup().get();
        // Logging out clears both the Firebase user and the app's own signed-in state.
        profile.findViewById(R.id.logout_button).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(ValidationUtils.isUserLoggedIn());

        // On resume, settings finds no user and sends the user to LoginActivity.
        settings.pause().resume();
        assertEquals(LoginActivity.class.getName(), nextStarted(settings.get()).getComponent().getClassName());
    }

    private static ControlActionFragmentAdapter mainAdapter(MainActivity main) {
        return (ControlActionFragmentAdapter) ((ViewPager2) main.findViewById(R.id.viewpager)).getAdapter();
    }
}
