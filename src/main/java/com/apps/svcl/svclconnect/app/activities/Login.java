/*
 * Signs the user in by phone number, and when the server asks for it, checks a one-time password
 * to register the device. A submit click validates the number and calls checkAuthentication. Its
 * listener maps the server's Status text to a code, then either opens SearchOptions, shows the
 * manual OTP dialog or shows an alert. An OTP then arrives by local broadcast or by manual entry,
 * and both paths call registerDeviceOnServer, whose listener opens SearchOptions on "Success".
 * mobileNumber is set in checkAuthentication and reused at registration, so that call must come
 * first.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
 * This is a Login Activity class.
 * Here, user can login to access application using OTP.
 * To slide out the soft keyboard,used onTouchEvent() method.
 * To access app automatically the otp received from the server is detected and used to
 * register the device in the server.
 * If the user fails to get the otp automatically,he can enter the OTP manually.
 */

@SuppressLint({"StaticFieldLeak", "SetTextI18n"})
public class Login extends BaseActivity {
    private EditText mobileNumberEditText;
    private ConnectionDetector connectionDetector;
    private ProgressDialog progressDialog;
    private Dialog autoOTPDialog, manualOTPDialog;
    private OtpViewEditText autoOTPViewEditText, manualOTPViewEditText;
    private BroadcastReceiver broadcastReceiver;
    // Manufacturer and model start empty and are filled by the asynchronous device-name callback.
    // A registration sent before that callback runs puts empty segments into its URL.
    private String IMEI = "", DeviceManufacturer = "", DeviceModel = "", mobileNumber;
    private StringBuilder DeviceOsVersion;
    // Holds the last OTP used, whether it came from the broadcast or from manual entry.
    private String otpReceived = "";
    private AsyncTask<Void, Void, Void> asyncTask;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        connectionDetector = new ConnectionDetector(this);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        progressDialog = new ProgressDialog(this);
        progressDialog.onBackPressed();
        // The dialog can't be cancelled by the user. Each response listener dismisses it in its
        // finally block.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");

        // The device name lookup answers through this callback, possibly after later lines in
        // onCreate have already run.
        DeviceName.with(Login.this).request((info, error) -> {
            final String manufacturer = info.manufacturer;
            final String model = info.model;
            String deviceName = info.getName();
            setDeviceDetails(deviceName, manufacturer, model);
        });

        // The IMEI goes into both request URLs without URI encoding.
        IMEI = Utility.getDeviceIMEI(this);
        DeviceOsVersion = new StringBuilder();
        DeviceOsVersion.append(Build.VERSION.RELEASE);

        autoOTPDialog = new Dialog(this);
        autoOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        autoOTPDialog.setContentView(R.layout.auto_otp_layout);
        autoOTPDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        autoOTPDialog.setCancelable(false);
        // The auto OTP field is disabled, so it only displays a code that comes from the
        // broadcast.
        autoOTPViewEditText = autoOTPDialog.findViewById(R.id.autoOTPViewEditText);
        autoOTPViewEditText.setEnabled(false);

        manualOTPDialog = new Dialog(this);
        manualOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        manualOTPDialog.setContentView(R.layout.manual_otp_layout);
        manualOTPDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        manualOTPDialog.setCancelable(true);
        manualOTPViewEditText = manualOTPDialog.findViewById(R.id.manualOTPViewEditText);

        // On an OTP broadcast it closes the auto dialog, saves and shows the code, and starts
        // registration. It then unregisters itself, so only the first OTP is acted on.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (autoOTPDialog.isShowing())
                    autoOTPDialog.dismiss();

