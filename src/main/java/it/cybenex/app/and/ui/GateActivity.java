/*
 * Third level of the close chain: a gate activity finishes on a gate close action as well as on
 * the device and base close actions registered by its superclasses, each through its own receiver
 * field.
 */
package it.cybenex.app.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class GateActivity extends DeviceActivity {
    protected BroadcastReceiver closeGateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeGateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        try {
            unregisterReceiver(closeGateReceiver);
        } catch (Exception ex) {
            //genera eccezione perchè non ci sono receiver
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * super.onResume registers the two outer receivers before this one is added.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(closeGateReceiver, new IntentFilter("it.cybenex.app.valtebex.and.close_gate_act"));
    }
}
