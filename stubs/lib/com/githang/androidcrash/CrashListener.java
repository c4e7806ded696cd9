/*
 * Part of the stand-in for the AndroidCrash library (com.githang.androidcrash), which no
 * registry here serves: what AndroidCrash hands a crash report to.
 */
package com.githang.androidcrash;

public interface CrashListener {

    /**
     * Called on the crashing thread, before the previous default handler runs.
     *
     * @param time   when the crash happened, epoch milliseconds
     * @param thread the thread that died
     * @param error  the uncaught throwable
     * @param report the text report: time, thread, app and stack trace
     */
    void onCrash(long time, Thread thread, Throwable error, String report);
}
