/*
 * The last request's permission list, dialog text and code are held in fields that
 * check_permission sets, so it must run before onRequestPermissionsResult, whose notGranted call
 * reads that list. The result handler reads the current grant state through notGranted instead of
 * the grantResults array. Where a refused permission may still be asked for, back and outside
 * touches cannot dismiss the dialog, and OK reruns check_permission with the same list, so asking
 * can repeat until every permission is held or the user cancels.
 */
package com.apps.svcl.svclconnect.app.Permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and reports the outcome to the activity, which is the
 * PermissionResultCallback.
 */
public class PermissionUtils {

    private Activity activity;
    private PermissionResultCallback permissionResultCallback;
    private ArrayList<String> permissionList;
    private String dialogContent;
    private int requestCode;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements
        // PermissionResultCallback.
        this.permissionResultCallback = (PermissionResultCallback) activity;
    }

    /**
     * Reports PermissionGranted at once when every permission is held, else asks for the missing ones.
     */
    public void check_permission(ArrayList<String> permissions, String dialogContent, int requestCode) {
        this.permissionList = permissions;
        this.dialogContent = dialogContent;
        this.requestCode = requestCode;

        ArrayList<String> missing = notGranted();
        if (missing.isEmpty())
            permissionResultCallback.PermissionGranted(requestCode);
        else
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Sorts the user's answer into the callbacks. Where a refused permission may still be asked
     * for, the dialog text explains why first and lets the user ask again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Neither the permissions nor the grantResults argument is read here. The requestCode
        // parameter shadows the field, so the callbacks and the OK button use the code passed in.
        ArrayList<String> refused = notGranted();
        if (refused.isEmpty()) {
            permissionResultCallback.PermissionGranted(requestCode);
            return;
        }
        // For example, asking for READ_PHONE_STATE and CALL_PHONE with only CALL_PHONE refused
        // leaves READ_PHONE_STATE in granted.
        ArrayList<String> granted = new ArrayList<>(permissionList);
        granted.removeAll(refused);

        // One refused permission that may still be explained is enough to show the dialog.
        // NeverAskAgain fires only when none may be explained, even if some permissions were
        // granted.
        boolean mayAskAgain = false;
        for (String permission : refused)
            mayAskAgain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

        if (!mayAskAgain) {
            permissionResultCallback.NeverAskAgain(requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(dialogContent)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> check_permission(permissionList, dialogContent, requestCode))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (granted.isEmpty())
                        permissionResultCallback.PermissionDenied(requestCode);
                    else
                        permissionResultCallback.PartialPermissionGranted(requestCode, granted);
                })
                .show();
    }

    private ArrayList<String> notGranted() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }
}
