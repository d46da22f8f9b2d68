package com.valrira.childrenarttest.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The CALL_PHONE permission flow of HostFragment's call button.
 */
final class PermissionUtils {

    private static final int REQUEST_CALL_SERVICE = 0;
    private static final String CALL_PHONE = Manifest.permission.CALL_PHONE;

    private PermissionUtils() {
    }

    /**
     * Calls at once with the permission; after an earlier refusal explains why it is needed;
     * otherwise asks for it.
     */
    static void callServiceWithPermissionCheck(HostFragment target) {
        if (ContextCompat.checkSelfPermission(target.requireContext(), CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            target.callService();
        } else if (target.shouldShowRequestPermissionRationale(CALL_PHONE)) {
            target.showPermissionRationale();
        } else {
            target.requestPermissions(new String[]{CALL_PHONE}, REQUEST_CALL_SERVICE);
        }
    }

    /**
     * Calls when granted; a refusal that may be asked again gets its toast, one marked "never ask
     * again" the dialog that leads to the settings page.
     */
    static void onRequestPermissionsResult(HostFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CALL_SERVICE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.callService();
        } else if (target.shouldShowRequestPermissionRationale(CALL_PHONE)) {
            target.onCallPermissionDenied();
        } else {
            target.showPermissionRationale();
        }
    }
}
