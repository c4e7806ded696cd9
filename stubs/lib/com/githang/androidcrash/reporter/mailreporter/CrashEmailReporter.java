/*
 * Stand-in for com.githang.androidcrash.reporter.mailreporter.CrashEmailReporter (the
 * AndroidCrash library's mail reporter), which no registry here serves. It keeps the mail
 * settings it is given, but sending mail is a service that is not rebuilt: a crash report goes
 * to the log and to a file under the app's files folder (files/crash/), and no SMTP host is
 * ever contacted.
 */
package com.githang.androidcrash.reporter.mailreporter;

import android.content.Context;
import android.util.Log;

import com.githang.androidcrash.CrashListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashEmailReporter implements CrashListener {

    private static final String TAG = "CrashEmailReporter";

    private final Context context;
    private String receiver;
    private String sender;
    private String sendPassword;
    private String smtpHost;
    private String port;

    public CrashEmailReporter(Context context) {
        this.context = context;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSendPassword(String sendPassword) {
        this.sendPassword = sendPassword;
    }

    public void setSMTPHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /** The folder the reports are written to: files/crash of the app. */
    public File getReportFolder() {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void onCrash(long time, Thread thread, Throwable error, String report) {
        Log.e(TAG, "crash report (mail to " + receiver + " not sent: no mail service here)\n" + report);
        File folder = getReportFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "cannot make " + folder);
            return;
        }
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date(time)) + ".log";
        File file = new File(folder, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(report.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
