// Stand-in for Google Sign-In (Play services auth, not reachable here): the account picker screen, started for
// result. It lists the device's Google accounts (AccountManager, type com.google); picking one returns RESULT_OK with
// the account (id derived from the e-mail, and an unsigned ID token for the server client id when one was asked for),
// leaving without a pick returns RESULT_CANCELED with status code 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public class SignInActivity extends Activity {
    static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    static final String EXTRA_SERVER_CLIENT_ID = "signin.serverClientId";
    static final String EXTRA_ACCOUNT = "signin.account";
    static final String EXTRA_STATUS = "signin.status";
    static final int SIGN_IN_CANCELLED = 12501;

    private Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose an account");
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED));

        accounts = AccountManager.get(this).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> choose(accounts[position]));
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText("No Google account on this device");
        list.setEmptyView(empty);

        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        setContentView(root);
    }

    private void choose(Account picked) {
        Intent request = getIntent();
        String email = picked.name.toLowerCase(Locale.ROOT);
        String id = accountId(email);
        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = TextUtils.isEmpty(serverClientId) ? null : idToken(serverClientId, id, withEmail ? email : null);
        GoogleSignInAccount account = new GoogleSignInAccount(id, withEmail ? email : null, idToken);
        GoogleSignIn.store(this, account);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }

    /** A stable numeric id per e-mail address, as Google account ids are numeric. */
    private static String accountId(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, Arrays.copyOf(digest, 9)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWT naming the server as audience; unsigned, since nothing here holds Google's keys. */
    private static String idToken(String audience, String subject, String email) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", subject)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (email != null) {
                claims.put("email", email);
            }
            return base64Url(header) + "." + base64Url(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
