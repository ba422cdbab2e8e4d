// Stand-in for Google Sign-In (Play services auth, not reachable here): the account picker screen, started for
// result. It lists the device's Google accounts (AccountManager, type com.google); picking one returns RESULT_OK with
// the account (its e-mail as id, and an ID token made of the server client id and that id when one was asked for),
// leaving without a pick returns RESULT_CANCELED with status code 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
        setContentView(list);
    }

    private void choose(Account picked) {
        Intent request = getIntent();
        String email = picked.name.toLowerCase(Locale.ROOT);
        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = TextUtils.isEmpty(serverClientId) ? null : serverClientId + ":" + email;
        GoogleSignInAccount account = new GoogleSignInAccount(email, withEmail ? email : null, idToken);
        GoogleSignIn.store(this, account);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }
}
