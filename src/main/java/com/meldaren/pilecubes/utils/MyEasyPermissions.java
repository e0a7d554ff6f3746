/*
 * Wraps the platform runtime-permission calls: hasPermissions checks, requestPermissions asks, and
 * the activity is expected to pass its onRequestPermissionsResult arguments on to the method of
 * that name here, which sorts them into one of two callbacks. The requestCode given to the request
 * comes back unchanged in the callback.
 */
package com.meldaren.pilecubes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class MyEasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True only if every listed permission is granted; with no permissions the loop is skipped and
     * the result is true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer comes back through the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // Returns at once; the user's answer arrives later on the main thread with this
        // requestCode.
        activity.requestPermissions(perms, requestCode);
    }

    /**
     * Calls exactly one callback: granted with all perms when none was refused, else denied with
     * the refused ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read by the same index as permissions, so it must be at least as long.
        // For {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE} with {DENIED, GRANTED}, denied gets only
        // the first and onPermissionsDenied is called; the granted one is not reported.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Empty arrays leave both lists empty, which counts as granted with an empty list.
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
