// Stand-in for the Cocos engine's activity (the engine is a host program, not rebuilt here): an Activity whose
// content is a FrameLayout root, where the engine would put its surface view.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    private FrameLayout mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new FrameLayout(this);
        setContentView(mRootLayout);
    }

    public FrameLayout getmRootLayout() {
        return mRootLayout;
    }
}
