// Stand-in for Google Sign-In (Play services auth, not reachable here): makes clients, reads the result intent of
// the sign-in screen (the account, or a status code that becomes an ApiException) and keeps the last signed-in
// account in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data.getParcelableExtra(SignInActivity.EXTRA_ACCOUNT);
        if (account != null) {
            return Tasks.forResult(account);
        }
        int status = data.getIntExtra(SignInActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Tasks.forException(new ApiException(new Status(status)));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = storage(context);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("idToken", null));
    }

    static void store(Context context, GoogleSignInAccount account) {
        storage(context).edit()
                .putString("id", account.getId())
                .putString("email", account.getEmail())
                .putString("idToken", account.getIdToken())
                .apply();
    }

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
