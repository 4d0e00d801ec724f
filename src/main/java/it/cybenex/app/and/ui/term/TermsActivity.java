/*
 * Shows the terms with two choices. Accepting stores the choice through PrefStore and finishes,
 * returning to whichever screen opened it; declining calls finishAffinity, which also closes the
 * activities below this one in the task.
 */
package it.cybenex.app.and.ui.term;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import it.cybenex.app.and.db.PrefStore;
import it.cybenex.app.valtebex.and.R;

/**
 * Terms of use shown on the first start: accepting records it and returns to the caller,
 * declining closes the app.
 */
public class TermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setTitle(R.string.terms_title);

        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before finish, so the caller already sees the flag when it resumes.
                new PrefStore(TermsActivity.this).setTermsAccepted(true);
                finish();
            }
        });

        findViewById(R.id.decline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
    }
}
