// Stand-in for Play services' ProviderInstaller: only what this SDK calls. It installs nothing and reports nothing.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;

public class ProviderInstaller {

    /**
     * Does nothing and never calls the listener, unlike Play services, which updates the security
     * provider and reports to it.
     */
    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
    }

    public interface ProviderInstallListener {

        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }
}
