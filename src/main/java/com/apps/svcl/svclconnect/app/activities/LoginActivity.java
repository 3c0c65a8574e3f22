/*
 * Runs phone-number login in several steps against a web API. Submit checks the number, then asks
 * the server whether this device and number are registered. Registered users are validated and
 * sent to SearchOptions. Unregistered users get an OTP, either caught from a local broadcast
 * within a 30-second countdown or typed into a manual dialog. The OTP is then checked with the
 * device details. mobileNumber, IMEI and the device fields are shared across the requests, and
 * each response listener posts its UI work through runOnUiThread.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.OtpView.OtpViewEditText;
import com.apps.svcl.svclconnect.app.util.ConnectionDetector;
import com.jaredrummler.android.device.DeviceName;
import com.apps.svcl.svclconnect.app.util.GetRequestCallback;
import com.apps.svcl.svclconnect.app.util.ResponseListener;
import com.apps.svcl.svclconnect.app.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen that moves through four requests in turn: AuthenticationCheck, then ValidateUser or
 * SendOtp, then CheckOtp; each request's listener decides the next step from the "Status" field of
 * the first JSON object.
 */
@SuppressLint({"SetTextI18n", "StaticFieldLeak"})
public class LoginActivity extends BaseActivity {

    private TextView submitButtonTextView;
    private EditText mobileNumberEditText;
    private ConnectionDetector connectionDetector;
    private ProgressDialog progressDialog;
    // Device fields start empty and are filled in onCreate; DeviceManufacturer and DeviceModel
    // stay "" until the DeviceName callback has run, so an earlier CheckOtp URL would carry empty
    // segments. mobileNumber is re-read from the input before each request and reused by
    // registerDeviceOnServer.
    private String IMEI = "",
            DeviceManufacturer = "",
            DeviceModel = "",
            otpReceived = "",
            mobileNumber;
    // Both OTP dialogs are built once in onCreate and only shown or dismissed later; the auto
    // dialog cannot be cancelled by the user, the manual one can.
    private Dialog autoOTPDialog, manualOTPDialog;
    private OtpViewEditText autoOTPViewEditText, manualOTPViewEditText;
    private StringBuilder DeviceOsVersion;

