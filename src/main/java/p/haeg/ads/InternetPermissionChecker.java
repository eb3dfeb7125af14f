/*
 * Single-instance enum that reports whether the app holds the INTERNET permission. A granted
 * result maps to HAVE_ALL_PERMISSIONS and anything else to MISSING_INTERNET_PERMISSION.
 */
package p.haeg.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public enum InternetPermissionChecker {

    INSTANCE;

    InternetPermissionChecker() {}

    public static InternetPermissionChecker[] getInstances() {
        // Builds a new one-element array on every call.
        return new InternetPermissionChecker[]{INSTANCE};
    }

    public PermissionStatus getPermissionStatus(Context context) {
        return checkInternetPermission(context);
    }

    public PermissionStatus checkInternetPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                ? PermissionStatus.HAVE_ALL_PERMISSIONS
                : PermissionStatus.MISSING_INTERNET_PERMISSION;
    }

}
