/*
 * Runs a permission cycle for an Activity. requestPermissions checks each chosen permission and
 * asks only for the missing ones, and requestPermissionsResult judges the answers. A refusal leads
 * to a dialog that opens the app's system settings page. On return from settings, activityResult
 * runs the check again, so the cycle repeats until everything is granted or the user cancels.
 * Every outcome goes through the listener, so setPermissionsResult must be called before
 * requestPermissions.
 */
package com.talveto.penzai.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions chosen with the Builder. When all are granted it reports
 * allPermissionGranted; when one is refused it explains why they are needed and offers the app's
 * settings page, or reports cancelToSettings when the user declines.
 * <p>
 * The activity passes its onRequestPermissionsResult to requestPermissionsResult and its
 * onActivityResult to activityResult.
 */
public class PermissionsHelper {
    /**
     * activityResult reacts only to REQUEST_SETTINGS. requestPermissionsResult takes no request
     * code and treats any results passed to it as this helper's.
     */
    private static final int REQUEST_PERMISSIONS = 1101;
    private static final int REQUEST_SETTINGS = 1102;

    private final List<String> mPermissions;
    private OnPermissionsResult mPermissionsResult;

    private PermissionsHelper(List<String> permissions) {
        mPermissions = permissions;
    }

    public void setPermissionsResult(OnPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
    }

    /**
     * 申请未授予的权限，全部已授予时直接回调
     */
    public void requestPermissions(Activity activity) {
        // Only permissions not yet granted are requested. An empty Builder list reports success
        // straight away without asking.
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mPermissionsResult.allPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    public void requestPermissionsResult(Activity activity, int[] grantResults) {
        // An empty result array counts as refused and leads to the settings dialog.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.allPermissionGranted();
        } else {
            // One refused permission is enough to show the dialog, even when the others were
            // granted.
            showSettingsDialog(activity);
        }
    }

    /**
     * Back from the settings page: checks again, then reports or asks once more.
     */
    public void activityResult(Activity activity, int requestCode) {
        if (requestCode == REQUEST_SETTINGS) {
            requestPermissions(activity);
        }
    }

    private void showSettingsDialog(final Activity activity) {
        // The dialog can't be cancelled, so back or an outside tap can't dismiss it; the user has
        // to pick settings or cancel.
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("应用需要电话、相机、定位和存储权限才能正常使用，请到设置中开启所需权限。")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings. Coming back delivers
                        // REQUEST_SETTINGS to the activity, which should forward it to
                        // activityResult.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPermissionsResult.cancelToSettings();
                    }
                })
                .show();
    }

    public interface OnPermissionsResult {
        void allPermissionGranted();

        void cancelToSettings();
    }

    /**
     * Each call appends one permission, so calling the same one twice lists it twice. build hands
     * over this same list, not a copy, so later calls on the Builder change the helper's list.
     */
    public static class Builder {
        private final List<String> mPermissions = new ArrayList<>();

        public Builder callPhone() {
            mPermissions.add(Manifest.permission.CALL_PHONE);
            return this;
        }

        public Builder camera() {
            mPermissions.add(Manifest.permission.CAMERA);
            return this;
        }

        public Builder accessFineLocation() {
            mPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            return this;
        }

        public Builder readExternalStorage() {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            return this;
        }

        public PermissionsHelper build() {
            return new PermissionsHelper(mPermissions);
        }
    }
}
