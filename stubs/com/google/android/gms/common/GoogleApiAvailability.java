// Stand-in for Google Play services' availability check (the services app is not on this device): the code comes
// from the installed packages (SUCCESS only when com.google.android.gms is installed and enabled), and a resolvable
// error gets a real AlertDialog whose button opens the Play Store page, or the app settings when it is disabled.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** Null when the user cannot resolve the error. The button starts the fix for result with requestCode. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        String button;
        Intent fix;
        if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            button = "Enable";
            fix = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + GOOGLE_PLAY_SERVICES_PACKAGE));
        } else {
            button = "Install";
            fix = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app won't run without Google Play services.")
                .setPositiveButton(button, (dialog, which) -> activity.startActivityForResult(fix, requestCode))
                .create();
    }
}
