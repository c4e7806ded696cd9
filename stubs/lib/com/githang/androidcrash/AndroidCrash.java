/*
 * Stand-in for com.githang.androidcrash.AndroidCrash (the AndroidCrash library), which no
 * registry here serves. init() installs it as the default uncaught-exception handler; a crash
 * becomes a text report (time, thread, app, stack trace) handed to the reporter set with
 * setCrashReporter, and the previous default handler then runs as before.
 */
package com.githang.androidcrash;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidCrash implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AndroidCrash";
    private static final AndroidCrash INSTANCE = new AndroidCrash();

    private CrashListener reporter;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    private AndroidCrash() {
    }

    public static AndroidCrash getInstance() {
        return INSTANCE;
    }

    public AndroidCrash setCrashReporter(CrashListener reporter) {
        this.reporter = reporter;
        return this;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        long time = System.currentTimeMillis();
        try {
            String report = buildReport(time, thread, error);
            if (reporter != null) {
                reporter.onCrash(time, thread, error, report);
            } else {
                Log.e(TAG, report);
            }
        } catch (Throwable t) {
            Log.e(TAG, "crash report failed", t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    /** The text report of one crash. */
    public String buildReport(long time, Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        PrintWriter pw = new PrintWriter(trace);
        error.printStackTrace(pw);
        pw.flush();
        StringBuilder sb = new StringBuilder();
        sb.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US)
                .format(new Date(time))).append('\n');
        sb.append("Thread: ").append(thread == null ? "?" : thread.getName()).append('\n');
        if (context != null) {
            sb.append("App: ").append(context.getPackageName()).append('\n');
        }
        sb.append("Android: ").append(android.os.Build.VERSION.SDK_INT)
                .append(" (").append(android.os.Build.MODEL).append(")\n");
        sb.append('\n').append(trace);
        return sb.toString();
    }
}
