/*
 * Dialog-style screen asking to open BLE. It closes only by returning a result: 17 from the open
 * button, or 18 from the cancel button or the back key. The caller receives one of these codes in
 * its activity result.
 */
package com.quavidex.wifiaudio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

/**
 * @description：打开ble
 */
public class OpenBleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lay_openble);
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, so every exit goes through one of the
        // buttons or the back key, each of which sets a result.
        setFinishOnTouchOutside(false);
        TextView tvOpen = (TextView) findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(openListener);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(cancelListener);

    }

    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 17 is the result code the open button returns before closing.
            setResult(17);
            finish();
        }
    };
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 18 is shared by cancel and back, so the caller cannot tell them apart.
            setResult(18);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled here rather than by the default behaviour, so it returns 18 like cancel;
        // every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(18);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
