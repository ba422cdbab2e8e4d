// Stand-in for the Facebook SDK (sign-in and share service): how the login screen is reached.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
