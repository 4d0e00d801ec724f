/*
 * Settings screen that shows the installed app version and the logged-in username. Its buttons
 * open the guide, profile, privacy policy, add-device and activation-code screens. onResume checks
 * the login first and, without one, opens LoginActivity and closes, so the username is read only
 * for a logged-in user.
 */
package it.cybenex.app.and.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.helper.ValidationUtils;
import it.cybenex.app.and.model.ControlUser;
import it.cybenex.app.and.ui.registration.LoginActivity;
import it.cybenex.app.and.ui.registration.UserProfileActivity;
import it.cybenex.app.and.ui.term.PolicyActivity;
import it.cybenex.app.valtebex.and.R;

public class SettingsActivity extends BaseCloseActivity {




    /**
     * Only passes the result on to the superclass; this screen handles no request codes itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.settings_title);

        enableBackNavigation();

        // A failed package lookup is only logged, and the version text stays as the layout defines
        // it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.settings_app_version_textview);
            // The version name fills the placeholder in the settings_app_version format string.
            version.setText(String.format(getString(R.string.settings_app_version), pInfo.versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.settings_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, GuideActivity.class));
            }
        });

        findViewById(R.id.settings_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, UserProfileActivity.class));
            }
        });

        findViewById(R.id.settings_privacy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, PolicyActivity.class);
                // The privacy screen is opened with policy_show_consent set to false.
                intent.putExtra("policy_show_consent", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.add_device_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, AddDeviceActivity.class));
            }
        });

        findViewById(R.id.activations_codes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, ActivationCodesActivity.class));
            }
        });

        DeviceStore.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a user who logs out elsewhere and returns here is sent to
        // login. The user lookup below runs only after this check passes.
        if (!ValidationUtils.isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        ControlUser user = ControlUserStore.get().getUser();
        TextView username = (TextView)findViewById(R.id.settings_profile_textview);
        username.setText(user.getUsername());
    }


}
