/*
 * Robolectric tests of the Splash screen against the ServerTest server. start builds Splash and,
 * if it asked for permissions, answers them through answerPermissions. The tests check which
 * screen follows, the staff directory that Splash downloads and caches through Utility, and reuse
 * of the cache on a second start the same day. They also cover validation of a saved number
 * against the device id, the messages for a missing server or network, and how refused permissions
 * are handled. Results arrive on request threads, so screen and alert wait for them.
 */
package com.apps.svcl.svclconnect.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.apps.svcl.svclconnect.app.activities.LoginActivity;
import com.apps.svcl.svclconnect.app.activities.SearchOptions;
import com.apps.svcl.svclconnect.app.activities.Splash;
import com.apps.svcl.svclconnect.app.util.AllStaffDetail;
import com.apps.svcl.svclconnect.app.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app; where it asks for permissions, the user answers with the results given. */
    private Splash start(int... results) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // When Splash asks for nothing, for example on a later start once permissions are held,
        // the results are ignored, so such starts pass none.
        if (shadowOf(splash).getLastRequestedPermission() != null)
            answerPermissions(splash, results);
        return splash;
    }

    private Splash startAllowed() {
        // Splash requests two permissions, and the refusal test shows that CALL_PHONE is the
        // second of them.
        return start(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
    }

    private static String screen(Splash splash) throws InterruptedException {
        return nextScreen(splash).getComponent().getClassName();
    }

    private static AllStaffDetail staffMember(String staffCode) {
        for (AllStaffDetail staff : Utility.GetStaffData()) {
            if (staff.getStaffCode().equals(staffCode))
                return staff;
        }
        throw new AssertionError(staffCode);
    }

    /** Live threads made by Executors, such as the one that runs the requests' callbacks. */
    private static long executorThreads() {
        // Threads from the Executors default factory are named with a pool- prefix. Comparing
        // counts before and after a request shows whether its thread outlived it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void aFreshStartLoadsTidiesAndCachesTheDirectoryThenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), screen(startAllowed()));

        // The server's twenty records are checked after tidying. Phone numbers get a + country
        // prefix, and a missing designation reads Not Specified.
        assertEquals(20, Utility.GetStaffData().size());
        AllStaffDetail stateHead = staffMember("S2001");
        assertEquals("Ravi kumar", stateHead.getStaffName());
        assertEquals("Karnataka", stateHead.getState());
        assertEquals("+919845022001", stateHead.getPhoneNumber());
        assertEquals("Zonal Manager", stateHead.getDesignation());
        assertEquals("Operations", stateHead.getDepartment());
        assertEquals("+919845011001", staffMember("S1001").getPhoneNumber());
        assertEquals("Not Specified", staffMember("S2003").getDesignation());
        assertEquals("", staffMember("S4103").getState() + staffMember("S4103").getStaffName()); // left blank
        // The cache is stamped with Utility's current-date value, the same value a same-day second
        // start is tested against.
        assertEquals(Utility.getCurrentDateInMilliseconds().longValue(), Utility.getSavedTime(app).getTime());
    }

    @Test
    public void aSecondStartTheSameDayUsesTheCache() throws Exception {
        screen(startAllowed());
        // With the server down, only the cache can supply the directory, and the absence of a
        // toast shows that no request failed.
        server.stop();

        Splash splash = start();
        // Idling 2.5 seconds of main-looper time lets delayed work on the splash run before its
        // next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(LoginActivity.class.getName(), screen(splash));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedNumberIsValidatedForThisDevice() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // With this id and number registered and the number saved, the start validates it, opens
        // SearchOptions and saves the server's staff code.
        registerDevice("9845022101", "356938035643809");
        Utility.SaveNumber(app, "9845022101");
        assertEquals(SearchOptions.class.getName(), screen(startAllowed()));
        assertEquals("S2101", Utility.GetStaffCode(app));
        // Taken after a completed request, this count is the baseline for the check at the end.
        long threads = executorThreads();

        // A different saved number, never registered for this id, is refused with an alert and no
        // next screen.
        Utility.SaveNumber(app, "9845022102");
        Splash splash = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Unauthorized Access", shadowOf(alert()).getTitle());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("a request leaves no thread behind", threads, executorThreads());
    }

    @Test
    public void withoutTheServerOrTheNetworkItSaysSo() throws Exception {
        server.stop();
        startAllowed();
        // The failed request's toast comes from another thread, so it is waited for. The
        // no-network toast can be asserted straight after start returns.
        waitFor(() -> "Request failed.".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionsAreExplainedOrLeftAlone() throws Exception {
        // The rationale flag decides the path: true shows the explanation, whose OK asks again for
        // the refused CALL_PHONE only. Once the flag is false, a second refusal shows no alert at
        // all.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        Splash splash = start(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        AlertDialog explanation = alert();
        assertEquals("Allow required permissions in app setting.", shadowOf(explanation).getMessage());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // neither explained nor loading
    }
}
