/*
 * Checks login input and session state. A username needs at least 2 characters and a password 8 to
 * 25, neither with any whitespace; a user counts as logged in only when Firebase Auth and
 * ControlUserStore both hold one.
 */
package it.cybenex.app.and.helper;

import com.google.firebase.auth.FirebaseAuth;

import it.cybenex.app.and.db.ControlUserStore;

import java.util.regex.Pattern;

public class ValidationUtils {

    protected static boolean containsWhitespace(String text) {
        // Whitespace anywhere fails, including tabs and newlines; for example, "a b" is rejected
        // while "ab" passes.
        return Pattern.compile("\\s").matcher(text).find();
    }

    public static boolean isValidUsername(String email) {
        if (containsWhitespace(email)) {
            return false;
        }
        return (email.length() >= 2);
    }

    public static boolean isValidPassword(String password) {
        if (containsWhitespace(password)) {
            return false;
        }
        return ((password.length() >= 8) && (password.length() <= 25));
    }

    public static boolean isUserLoggedIn() {
        return (FirebaseAuth.getInstance().getCurrentUser() != null &&
            ControlUserStore.get() != null &&
            ControlUserStore.get().getUser() != null);
    }
}
