/*
 * Prompts for the password of the scanned network at `position` and reports the result to the
 * caller's Handler. showDialog builds a dialog with the password prefilled from the value saved
 * under that SSID, plus a button that toggles between masked and plain text. The done listener
 * saves the entered password under the SSID, stores the SSID in the static WifiUtils.clickSSID,
 * dismisses the dialog and posts a Message. That message carries SSID, password and auth under
 * `sendTAG` when isConfigRoute is set, and only the password under 30003 otherwise. showDialog
 * must run before either button listener, since both use et_pwd and passwordDialog, which it
 * assigns.
 */
package com.quavidex.wifiaudio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

import java.util.List;

public class PasswordDialogView {
    private final String TAG = PasswordDialogView.class.getSimpleName();
    private Activity mContext;
    private TextView tv_title;
    private EditText et_pwd;

    private int position;
    private ToastUI toast;
    List<ScanResult> lists;
    WifiUtils wifiUtils;
    private Handler mHandler;
    /**
     * True while the password shows as plain text; it starts false to match the masked
     * transformation that showDialog applies first.
     */
    private boolean visible = false;
    private TextView switchPsw;

    /**
     * Used as the Message `what` only on the config-route path; the other path uses a fixed value.
     */
    int sendTAG;

    Dialog passwordDialog;

    /**
     * Selects which of the two messages the done button posts.
     */
    private boolean isConfigRoute = false;


    /**
     * 密码输入弹框
     */
    public PasswordDialogView(Activity context, int position, WifiUtils wifiUtils,
                              List<ScanResult> lists, Handler mHandler, int sendTAG, boolean isConfigRoute) {
        this.mContext = context;
        this.position = position;
        this.wifiUtils = wifiUtils;
        this.lists = lists;
        this.toast = new ToastUI(context);
        this.mHandler = mHandler;
        this.sendTAG = sendTAG;
        this.isConfigRoute = isConfigRoute;
    }


    /**
     * Builds a new view and dialog on each call; `position` must index into `lists`, or the title
     * lookup throws IndexOutOfBoundsException.
     */
    public void showDialog(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_passworddialog, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        switchPsw = (TextView) view.findViewById(R.id.switch_password);
        switchPsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (visible) {
                    visible = false;
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    switchPsw.setBackgroundResource(R.drawable.ic_password_off);
                } else {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    visible = true;
                    switchPsw.setBackgroundResource(R.drawable.ic_password_on);
                }

                // Puts the cursor back at the end of the text after the transformation change, so
                // a 6-character password ends with the cursor at 6.
                Editable text = et_pwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
        tv_title.setText(mContext.getResources().getString(R.string.Please_enter_a_password,lists.get(position).SSID));
        // Returns "" when nothing is saved for this SSID, so the next setSelection call gets 0,
        // which is still a valid position.
        String sharepwd = SharePreferecnceUtil.getWifiPwd(mContext, lists.get(position).SSID);
        et_pwd.setText(sharepwd);
        et_pwd.setSelection(sharepwd.length());
        view.findViewById(R.id.tv_done).setOnClickListener(tvDonePhoneListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(tvCancelPhoneListener);

        // Kept in a field so the done and cancel listeners, which run later, can dismiss it.
        passwordDialog = new Dialog(mContext, R.style.presdialog);
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        passwordDialog.setContentView(view);
        passwordDialog.show();
    }

    // 确定
    private View.OnClickListener tvDonePhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = et_pwd.getText().toString();
            if (password != null) {
                // Static and shared with WifiUtils, so the selected SSID stays reachable after
                // this dialog is gone.
                WifiUtils.clickSSID = lists.get(position).SSID;
                SharePreferecnceUtil.setWifiPwd(mContext, WifiUtils.clickSSID, password);

                if (isConfigRoute) {
                    Bundle b;
                    Message msg;
                    // Reads the auth type from the same scan result that supplied the SSID, so all
                    // three bundle values describe one network.
                    int auth = WifiUtils.getWifiAuth(lists.get(position));
                    String passworld = password;
                    wifiUtils.getConfiguration();
                    passwordDialog.dismiss();
                    b = new Bundle();
                    // The receiving Handler must read these exact keys.
                    b.putString("bundle_ssid_tag", WifiUtils.clickSSID);
                    b.putString("bundle_pwd_tag", passworld);
                    b.putInt("bundle_auth_tag", auth);
                    msg = new Message();
                    msg.what = sendTAG;
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } else {
                    passwordDialog.dismiss();
                    wifiUtils.getConfiguration();
                    // This bundle holds no SSID; on this path the SSID is only available through
                    // WifiUtils.clickSSID, set above.
                    Bundle b = new Bundle();
                    b.putString("bundle_pwd_tag", password);
                    Message msg = new Message();
                    msg.what = 30003;
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            } else {
                mHandler.sendEmptyMessage(10104);
                toast.showShortToast(mContext.getString(R.string.toast_password_null));
            }

        }
    };

    /**
     * Cancel only closes the dialog: nothing is saved and no message is posted.
     */
    private View.OnClickListener tvCancelPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            passwordDialog.dismiss();
        }
    };

}
