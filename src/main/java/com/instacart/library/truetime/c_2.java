package com.instacart.library.truetime;

import android.util.Log;

class c_2 {

    private static boolean a;

    static void a(String tag, String msg) {
        // Logs through Log.i only while a is true; it starts as false.
        if (a) {
            Log.i(tag, msg);
        }
    }
}
