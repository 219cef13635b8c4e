/*
 * Subclasses call setContentView before super.onCreate, as the activities here do, so the
 * older-version branch can find lay_state in their layout.
 */
package com.quavidex.wifiaudio.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.quavidex.wifiaudio.R;

/**
 * 页面基类：4.4 及以上状态栏透明化，更早的版本隐藏状态栏占位 lay_state
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // Null when no layout is set yet or the layout has no lay_state; the check skips both
            // cases.
            View layState = findViewById(R.id.lay_state);
            if (layState != null) {
                layState.setVisibility(View.GONE);
            }
        }
    }
}
