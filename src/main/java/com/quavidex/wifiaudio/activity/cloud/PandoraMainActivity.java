/*
 * Signs a user in to Pandora and then opens the station screen. onCreate loads the saved email and
 * password, fills the form, registers a play-state receiver and starts a licensing check behind a
 * progress dialog. Replies arrive as messages on mHandler, which is handed to
 * PandoraCheckLicensing and PandoraLogin. A licensing result enables or disables the form. A login
 * tap saves the account and runs partner login and then user login, passing the returned user info
 * to PandoraStationActivity. Each progress dialog is paired with a 15-second MSG_CLOSE_DIALOG
 * timeout, and dismissDialog clears both together.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.entity.PandoraLoginEntiy;
import com.quavidex.wifiaudio.pandora.http.PandoraCheckLicensing;
import com.quavidex.wifiaudio.pandora.http.PandoraLogin;
import com.quavidex.wifiaudio.utils.Constants;

import org.json.JSONException;

public class PandoraMainActivity extends BaseActivity {
    private static final String TAG = PandoraMainActivity.class.getSimpleName();

    // -----------------Fields--------------

    private Context mContext = null;

    /**
     * Used to hide the soft keyboard from the password field's window, both in onPause and after a
     * login tap.
     */
    private InputMethodManager imm = null;

    // -----------------Fields End--------------

    // -----------------Views--------------

    private LinearLayout mLayoutTitle = null;
    private ImageView imgSearch = null;
    private TextView tvTitle = null;
    private ImageView imgPlayList = null;

    private ImageView imgBack = null;

    private RelativeLayout layPlaystate = null;

    private RelativeLayout mLayoutEmail = null;
    private RelativeLayout mLayoutPwd = null;

    private TextView tvOpt = null;
    private ImageView imgClean = null;
    private EditText etUser = null;
    private EditText etPwd = null;

    private TextView tvLogin = null;

    // -----------------Views End--------------

    // -----------------listener---------------
    private boolean playState;
    private AnimationDrawable animation;

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layPlaystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayActivity.class);
                startActivity(intent);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CloudSearchActivity.class);
                startActivity(intent);
            }
        });

        tvOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("isPwdShow:" + isPwdShow);
                // isPwdShow starts false to match the masked field set in initUI, so the first tap
                // reveals the password and changes the label to "hide". Both branches move the
                // cursor back to the end of the text after swapping the transformation.
                if (isPwdShow) {
                    isPwdShow = false;
                    tvOpt.setText(getResources().getString(R.string.show));
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwd.setSelection(etPwd.getText().toString().length());
                } else {
                    isPwdShow = true;
                    tvOpt.setText(getResources().getString(R.string.hide));
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    etPwd.setSelection(etPwd.getText().toString().length());

                }
            }
        });

        imgClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields and persists the empty strings through saveAccount, so
                // readAccount returns "" on the next launch. The clean icon is hidden until initUI
                // finds a saved email again.
                email = "";
                pwd = "";
                etUser.setText(email);
                etPwd.setText(pwd);
                saveAccount();
                imgClean.setVisibility(View.GONE);
            }
        });

    }

    // -----------------listener end---------------

    // -----------------Pandora Http--------------

    private static final int MSG_CHECK_LISCENSING_SUCC = 20091;
    private static final int MSG_CHECK_LISCENSING_UNSUPPORT = 20092;
    private static final int MSG_CHECK_LISCENSING_FAIL = 20093;

    private static final int MSG_PARTNER_LOGIN_SUCC = 20094;
    private static final int MSG_PARTNER_LOGIN_FAIL = 20095;

    private static final int MSG_USER_LOGIN_SUCC = 20096;
    private static final int MSG_USER_LOGIN_FAIL = 20097;

    private static final int MSG_CLOSE_DIALOG = 10000;

    /**
     * 15 * 1000 = 15000 ms, the delay after which MSG_CLOSE_DIALOG closes a dialog that is still
     * waiting.
     */
    private static final int TIME_DELAY = 1000 * 15;

    private PandoraCheckLicensing checkLicensing = null;
    private PandoraLogin pandoraLogin = null;

    private PandoraLoginEntiy mLoginInfo = null;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets mContext to null, so any message that arrives after the activity is
            // destroyed is ignored here.
            if (mContext != null) {
                Bundle bundle = msg.getData();
                String toastRes = null;
                switch (msg.what) {
                    case MSG_CHECK_LISCENSING_SUCC: {
                        //验证通过
                        log("MSG_CHECK_LISCENSING_SUCC");
                        // A successful licensing check enables the email and password areas and
                        // makes the login button clickable. Both failure branches disable them and
                        // show different toasts.
                        setControllerCheckable(true);
                        dismissDialog();
                        break;
                    }
                    case MSG_CHECK_LISCENSING_UNSUPPORT: {
                        //该国家、地区不支持验证
                        log("MSG_CHECK_LISCENSING_UNSUPPORT");
                        setControllerCheckable(false);
                        dismissDialog();
                        toastRes = mContext.getResources().getString(R.string.licensing_invalid);
                        showToast(toastRes);
                        break;
                    }
                    case MSG_CHECK_LISCENSING_FAIL: {
                        //验证失败
                        log("MSG_CHECK_LISCENSING_FAIL");
                        setControllerCheckable(false);
                        dismissDialog();
                        toastRes = mContext.getResources().getString(R.string.network_error);
                        showToast(toastRes);
                        break;
                    }
                    case MSG_PARTNER_LOGIN_SUCC: {
                        //partner login成功
                        log("MSG_PARTNER_LOGIN_SUCC");
                        // Partner login only chains into user login. The login dialog and its
                        // pending timeout stay in place until the user-login result or the timeout
                        // closes them.
                        userLogin();
                        break;
                    }
                    case MSG_PARTNER_LOGIN_FAIL: {
                        //partner login失败
                        log("MSG_PARTNER_LOGIN_FAIL");
                        dismissDialog();
                        toastRes = mContext.getResources().getString(R.string.login_fail);
                        showToast(toastRes);
                        break;
                    }
                    case MSG_USER_LOGIN_SUCC: {
                        //user login成功
                        log("MSG_USER_LOGIN_SUCC");
                        dismissDialog();
                        // The user info is read from the message bundle under "userInfo" and
                        // forwarded under the same key to the station screen.
                        mLoginInfo = (PandoraLoginEntiy) bundle.getSerializable("userInfo");
                        goToStationContext();
                        break;
                    }
                    case MSG_USER_LOGIN_FAIL: {
                        //user login失败
                        log("MSG_USER_LOGIN_FAIL");
                        dismissDialog();
                        toastRes = mContext.getResources().getString(R.string.login_fail);
                        showToast(toastRes);
                        break;
                    }
                    case MSG_CLOSE_DIALOG: {
                        //超过最长时间无操作结果返回，关闭Dialog
                        log("MSG_CLOSE_DIALOG");
                        // By the time this timeout fires, the dialog may already have been closed
                        // by a result. Because dismissDialog also removes pending timeouts, the
                        // network-error toast appears only when the dialog is still waiting.
                        if (mProgressDialog != null) {
                            dismissDialog();
                            toastRes = mContext.getResources().getString(R.string.network_error);
                            showToast(toastRes);
                        }
                        break;
                    }

                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        }

    };
    // -----------------Pandora Http End--------------
    // -----------------Listeners Add Action--------------
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(mContext, PlayActivity.class));
        }
    };
    // -----------------Listeners Add Action--------------

    // -----------------Login Methods--------------
    String email = null;
    String pwd = null;
    boolean isPwdShow = false;


    // -----------------MyDialog Methods--------------
    private ProgressDialog mProgressDialog;

    // -----------------MyDialog Methods End--------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_pandora_main);
        super.onCreate(savedInstanceState);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mContext = this;

        // readAccount runs before initUI so the form can be pre-filled. regReceiver runs after
        // initUI because the receiver uses animation. loadData comes last because its dialog and
        // the licensing result both need the views built by initUI.
        readAccount();
        initUI();
        regReceiver();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused, including when goToStationContext
        // opens the next screen.
        imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
    }

    private void initUI() {
        mLayoutTitle = (LinearLayout) findViewById(R.id.single_title);
        mLayoutTitle.setVisibility(View.VISIBLE);

        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_pandora));
        tvTitle.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);

        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        //动画
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        imgBack = (ImageView) findViewById(R.id.img_left);
        mLayoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
        mLayoutPwd = (RelativeLayout) findViewById(R.id.layout_password);

        tvOpt = (TextView) findViewById(R.id.tv_opt);
        imgClean = (ImageView) findViewById(R.id.img_clean);
        etUser = (EditText) findViewById(R.id.et_email);
        etPwd = (EditText) findViewById(R.id.et_password);

        // readAccount defaults both values to "", so the length checks decide the pre-fill. The
        // clean icon is shown only when a saved email exists.
        if (email != null && email.length() > 0) {
            etUser.setText(email);
            etUser.setSelection(email.length());
            imgClean.setVisibility(View.VISIBLE);
        } else {
            imgClean.setVisibility(View.GONE);
        }
        if (pwd != null && pwd.length() > 0) {
            etPwd.setText(pwd);
        }

        tvOpt.setText(getResources().getString(R.string.show));
        // The password always starts masked with the label "show", consistent with isPwdShow being
        // false.
        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tvLogin = (TextView) findViewById(R.id.tv_login);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = etUser.getText().toString();
                pwd = etPwd.getText().toString();

                // The text is read from the fields on every tap. An empty email shows only the
                // email toast, an empty password shows only the password toast, and login starts
                // only when both fields are non-empty.
                if (email == null || email.length() == 0) {
                    String toastRes = getResources().getString(R.string.toast_email_null);
                    showToast(toastRes);
                } else {
                    if (pwd == null || pwd.length() == 0) {
                        String toastRes = getResources().getString(R.string.toast_password_null);
                        showToast(toastRes);
                    } else {
                        login();
                        imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
                    }
                }

            }
        });

        setClickListener();
    }

    private void regReceiver() {
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    private void setControllerCheckable(boolean mFlag) {
        // Toggles clickability and enabled state for the two input areas. For the login button,
        // only clickability is changed.
        mLayoutEmail.setClickable(mFlag);
        mLayoutEmail.setEnabled(mFlag);
        mLayoutPwd.setClickable(mFlag);
        mLayoutPwd.setEnabled(mFlag);
        tvLogin.setClickable(mFlag);
    }

    private void loadData() {
        showDialog();
        // The licensing result comes back through mHandler. If checkLicensing throws
        // JSONException, the trace is printed and the open dialog is left to the 15-second
        // timeout, unless a message arrives first.
        checkLicensing = new PandoraCheckLicensing(this, mHandler);
        try {
            checkLicensing.checkLicensing();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the typed account first, then replaces any open dialog with the login dialog and
     * starts partner login. The PandoraLogin instance is created once and reused for later taps.
     */
    public void login() {
        saveAccount();
        showLoginDialog();
        if (pandoraLogin == null) {
            pandoraLogin = new PandoraLogin(this, mHandler);
        }
        pandoraLogin.partnerLogin();
    }

    public void userLogin() {
        // Creates PandoraLogin when needed, so this step still works if it runs before login() has
        // built the instance.
        if (pandoraLogin == null) {
            pandoraLogin = new PandoraLogin(this, mHandler);
        }
        pandoraLogin.userLogin(email, pwd);
    }


    /**
     * Writes both values, including empty strings, into the private "wifiAudio" preferences.
     * commit() writes synchronously before returning.
     */
    public void saveAccount() {
        SharedPreferences mySharedPreferences = getSharedPreferences("wifiAudio",
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();
        editor.putString("pandora_users", email);
        editor.putString("pandora_password", pwd);

        editor.commit();
    }

    public void readAccount() {
        SharedPreferences mySharedPreferences = getSharedPreferences("wifiAudio",
                Activity.MODE_PRIVATE);
        // The "" defaults mean email and pwd are never null after this call.
        email = mySharedPreferences.getString("pandora_users", "");
        pwd = mySharedPreferences.getString("pandora_password", "");
    }

    // -----------------Methods End--------------

    // -----------------Methods--------------

    public void goToStationContext() {

        log("goToStationContext");

        // The station screen receives the user info stored by the MSG_USER_LOGIN_SUCC branch.
        // finish() removes this login screen from the back stack.
        Intent intentNextContext = new Intent();
        intentNextContext.setClass(mContext, PandoraStationActivity.class);
        intentNextContext.putExtra("userInfo", mLoginInfo);
        startActivity(intentNextContext);
        finish();
    }

    private void showDialog() {
        // An indeterminate dialog is shown with a timeout scheduled after TIME_DELAY. If no result
        // message arrives first, the MSG_CLOSE_DIALOG branch closes the dialog and shows the
        // network-error toast.
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void showLoginDialog() {
        // Closing any current dialog first also removes its timeout, so only one dialog and one
        // pending MSG_CLOSE_DIALOG exist at a time.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.logging), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // a pending timeout belongs to the dialog being closed
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
        // The null check lets the handler branches call this even when no dialog is open. Clearing
        // the field is what the MSG_CLOSE_DIALOG branch tests.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showToast(String toastRes) {
        Toast.makeText(mContext, toastRes, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        // mContext is cleared after the base teardown, which turns off handling in mHandler for
        // any messages still queued.
        mContext = null;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing SHARE_PLAYING extra reads as false and stops the play-state animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }

    private PlaylistReceiver receiver;
}
