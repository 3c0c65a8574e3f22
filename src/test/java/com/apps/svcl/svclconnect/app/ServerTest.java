package com.apps.svcl.svclconnect.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.apps.svcl.svclconnect.app.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import companyapi.ApiServer;

/** Starts the API stand-in and points the app's requests at it through the JVM's proxy setting. */
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: requests answer on threads of their own. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Answers the activity's last permission request with the user's results, as the system does. */
    public static void answerPermissions(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED)
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
        }
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The screen that the activity opens next, once its requests have answered. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next alert that the app shows (a ProgressDialog is an AlertDialog too). */
    public static AlertDialog alert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return alert;
    }

    /** The OTP that the stand-in server last sent to the number by SMS. */
    protected String sentOtp(String number) {
        return server.sentSms(number).replaceAll("\\D+", "");
    }

    /** Registers the number's device on the server, as the app does through SendOtp and CheckOtp. */
    protected void registerDevice(String number, String imei) throws Exception {
        call("SendOtp/" + number + "-" + Utility.app_name);
        call("CheckOtp/" + number + "/" + sentOtp(number) + "/" + imei + "/maker/model/15/" + Utility.app_name);
    }

    private void call(String api) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/SVCL_Mobile_Api/api/" + api);
        try (InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }
}
