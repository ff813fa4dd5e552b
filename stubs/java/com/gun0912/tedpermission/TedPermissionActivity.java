// A small stand-in written for this app for the TedPermission 2.x library, which Maven does not
// serve here. Only what the app uses is here.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A see-through activity started by TedPermission.check(): asks the system once for the
 * permissions in EXTRA_PERMISSIONS and reports once to the listener. On a denial the denied
 * message is shown first, and the denial is reported when that dialog is closed.
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    private static final int REQUEST_CODE = 10;

    // Set by TedPermission.check(); cleared when reported, so each check reports once
    static PermissionListener listener;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new String[0];
        }
        // After a re-creation the request made before is still under way
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A permission counts as granted when the result or the system says so (an interrupted
        // request comes back with empty arrays)
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = false;
            for (int i = 0; i < requested.length && i < grantResults.length; i++) {
                if (requested[i].equals(permission)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (!granted && ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            report(null);
            return;
        }
        String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
        if (TextUtils.isEmpty(deniedMessage)) {
            report(denied);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this,
                android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(deniedMessage)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> report(denied));
        dialog.show();
    }

    // Closes the activity and tells the listener: granted when denied is null
    private void report(ArrayList<String> denied) {
        PermissionListener permissionListener = listener;
        listener = null;
        finish();
        if (permissionListener == null) {
            return;
        }
        if (denied == null) {
            permissionListener.onPermissionGranted();
        } else {
            permissionListener.onPermissionDenied(denied);
        }
    }
}
