/*
 * Installs a crash handler for every screen that extends this class, and remembers the handler
 * that was in place before any of these screens installed theirs. Each activity instance builds
 * its own handler in a field, and onCreate makes it the process-wide default. The two static
 * fields are shared by all instances, so the first previous handler survives later screens being
 * created.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.apps.svcl.svclconnect.app.util.ConnectionDetector;
import com.apps.svcl.svclconnect.app.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This BaseActivity class is extended by other activities.
 * On an uncaught exception it lets the user send the stack trace by mail, then hands the
 * exception on to the handler that was in place before these screens set theirs.
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both fields are static. defaultHandler keeps the handler found before any of these screens
     * ran, and appCrashHandler is the one installed most recently.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler, appCrashHandler;
    private Thread.UncaughtExceptionHandler handleAppCrash = (t, e) -> {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String stacktrace = sw.toString();
        System.out.println(stacktrace);
        // The mail chooser opens only when a connection is reported. Either way the exception
        // still reaches the previous handler below.
        ConnectionDetector connectionDetector = new ConnectionDetector(BaseActivity.this);
        boolean isConnected = connectionDetector.isConnectingToInternet();
        if (isConnected) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"bugreports@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Connect App Bug Report - " + Utility.GetStaffCode(this));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, stacktrace); //send body
            intent.setType("message/rfc822");
            try {
                startActivity(Intent.createChooser(intent, "Bug Report Mail"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(BaseActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        if (defaultHandler != null)
            defaultHandler.uncaughtException(t, e);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved handler is replaced only if the current default is not one of ours. For
        // example, the first screen finds the system handler D and saves it. The second screen
        // then finds the first screen's handler, equal to appCrashHandler, so D is kept and ours
        // are never chained to each other.
        if (Thread.getDefaultUncaughtExceptionHandler() != appCrashHandler)
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        appCrashHandler = handleAppCrash;
        Thread.setDefaultUncaughtExceptionHandler(handleAppCrash);
    }
}
