/*
 * Shows a suggestions screen after sign-in, with a tip link that opens an installed companion app
 * or its store page, and a sign-out action. Sign-out runs in steps. A progress dialog and a
 * 10-second timeout message are started first. The authorization state is then cleared
 * asynchronously, and only on success is the device at the "ipaddress" extra told to log out. The
 * outcome comes back to mHandler, which dismisses the dialog and finishes. onDestroy nulls
 * mContext and clears the handler queue, so late callbacks do nothing.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.shared.APIListener;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.http.AmazonLogin;
import com.quavidex.wifiaudio.utils.ToastUI;

import org.json.JSONException;

public class AlexaLoginSuccessActivity extends BaseActivity implements View.OnClickListener {

    private static final String ALEXA_PACKAGE_NAME = "com.amazon.dee.app";
    private static final String URL_DOWNLOAD = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";


    /**
     * Created on the first device logout and reused after that; it reports results to mHandler.
     */
    private AmazonLogin amazonLogin = null;
    /**
     * Posted TIME_DELAY (10000 ms) after the logout dialog appears. If the dialog is still showing
     * then, it is closed with a timeout toast.
     */
    private static final int MSG_CLOSE_LOADING_DIALOG = 10001;
    private static final int TIME_DELAY = 10000;
    /**
     * Set in onCreate and nulled in onDestroy. The null checks in the callbacks and handler use it
     * to tell that the screen is gone.
     */
    private Context mContext;
    private ProgressDialog mProgressDialog;

    private static final String TAG = AlexaLoginSuccessActivity.class.getSimpleName();

    private AmazonAuthorizationManager mAuthManager = null;
    private String mDeviceIP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thingstotry);
        mContext = this;
        initData();
        initTitle();
        initUI();
    }

    private void initData() {
        mDeviceIP = getIntent().getStringExtra("ipaddress");
        // If construction throws, the exception is only logged and mAuthManager stays null.
        try {
            mAuthManager = new AmazonAuthorizationManager(this, Bundle.EMPTY);
        } catch (IllegalArgumentException e) {
            log(e.toString());
        }
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.alexa_things_to_try);
        RelativeLayout layRight = (RelativeLayout) findViewById(R.id.lay_right);
        layRight.setOnClickListener(this);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText(R.string.alexa_login_done);
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
    }

    private void initUI() {
        String tipText;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which selects the download tip rather than the open tip.
        Intent intent = getPackageManager().getLaunchIntentForPackage(ALEXA_PACKAGE_NAME);
        if(intent == null){
            tipText = getString(R.string.alexa_download_tip);
        } else {
            tipText = getString(R.string.alexa_open_tip);
        }
        SpannableString sp = new SpannableString(tipText);

        // The span starts at the first "Amazon" in the chosen tip and covers 17 characters. Both
        // tip strings must contain that word with at least that much text from it, or setSpan
        // throws.
        int indexOf = tipText.indexOf("Amazon");
        sp.setSpan(new Clickable(clickListener), indexOf, indexOf + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(tipText, indexOf, indexOf + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvDownload = (TextView) findViewById(R.id.tv_download);
        tvDownload.setText(sp);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach Clickable.onClick.
        tvDownload.setMovementMethod(LinkMovementMethod.getInstance());
        tvDownload.setOnClickListener(this);
        TextView tvSignOut = (TextView) findViewById(R.id.tv_sign_out);
        tvSignOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_right:
                finish();
                break;
            case R.id.tv_sign_out:
                //注销账号
                logout();
                break;
            case R.id.tv_download:
                //下载应用或者打开Amazon应用
                Intent intent = getPackageManager().getLaunchIntentForPackage(ALEXA_PACKAGE_NAME);
                if( intent == null){
                    Uri uri = Uri.parse(URL_DOWNLOAD);
                    Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentUri);
                }else{
                    startActivity(intent);
                }

                break;
            case R.id.img_left:
                finish();
                break;
        }
    }



    /**
     * 登出
     */
    private void logout() {
        showLogoutDialog();
        // The call is asynchronous. On error the result is only logged and the device is not told,
        // so the dialog stays until the timeout message closes it.
        mAuthManager.clearAuthorizationState(new APIListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                log("clearAuthorizationState onSuccess");  // onSuccess回调
                logoutAmazon();
            }

            @Override
            public void onError(AuthError authError) {
                log("clearAuthorizationState onError");
            }
        });
    }

    /**
     * 通知音响登出
     */
    private void logoutAmazon() {
        if(mContext != null) {
            if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
                String res = mContext.getResources().getString(R.string.ip_invalid);
                showToast(res);
                return;
            }
            if (amazonLogin == null) {
                amazonLogin = new AmazonLogin(mContext, mHandler);
            }
            try {
                // The result arrives later in mHandler as 21094 or 21095. A JSONException is only
                // printed, which leaves the dialog to the timeout.
                amazonLogin.Logout(mDeviceIP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showToast(final String res) {
        if(mContext != null) {
            // Posting through mHandler shows the toast on the handler's thread, so callers on
            // other threads can use this method.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mContext != null) {
                switch (msg.what) {
                    case 21094: // MSG_SEND_AMAZON_LOGOUT_CMD_SUCC
                        log("MSG_SEND_AMAZON_LOGOUT_CMD_SUCC");
                        dismissDialog();
                        finish();
                        break;
                    case 21095: // MSG_SEND_AMAZON_LOGOUT_CMD_FAIL
                        log("MSG_SEND_AMAZON_LOGOUT_CMD_FAIL");
                        dismissDialog();
                        String toastRes = mContext.getResources().getString(R.string.amazon_logout_fail);
                        showToast(toastRes);
                        finish();
                        break;
                    case MSG_CLOSE_LOADING_DIALOG:
                        // dismissDialog nulls mProgressDialog. A timeout that fires after success
                        // or failure already closed the dialog therefore does nothing.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            ToastUI.showShort(R.string.amazon_logout_timeout);
                            mProgressDialog = null;
                        }
                        break;
                }
            }
        }
    };
    /**
     * Uses the same open-or-download choice as the tv_download case in onClick, but reached from
     * the span tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(ALEXA_PACKAGE_NAME);
                    if( intent == null){
                        Uri uri = Uri.parse(URL_DOWNLOAD);
                        Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentUri);
                    }else{
                        startActivity(intent);
                    }
                }
    };
    /**
     * Passes span taps to the wrapped listener. updateDrawState sets only the colour without
     * calling super, so the link is drawn in alexa_blue without ClickableSpan's default underline.
     */
    class Clickable extends ClickableSpan {

        private final View.OnClickListener mListener;

        Clickable( View.OnClickListener l ) {

            mListener = l;

        }

        @Override
        public void onClick( View v ) {

            mListener.onClick( v );

        }

        @Override
        public void updateDrawState(TextPaint ds){
            ds.setColor(getResources().getColor(R.color.alexa_blue));
        }
    }

    private void showLogoutDialog() {
        if(mContext != null){
            mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.logout), true);
            // Each call queues its own timeout. Nothing removes it on success, so the null check
            // in the handler is what makes a late timeout harmless.
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_LOADING_DIALOG, TIME_DELAY);
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field is what lets the timeout branch see that the dialog is already
            // gone.
            mProgressDialog = null;
        }
    }

    private void log(String message) {
        Log.e(TAG, "wang" + message);
    }

    @Override
    protected void onDestroy() {
        mContext = null;
        // Drops the pending timeout and any queued toast runnables. Together with nulling
        // mContext, this stops callbacks from touching the destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
