/*
 * Shows the stored user's e-mail and a sign-out button. Sign-out reads the user first, because
 * unsubscribing needs its uid, then drops the push topics, the installation flag, the FirebaseAuth
 * session and the stored user, and closes the screen.
 */
package it.cybenex.app.and.ui.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.PrefStore;
import it.cybenex.app.and.helper.TopicSubscriber;
import it.cybenex.app.and.model.ControlUser;
import it.cybenex.app.and.ui.BaseCloseActivity;
import it.cybenex.app.valtebex.and.R;

/**
 * The signed-in account, with sign-out. Signing out drops the user, its push topics and the
 * installation flag, so Settings returns to sign-in.
 */
public class UserProfileActivity extends BaseCloseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitle(R.string.profile_title);
        enableBackNavigation();

        // Guarded against a missing store or user; the e-mail field then keeps the text from its
        // layout.
        ControlUser user = ControlUserStore.get() != null ? ControlUserStore.get().getUser() : null;
        if (user != null) {
            ((TextView) findViewById(R.id.profile_email_textview)).setText(user.getEmail());
        }

        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    protected void logout() {
        // Read before anything else: deleteUser at the end removes it, and unsubscribeUser needs
        // its uid.
        ControlUser user = ControlUserStore.get().getUser();
        if (user != null) {
            new TopicSubscriber().unsubscribeUser(this, user.getUid(), null);
        }
        new TopicSubscriber().unsubscribeAll(this, null);
        new PrefStore(this).setInstallationCreated(false);
        FirebaseAuth.getInstance().signOut();
        ControlUserStore.get().deleteUser();
        finish();
    }
}
