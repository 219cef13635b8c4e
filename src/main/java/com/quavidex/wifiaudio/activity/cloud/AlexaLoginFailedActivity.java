/*
 * Shows a sign-in failure screen whose header has a title and a back image, with the right-side
 * header area hidden. One click listener handles continue, skip and back; only continue sets
 * RESULT_OK before finishing.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;

public class AlexaLoginFailedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login_failed);
        initTitle();
        initUI();
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ac_alexaloginfailed_title);
        RelativeLayout layRight = (RelativeLayout) findViewById(R.id.lay_right);
        // The right-side header area is hidden, so back, skip and continue are the only ways out
        // of this screen.
        layRight.setVisibility(View.GONE);
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
    }

    private void initUI() {
        TextView tvTry = (TextView) findViewById(R.id.continue_btn);
        tvTry.setOnClickListener(this);
        TextView tvSkip = (TextView) findViewById(R.id.skip_btn);
        tvSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The caller can tell a retry request from skip or back only by RESULT_OK. The other
            // two branches finish without setting a result, so the caller gets the default
            // cancelled result.
            case R.id.continue_btn:
                //重新登陆

                setResult(RESULT_OK);
                finish();
                break;
            case R.id.skip_btn:
                finish();
                break;
            case R.id.img_left:
                finish();
                break;
        }
    }

}
