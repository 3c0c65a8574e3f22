/*
 * Robolectric tests of LoginActivity against the ApiServer that ServerTest routes requests to.
 * Before each test, phone-state permission is granted, the telephony shadow is given a fixed
 * device id, and the login screen is set up. A test then types a number, clicks submit, and reads
 * the outcome from shadows and Utility: started activities, alerts, dialogs, toasts and saved
 * values. The OTP path runs through two dialogs: autoOtpDialog waits for the server to send an
 * SMS, and manualOtpDialog switches to manual entry from there. Server replies arrive on other
 * threads, so checks that depend on them go through waitFor, nextScreen or alert.
 */
package com.apps.svcl.svclconnect.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.activities.LoginActivity;
import com.apps.svcl.svclconnect.app.activities.SearchOptions;
import com.apps.svcl.svclconnect.app.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * Tests register NUMBER on the server with IMEI to be let straight in, or with another id to
     * be refused.
     */
    private static final String IMEI = "356938035643809", NUMBER = "9845022101";

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void openLogin() {
        // Splash leaves READ_PHONE_STATE granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        // setup() takes the activity through create, start and resume, so its views exist before
        // submit looks them up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String number) {
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(number);
        login.findViewById(R.id.submitButtonTextView).performClick();
    }

    /** Submits a new phone's number and waits for the OTP that the auto-OTP dialog waits for. */
    private Dialog autoOtpDialog() throws InterruptedException {
        submit(NUMBER);
        // The test also waits for submit to become disabled, so that the dialog read next is the
        // one that this answer opened.
        waitFor(() -> server.sentSms(NUMBER) != null && !login.findViewById(R.id.submitButtonTextView).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The auto-entry box marks this as the auto-OTP dialog rather than an earlier one.
        assertNotNull(dialog.findViewById(R.id.autoOTPViewEditText));
        return dialog;
    }

    private Dialog manualOtpDialog() throws InterruptedException {
        // Clicking verify-manually opens a second dialog, which becomes the latest one.
        autoOtpDialog().findViewById(R.id.verifyManuallyTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void verify(Dialog manualOtpDialog, String otp) {
        ((EditText) manualOtpDialog.findViewById(R.id.manualOTPViewEditText)).setText(otp);
        manualOtpDialog.findViewById(R.id.verifyOtpTextView).performClick();
    }

    private static Intent smsReceived(String text) {
        // Wraps the text in the shape that an SMS_RECEIVED intent carries: an Object[] of PDU byte
        // arrays under pdus, with a format extra that names 3gpp encoding for the parser.
        SmsMessage.SubmitPdu sms = SmsMessage.getSmsPdu(SubscriptionManager.getDefaultSmsSubscriptionId(),
                SmsManager.STATUS_ON_ICC_READ, null, "5550100", text, System.currentTimeMillis());
        byte[] pdu = new byte[sms.encodedMessage.length + 1]; // led by an empty service centre address
        System.arraycopy(sms.encodedMessage, 0, pdu, 1, sms.encodedMessage.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    @Test
    public void aRegisteredPhoneLogsInToSearchOptions() throws Exception {
        // Once the number is registered beforehand with this device's own id, submitting it leads
        // straight to SearchOptions. The saved staff code is the one that the server holds for the
        // number.
        registerDevice(NUMBER, IMEI);
        submit(NUMBER);
        assertEquals(SearchOptions.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals(NUMBER, Utility.GetNumber(app));
        assertEquals("S2101", Utility.GetStaffCode(app));
    }

    @Test
    public void theNumberIsCheckedBeforeItIsSent() throws Exception {
        submit("");
        // alert() clears the latest alert once it has been read, so each later alert() waits for a
        // new alert instead of returning this one.
        assertEquals("Please Enter a number", shadowOf(alert()).getMessage());
        submit("984502210");
        assertEquals("Please Enter a valid number", shadowOf(alert()).getMessage());
        // A null active network makes the connectivity check fail while the server is still up.
        // Submit stays enabled after that check.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit(NUMBER);
        assertEquals("No Internet connection", shadowOf(alert()).getTitle());
        assertTrue(login.findViewById(R.id.submitButtonTextView).isEnabled());
    }

    @Test
    public void unknownStaffAndAnotherDeviceAreRefused() throws Exception {
        // A number the server does not know is refused with a titled alert, and submit is left
        // usable for another try.
        submit("9000000000");
        assertEquals("Unauthorized Staff", shadowOf(alert()).getTitle());
        assertTrue(login.findViewById(R.id.submitButtonTextView).isEnabled());

        // The same number registered under a different device id gets its own message. Both the
        // number box and the button stay enabled.
        registerDevice(NUMBER, "another phone");
        submit(NUMBER);
        assertEquals("You Cannot register multiple devices on one number", shadowOf(alert()).getMessage());
        assertTrue(login.findViewById(R.id.submitButtonTextView).isEnabled());
        assertTrue(login.findViewById(R.id.mobileNumberEditText).isEnabled());
    }

    @Test
    public void aNewPhoneGetsAnOtpAndACountdownThatEndsInTheManualDialog() throws Exception {
        Dialog autoOtpDialog = autoOtpDialog();
        assertTrue(autoOtpDialog.isShowing());
        TextView countdown = autoOtpDialog.findViewById(R.id.dialogTextView);
        // Ten seconds in, 19 or 20 seconds should remain. The regex takes either value, depending
        // on which side of a tick the idle ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(countdown.getText().toString().matches("Please wait\\.\\.\\.verifying your OTP in : (19|20)"));

        // Twenty more seconds, 30 in all, run the countdown out: the auto dialog closes, its text
        // changes, and a showing manual dialog becomes the latest one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(autoOtpDialog.isShowing());
        assertEquals("Please verify your OTP Manually", countdown.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.manualOTPViewEditText));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhoneWithASavedNumberAndOtpThatIsNotRegisteredGetsTheManualDialog() throws Exception {
        // A number and OTP saved on the phone but never registered on the server lead to the
        // manual dialog. The test only waits for that dialog.
        Utility.SaveNumber(app, NUMBER);
        Utility.SaveOTPNumber(app, "482913");
        submit(NUMBER);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.manualOTPViewEditText) != null);
    }

    @Test
    public void theOtpTypedInTheManualDialogRegistersThePhone() throws Exception {
        // sentOtp reads the code back out of the server's SMS, so typing it is the right answer.
        // The OTP is then saved along with the number and the staff code.
        verify(manualOtpDialog(), sentOtp(NUMBER));
        assertEquals(SearchOptions.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals(NUMBER, Utility.GetNumber(app));
        assertEquals(sentOtp(NUMBER), Utility.GetOTPNumber(app));
        assertEquals("S2101", Utility.GetStaffCode(app));
    }

    @Test
    public void theManualDialogChecksTheOtp() throws Exception {
        Dialog manualOtpDialog = manualOtpDialog();
        verify(manualOtpDialog, "");
        assertEquals("Enter OTP", ShadowToast.getTextOfLatestToast());
        // The empty and five-digit inputs are rejected by toast. The wrong code is chosen to
        // differ from the sent one: if the server sent 111111, the test types 222222.
        verify(manualOtpDialog, "12345");
        assertEquals("Enter Valid OTP", ShadowToast.getTextOfLatestToast());
        verify(manualOtpDialog, sentOtp(NUMBER).equals("111111") ? "222222" : "111111");
        // Only the server can refuse a well-formed wrong code, and its reply comes on another
        // thread, so the toast is waited for.
        waitFor(() -> "Invalid User,Enter valid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Utility.GetStaffCode(app));
    }

    @Test
    public void theOtpReadFromTheSmsRegistersThePhone() throws Exception {
        Dialog autoOtpDialog = autoOtpDialog();
        // The broadcast carries the server's own SMS text, so the receiver must pick the code out
        // of it. That code then fills the auto box and logs the phone in.
        app.sendBroadcast(smsReceived(server.sentSms(NUMBER)));
        assertEquals(SearchOptions.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals(sentOtp(NUMBER), ((TextView) autoOtpDialog.findViewById(R.id.autoOTPViewEditText)).getText().toString());
        assertEquals(sentOtp(NUMBER), Utility.GetOTPNumber(app));
        assertEquals("S2101", Utility.GetStaffCode(app));
    }

    @Test
    public void theSmsReceiverHandsOnOnlyASixDigitCodeFromTheAppsMessage() {
        List<String> codes = new ArrayList<>();
        // The SMS receiver hands the code on as a local broadcast, with the code in the otpNumber
        // extra, so the test listens for that action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("otpNumber"));
            }
        }, new IntentFilter("Get-OTP-LocalBroadcastManager"));

        // Of the three messages only the first counts: the second lacks the app's wording and the
        // third has five digits, so exactly one code is collected.
        app.sendBroadcast(smsReceived("Your OTP for SVCLCONNECT App is 482913. Do not share it."));
        app.sendBroadcast(smsReceived("Your bank OTP is 482913."));
        app.sendBroadcast(smsReceived("Your OTP for SVCLCONNECT App is 48291."));
        // LocalBroadcastManager delivers asynchronous broadcasts through a main-thread handler, so
        // the main looper is idled before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("482913"), codes);
    }
}
