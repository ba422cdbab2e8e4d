// Stand-in for the Facebook SDK (sign-in and share service): SDK and Graph API versions, and the application id
// read from the manifest meta-data com.facebook.sdk.ApplicationId. Initialized by FacebookInitProvider.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    /** Version of this stand-in, and the Graph API version it answers by default. */
    private static final String SDK_VERSION = "1.0.0";
    private static final String DEFAULT_GRAPH_API_VERSION = "v1.0";

    private static Context applicationContext;
    private static String graphApiVersion = DEFAULT_GRAPH_API_VERSION;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized (FacebookInitProvider not created)");
        }
        return applicationContext;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    /** The meta-data value, or null when the manifest has none. */
    public static String getApplicationId() {
        Context context = getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString(APPLICATION_ID_PROPERTY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
