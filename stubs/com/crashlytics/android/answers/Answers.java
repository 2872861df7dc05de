/*
 * Stand-in for Crashlytics' Answers analytics, which is not served here: each event is logged to
 * Logcat with its name.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "Event: " + event.getName());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "Event: " + event);
    }
}
