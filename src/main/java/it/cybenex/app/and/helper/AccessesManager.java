/*
 * Holds one shared instance, created by the first init call, which also initializes AccessesStore
 * with that context; getInstance returns null until then. refreshInBackground starts a new thread
 * on each call, and refresh is synchronized so those threads run it one at a time.
 */
package it.cybenex.app.and.helper;

import android.content.Context;

import it.cybenex.app.and.db.AccessesStore;

public class AccessesManager {
    protected static AccessesManager instance;

    private AccessesManager(Context context) {
        AccessesStore.init(context);
    }

    public static AccessesManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AccessesManager(context);
        }
    }

    public void refreshInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }).start();
    }

    protected synchronized void refresh() {
    }
}
