/*
 * Lets the user read and change the Alexa language of the speaker given by the "deviceIP" extra.
 * initData asks the device for its current language through LanguageOpt, whose results reach
 * mHandler as messages 21116-21119, while a progress dialog covers the wait and a delayed
 * MSG_CLOSE_DIALOG closes it after ten seconds if nothing arrives. Display names from
 * R.array.language are paired by position with codes from R.array.language_short in languageMap:
 * the popup list shows names and sends the matching code, and getLanguageStr turns a code back
 * into a name. strLanguage holds the last code read from, or sent to, the device.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.AlexaLanguageAdapter;
import com.quavidex.wifiaudio.http.LanguageOpt;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

@SuppressLint({"InlinedApi", "HandlerLeak"})
public class AmazonLanguageActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private AlexaLanguageAdapter mAdapter;
    private String mDeviceIP;
    private TextView tvTitle, tvLanguageChoosed;
    private LinearLayout laySingle, layDouble;
    private RelativeLayout layLanguage;
    private ImageView ivDropdown;
    private PopupWindow popupWindow;
    private View popView;
    // Keys are display names and values are language codes; filled once in initData.
    private HashMap<String, String> languageMap = new HashMap<String, String>();
    private static final String TAG = AmazonLanguageActivity.class.getSimpleName();
    // Shares mHandler with the LanguageOpt result codes, so it must not equal 21116-21119.
    private static final int MSG_CLOSE_DIALOG = 1;
    private ProgressDialog mProgressDialog;
    // Holds a code, not a display name; set on a successful read and also just before a set
    // request, which is what the set-success branch displays.
    private String strLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_amazon_language);
        super.onCreate(savedInstanceState);
        mContext = this;
        initTitle();
        initUI();
        // Must precede initPopWindow, which hands mAdapter (created here) to the ListView; in the
        // other order the list would get a null adapter.
        initData();
        initPopWindow();
    }

    private void initUI() {
        tvLanguageChoosed = (TextView) findViewById(R.id.tv_language_choosed);
        ivDropdown = (ImageView) findViewById(R.id.iv_dropdown);
        ivDropdown.setOnClickListener(this);

        layLanguage = (RelativeLayout) findViewById(R.id.lay_language);
        layLanguage.setOnClickListener(this);
    }

    private void initPopWindow() {
        popView = LayoutInflater.from(this).inflate(R.layout.pop_alexa_language, null);
        ListView lvLanguage = (ListView) popView.findViewById(R.id.lv_language);
        lvLanguage.setAdapter(mAdapter);
        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The adapter item is a display name; languageMap turns it into the code sent to
                // the device, or null when the name has no entry.
                String language = mAdapter.getItem(position);

                setLanguage(languageMap.get(language));
            }
        });

        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Fixed 402 dp height converted to pixels; focusable so the popup takes touches and back
        // presses.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, dip2px(402), true);

        popupWindow.setOutsideTouchable(true);
        // 设置背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 点击空白处时，隐藏掉pop窗口
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.Popupwindow);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal (item pick, cancel, outside touch) and undoes the 0.5
                // dimming applied when the popup opened.
                setBackgroundAlpha(1.0f);
            }
        });
    }

    private void initData() {
        // Opened before the request; either a result message or the ten-second timeout closes it.
        showDialog();
        mDeviceIP = getIntent().getStringExtra("deviceIP");
        logShow("mDeviceIP:" + mDeviceIP);

        LanguageOpt opt = new LanguageOpt(mContext, mHandler);
        try {
            opt.getAlexaLanguage(mDeviceIP);
        } catch (JSONException e) {
            // A JSON failure is only printed; the dialog then stays up until the timeout message
            // closes it.
            e.printStackTrace();
        }

        ArrayList<String> languages = new ArrayList<String>();
        ArrayList<String> languageShorts = new ArrayList<String>();
        languages.addAll(Arrays.asList(getResources().getStringArray(R.array.language)));
        languageShorts.addAll(Arrays.asList(getResources().getStringArray(R.array.language_short)));

        // Pairs entries by index, e.g. language[0] with language_short[0]. If the two arrays
        // differ in length the check fails for every i, languageMap stays empty, and no pick maps
        // to a code.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.size() == languageShorts.size()) {
                languageMap.put(languages.get(i), languageShorts.get(i));
            }
        }

        mAdapter = new AlexaLanguageAdapter(this, languages);
    }

    private void initTitle() {
        laySingle = (LinearLayout) findViewById(R.id.single_title);
        laySingle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_amazon_language);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
    }

    // Message codes 21116-21119 are the get/set language results posted by LanguageOpt
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // mContext is cleared in onDestroy, so messages arriving after that are ignored
            // instead of touching dead views.
            if (null == mContext) {
                return;
            }
            switch (msg.what) {
            case 21116:
                logShow("MSG_GET_DEVICES_LANGUAGE_SUCC");
                String type = msg.getData().getString("language");
                logShow("language: " + type);
                // Stored as a code; getLanguageStr shows the matching name, or the English (United
                // States) fallback for an empty or unknown code.
                strLanguage = type;
                tvLanguageChoosed.setText(getLanguageStr());
                dismissDialog();
                break;

            case 21117:
                logShow("MSG_GET_DEVICES_LANGUAGE_FAIL");
                dismissDialog();
                break;

            case 21118:
                logShow("MSG_SET_DEVICES_ALEXA_LANGUAGE_SUCC");
                logShow("strLanguage: " + strLanguage);
                // strLanguage was set to the requested code in setLanguage, so the label switches
                // to the language just chosen.
                if (!(TextUtils.isEmpty(strLanguage))) {
                    tvLanguageChoosed.setText(getLanguageStr());
                }
                dismissDialog();
                break;
            case 21119:
                logShow("MSG_SET_DEVICES_ALEXA_LANGUAGE_FAIL");
                ToastUI.showShort(R.string.rename_failed);
                dismissDialog();
                break;

            case MSG_CLOSE_DIALOG:
                logShow("MSG_CLOSE_DIALOG");
                dismissDialog();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        // Drops every pending code this handler uses, including the ten-second timeout, once the
        // activity is gone.
        mHandler.removeMessages(21116);
        mHandler.removeMessages(21117);
        mHandler.removeMessages(21118);
        mHandler.removeMessages(21119);
        mHandler.removeMessages(MSG_CLOSE_DIALOG);
    }

    private void showDialog() {
        // At most one dialog: while one is open, further calls neither stack a second dialog nor
        // post another timeout.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.cloud_data_loading), true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10 * 1000);
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next showDialog builds a fresh dialog and repeated dismissals do
            // nothing.
            mProgressDialog = null;
        }
    }

    private void setLanguage(String str) {
        showDialog();
        strLanguage = str;
        LanguageOpt opt = new LanguageOpt(mContext, mHandler);
        try {
            opt.setAlexaLanguage(mDeviceIP, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Reverse lookup by linear scan of values; if two names share a code, which one is returned
    // depends on HashMap iteration order.
    public String getLanguageStr() {
        if (!(TextUtils.isEmpty(strLanguage))) {
            Set<Map.Entry<String, String>> set = languageMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> mEntry = iterator.next();
                if (mEntry.getValue().equals(strLanguage)) {
                    return mEntry.getKey();
                }
            }
        }
        // Returned when strLanguage is empty or matches no value in languageMap.
        return "English(United States)";
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_left:
            finish();
            break;

        case R.id.lay_language:
            if (popupWindow != null) {
                // The same popup opens from the row or the arrow, anchored to the bottom, with the
                // window dimmed to half opacity.
                popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                setBackgroundAlpha(0.5f);
            }
            break;

        case R.id.iv_dropdown:
            if (popupWindow != null) {
                popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
                setBackgroundAlpha(0.5f);
            }
            break;

        default:
            break;
        }
    }

    private void logShow(String str) {
        Log.e(TAG, str);
    }

    private int dip2px(int dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 402 dp at density 2.75 gives 1105.5 + 0.5 =
        // 1106. Density comes from the system display metrics, not from this activity's resources.
        return (int) (dpValue * scale + 0.5f);
    }
}