                String otp = intent.getStringExtra("otpNumber");
                Utility.SaveOTPNumber(Login.this, String.valueOf(otp));
                autoOTPViewEditText.setText(otp);
                otpReceived = otp;
                registerDeviceOnServer(otp);
                LocalBroadcastManager.getInstance(Login.this).unregisterReceiver(broadcastReceiver);
            }
        };
        // The sender must use this exact action string for the receiver to fire.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("Get-OTP-LocalBroadcastManager"));
    }

    /**
     * This method is used to store the device details.
     *
     * @param deviceName         calls for storing the value of the phone name
     * @param deviceManufacturer calls for the storing the value of the phone manufacturer
     * @param deviceModel        calls for storing the value of phone model
     */
    private void setDeviceDetails(String deviceName, String deviceManufacturer, String deviceModel) {
        DeviceManufacturer = deviceManufacturer;
        // Whitespace is stripped because these values become URL path segments, for example
        // "Galaxy S9" becomes "GalaxyS9".
        DeviceModel = deviceModel.replaceAll("\\s+", "");
        DeviceManufacturer = deviceManufacturer.replaceAll("\\s+", "");
        System.out.println("MyDeviceName : " + deviceName);
        System.out.println("DeviceManufacturer : " + DeviceManufacturer);
        System.out.println("DeviceModel : " + DeviceModel);
    }

    public void OnClick(View view) {
        if (view.getId() == R.id.submitButtonTextView) {
            hideSoftKeyBoard();
            boolean isConnected = false;
            // If the connectivity check throws, isConnected stays false and the user sees the "No
            // Internet connection" alert.
            try {
                isConnected = connectionDetector.isConnectingToInternet();
            } catch (Exception e) {

            }

            System.out.println("Phone Number : " + Utility.GetNumber(this));
            // The checks run in order: empty, then fewer than 10 characters, then connectivity.
            // For example, "98765" has length 5 and gets "Please Enter a valid number". Only a
            // minimum length is enforced, so longer input passes.
            if (mobileNumberEditText.getText().toString().equals(""))
                Utility.alert(this, "Please Enter a number");
            else if (mobileNumberEditText.getText().length() < 10)
                Utility.alert(this, "Please Enter a valid number");
            else if (!isConnected)
                Utility.alert(this, "No Internet connection", "Please Try again later");
            else
                checkAuthentication();
        }
    }

    /**
     * This method is used to check the authentication of the user.
     */
    private void checkAuthentication() {
        // Shown before the request and dismissed in the listener's finally block.
        progressDialog.show();
        // Captured here so that registerDeviceOnServer and the success paths use the number that
        // was checked, even if the field is edited later.
        mobileNumber = mobileNumberEditText.getText().toString();
        // Only the mobile number is URI-encoded. The IMEI and the app name are inserted as they
        // are.
        String endPointUrl = "http://203.0.113.67/svcl_newmobApi/api/CheckStaffAuth/" + IMEI + "/" + Uri.encode(mobileNumber) + "/" + Utility.app_name;
        new GetRequestCallback(this, endPointUrl, checkAuthenticationResponseListener);
    }

    /**
     * This method is used to call OnTextViewClick() method.
     * Here,used OnTextView Listener method for TextView onClick.
     * This method also displays the customized manual OTP dialog.
     */

    private void showManualOTPDialog() {
        TextView verifyOtpTextView = manualOTPDialog.findViewById(R.id.verifyOtpTextView);
        // Setting the listener replaces any earlier one, so repeated calls don't stack handlers.
        verifyOtpTextView.setOnClickListener(this::OnTextViewClick);
        manualOTPDialog.show();
    }

    // Every UI step is wrapped in runOnUiThread, so this listener works whichever thread delivers
    // the response.
    private ResponseListener checkAuthenticationResponseListener = response -> {
        try {
            // Any body containing these phrases is treated as an error and shown raw, without JSON
            // parsing.
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> {
                    Toast.makeText(Login.this, response, Toast.LENGTH_SHORT).show();
                });
            } else {
                // Expects a JSON array whose first object has a string "Status". An empty array, a
                // missing key or a non-string value throws, and the catch toasts the raw response.
                JSONArray jsonArray = new JSONArray(response);
                JSONObject object = jsonArray.getJSONObject(0);
                String status = (String) object.get("Status");
                int statusCode;

                System.out.println("Status : " + status);

                // The status text is first mapped to a code, and the code then picks the action.
                // Any unlisted text becomes -1 and shows "No Case Found".
                switch (status) {
                    case "Not Registered":
                        statusCode = 1;
                        break;
                    case "OTP not verified.":
                        statusCode = 2;
                        break;
                    case "Unauthorized Staff":
                        statusCode = 3;
                        break;
                    case "Unauthorized Access":
                        statusCode = 4;
                        break;
                    case "Device Allready Registered":
                        statusCode = 5;
                        break;
                    case "AllReady Registered":
                        statusCode = 0;
                        break;
                    default:
                        statusCode = -1;
                        break;
                }

                switch (statusCode) {
                    // Already registered: the number is saved and the user goes straight to
                    // SearchOptions without an OTP. finish removes this screen from the back
                    // stack.
                    case 0:
                        //call to for accessing the viewing screen
                        runOnUiThread(() -> mobileNumberEditText.setText(""));
                        Utility.SaveNumber(Login.this, mobileNumber);
                        Intent intent = new Intent(Login.this, SearchOptions.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();
                        break;
                    case 1:
                    // "Not Registered" and "OTP not verified." both lead to manual OTP entry.
                    case 2:
                        runOnUiThread(Login.this::showManualOTPDialog);
                        break;
                    case 3:
                        runOnUiThread(() -> {
                            Utility.alert(Login.this, "Unauthorized Staff", "You don't have access to this app");
                        });
                        break;
                    case 4:
                        runOnUiThread(() -> {
                            Utility.alert(Login.this, "Unauthorized Access", "You don't have access to this app");
                        });
                        break;
                    case 5:
                        runOnUiThread(() -> {
                            Utility.alert(Login.this, "Device AllReady Registered", "You Cannot register multiple devices on one number");
                        });
                        break;
                    default:
                        runOnUiThread(() -> {
                            Utility.alert(Login.this, "No Case Found", "Contact IT Support");
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(Login.this, response, Toast.LENGTH_SHORT).show();
            });
        } finally {
            // Runs on every path, including parse failures, so the progress dialog never stays up.
            runOnUiThread(() -> progressDialog.dismiss());
        }
    };

    /**
     * This method is used to validate the entered OTP from the user.
     * if the entered OTP is valid,then the user is navigated to the viewing screen.
     * else,the user can enter the OTP again for his account to access the application
     */
    public void OnTextViewClick(View view) {
        // The checks run in order: empty, then fewer than 6 characters. For example, "1234" gets
        // "Enter Valid OTP". Six or more characters are sent.
        if (manualOTPViewEditText.getText().toString().equals(""))
            Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show();
        else if (manualOTPViewEditText.getText().length() < 6)
            Toast.makeText(this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
        else {
            otpReceived = manualOTPViewEditText.getText().toString();
            registerDeviceOnServer(otpReceived);
        }
    }

    /**
     * This method is used fetch the details from the server and register device.
     */
    public void registerDeviceOnServer(String OTPNumber) {
        // Called both from the broadcast receiver and from the manual dialog. It relies on
        // mobileNumber having been set by checkAuthentication.
        progressDialog.show();
        // Path order is mobile, OTP, IMEI, manufacturer, model, OS version, app name. Only the
        // mobile number and OTP are encoded, which is why whitespace was stripped from the device
        // fields earlier.
        String endPointUrl = "http://203.0.113.67/SVCL_Mobile_Api/api/CheckOtp/" + Uri.encode(mobileNumber) + "/" + Uri.encode(OTPNumber) + "/" + IMEI + "/" + DeviceManufacturer + "/" + DeviceModel + "/" + DeviceOsVersion + "/" + Utility.app_name;
        new GetRequestCallback(this, endPointUrl, registerDeviceResponseListener);
    }


    // Maps "Success" to 0, "Failure" to 1, an empty Status to 2 and anything else to -1. Error
    // text and parse failures are handled as in checkAuthenticationResponseListener.
    ResponseListener registerDeviceResponseListener = response -> {
        try {
            if (response.contains("Request failed.") || response.contains("Service Unavailable")) {
                runOnUiThread(() -> Toast.makeText(Login.this, response, Toast.LENGTH_SHORT).show());
            } else {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject object = jsonArray.getJSONObject(0);
                String status = (String) object.get("Status");
                int statusCode;

                switch (status) {
                    case "Success":
                        statusCode = 0;
                        break;
                    case "Failure":
                        statusCode = 1;
                        break;
                    // An empty Status string is read as a wrong OTP.
                    case "":
                        statusCode = 2;
                        break;
                    default:
                        statusCode = -1;
                        break;
                }

                switch (statusCode) {
                    case 0:
                        runOnUiThread(() -> {
                            // Guarded because the OTP may have come from the broadcast path, where
                            // the manual dialog was never shown.
                            if (manualOTPDialog.isShowing())
                                manualOTPDialog.dismiss();
                            mobileNumberEditText.setText("");
                        });
                        // The number is saved only after the server reports success.
                        Utility.SaveNumber(Login.this, mobileNumber);
                        Intent intent = new Intent(Login.this, SearchOptions.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish();
                        break;
                    case 1:
                        runOnUiThread(() -> {
                            Toast.makeText(Login.this, "Invalid User,Enter valid OTP", Toast.LENGTH_SHORT).show();
                        });
                        break;
                    case 2:
                        runOnUiThread(() -> {
                            Toast.makeText(Login.this, "Invalid OTP Entered", Toast.LENGTH_SHORT).show();
                        });
                        break;
                    default:
                        runOnUiThread(() -> {
                            Utility.alert(Login.this, "No Case Found", "Contact IT Support");
                        });
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                Toast.makeText(Login.this, response, Toast.LENGTH_SHORT).show();
            });
        } finally {
            runOnUiThread(() -> {
                progressDialog.dismiss();
            });
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes hide the keyboard. Returning true marks the event as
        // handled.
        hideSoftKeyBoard();
        return true;
    }

    /**
     * This method is used to hide the soft keyboard.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        // Both checks are needed: with no focused view there is no window token to pass.
        if (imm.isAcceptingText() && currentFocus != null)
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Also covers the case where no OTP broadcast arrived, since the receiver otherwise
        // removes itself only after the first OTP.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
