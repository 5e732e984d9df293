/*
 * Runs the app's own start-up, then puts back whichever default uncaught-exception handler was in
 * place before it.
 */
package com.sh.walking;

/**
 * The Application Robolectric runs the tests with (its "Test" + application class convention): the app's own
 * MyApplication, after which the crash reporter's uncaught-exception handler is taken out again. On a device that
 * handler ends the app's process; here it would end the whole test JVM, and every test after it with it.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        // Whatever was saved, even null, is set back.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
