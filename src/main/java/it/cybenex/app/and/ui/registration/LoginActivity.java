/*
 * Checks the typed e-mail and password, signs in with FirebaseAuth and, on success, keeps the
 * signed-in account as a ControlUser in ControlUserStore, then replaces itself with MainActivity.
 * A failed sign-in shows an alert and leaves the form as it was.
 */
package it.cybenex.app.and.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import app.ui.dialog.DialogUtils;
import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.helper.ValidationUtils;
import it.cybenex.app.and.model.ControlUser;
import it.cybenex.app.and.ui.MainActivity;
import it.cybenex.app.valtebex.and.R;

/**
 * Sign-in with e-mail and password; on success the user is stored and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    protected EditText emailEditText;
    protected EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);
        emailEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.password_edittext);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Fields that fail ValidationUtils are marked and nothing is sent.
     */
    protected void login() {
        // The e-mail is trimmed but the password is not, so spaces typed in a password are part of
        // it.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Checks stop at the first bad field, so only one error shows at a time; for example a bad
        // e-mail hides any password error until it is corrected.
        if (!ValidationUtils.isValidUsername(email)) {
            emailEditText.setError(getString(R.string.login_email_invalid));
            return;
        }
        if (!ValidationUtils.isValidPassword(password)) {
            passwordEditText.setError(getString(R.string.login_password_invalid));
            return;
        }

        // The task completes asynchronously; a listener added without an executor runs on the main
        // thread, so it may show dialogs and start activities.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // On failure the screen stays open with the typed values, so the user can try
                // again.
                if (!task.isSuccessful()) {
                    DialogUtils.showAlert(LoginActivity.this, getString(R.string.login_error), null);
                    return;
                }
                ControlUserStore.init(getApplicationContext());
                ControlUserStore.get().setUser(ControlUser.fromFirebaseUser(task.getResult().getUser()));
                // finish removes the sign-in screen, so Back from MainActivity does not return to
                // it.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
