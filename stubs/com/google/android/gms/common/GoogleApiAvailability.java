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
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /** Null when the user cannot resolve the error. The button starts the fix for result with requestCode. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        String message;
        String button;
        Intent fix;
        if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            message = "This app won't work unless you enable Google Play services.";
            button = "Enable";
            fix = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + GOOGLE_PLAY_SERVICES_PACKAGE));
        } else {
            message = errorCode == ConnectionResult.SERVICE_MISSING
                    ? "This app won't run without Google Play services, which are missing from your phone."
                    : "This app won't run unless you update or reinstall Google Play services.";
            button = errorCode == ConnectionResult.SERVICE_MISSING ? "Install" : "Update";
            fix = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> activity.startActivityForResult(fix, requestCode))
                .create();
    }
}
