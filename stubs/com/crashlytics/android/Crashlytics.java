/*
 * Stand-in for the Crashlytics crash reporter (not on Maven Central): logged exceptions are kept in
 * memory instead of being sent to a server.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    private static final List<Throwable> sLogged = new ArrayList<Throwable>();

    public static synchronized void logException(Throwable throwable) {
        sLogged.add(throwable);
    }

    /**
     * Not in Crashlytics; returns a copy.
     */
    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<Throwable>(sLogged);
    }
}
