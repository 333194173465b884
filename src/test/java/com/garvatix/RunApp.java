/*
 * Runs StartTest through JUnitCore, prints each failure's stack trace to standard output and ends
 * the process with 0 on success or 1 on any failure.
 */
package com.garvatix;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (mvn -q test-compile exec:java): runs the app from its launcher under
 * Robolectric against the server stand-in and prints the screen it lands on.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartTest.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric leaves non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
