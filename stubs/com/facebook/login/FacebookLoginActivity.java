// Stand-in for the Facebook SDK (sign-in and share service): the login screen. The person enters an account
// and continues (ok with a token for that account and the asking app), cancels, or is refused when the app
// has no application id.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;

import java.util.concurrent.TimeUnit;

public class FacebookLoginActivity extends Activity {
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.APPLICATION_ID";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_EXPIRES = "com.facebook.login.EXPIRES";
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);

    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(this);
        account.setHint("Account");
        account.setTag("account");
        root.addView(account);
        root.addView(button(this, "Continue", "continue", this::logIn));
        root.addView(button(this, "Cancel", "cancel", this::finish));
        setContentView(root);
    }

    /** A button of the login and share screens, found by its tag. */
    public static Button button(Context context, String text, String tag, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    private void logIn() {
        String applicationId = getIntent().getStringExtra(EXTRA_APPLICATION_ID);
        if (TextUtils.isEmpty(applicationId)) {
            setResult(RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR,
                    "Unknown application: no meta-data com.facebook.sdk.ApplicationId"));
            finish();
            return;
        }
        String userId = account.getText().toString().trim();
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, "token-" + userId)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_APPLICATION_ID, applicationId)
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        finish();
    }
}
