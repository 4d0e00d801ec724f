package it.cybenex.app.and.ui;

import android.os.Bundle;

import it.cybenex.app.valtebex.and.R;

/**
 * Help pages on how to open a gate.
 */
public class GuideActivity extends BaseCloseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setTitle(R.string.guide_title);
        // This screen only shows a layout and keeps no state of its own.
        enableBackNavigation();
    }
}
