/*
 * Stand-in for Answers' CustomEvent, which is not served here: a named event.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
