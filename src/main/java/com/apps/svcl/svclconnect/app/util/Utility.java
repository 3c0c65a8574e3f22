/*
 * Static helpers shared across the app: OK-only alert dialogs, local-time date values, and small
 * values kept in the default SharedPreferences, such as phone number, OTP, staff code, the last
 * saved day and the staff list as JSON. Per-user string keys are prefixed with the package name.
 * GetStaffData rebuilds AllStaffDetail objects from the stored JSON and sorts them by name. Each
 * method reassigns the SharedPreferences field it uses before reading it, so those fields carry no
 * state between calls.
 */
package com.apps.svcl.svclconnect.app.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import com.apps.svcl.svclconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Utility {

    /**
     * ConnectionDetector.isGood uses this as the URL for its reachability request.
     */
    static String SERVER_HOST = "http://203.0.113.10";

    private static SharedPreferences userOTPNumber, userPhoneNumber, currentDate, StaffCode, StaffData;
    public static String app_name = "SVCLCONNECT";

    public static String get_current_latitude;
    public static String get_current_longitude;
    public static int Value_of_gps;

    public static void alert(Context c, String msg)

    {

        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setMessage(msg);
        // The listener does nothing, so pressing OK only dismisses the dialog, as AlertDialog
        // buttons do by default.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }

    public static void alert(Context c, String title, String msg)

    {

        AlertDialog alertDialog = new AlertDialog.Builder(c).create();

        alertDialog.setTitle(title);

        alertDialog.setMessage(msg);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();

    }

    public static Long get_current_date_time_milisecond() {

        return Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Returns today's local midnight, which is the same instant for every call during one day in
     * the default time zone.
     */
    public static Long getCurrentDateInMilliseconds() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        return c.getTimeInMillis();

    }

    public static String get_current_date_in_string() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. Hours use the 24-hour clock in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String getCurrentDate = (dateFormat.format(Calendar.getInstance().getTime()));
        System.out.print(getCurrentDate);
        return getCurrentDate;
    }

    /**
     * Returns today's midnight until saveTime has stored both keys. After that it rebuilds the
     * saved instant in the saved zone and truncates it to midnight there. A value written by
     * saveTime is already midnight in that zone, so it comes back unchanged even if the device's
     * zone has since changed.
     */
    public static Date getSavedTime(Context context) {

        currentDate = PreferenceManager.getDefaultSharedPreferences(context);
        Date date = new Date(Utility.getCurrentDateInMilliseconds());

        if (currentDate.contains("currentDate_value") && currentDate.contains("currentDate_zone")) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentDate.getLong("currentDate_value", 0));
            calendar.setTimeZone(TimeZone.getTimeZone(currentDate.getString("currentDate_zone", TimeZone.getDefault().getID())));

            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            date = calendar.getTime();
        }
        return date;
    }

    public static void saveTime(Context context) {
        currentDate = PreferenceManager.getDefaultSharedPreferences(context);
        // The value and the zone are committed by two separate apply calls. getSavedTime ignores
        // the saved day unless both keys exist.
        currentDate.edit().putLong("currentDate_value", Utility.getCurrentDateInMilliseconds()).apply();
        currentDate.edit().putString("currentDate_zone", TimeZone.getDefault().getID()).apply();
    }


    public static void SaveNumber(Context context, String saveNumber) {
        userPhoneNumber = PreferenceManager.getDefaultSharedPreferences(context);

        // The key is the package name plus a suffix. GetNumber reads the same key and returns an
        // empty string when nothing has been saved.
        userPhoneNumber.edit().putString(context.getApplicationContext().getPackageName() + "phoneNumber", saveNumber).apply();

    }

    public static String GetNumber(Context context) {
        userPhoneNumber = PreferenceManager.getDefaultSharedPreferences(context);

        return userPhoneNumber.getString(context.getApplicationContext().getPackageName() + "phoneNumber", "");
    }

    public static void SaveOTPNumber(Context context, String getOTPNumber) {

        userOTPNumber = PreferenceManager.getDefaultSharedPreferences(context);

        userOTPNumber.edit().putString(context.getApplicationContext().getPackageName() + "OTPNumber", getOTPNumber).apply();
    }

    public static String GetOTPNumber(Context context) {
        userOTPNumber = PreferenceManager.getDefaultSharedPreferences(context);

        return userOTPNumber.getString(context.getApplicationContext().getPackageName() + "OTPNumber", "");
    }

    public static void SaveStaffCode(Context context, String getStaffCode) {

        StaffCode = PreferenceManager.getDefaultSharedPreferences(context);

        StaffCode.edit().putString(context.getApplicationContext().getPackageName() + "StaffCode", getStaffCode).apply();
    }

    public static String GetStaffCode(Context context) {
        StaffCode = PreferenceManager.getDefaultSharedPreferences(context);

        return StaffCode.getString(context.getApplicationContext().getPackageName() + "StaffCode", "");
    }

    public static void SaveStaffData(JSONArray staffData) {
        String staffDataStr = staffData.toString();
        // Unlike the other savers, this method takes no Context and uses
        // GlobalContext.getAppContext(). The list is stored as JSON text under a fixed key.
        StaffData = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getAppContext());
        StaffData.edit().putString("StaffData", staffDataStr).apply();
    }

    public static List<AllStaffDetail> GetStaffData() {

        List<AllStaffDetail> AllStaffDetailArrayList = new ArrayList<>();

        StaffData = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getAppContext());
        String staffDataStr = StaffData.getString("StaffData", "");

        // A single try covers the whole loop, so if parsing fails partway, records already built
        // are kept and the rest are skipped. With nothing stored, the empty text fails to parse
        // and the result is an empty list.
        try {

            JSONArray staffDataArray = new JSONArray(staffDataStr);

            for (int i = 0; i < staffDataArray.length(); i++) {

                JSONObject jsonObject = staffDataArray.getJSONObject(i);

                AllStaffDetail allStaffDetail = new AllStaffDetail();

                // The casts require these fields to be JSON strings. A number or a null value
                // throws and ends the loop, which also keeps every name non-null for the
                // comparator. Only Department uses getString, which turns non-string values into
                // text.
                String branchCode = (String) jsonObject.get("BranchCode");
                String branchName = (String) jsonObject.get("BranchName");
                String stateName = (String) jsonObject.get("StateName");
                String staffCode = (String) jsonObject.get("StaffCode");
                String staffName = (String) jsonObject.get("StaffName");
                String phoneNumber = (String) jsonObject.get("PhoneNumber");
                String designation = (String) jsonObject.get("Designation");
                String department = jsonObject.getString("Department");

                allStaffDetail.setBranchCode(branchCode);
                allStaffDetail.setBranchName(branchName);
                allStaffDetail.setState(stateName);
                allStaffDetail.setStaffCode(staffCode);
                allStaffDetail.setStaffName(staffName);
                allStaffDetail.setPhoneNumber(phoneNumber);
                allStaffDetail.setDesignation(designation);
                allStaffDetail.setDepartment(department);

                AllStaffDetailArrayList.add(allStaffDetail);
            }

        }
        catch (Exception e) {
        }

        // Sorted by name without regard to case, so every caller gets alphabetical order.
        Collections.sort(AllStaffDetailArrayList, AllStaffDetail.StaffNameComparator);

        return AllStaffDetailArrayList;
    }

    /**
     * Needs the phone-state permission at run time. The lint check for it is suppressed on this
     * method.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceIMEI(Context context) {        //IMEI stands for International Mobile Equipment Identity.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }


    /**
     * Keeps the background drawable in step with the enabled state: the primary shadow drawable
     * when enabled, and the disabled border otherwise.
     */
    public static void setTextViewEnabled(Context context, View textView, boolean setView) {

        if (setView) {
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.shadow_layout_color_primary));
        }
        else {
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_border_disabled));
        }
        textView.setEnabled(setView);
    }

    public static void setEditTextEnabled(View editText, boolean setView) {

        editText.setEnabled(setView);
    }

}
