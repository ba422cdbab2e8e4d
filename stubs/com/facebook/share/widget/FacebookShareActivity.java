// Stand-in for the Facebook SDK (sign-in and share service): the share screen. It shows the post it was given
// and the person posts it (ok) or cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareContent;

import java.util.TreeSet;

public class FacebookShareActivity extends Activity {
    public static final String EXTRA_TARGET = "com.facebook.share.TARGET";
    public static final String EXTRA_POST = "com.facebook.share.POST";
    public static final String TARGET_FACEBOOK = "facebook";
    public static final String TARGET_MESSENGER = "messenger";

    static Intent request(Activity activity, ShareContent<?, ?> content, String target) {
        Bundle post = new Bundle();
        content.writeTo(post);
        return new Intent(activity, FacebookShareActivity.class)
                .putExtra(EXTRA_TARGET, target)
                .putExtra(EXTRA_POST, post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle post = getIntent().getBundleExtra(EXTRA_POST);
        StringBuilder text = new StringBuilder(TARGET_MESSENGER.equals(getIntent().getStringExtra(EXTRA_TARGET))
                ? "Send with Messenger" : "Share on Facebook");
        for (String key : new TreeSet<>(post.keySet())) {
            Object value = post.get(key);
            if (value != null) {
                text.append('\n').append(key).append(": ").append(value);
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        summary.setText(text);
        root.addView(summary);
        root.addView(button("Post", "post", () -> {
            setResult(RESULT_OK);
            finish();
        }));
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
}