    // Kept in fields so the timer can be cancelled from the "verify manually" click, from onFinish
    // and from onDestroy.
    private AsyncTask<Void, Void, Void> asyncTask;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        connectionDetector = new ConnectionDetector(this);
        submitButtonTextView = findViewById(R.id.submitButtonTextView);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);

        progressDialog = new ProgressDialog(this);

        // The dialog is made non-cancellable so the user cannot dismiss it while a request is
        // running; each listener dismisses it in its finally block.
        progressDialog.onBackPressed();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");

        // The lookup answers through a callback, so device details arrive later and
        // setDeviceDetails overwrites the empty defaults.
        DeviceName.with(this).request((info, error) -> {
            String manufacturer = info.manufacturer;
            String name = info.getName();
            String model = info.model;

            setDeviceDetails(name, manufacturer, model);
        });

        IMEI = Utility.getDeviceIMEI(this);
        // Holds only the release string, for example "9", which is appended as one segment of the
        // CheckOtp URL.
        DeviceOsVersion = new StringBuilder();
        DeviceOsVersion.append(Build.VERSION.RELEASE);

        autoOTPDialog = new Dialog(this);
        autoOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        autoOTPDialog.setContentView(R.layout.auto_otp_layout);
        autoOTPDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        autoOTPDialog.setCancelable(false);

        autoOTPViewEditText = autoOTPDialog.findViewById(R.id.autoOTPViewEditText);
        // Disabled so the auto dialog only displays an OTP set by the broadcast receiver; it
        // cannot be typed into.
        autoOTPViewEditText.setEnabled(false);

        manualOTPDialog = new Dialog(this);
        manualOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        manualOTPDialog.setContentView(R.layout.manual_otp_layout);
        manualOTPDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        manualOTPDialog.setCancelable(true);

        manualOTPViewEditText = manualOTPDialog.findViewById(R.id.manualOTPViewEditText);
    }

    // Click handler for the submit view. Checks run in order: empty number, number shorter than 10
    // characters, then no connection. For example, "98765" has length 5 and gets "Please Enter a
    // valid number". On success, input and button are disabled until a listener re-enables them.
    public void OnClick(View v) {
        if (v.getId() == R.id.submitButtonTextView) {
            hideSoftInput();

            boolean internetConnected = false;
            // A failure inside the connectivity check counts as not connected, so the user sees
            // the no-internet alert instead of a crash.
            try {
                internetConnected = connectionDetector.isConnectingToInternet();
            } catch (Exception ignored) {
            }

            if (mobileNumberEditText.getText().toString().equals("")) {
                Utility.alert(this, "Please Enter a number");
            } else if (mobileNumberEditText.getText().length() < 10) {
                Utility.alert(this, "Please Enter a valid number");
            } else if (!internetConnected) {
                Utility.alert(this, "No Internet connection", "Please Try again later");
            } else {
                Utility.setTextViewEnabled(this, submitButtonTextView, false);
                Utility.setEditTextEnabled(mobileNumberEditText, false);
                checkAuthentication();
            }
        }
    }

    private void checkAuthentication() {
        progressDialog.show();
        mobileNumber = mobileNumberEditText.getText().toString();
        // Path is IMEI, URL-encoded number, then app name; the number is encoded so it stays a
        // single path segment.
        String url = "http://203.0.113.10/SVCL_Mobile_Api/api/AuthenticationCheck/" + IMEI + "/" + Uri.encode(mobileNumber) + "/" + Utility.app_name;
        new GetRequestCallback(this, url, checkAuthenticationResponseListener);
    }

    // Handles AuthenticationCheck. An empty array or a non-string Status makes getJSONObject or
    // the cast throw; the catch block then shows the raw response as a toast and re-enables input.
    private ResponseListener checkAuthenticationResponseListener = response -> {
        try {
            // Responses containing these texts are treated as transport errors and shown verbatim,
            // so the user can retry.
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> {
                    Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                    Utility.setTextViewEnabled(this, submitButtonTextView, true);
                    Utility.setEditTextEnabled(mobileNumberEditText, true);
                });
            } else {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                String Status = (String) jsonObject.get("Status");

                // An already registered user has the server's verifyCode and the number saved
                // locally before validateUser runs on the UI thread.
                if (Status.equals("AllReady Registered")) {

                    Utility.SaveOTPNumber(this, jsonObject.getString("verifyCode"));
                    Utility.SaveNumber(this, mobileNumber);

                    runOnUiThread(this::validateUser);

                } else if (Status.equals("Not Registered") && Utility.GetNumber(this).equals("")) {
                    runOnUiThread(this::showAutoOTPDialog);
                } else if (Status.equals("Not Registered")) {
                    runOnUiThread(this::showManualOTPDialog);
                } else if (Status.equals("Unauthorized Staff")) {
                    runOnUiThread(() -> {
                        Utility.alert(this, "Unauthorized Staff", "You don't have access to this app");
                        Utility.setTextViewEnabled(this, submitButtonTextView, true);
                        Utility.setEditTextEnabled(mobileNumberEditText, true);
                    });
                } else if (Status.equals("Device Not Registered")) {
                    runOnUiThread(() -> {
                        Utility.alert(this, "Unauthorized Access", "You Cannot register multiple devices on one number");
                        Utility.setTextViewEnabled(this, submitButtonTextView, true);
                        Utility.setEditTextEnabled(mobileNumberEditText, true);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                Utility.setEditTextEnabled(mobileNumberEditText, true);
            });
        } finally {
            // Runs after every branch, including the exception path, so the spinner never stays on
            // screen after a response.
            runOnUiThread(() ->
                    progressDialog.dismiss());
        }
    };

    // Shows the progress dialog again because the previous listener's finally block dismisses it,
    // possibly after this call.
    private void validateUser() {
        progressDialog.show();
        mobileNumber = mobileNumberEditText.getText().toString();
        String url = "http://203.0.113.10/SVCL_Mobile_Api/api/ValidateUser/" + IMEI + "/" + Uri.encode(mobileNumber) + "/" + Utility.app_name;
        new GetRequestCallback(this, url, validateUserResponseListener);
    }

    // Handles ValidateUser. On "Success" the staff code is saved only if none is stored yet, then
    // SearchOptions starts and this activity finishes so Back does not return to login; "Failure"
    // re-enables input and tells the user to contact the administrator.
    private ResponseListener validateUserResponseListener = response -> {
        try {
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> {
                    Utility.setTextViewEnabled(this, submitButtonTextView, true);
                    Utility.setEditTextEnabled(mobileNumberEditText, true);
                });
                runOnUiThread(() -> Toast.makeText(this, response, Toast.LENGTH_SHORT).show());
            } else {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                String Status = (String) jsonObject.get("Status");

                if (Status.equals("Success")) {

                    runOnUiThread(() -> mobileNumberEditText.setText(""));

                    String StaffCode = (String) jsonObject.get("StaffCode");

                    // An existing staff code is never overwritten, so the first value saved on
                    // this device stays.
                    if (Utility.GetStaffCode(this).equals(""))
                        Utility.SaveStaffCode(this, StaffCode);

                    Intent intent = new Intent(this, SearchOptions.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (Status.equals("Failure")) {
                    runOnUiThread(() -> {
                        Utility.setTextViewEnabled(this, submitButtonTextView, true);
                        Utility.setEditTextEnabled(mobileNumberEditText, true);
                    });

                    runOnUiThread(() -> Utility.alert(this, "Unauthorized Access", "Please contact Administrator"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                Utility.setEditTextEnabled(mobileNumberEditText, true);
            });
            runOnUiThread(() -> Toast.makeText(this, response, Toast.LENGTH_SHORT).show());
        } finally {
            runOnUiThread(() -> progressDialog.dismiss());
        }
    };

    // Set when the local OTP receiver is registered, so onDestroy unregisters it only when it was
    // registered.
    boolean isReceiverRegistered = false;

    public void getOtpFromServer() {
        progressDialog.show();
        mobileNumber = mobileNumberEditText.getText().toString();
        // Unlike the other endpoints, number and app name are joined by a hyphen in one path
        // segment, for example "9876543210-" followed by the app name.
        String url = "http://203.0.113.10/SVCL_Mobile_Api/api/SendOtp/" + Uri.encode(mobileNumber) + "-" + Utility.app_name;
        new GetRequestCallback(this, url, getOtpResponseListener);
    }

    // Handles SendOtp and walks every object in the array, not just the first. "Success" saves the
    // number. The two failure statuses alert and re-enable input, and unknown statuses are
    // ignored.
    ResponseListener getOtpResponseListener = response -> {
        try {
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> {
                    Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                    Utility.setTextViewEnabled(this, submitButtonTextView, true);
                    Utility.setEditTextEnabled(mobileNumberEditText, true);
                });
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String status = jsonObject.getString("Status");
                    switch (status) {
                        case "Success":
                            Utility.SaveNumber(this, mobileNumber);
                            break;
                        case "Failure":
                            runOnUiThread(() -> {
                                Utility.alert(this, "Error generating OTP", "Try again later");
                                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                                Utility.setEditTextEnabled(mobileNumberEditText, true);
                            });
                            break;
                        case "Failure-staffCode":
                            runOnUiThread(() -> {
                                Utility.alert(this, "Invalid Staff");
                                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                                Utility.setEditTextEnabled(mobileNumberEditText, true);
                            });
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                Utility.setEditTextEnabled(mobileNumberEditText, true);
            });
        } finally {
            runOnUiThread(() -> progressDialog.dismiss());
        }
    };

    private void showAutoOTPDialog() {

        // Listens for the in-app "Get-OTP-LocalBroadcastManager" broadcast, which carries the OTP
        // in the "otpNumber" extra.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(broadcastReceiver,
                        new IntentFilter("Get-OTP-LocalBroadcastManager"));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        isReceiverRegistered = true;

        TextView dialogTextView = autoOTPDialog.findViewById(R.id.dialogTextView);
        TextView verifyManuallyTextView = autoOTPDialog.findViewById(R.id.verifyManuallyTextView);

        // Requests the OTP, then waits 30 seconds in the background
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                getOtpFromServer();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Holds a pool thread for the same 30 seconds as the countdown below; an
                    // interrupt just ends the wait early.
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                asyncTask.cancel(true);
            }
        };
        // The thread pool executor lets the 30-second sleep run alongside other tasks instead of
        // behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Counts down 30 seconds in 1-second ticks. The label shows whole seconds left, for
        // example 29999 ms shows 29. If no OTP has arrived when it ends, the auto dialog gives way
        // to the manual one.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                dialogTextView.setText("Please wait...verifying your OTP in : " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // An exception while cancelling, dismissing or showing is swallowed, and the label
                // is still updated afterwards.
                try {
                    countDownTimer.cancel();
                    autoOTPDialog.dismiss();
                    manualOTPDialog.show();
                } catch (Exception ignored) {
                }
                dialogTextView.setText("Please verify your OTP Manually");
            }
        }.start();

        // Lets the user leave the wait early; cancelling the timer stops onFinish from later
        // showing the manual dialog a second time.
        verifyManuallyTextView.setOnClickListener(v -> {
            countDownTimer.cancel();
            autoOTPDialog.dismiss();
            manualOTPDialog.show();
        });

        autoOTPDialog.show();
    }

    // The click listener is set each time the dialog opens; setting it again just replaces the
    // same handler.
    private void showManualOTPDialog() {

        TextView otpTextView = manualOTPDialog.findViewById(R.id.verifyOtpTextView);
        otpTextView.setOnClickListener(this::OnTextViewClick);
        manualOTPDialog.show();
    }

    // Checks the manual OTP before sending it. Empty input asks for an OTP, and fewer than 6
    // characters is rejected, so "12345" fails. Otherwise the OTP is stored in otpReceived for the
    // success handler and then sent.
    public void OnTextViewClick(View v) {
        if (manualOTPViewEditText.getText().toString().equals("")) {
            Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show();
        } else if (manualOTPViewEditText.getText().length() < 6) {
            Toast.makeText(this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
        } else {
            otpReceived = manualOTPViewEditText.getText().toString();
            registerDeviceOnServer(otpReceived);
        }
    }

    // Takes the OTP from the broadcast, shows it in the disabled auto field and registers the
    // device right away. It then unregisters itself, so later broadcasts are ignored.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otpNumber = intent.getStringExtra("otpNumber");
            // String.valueOf turns a missing extra into the text "null" before it is saved.
            Utility.SaveOTPNumber(LoginActivity.this, String.valueOf(otpNumber));
            autoOTPViewEditText.setText(otpNumber);
            otpReceived = otpNumber;

            registerDeviceOnServer(otpReceived);

            LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(broadcastReceiver);
        }
    };

    // Number and OTP are URL-encoded, but IMEI, manufacturer, model and OS version are inserted as
    // they are. This is why setDeviceDetails strips whitespace from the two device names.
    public void registerDeviceOnServer(String otpNumber) {
        progressDialog.show();
        String url = "http://203.0.113.10/SVCL_Mobile_Api/api/CheckOtp/" + Uri.encode(mobileNumber) + "/" + Uri.encode(otpNumber) + "/" + IMEI + "/" + DeviceManufacturer + "/" + DeviceModel + "/" + DeviceOsVersion + "/" + Utility.app_name;
        new GetRequestCallback(this, url, registerDeviceResponseListener);
    }

    // Handles CheckOtp. StaffCode is read before the switch, so a response without it throws even
    // on "Failure" and falls into the catch block, which toasts the raw response.
    ResponseListener registerDeviceResponseListener = response -> {
        try {
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> {
                    Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                    Utility.setTextViewEnabled(this, submitButtonTextView, true);
                    Utility.setEditTextEnabled(mobileNumberEditText, true);
                });
            } else {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                String Status = (String) jsonObject.get("Status");
                String StaffCode = (String) jsonObject.get("StaffCode");

                switch (Status) {
                    // On success both OTP dialogs are closed if showing, the number and OTP are
                    // saved, the staff code is stored only if none exists, and SearchOptions
                    // replaces this activity.
                    case "Success":
                        Utility.SaveNumber(this, mobileNumber);
                        runOnUiThread(() -> {
                            mobileNumberEditText.setText("");
                            if (autoOTPDialog.isShowing())
                                autoOTPDialog.dismiss();
                            if (manualOTPDialog.isShowing())
                                manualOTPDialog.dismiss();
                        });
                        Utility.SaveOTPNumber(this, String.valueOf(otpReceived));
                        if (Utility.GetStaffCode(this).equals(""))
                            Utility.SaveStaffCode(this, StaffCode);

                        Intent intent = new Intent(this, SearchOptions.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();
                        break;
                    case "Failure":
                        runOnUiThread(() -> {
                            Toast.makeText(this, "Invalid User,Enter valid OTP", Toast.LENGTH_SHORT).show();
                            Utility.setTextViewEnabled(this, submitButtonTextView, true);
                            Utility.setEditTextEnabled(mobileNumberEditText, true);
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                Utility.setTextViewEnabled(this, submitButtonTextView, true);
                Utility.setEditTextEnabled(mobileNumberEditText, true);
            });
        } finally {
            runOnUiThread(() ->
                    progressDialog.dismiss());
        }

    };

    // Removes all whitespace from model and manufacturer, so "Galaxy S9" becomes "GalaxyS9" and
    // stays a single segment in the CheckOtp URL. The first assignment to DeviceManufacturer is
    // overwritten by the stripped value.
    private void setDeviceDetails(String MyDeviceName, String MyDeviceManufacturer, String MyDeviceModel) {
        DeviceManufacturer = MyDeviceManufacturer;
        DeviceModel = MyDeviceModel.replaceAll("\\s+", "");
        DeviceManufacturer = MyDeviceManufacturer.replaceAll("\\s+", "");
        System.out.println("MyDeviceName : " + MyDeviceName);
        System.out.println("DeviceManufacturer : " + DeviceManufacturer);
        System.out.println("DeviceModel : " + DeviceModel);
    }

    // Consumes every touch that reaches the activity, not its child views, to close the keyboard
    // when tapping empty space.
    @Override
    public boolean onTouchEvent(MotionEvent m) {
        hideSoftInput();
        return true;
    }

    // Hides the keyboard only when it is accepting text and some view has focus, since hiding
    // needs that view's window token.
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (imm.isAcceptingText() && currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    // Cancels the countdown so onFinish cannot touch dialogs of a destroyed activity, and
    // unregisters the receiver only if showAutoOTPDialog registered it.
    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (isReceiverRegistered)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
