/*
 * Splash screen that requests phone-state and call permissions, then either reuses the saved staff
 * list or downloads a fresh one, and finally routes the user. After the permission grant, a
 * download cleans each staff record and stores the array through Utility. startProcess then sends
 * a user with no saved mobile number to LoginActivity; otherwise it calls the validation service
 * with the device IMEI, that number and the app name. A successful validation opens SearchOptions.
 * Both requests share one ProgressDialog, which each listener's finally block dismisses, and the
 * listeners wrap UI work in runOnUiThread so it runs on the main thread whatever thread calls
 * them.
 */
package com.apps.svcl.svclconnect.app.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apps.svcl.svclconnect.R;
import com.apps.svcl.svclconnect.app.Permissions.PermissionResultCallback;
import com.apps.svcl.svclconnect.app.Permissions.PermissionUtils;
import com.apps.svcl.svclconnect.app.util.AllStaffDetail;
import com.apps.svcl.svclconnect.app.util.ConnectionDetector;
import com.apps.svcl.svclconnect.app.util.GetRequestCallback;
import com.apps.svcl.svclconnect.app.util.ResponseListener;
import com.apps.svcl.svclconnect.app.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {
    /**
     * Shown before each request and dismissed in the listeners' finally blocks.
     */
    private ProgressDialog progressDialog;

    private PermissionUtils permissionUtils;

    // Variable Declaration
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * An empty string means no number is saved, and startProcess treats that as not logged in.
     */
    private String mobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressDialog = new ProgressDialog(this);
        progressDialog.onBackPressed();
        // Not cancelable, so the user cannot close the dialog while a request is in flight.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");

        //Progress Bar Color
        ProgressBar progress = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's primary colour.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Get Permissions
        permissionUtils = new PermissionUtils(this);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);
        // Request code 1; the result comes back through the PermissionResultCallback methods
        // below.
        permissionUtils.check_permission(permissions, "Allow required permissions in app setting.", 1);

        // Get saved mobile number
        mobileNumber = Utility.GetNumber(Splash.this);
    }

    // Back navigation is disabled on the splash screen
    @Override
    public void onBackPressed() {
    }

    // PERMISSION CODE STARTS HEREE
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the raw result to PermissionUtils so it can report it through this class's
        // callbacks.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only a grant moves the app on; the partial, denied and never-ask-again callbacks below only
     * log and leave the splash on screen.
     */
    @Override
    public void PermissionGranted(int request_code) {
        Log.i("PERMISSION", "GRANTED");
        Date timeFromSharedPref = Utility.getSavedTime(Splash.this);
        List<AllStaffDetail> allStaffDetails = Utility.GetStaffData();
        ConnectionDetector connectionDetector = new ConnectionDetector(Splash.this);
        // When offline, only a toast appears and nothing further happens on this screen.
        if (!connectionDetector.isConnectingToInternet())
            Toast.makeText(Splash.this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        else if (Utility.getCurrentDateInMilliseconds() == timeFromSharedPref.getTime() && allStaffDetails.size() > 0){
            // The 2.5-second delay keeps the splash visible before routing when no network call is
            // needed.
            new Handler().postDelayed(this::startProcess, 2500);
        }else {
            getDataFromService();
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        Log.i("PERMISSION PARTIALLY", "GRANTED");
    }

    @Override
    public void PermissionDenied(int request_code) {
        Log.i("PERMISSION", "DENIED");
    }

    @Override
    public void NeverAskAgain(int request_code) {
        Log.i("PERMISSION", "NEVER ASK AGAIN");
    }
    //Permission code ends

    // Variable Declaration for Response Listener
    ResponseListener getDataResponseListener = response -> {
        try {
            System.out.println("Response - "+response);

            // Errors are detected by these phrases appearing anywhere in the response text.
            if(response.contains("Request failed.") || response.contains("Service Unavailable"))
            {
                runOnUiThread(() -> Toast.makeText(Splash.this,response,Toast.LENGTH_SHORT).show());
            }
            else {
                // The stored list is emptied before parsing, so if parsing throws, the saved staff
                // data stays empty.
                Utility.SaveStaffData(new JSONArray());
                JSONArray jsonArray = new JSONArray(response);
                JSONArray staffDataArray = new JSONArray();
                for(int i=0;i < jsonArray.length();i++)
                {
                    JSONObject obj = new JSONObject();
                    JSONObject arrayObj = jsonArray.getJSONObject(i);

                    // These casts throw if a field is not a JSON string, for example a number or
                    // null, and the catch below then shows the raw response; Department uses
                    // getString instead.
                    String branchCode = (String) arrayObj.get("BranchCode");
                    String branchName = (String) arrayObj.get("BranchName");
                    String stateName = (String) arrayObj.get("StateName");
                    String staffCode = (String) arrayObj.get("StaffCode");
                    String staffName = (String) arrayObj.get("StaffName");
                    String phoneNumber = (String) arrayObj.get("PhoneNumber");
                    String designation = (String) arrayObj.get("Designation");
                    String department = arrayObj.getString("Department");

                    branchCode = branchCode.trim();
                    branchName = branchName.trim();
                    stateName = stateName.trim();
                    if (!stateName.isEmpty())
                        stateName = stateName.substring(0,1).toUpperCase() + (stateName.substring(1)).toLowerCase();
                    staffCode = staffCode.trim();
                    staffName = staffName.trim();
                    if (!staffName.isEmpty())
                        staffName = staffName.substring(0,1).toUpperCase() + staffName.substring(1);                //Format staff name
                    // The prefix is added before trimming, so " 12345 67890" becomes "+91 12345
                    // 67890"; the whitespace removal further down then yields "+911234567890".
                    phoneNumber = ("+91"+phoneNumber).trim();
                    designation = designation.trim();
                    department = department.trim();

                    // Renames values so stored records use one spelling: "Operation" becomes
                    // "Operations", "State Head" becomes "Zonal Manager", and "--Select--" becomes
                    // "Not Specified".
                    if (department.equals("Operation"))
                        department = "Operations";

                    if (designation.equals("State Head"))
                        designation = "Zonal Manager";

                    if (designation.equals("--Select--"))
                        designation = "Not Specified";

                    phoneNumber = phoneNumber.replaceAll("\\s+","");

                    obj.put("BranchCode",branchCode);
                    obj.put("BranchName",branchName);
                    obj.put("StateName",stateName);
                    obj.put("StaffCode",staffCode);
                    obj.put("StaffName",staffName);
                    obj.put("PhoneNumber",phoneNumber);
                    obj.put("Designation",designation);
                    obj.put("Department",department);
                    staffDataArray.put(obj);

                    // Runs once per record, so the saved time is updated only when the response
                    // holds at least one record.
                    Utility.saveTime(Splash.this);
                }
                Utility.SaveStaffData(staffDataArray);
                startProcess();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any parse or cast failure shows the raw response text as a toast.
            runOnUiThread(() -> Toast.makeText(Splash.this,response,Toast.LENGTH_SHORT).show());
        }
        finally {
            // Runs on every path, including errors, so the dialog never stays open.
            runOnUiThread(() -> progressDialog.dismiss());
        }
    };

    /**
     * Handles the user validation response: on success it stores the staff code and opens
     * SearchOptions.
     */
    private ResponseListener validateUserResponseListener = response -> {
        try {
            if(response.contains("Request failed.") || response.contains("Service Unavailable"))
            {
                runOnUiThread(() -> Toast.makeText(Splash.this,response,Toast.LENGTH_SHORT).show());
                // On a service error the toast is shown and the splash closes.
                runOnUiThread(this::finish);
            }
            else {
                JSONArray jsonArray = new JSONArray(response);

                // Only the first element is read; an empty array throws, and the catch closes the
                // splash.
                JSONObject arrayObj = jsonArray.getJSONObject(0);
                String responseStatus = (String) arrayObj.get("Status");
                if (responseStatus.equals("Success")) {
                    String employeeCode = (String) arrayObj.get("StaffCode");
                    // The staff code is saved only when none is stored yet, so the first
                    // successful validation sets it.
                    if (Utility.GetStaffCode(Splash.this).equals("")) {
                        Utility.SaveStaffCode(Splash.this, employeeCode);
                    }
                    Intent intent = new Intent(Splash.this, SearchOptions.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (responseStatus.equals("Failure")) {
                    // A Failure status shows an alert and keeps the splash open; any other status
                    // only dismisses the dialog.
                    runOnUiThread(() -> Utility.alert(Splash.this,"Unauthorized Access","Please contact Administrator"));
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            runOnUiThread(this::finish);
            runOnUiThread(() -> Toast.makeText(Splash.this,response,Toast.LENGTH_SHORT).show());
        }
        finally {
            runOnUiThread(() -> progressDialog.dismiss());
        }
    };

    public void getDataFromService() {
        // The dialog is shown here and dismissed inside getDataResponseListener.
        progressDialog.show();
        new GetRequestCallback(Splash.this, "http://203.0.113.10/online_report/api/StaffDetail", getDataResponseListener);
    }

    public void validateUser() {
        String IMEINumber = Utility.getDeviceIMEI(Splash.this);
        progressDialog.show();
        // IMEI, mobile number and app name are joined as path segments; only the mobile number is
        // URI-encoded.
        String url = "http://203.0.113.10/SVCL_Mobile_Api/api/ValidateUser/" + IMEINumber + "/" + Uri.encode(mobileNumber) + "/" + Utility.app_name;
        new GetRequestCallback(Splash.this, url, validateUserResponseListener);
    }

    private void startProcess() {
        // With no saved number, validation is skipped and LoginActivity is opened instead.
        if (mobileNumber.equals("")) {
            startActivity(new Intent(Splash.this, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
        else {
            validateUser();
        }
    }
}
