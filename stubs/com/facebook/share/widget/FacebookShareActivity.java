// Stand-in for the Facebook SDK (sign-in and share service): the share screen. It shows the post it was given
// in one line and the person posts it (ok) or cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.FacebookLoginActivity;
import com.facebook.share.model.ShareContent;

public class FacebookShareActivity extends Activity {
    public static final String EXTRA_POST = "com.facebook.share.POST";

    /** Throws FacebookException when the service would refuse the post. */
    static Intent request(Activity activity, ShareContent<?, ?> content) {
        return new Intent(activity, FacebookShareActivity.class).putExtra(EXTRA_POST, content.summary());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        summary.setText(getIntent().getStringExtra(EXTRA_POST));
        root.addView(summary);
        root.addView(FacebookLoginActivity.button(this, "Post", "post", () -> {
            setResult(RESULT_OK);
            finish();
        }));
        root.addView(FacebookLoginActivity.button(this, "Cancel", "cancel", this::finish));
        setContentView(root);
    }
}
