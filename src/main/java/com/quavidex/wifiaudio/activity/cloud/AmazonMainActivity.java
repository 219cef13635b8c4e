/*
 * Links a networked speaker to Amazon Alexa. It asks the device at the intent's IP for its login
 * state and, if needed, fetches the device's product ID, serial number and code challenge, runs
 * Amazon authorization for a code, and posts that code back to the device. Device requests go
 * through one lazily built AmazonLogin whose replies arrive on mHandler, which calls the next step
 * or switches screens. Progress dialogs pair with delayed timeout messages on that handler, and
 * the isLogin, isFirstRun and isLoginExpReturn flags carry state between the handler, onResume and
 * the authorization callbacks. Nulling mContext in onDestroy makes the handler and the request
 * helpers return early.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.http.AmazonLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亚马逊云登陆控制器
 */
public class AmazonMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AmazonMainActivity";

    /**
     * Screen states passed to setControllerStatus: INIT shows the login layout, the two success
     * values open the success screen and finish, and the failure value opens the failure screen
     * for a result.
     */
    private static final int CONTROLLER_STATUS_INIT = 0;
    private static final int CONTROLLER_STATUS_LOGIN_SUCC = 1;
    private static final int CONTROLLER_STATUS_LOGIN_FAILD = 2;
    private static final int CONTROLLER_STATUS_LOGGED = 3;

    /**
     * For the INIT state, setControllerStatus shows layLogin and hides laySignOut.
     */
    private LinearLayout layLogin, laySignOut;

    /**
     * JSON keys of the scope data sent with authorization; getDeviceAuthorize nests the serial
     * number under the instance attributes, inside the product info.
     */
    private static final String PRODUCT_ID = "productID";
    private static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
    private static final String PRODUCT_INSTANCE_ATTRIBUTES = "productInstanceAttributes";

    /**
     * Alexa All Scope is used to get access to Alexa Voice Service
     */
    private static final String ALEXA_ALL_SCOPE = "alexa:all";
    /**
     * List of app scopes application needs to access, On authorize calls it
     * authorizes these scopes.
     */
    private static final String[] APP_SCOPES = {ALEXA_ALL_SCOPE};
    /**
     * Set in initData and nulled in onDestroy, so the null checks throughout act as a guard
     * against work after the activity is destroyed.
     */
    private Context mContext;

    /**
     * mProgressDialog serves both login and logout and is closed through dismissDialog. The other
     * two are closed by the handler when the device replies or when their 5000 ms timeout message
     * arrives. Each is nulled on close, so a later timeout finds null and does nothing.
     */
    private ProgressDialog mProgressDialog, mGetInfoDialog, mGetLoginStatusDialog;

    /**
     * True only when the Amazon authorization manager was built without an
     * IllegalArgumentException; the login button refuses to start while it is false.
     */
    private boolean isKeyValid = false;
    /**
     * isLogin marks a login attempt in progress, which changes how a not-logged-in status reply is
     * treated. isFirstRun stays true until the user presses login or skip, and it picks which
     * success transition is used. isLoginExpReturn is set while an authorization callback is
     * awaited.
     */
    private boolean isLogin = false, isFirstRun = false, isLoginExpReturn = false;
    private boolean isLogged = false;

    private String mDeviceIP = "";

    /**
     * Counts consecutive pending status replies; it is reset to zero on a logged-in reply or when
     * the limit is passed.
     */
    private int mRetryNum = 0;
    private static final int RETRY_NUM_MAX = 8;
    /**
     * Polling stops when mRetryNum exceeds this limit. With mRetryNum starting at 0, the device is
     * re-polled nine times, 2000 ms apart, and the tenth pending reply fails the login.
     */
    private static final int RETRY_GET_STATUS_NUM_MAX = 8;
    /**
     * Wait after posting the authorization code before the first status poll.
     */
    private static final int TIME_DELAY = 5000;
    private static final int TIME_GET_STATUS_INTERVAL = 2000;

    /**
     * Internal message codes. The numeric cases in mHandler are not defined here; each of them
     * logs its own name.
     */
    private static final int MSG_GET_STATUS = 100001;
    private static final int MSG_LOGIN_SUCC = 100002;
    private static final int MSG_LOGIN_FAIL = 100003;
    /**
     * Timeout messages, each sent 5000 ms after its dialog is shown.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int MSG_CLOSE_GET_INFO_DIALOG = 10001;
    private static final int MSG_CLOSE_GET_LOGIN_STATUS_DIALOG = 10002;

    /**
     * Replaced by the device's values when the device-info reply arrives, before
     * getDeviceAuthorize reads them.
     */
    private String mProductId = "YOUR_PRODUCT_ID";
    private String mDsn = "12345";
    private String mCodeChallenge = "Ot0LcYbp5eXXPSXv86Z3EwyHCy4MH7pVMs3KiC5hRDo";
    private String mCodeChallengeMethod = "S256";
    /**
     * Filled by AuthorizeListener.onSuccess and sent to the device by postLoginInfo.
     */
    private String mAuthorizationCode = "";
    private String mRedirectUri = "";
    private String mClientId = "";

    /**
     * Stays null when construction throws in initData; isKeyValid records that case.
     */
    private AmazonAuthorizationManager mAuthManager = null;

    /**
     * Built on first use by whichever request helper runs first and shared afterwards, always with
     * mHandler as its reply target.
     */
    private AmazonLogin amazonLogin = null;

    /**
     * Handles device responses from AmazonLogin and internal timeouts
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor, so messages run on the thread
            // that created the activity. It returns early once onDestroy has nulled mContext.
            if (mContext == null) {
                return;
            }
            // Only the device-info reply reads this bundle, for its product ID, serial number and
            // code challenge fields.
            Bundle mBundle = msg.getData();
            String mToast = "";
            switch (msg.what) {
                // Status poll, queued after posting login info and between pending replies.
                case MSG_GET_STATUS:
                    log("MSG_GET_STATUS");
                    getDeviceLoginStatus();
                    break;
                // Sent 10 ms after authorization succeeds. It posts the code to the device and
                // schedules the first status poll TIME_DELAY (5000 ms) later.
                case MSG_LOGIN_SUCC:
                    log("MSG_LOGIN_SUCC");
                    postLoginInfo();
                    mHandler.sendEmptyMessageDelayed(MSG_GET_STATUS, TIME_DELAY);
                    break;
                // Sent by the authorization callbacks on error or cancel, by onResume after a
                // return with no callback, or on a JSON error while building the options.
                case MSG_LOGIN_FAIL:
                    log("MSG_LOGIN_FAIL");
                    dismissDialog();
                    setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    break;
                // Logout timeout: if mProgressDialog is still open 5000 ms after showLogoutDialog,
                // a logout failure is reported. A dialog already dismissed is null here, so the
                // message is then ignored.
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    if (mProgressDialog != null) {
                        dismissDialog();
                        mToast = mContext.getResources().getString(R.string.amazon_logout_fail);
                        showToast(mToast);
                    }
                    break;
                // Device-info timeout; it does nothing if a device-info reply already closed and
                // nulled the dialog.
                case MSG_CLOSE_GET_INFO_DIALOG:
                    log("MSG_CLOSE_GET_INFO_DIALOG");
                    if (mGetInfoDialog != null) {
                        mGetInfoDialog.dismiss();
                        mGetInfoDialog = null;
                        if (mContext != null) {
                            mToast = mContext.getResources().getString(R.string.toast_get_device_info_fail);
                            showToast(mToast);
                        }
                    }
                    break;
                case MSG_CLOSE_GET_LOGIN_STATUS_DIALOG:
                    log("MSG_CLOSE_GET_LOGIN_STATUS_DIALOG");
                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;

                        mToast = mContext.getResources().getString(R.string.toast_get_amazon_login_status_fail);
                        showToast(mToast);
                    }
                    break;
                // Not-logged-in reply. During a login attempt it counts as failure and opens the
                // failure screen. Otherwise it closes the startup status dialog and shows the
                // login layout. isLogin is cleared in both cases.
                case 21083:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_INIT");
                    isLogged = false;

                    if (isLogin) {
                        dismissDialog();
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    } else {
                        if (mGetLoginStatusDialog != null) {
                            mGetLoginStatusDialog.dismiss();
                            mGetLoginStatusDialog = null;
                        }

                        setControllerStatus(CONTROLLER_STATUS_INIT);
                    }
                    isLogin = false;
                    break;
                // Logged-in reply: polling stops, any dialog closes and the activity leaves for
                // the success screen. There is no transition animation when this was the startup
                // check (isFirstRun) and the normal one after a login.
                case 21082:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_SUCC");
                    mRetryNum = 0;
                    isLogin = false;
                    isLogged = true;
                    dismissDialog();

                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;
                    }

                    if (isFirstRun) {
                        setControllerStatus(CONTROLLER_STATUS_LOGGED);
                    } else {
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_SUCC);
                    }
                    break;
                // Status request failure: any login attempt ends, both dialogs close, a toast is
                // shown and the screen falls back to the login layout.
                case 21084:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_FAIL");
                    isLogged = false;
                    isLogin = false;
                    if (mGetLoginStatusDialog != null) {
                        mGetLoginStatusDialog.dismiss();
                        mGetLoginStatusDialog = null;
                    }

                    dismissDialog();
                    mToast = mContext.getResources().getString(R.string.toast_get_amazon_login_status_fail);
                    showToast(mToast);
                    setControllerStatus(CONTROLLER_STATUS_INIT);
                    break;
                // Success only logs; the status poll queued with MSG_LOGIN_SUCC reports the
                // outcome.
                case 21091:
                    log("MSG_POST_AMAZON_AUTH_INFO_SUCC");
                    break;
                // Shows a network error when the device rejects the auth code.
                case 21092:
                    log("MSG_POST_AMAZON_AUTH_INFO_FAIL");
                    isLogin = false;
                    dismissDialog();
                    mToast = mContext.getResources().getString(R.string.network_error);
                    showToast(mToast);
                    break;
                // Device-info reply: the four fields take the device's values and authorization
                // starts with them.
                case 21089:
                    log("MSG_GET_AMAZON_DEVICE_INFO_SUCC");
                    if (mGetInfoDialog != null) {
                        mGetInfoDialog.dismiss();
                        mGetInfoDialog = null;
                    }

                    mProductId = mBundle.getString("ProductId");
                    mDsn = mBundle.getString("Dsn");
                    mCodeChallenge = mBundle.getString("CodeChallenge");
                    mCodeChallengeMethod = mBundle.getString("CodeChallengeMethod");
                    getDeviceAuthorize();
                    break;
                // Both logout replies close the dialog, show the matching toast and finish the
                // activity.
                case 21094:
                    log("MSG_SEND_AMAZON_LOGOUT_CMD_SUCC");
                    dismissDialog();
                    mToast = mContext.getResources().getString(R.string.amazon_logout_succ);
                    showToast(mToast);
                    finish();
                    break;
                case 21095:
                    log("MSG_SEND_AMAZON_LOGOUT_CMD_FAIL");
                    dismissDialog();
                    mToast = mContext.getResources().getString(R.string.amazon_logout_fail);
                    showToast(mToast);
                    finish();
                    break;
                // Device-info failure shows the same toast as its timeout, and no login is
                // started.
                case 21090:
                    log("MSG_GET_AMAZON_DEVICE_INFO_FAIL");
                    if (mGetInfoDialog != null) {
                        mGetInfoDialog.dismiss();
                        mGetInfoDialog = null;
                    }
                    mToast = mContext.getResources().getString(R.string.toast_get_device_info_fail);
                    showToast(mToast);
                    break;
                // Pending reply: the device is polled again every TIME_GET_STATUS_INTERVAL until
                // mRetryNum passes the limit, and after that the reply is treated as a failed
                // login.
                case 21093:
                    log("MSG_GET_AMAZON_LOGIN_STATUS_ING");
                    log("mRetryNum:" + mRetryNum);

                    isLogged = false;

                    if (mRetryNum > RETRY_GET_STATUS_NUM_MAX) {
                        mRetryNum = 0;
                        isLogin = false;
                        dismissDialog();
                        if (mGetLoginStatusDialog != null) {
                            mGetLoginStatusDialog.dismiss();
                            mGetLoginStatusDialog = null;
                        }
                        setControllerStatus(CONTROLLER_STATUS_LOGIN_FAILD);
                    } else {
                        mRetryNum++;
                        mHandler.sendEmptyMessageDelayed(MSG_GET_STATUS, TIME_GET_STATUS_INTERVAL);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_amazon_main);
        super.onCreate(savedInstanceState);

        // 初始化标题栏
        initTitle();

        initUI();

        // Runs last because it starts the status request whose replies drive the layouts set up by
        // initUI.
        initData();
    }

    private void initTitle() {
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.amazon_alexa_title);
        // The right-hand title item acts as skip and the left image as back; both are routed to
        // onClick.
        RelativeLayout layRight = (RelativeLayout) findViewById(R.id.lay_right);
        layRight.setOnClickListener(this);
        TextView mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvRight.setText(R.string.amazon_alexa_skip);

        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setOnClickListener(this);
    }

    private void initUI() {
        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);

        layLogin = (LinearLayout) findViewById(R.id.lay_login);
        laySignOut = (LinearLayout) findViewById(R.id.lay_sign_out);
    }

    private void initData() {
        // Set first, since every helper below returns early while mContext is null.
        mContext = this;
        mDeviceIP = getIntent().getStringExtra("deviceIP");
        log("mDeviceIP:" + mDeviceIP);

        try {
            // An IllegalArgumentException here leaves the manager null and marks the key invalid,
            // which blocks the login button.
            mAuthManager = new AmazonAuthorizationManager(this, Bundle.EMPTY);
            isKeyValid = true;
        } catch (IllegalArgumentException e) {
            isKeyValid = false;
        }

        // Startup check: isFirstRun makes a logged-in reply skip the transition animation. The
        // status dialog times out after 5000 ms if no reply closes it.
        isFirstRun = true;
        isLogged = false;
        showGetLoginStatusDialog();
        getDeviceLoginStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isLoginExpReturn still being true on resume means no authorization callback has arrived
        // yet. isLogin is cleared at once, and a failure is queued 1000 ms later.
        if (isLoginExpReturn) {
            isLogin = false;
            isLoginExpReturn = false;
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void logout() {
        showLogoutDialog();

        // The local Amazon authorization is cleared first, and only then is the device told to log
        // out. On error this only logs, leaving the logout dialog to its 5000 ms timeout.
        mAuthManager.clearAuthorizationState(new APIListener() {

            @Override
            public void onSuccess(Bundle results) {
                log("clearAuthorizationState onSuccess");
                logoutAmazon();
            }

            @Override
            public void onError(AuthError authError) {
                log("clearAuthorizationState onError");
            }
        });
    }

    /**
     * 获取登录状态
     */
    private void getDeviceLoginStatus() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        // Lazily built and shared by all four request helpers.
        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext, mHandler);
        }

        // A JSONException is only printed, and no reply message follows it.
        try {
            amazonLogin.getLoginStatus(mDeviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SN
     */
    private void getDeviceProvisionInfo() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        // The dialog and its 5000 ms timeout are shown before the request; the reply case then
        // starts authorization.
        showGetDeviceInfoDialog();

        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext, mHandler);
        }

        amazonLogin.getDeviceProvisioningInfoHttps(mDeviceIP);
    }

    /**
     * POST登陆信息
     */
    private void postLoginInfo() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext, mHandler);
        }

        // Sends the authorization code, redirect URI and client ID from
        // AuthorizeListener.onSuccess; the status poll queued alongside reads the result.
        amazonLogin.postLoginInfoHttps(mDeviceIP, mAuthorizationCode, mRedirectUri, mClientId);
    }

    /**
     * Logout亚马逊
     */
    private void logoutAmazon() {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(mDeviceIP) || "0.0.0.0".equals(mDeviceIP)) {
            String res = mContext.getResources().getString(R.string.ip_invalid);
            showToast(res);
            return;
        }

        if (amazonLogin == null) {
            amazonLogin = new AmazonLogin(mContext, mHandler);
        }
        try {
            // Replies arrive on mHandler as the two logout cases, and both finish the activity.
            amazonLogin.Logout(mDeviceIP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Amazon authorization for the device's product and serial number.
     */
    private void getDeviceAuthorize() {
        // Opens the login dialog, which has no timeout. A status reply, a login failure or a
        // rejected post closes it.
        showLoginDialog();
        isLogin = true;
        isLoginExpReturn = true;

        final Bundle options = new Bundle();

        // Builds scope data shaped {"alexa:all": {"productID": id, "productInstanceAttributes":
        // {"deviceSerialNumber": dsn}}}. For product "P1" and serial "S9", productID is "P1" and
        // deviceSerialNumber is "S9".
        JSONObject scopeData = new JSONObject();
        JSONObject productInfo = new JSONObject();
        JSONObject productInstanceAttributes = new JSONObject();

        try {
            productInstanceAttributes.put(DEVICE_SERIAL_NUMBER, mDsn);

            productInfo.put(PRODUCT_ID, mProductId);
            productInfo.put(PRODUCT_INSTANCE_ATTRIBUTES, productInstanceAttributes);

            scopeData.put(ALEXA_ALL_SCOPE, productInfo);
            String codeChallenge = mCodeChallenge;
            String codeChallengeMethod = mCodeChallengeMethod;
            log("getDeviceAuthorize PRODUCT_ID:" + mProductId);
            log("getDeviceAuthorize DEVICE_SERIAL_NUMBER:" + mDsn);
            log("getDeviceAuthorize CODE_CHALLENGE:" + codeChallenge);
            log("getDeviceAuthorize CODE_CHALLENGE_METHOD:" + codeChallengeMethod);

            options.putString(AuthzConstants.BUNDLE_KEY.SCOPE_DATA.val, scopeData.toString());
            // Asks for an authorization code rather than a token and passes the device's code
            // challenge and method, following the PKCE pattern: only the holder of the matching
            // verifier can redeem the code.
            options.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, true);
            options.putString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE.val, codeChallenge);
            options.putString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE_METHOD.val, codeChallengeMethod);
            mAuthManager.authorize(APP_SCOPES, options, new AuthorizeListener());
        } catch (JSONException e) {
            e.printStackTrace();
            log("AmazonAuthorizationManager JSONException:" + e);
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
            isLoginExpReturn = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_right:
                // Skip clears isFirstRun and closes the screen without a login.
                isFirstRun = false;
                finish();
                break;
            case R.id.tv_login:
                // Login is refused when the authorization manager could not be built, since
                // getDeviceAuthorize calls it.
                if (!isKeyValid) {
                    String res = mContext.getResources().getString(R.string.apikey_invalid);
                    showToast(res);
                    return;
                }
                // Clearing isFirstRun makes a later logged-in reply use the normal success
                // transition.
                isFirstRun = false;
                getDeviceProvisionInfo();
                break;
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void setControllerStatus(int status) {
        // Ignored once destroyed. The failure screen is started for result 20001, which
        // onActivityResult handles.
        if (mContext == null) {
            return;
        }
        switch (status) {
            case CONTROLLER_STATUS_INIT:
                log("CONTROLLER_STATUS_INIT");
                layLogin.setVisibility(View.VISIBLE);
                laySignOut.setVisibility(View.GONE);
                break;
            case CONTROLLER_STATUS_LOGIN_SUCC: {
                log("CONTROLLER_STATUS_LOGIN_SUCC");
                Intent intent = new Intent(this, AlexaLoginSuccessActivity.class);
                intent.putExtra("ipaddress", mDeviceIP);
                startActivity(intent);
                finish();
                break;
            }
            case CONTROLLER_STATUS_LOGIN_FAILD: {
                log("CONTROLLER_STATUS_LOGIN_FAILD");
                Intent it = new Intent(this, AlexaLoginFailedActivity.class);
                startActivityForResult(it, 20001);
                break;
            }
            // Opens the same success screen as LOGIN_SUCC, but overridePendingTransition(0, 0)
            // removes the animation for the startup redirect.
            case CONTROLLER_STATUS_LOGGED: {
                log("CONTROLLER_STATUS_LOGGED");
                Intent intentLogged = new Intent(this, AlexaLoginSuccessActivity.class);
                intentLogged.putExtra("ipaddress", mDeviceIP);
                startActivity(intentLogged);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            default:
                break;
        }
    }

    private void showGetDeviceInfoDialog() {
        if (mContext == null) {
            return;
        }
        mGetInfoDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.request_device_info),
                true);
        // The timeout is queued every time; a reply that closes and nulls the dialog first turns
        // it into a no-op.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_GET_INFO_DIALOG, 5000);
    }

    private void showGetLoginStatusDialog() {
        if (mContext == null) {
            return;
        }

        // Only one status dialog exists at a time; a repeat call while it is open neither opens
        // another nor queues another timeout.
        if (mGetLoginStatusDialog == null) {
            mGetLoginStatusDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.data_loading),
                    true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_GET_LOGIN_STATUS_DIALOG, 5000);
        }
    }

    private void showLoginDialog() {
        if (mContext == null) {
            return;
        }
        // Any earlier login or logout dialog is closed first, so the shared field never loses
        // track of an open one.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.logging), true);
    }

    private void showLogoutDialog() {
        if (mContext == null) {
            return;
        }
        dismissDialog();
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.logout), true);
        // The logout dialog times out after 5000 ms with a failure toast.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 5000);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showToast(String res) {
        if (mContext != null) {
            Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the failure screen: RESULT_OK retries from the device-info step, and any other
        // result closes this screen too.
        if (requestCode == 20001) {
            if (resultCode == RESULT_OK) {
                getDeviceProvisionInfo();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mContext is nulled before pending messages are removed, so messages posted after this
        // point, for example by a late authorization callback, hit the handler's null check.
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Callback interface to get authorize result Listener called on complete of
     * authorize API of AuthorizationManager
     */
    private class AuthorizeListener implements AuthorizationListener {
        /**
         * Authorize call passed Called on successful authorization
         */
        @Override
        public void onSuccess(Bundle response) {
            log("AuthorizeListener onSuccess ...");
            // The code is read from the response bundle. If reading the redirect URI or client ID
            // throws AuthError, those fields keep their previous values and are still posted.
            mAuthorizationCode = response.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);

            try {
                mRedirectUri = mAuthManager.getRedirectUri();
                mClientId = mAuthManager.getClientId();
            } catch (AuthError e) {
                e.printStackTrace();
                log("AuthorizeListener onSuccess AuthError:" + e);
            }

            log("AuthorizeListener onSuccess mAuthorizationCode received:" + !TextUtils.isEmpty(mAuthorizationCode));
            log("AuthorizeListener onSuccess mRedirectUri:" + mRedirectUri);
            log("AuthorizeListener onSuccess mClientId:" + mClientId);
            // A failure queued by onResume before this callback arrived no longer applies.
            mHandler.removeMessages(MSG_LOGIN_FAIL);
            // isLogin stays true, so a not-logged-in reply during the following polls is treated
            // as a failure.
            isLogin = true;
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_SUCC, 10);
            isLoginExpReturn = false;
        }

        /**
         * Authorize call failed with error
         */
        @Override
        public void onError(AuthError ae) {
            log("AuthorizeListener onError ... ae:" + ae);

            // The failure goes through the handler as MSG_LOGIN_FAIL. Clearing isLoginExpReturn
            // stops onResume from queuing a second one.
            mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
            isLogin = false;
            isLoginExpReturn = false;
        }

        /**
         * Authorize call cancelled before it could be finished
         */
        @Override
        public void onCancel(Bundle cause) {
            log("AuthorizeListener  onCancel... ");
            // Does nothing once the activity is destroyed; otherwise it is handled like an error,
            // with a toast first.
            if (mContext != null) {
                Toast.makeText(mContext, "AuthorizeListener onCancel", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(MSG_LOGIN_FAIL, 10);
                isLogin = false;
                isLoginExpReturn = false;
            }
        }
    }

    /**
     * All trace output goes through here at error level under the AmazonMainActivity tag.
     */
    private void log(String message) {
        Log.e(TAG, message);
    }
}
