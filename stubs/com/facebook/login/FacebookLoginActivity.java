// Stand-in for the Facebook SDK (sign-in and share service): the login screen. The person enters an account
// and continues (ok with a new token for that account and the asking app), cancels, or is refused when the app
// has no application id.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FacebookLoginActivity extends Activity {
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.APPLICATION_ID";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_BEHAVIOR = "com.facebook.login.BEHAVIOR";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_EXPIRES = "com.facebook.login.EXPIRES";
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);

    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        List<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook to app " + request.getStringExtra(EXTRA_APPLICATION_ID)
                + "\nAsks for: " + TextUtils.join(", ", permissions)
                + " (" + request.getStringExtra(EXTRA_BEHAVIOR) + ")");
        root.addView(title);
        account = new EditText(this);
        account.setHint("Account");
        account.setTag("account");
        root.addView(account);
        root.addView(button("Continue", "continue", this::logIn));
        root.addView(button("Cancel", "cancel", this::finish));
        setContentView(root);
    }

    private Button button(String text, String tag, Runnable action) {
        Button button = new Button(this);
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
        if (userId.isEmpty()) {
            account.setError("Enter your account");
            return;
        }
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, token.toString())
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_APPLICATION_ID, applicationId)
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        finish();
    }
}
