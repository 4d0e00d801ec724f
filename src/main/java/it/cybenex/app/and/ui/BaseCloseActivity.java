/*
 * Base activity that finishes itself when a broadcast with its close action arrives, and that
 * sends the toolbar Up arrow down the back path. onCreate builds the receiver, onResume registers
 * it and onDestroy unregisters it, so subclasses that override these must call super.
 */
package it.cybenex.app.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseCloseActivity extends AppCompatActivity {

    protected BroadcastReceiver closeActivityReceiver;

    /**
     * Returning true marks the Up event as handled after taking the same path as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Needs a support action bar on this activity, since the returned bar is used without a check.
     */
    public void enableBackNavigation() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler();


        closeActivityReceiver = new BroadcastReceiver() {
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

    /**
     * Unregistering a receiver that was never registered, as when the activity is destroyed before
     * its first onResume, throws IllegalArgumentException; the catch absorbs it so super.onDestroy
     * still runs.
     */
    @Override
    protected void onDestroy()
    {
        try {
            unregisterReceiver(closeActivityReceiver);
        } catch (Exception ex) {
            //genera eccezione perchè non ci sono receiver
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Registration happens on each resume but removal only in onDestroy, so the receiver also
     * fires while the activity is paused or stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(closeActivityReceiver, new IntentFilter("it.cybenex.app.valtebex.and.close_base_act"));
    }
}
