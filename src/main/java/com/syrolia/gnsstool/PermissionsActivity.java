/*
 * Checks whether the app holds both storage permissions and both location permissions, asks the
 * user for whichever pairs are missing, then hands off to MainActivity once all four are granted.
 * onCreate calls checkPermissions, which either goes straight to handlePermissionsSuccess or calls
 * buildPermissionsRequest. Android then delivers the user's answers to onRequestPermissionsResult,
 * which either forwards to MainActivity or shows an error dialog that closes this screen. The
 * request flags and index fields set while building the request are what let the result callback
 * find each answer in the grant array.
 */
package com.syrolia.gnsstool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class PermissionsActivity extends Activity {
    private static final String TAG = "PermissionsActivity";
    private Intent mIntent;
    private boolean mIsReturnResult;
    /**
     * Set when a requested pair comes back not fully granted; once set, it is never cleared.
     */
    private boolean mCriticalPermissionDenied;
    private boolean mFlagHasStoragePermission;
    private boolean mFlagHasLocationPermission;
    private boolean mShouldRequestStoragePermission;
    private boolean mShouldRequestLocationPermission;
    /**
     * Grows by 2 for each missing pair, so it is 0, 2 or 4 and sizes the request array.
     */
    private int mNumPermissionsToRequest;
    /**
     * Positions of each permission in the request array, and so in the grantResults array that the
     * result callback reads.
     */
    private int mIndexPermissionRequestStorageWrite;
    private int mIndexPermissionRequestStorageRead;
    private int mIndexPermissionRequestFineLocation;
    private int mIndexPermissionRequestCoarseLocation;
    private static int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        mIsReturnResult = false;
        // On a new instance both flags are still false at this point, so the else branch runs and
        // the permission check starts.
        if (mCriticalPermissionDenied || mIsReturnResult) {
            mCriticalPermissionDenied = false;
        } else {
            mNumPermissionsToRequest = 0;
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // Both permissions of a pair must be granted before the pair counts as held; if either is
        // missing, the whole pair is requested again.
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mFlagHasStoragePermission = true;
        } else {
            mNumPermissionsToRequest += 2;
            mShouldRequestStoragePermission = true;
        }
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFlagHasLocationPermission = true;
        } else {
            mNumPermissionsToRequest += 2;
            mShouldRequestLocationPermission = true;
        }
        // If nothing is missing, the system dialog is skipped and control goes straight to
        // MainActivity.
        if (mNumPermissionsToRequest != 0) {
            buildPermissionsRequest();
        } else {
            handlePermissionsSuccess();
        }
    }

    private void buildPermissionsRequest() {
        int idx = 0;
        int permissionCnt = 0;
        String[] permissions = new String[mNumPermissionsToRequest];
        if (mShouldRequestStoragePermission) {
            permissions[idx] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            mIndexPermissionRequestStorageWrite = permissionCnt;
            permissionCnt++;
            permissions[idx + 1] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            mIndexPermissionRequestStorageRead = permissionCnt;
            permissionCnt++;
            // Location entries go after the storage pair when storage was requested. For example,
            // if only location is missing, the array has length 2 with fine at index 0 and coarse
            // at index 1; if both pairs are missing, fine and coarse land at indices 2 and 3.
            idx = 2;
        }
        if (mShouldRequestLocationPermission) {
            permissions[idx] = android.Manifest.permission.ACCESS_FINE_LOCATION;
            mIndexPermissionRequestFineLocation = permissionCnt;
            permissionCnt++;
            permissions[idx + 1] = android.Manifest.permission.ACCESS_COARSE_LOCATION;
            mIndexPermissionRequestCoarseLocation = permissionCnt;
        }
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }
 
    @Override
    public void onRequestPermissionsResult(int requestCode,
                String[] permissions, int[] grantResults) {
        if (mShouldRequestStoragePermission) {
            // The length check keeps the index reads inside the array when fewer results arrive
            // than were requested, such as the empty array Android passes when a request is
            // interrupted; a short array counts as a denial.
            if (grantResults.length >= mIndexPermissionRequestStorageRead + 1 &&
                    grantResults[mIndexPermissionRequestStorageWrite] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[mIndexPermissionRequestStorageRead] == PackageManager.PERMISSION_GRANTED) {
                mFlagHasStoragePermission = true;
            } else {
                mCriticalPermissionDenied = true;
            }
        }
        if (mShouldRequestLocationPermission) {
            if (grantResults.length >= mIndexPermissionRequestCoarseLocation + 1 &&
                    grantResults[mIndexPermissionRequestFineLocation] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[mIndexPermissionRequestCoarseLocation] == PackageManager.PERMISSION_GRANTED) {
                mFlagHasLocationPermission = true;
            } else {
                mCriticalPermissionDenied = true;
            }
        }
        // A pair that was not requested was already marked held in checkPermissions, so this test
        // passes only when every requested pair was granted.
        if (mFlagHasLocationPermission && mFlagHasStoragePermission) {
            handlePermissionsSuccess();
        } else if (mCriticalPermissionDenied) {
            handlePermissionsFailure();
        }
    }

    private void handlePermissionsSuccess() {
        if (mIntent!=null) {
            mIsReturnResult = true;
            // The launching intent is reused so that its extras reach MainActivity.
            // FLAG_ACTIVITY_FORWARD_RESULT makes MainActivity reply to whoever started this
            // screen, and finish removes this screen from the back stack.
            mIntent.setClass(this,MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(mIntent);
            finish();
        } else {
            mIsReturnResult = false;
            startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
            finish();
        }
    }

    private void handlePermissionsFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(this.getResources().getString(R.string.string_error_title))
            .setMessage(this.getResources().getString(R.string.string_error_permissions))
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Returning true consumes every key while the dialog is open; only Back closes the
                // activity, so the dialog cannot be dismissed in a way that leaves this screen
                // open.
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return true;
                }
            })
            .setPositiveButton(this.getResources().getString(R.string.string_dialog_dismiss),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
            });
        builder.show();
    }
}
