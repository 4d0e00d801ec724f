/*
 * Lists the current user's activation codes and reloads them from the server every time the screen
 * comes to the foreground. onCreate builds the adapter and attaches it to the list. onResume then
 * calls loadActivationCodes, which shows a progress dialog and asks NetworkController for the
 * codes. On success it replaces the adapter contents with one ActivationCodeDto per code; on error
 * it shows an alert. The adapter field is created in onCreate and used inside the network
 * callback, so loading depends on onCreate having run first.
 */
package it.cybenex.app.and.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import app.ui.dialog.DialogUtils;
import it.app3.android.ut.adapter.ItemAdapter;
import it.cybenex.app.and.model.ActivationCode;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.and.ui.dto.ActivationCodeDto;
import it.cybenex.app.valtebex.and.R;

import java.util.List;

/**
 * This activity shows the activation codes of the current user.
 */
public class ActivationCodesActivity extends DeviceActivity {

    /**
     * Holds the wrapped codes shown by the list; it is filled only by loadActivationCodes.
     */
    protected ItemAdapter<ActivationCode, ActivationCodeDto> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation_codes);
        setTitle(getString(R.string.activation_codes_title));
        enableBackNavigation();

        adapter = new ItemAdapter<>(this);
        ListView listView = findViewById(R.id.listview);
        // When the adapter holds no items, for example when the server returns an empty list, the
        // list shows the no-codes text instead.
        listView.setEmptyView(findViewById(R.id.no_codes_textview));
        listView.setAdapter(adapter);
    }

    protected void loadActivationCodes() {
        Dialog loadingDialog = DialogUtils.showProgress(this, getString(R.string.loading));

        NetworkController.get().getMyActivationCodes(new NetworkController.OnResultNetworkListener<List<ActivationCode>>() {
            @Override
            public void onSuccess(List<ActivationCode> activationCodes) {
                loadingDialog.dismiss();
                // Clearing first keeps codes from being duplicated, because this runs again on
                // every resume.
                adapter.clear();
                for (ActivationCode code : activationCodes) {
                    adapter.addItem(new ActivationCodeDto(code));
                }
                adapter.refresh(ActivationCodesActivity.this);
            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                DialogUtils.showAlert(ActivationCodesActivity.this, getString(R.string.activation_codes_error), null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the list whenever the user returns to
        // this screen.
        loadActivationCodes();
    }

}
