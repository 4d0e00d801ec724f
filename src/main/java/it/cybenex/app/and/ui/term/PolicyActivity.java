package it.cybenex.app.and.ui.term;

import android.os.Bundle;
import android.view.View;

import it.cybenex.app.and.ui.BaseCloseActivity;
import it.cybenex.app.valtebex.and.R;

/**
 * Privacy policy. With "policy_show_consent" false it is read only; otherwise it asks for
 * consent, which closes it with RESULT_OK.
 */
public class PolicyActivity extends BaseCloseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setTitle(R.string.policy_title);
        enableBackNavigation();

        View consent = findViewById(R.id.consent_button);
        // The default is true: a caller that passes no extra gets the consent button.
        consent.setVisibility(getIntent().getBooleanExtra("policy_show_consent", true) ? View.VISIBLE : View.GONE);
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving with Back sets no result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
