// A small stand-in written for this app for the TedPermission 2.x library, which Maven does not
// serve here. Only what the app uses is here.
package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Told once per TedPermission check: all permissions granted, or which ones were denied.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
