/*
 * Shows one small dialog screen whose content is picked by the "type" intent extra. onCreate binds
 * every panel through initUI, then initData makes the matching panel visible; for the five
 * confirm-style types it also stores deleteType so initUncMes can set the message and the confirm
 * listener. Each button listener ends the screen, mostly by setting a numeric result code and
 * extras for the caller, though some delete database rows or send a broadcast instead. Resetting
 * the speaker passes mHandler to Recovery and shows a progress dialog that mHandler closes after
 * ten seconds. The device-choice panel lists devices through DeviceAdapter, which writes the
 * chosen address into dvIP for chosedDoneListener.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.http.Recovery;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.seltalin.omnicfg.ConfigDialogActivity;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class DialogActivity extends BaseActivity {

    private LinearLayout laySuc, layNon, layUnc, layPwd, layUns, layUpd, layDel, layChose;
    private TextView collectDown, collectCancel, updataDown, deleteDown, deleteCancel, tvNoneAgain, tvAgain, tvMessage, switchPsw, tvTitle;
    private EditText pswEdit;
    private TextView wifiName;
    /**
     * True while the password is shown as plain text; the switch button flips it and picks the
     * matching icon.
     */
    private boolean visible = false;
    private ListView listDevice;
    private DeviceAdapter adapter;
    /**
     * Snapshot taken once in initChose; DeviceAdapter reads its size and entries, so rows only
     * change if this list changes.
     */
    private ArrayList<Device> devices;
    private Handler handler = new Handler();
    /**
     * IP of the device ticked in the choice list; the empty string means nothing is chosen, and
     * chosedDoneListener refuses to finish in that case.
     */
    private String dvIP = "";
    /**
     * Read for every type in initData but used only when removing tracks in collectDownListener;
     * it defaults to 0 when the extra is absent.
     */
    private int playlistId;
    private ProgressDialog mProgressDialog;

    private final int MSG_SHOW_DIALOG = 0;
    private final int MSG_CLOSE_DIALOG = 1;
    private TextView tvSyncBack,tvSyncDone,tvSucDone,tvSucBack;
    private TextView tvDone, tvBack;
    /**
     * Set by initData for the five types that share layUnc, and then read by initUncMes to pick
     * the message text and the confirm listener.
     */
    private String deleteType = null;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    showSearchDialog();
                    break;
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                case 21008:
                    // Removes the device named by the deviceUdn extra from local storage, tells
                    // the rest of the app through a removeDevice broadcast, and returns 21008
                    // before closing; this result replaces the 5 set earlier in
                    // deleteDownListener.
                    String udn = getIntent().getStringExtra("deviceUdn");
                    SqlUtil.deleteDevice(DialogActivity.this, udn);
                    setResult(21008);
                    Intent intent = new Intent("com.quavidex.dlna.removeDevice");
                    intent.putExtra("deviceUdn", udn);
                    sendBroadcast(intent);
                    finish();
                    break;
                case 21009:
                    setResult(21009);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, or Android throws; it drops
        // the title bar so only the dialog layout shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_dialog);
        super.onCreate(savedInstanceState);
        // initUI must come before initData, because initData changes the visibility of layouts and
        // sets text on views that initUI looks up.
        initUI();
        initData();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Only the panel that matches type is made visible here; an unknown type shows none of
        // them. For example, "deleteAlbum" shows layUnc, stores "deleteAlbum", and initUncMes then
        // wires the confirm button to deleteAlbumListener.
        String type = getIntent().getStringExtra("type");
        if (type.equals("phone")) {
            layPwd.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.phone_connet_wifi));
            wifiName.setText(getIntent().getStringExtra("wifiName"));
        } else if (type.equals("success")) {
            laySuc.setVisibility(View.VISIBLE);
        } else if (type.equals("unsuccess")) {
            layUns.setVisibility(View.VISIBLE);
        } else if (type.equals("none")) {
            layNon.setVisibility(View.VISIBLE);
        } else if (type.equals("updata")) {
            layUpd.setVisibility(View.VISIBLE);
        } else if (type.equals("delete")) {
            layDel.setVisibility(View.VISIBLE);
        } else if (type.equals("uncollect")) {
            layUnc.setVisibility(View.VISIBLE);
            deleteType = "uncollect";
            initUncMes();
        } else if (type.equals("choseDevice")) {
            layChose.setVisibility(View.VISIBLE);
        } else if (type.equals("deleteAlbum")) {
            layUnc.setVisibility(View.VISIBLE);
            deleteType = "deleteAlbum";
            initUncMes();
        } else if (type.equals("deletePlaylist")) {
            layUnc.setVisibility(View.VISIBLE);
            deleteType = "deletePlaylist";
            initUncMes();
        } else if (type.equals("deleteDefault")) {
            layUnc.setVisibility(View.VISIBLE);
            deleteType = "deleteDefault";
            initUncMes();
        } else if (type.equals("download")) {
            layUnc.setVisibility(View.VISIBLE);
            deleteType = "download";
            initUncMes();
        }
        playlistId = getIntent().getIntExtra("playlist_id", 0);
    }

    private void initUI() {
        // initPwd must run before initPassWord, since initPassWord uses pswEdit and switchPsw,
        // which initPwd finds.
        initPwd();
        initPassWord();
        initSuc();
        initUns();
        initNon();
        initUpd();
        initUnc();
        initDel();
        initChose();
    }




    /**
     * 输入密码
     */
    private void initPwd() {
        layPwd = (LinearLayout) findViewById(R.id.lay_pwd);
        switchPsw = (TextView) findViewById(R.id.switch_password);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        wifiName = (TextView) findViewById(R.id.wifi_name);
        pswEdit = (EditText) findViewById(R.id.wifiDialogPsw);
        tvDone = (TextView) findViewById(R.id.tv_pwd_done);
        tvDone.setOnClickListener(tvDonePhoneListener);
        tvBack = (TextView) findViewById(R.id.tv_pwd_back);
        tvBack.setOnClickListener(tvCancelPhoneListener);
    }

    /**
     * 配网完成
     */
    private void initSuc() {
        // Stored in the deviceIp field, which tvSucDoneListener reads later to decide whether to
        // open the device screen.
        deviceIp = getIntent().getStringExtra("ipaddress");
        laySuc = (LinearLayout) findViewById(R.id.lay_suc);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        tvSucDone = (TextView) findViewById(R.id.tv_suc_done);
        tvSucDone.setOnClickListener(tvSucDoneListener);
        tvSucBack = (TextView) findViewById(R.id.tv_suc_back);
        tvSucBack.setOnClickListener(tvSucCancelListener);
        // With no ipaddress extra, the tip and the done button are hidden and the back button is
        // labelled done, so the only way out is tvSucBack, which returns result 1.
        if (deviceIp != null) {
            Log.e("DialogActivity", "deviceIp:" + deviceIp);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
            tvSucDone.setVisibility(View.GONE);
            tvSucBack.setText(R.string.done);
        }

    }

    /**
     * 配网失败
     */
    private void initUns() {
        layUns = (LinearLayout) findViewById(R.id.lay_uns);
        tvAgain = (TextView) findViewById(R.id.tv_again);
        tvAgain.setOnClickListener(tvAgainListener);
    }

    /**
     * Wi-Fi中未连接到设备
     */
    private void initNon() {
        layNon = (LinearLayout) findViewById(R.id.lay_non);
        tvNoneAgain = (TextView) findViewById(R.id.tv_none_again);
        // The "none" and "unsuccess" panels share tvAgainListener, so both hand the caller the
        // same retry intent.
        tvNoneAgain.setOnClickListener(tvAgainListener);
    }

    /**
     * 取消收藏歌曲
     */
    private void initUnc() {
        layUnc = (LinearLayout) findViewById(R.id.lay_unc);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        collectDown = (TextView) findViewById(R.id.tv_collect_down);
        collectCancel = (TextView) findViewById(R.id.tv_collect_cancel);
        // Only the cancel button is wired here; the confirm button gets its listener later in
        // initUncMes, once deleteType is known.
        collectCancel.setOnClickListener(collectCancelListener);
    }

    private void initUncMes() {
        // deleteType must already be set, which initData does right before each call. The branch
        // sets both the prompt and the listener that the shared confirm button runs.
        if (deleteType.equals("uncollect")) {
            tvMessage.setText(R.string.dialog_uncollect);
            collectDown.setOnClickListener(collectDownListener);
        } else if (deleteType.equals("deleteAlbum")) {
            tvMessage.setText(R.string.dialog_delete_album);
            collectDown.setOnClickListener(deleteAlbumListener);
        } else if (deleteType.equals("deletePlaylist")) {
            tvMessage.setText(R.string.dialog_delete_playlist);
            collectDown.setOnClickListener(deletePlaylistListener);
        } else if (deleteType.equals("download")) {
            tvMessage.setText(R.string.dialog_download_app);
            collectDown.setOnClickListener(downloadListener);
        } else if (deleteType.equals("deleteDefault")) {
            tvMessage.setText(R.string.dialog_delete_default);
            collectDown.setOnClickListener(deleteDefaultListener);
        }
    }


    /**
     * 有新版本
     */
    private void initUpd() {
        layUpd = (LinearLayout) findViewById(R.id.lay_upd);
        updataDown = (TextView) findViewById(R.id.tv_updata_down);
        updataDown.setOnClickListener(updataDownListener);

    }

    /**
     * 恢复所有出厂设置
     */
    private void initDel() {
        layDel = (LinearLayout) findViewById(R.id.lay_del);
        deleteCancel = (TextView) findViewById(R.id.tv_delete_cancel);
        deleteCancel.setOnClickListener(deleteCancelListener);
        deleteDown = (TextView) findViewById(R.id.tv_delete_down);
        deleteDown.setOnClickListener(deleteDownListener);
    }

    /**
     * 同源设备配置
     */
    private void initChose() {
        layChose = (LinearLayout) findViewById(R.id.lay_chose);
        tvSyncBack = (TextView) findViewById(R.id.tv_chose_back);
        tvSyncBack.setOnClickListener(deleteCancelListener);
        tvSyncDone = (TextView) findViewById(R.id.tv_chose_done);
        tvSyncDone.setOnClickListener(chosedDoneListener);
        listDevice = (ListView) findViewById(R.id.list_device);
        // The cast assumes getDevices returns an ArrayList; the adapter is created after devices
        // is set because getCount reads it.
        devices = (ArrayList<Device>) DLNAContainer.getDevices();
        adapter = new DeviceAdapter();
        listDevice.setAdapter(adapter);
    }

    private void initPassWord() {
        // 将显示密码设为密文
        pswEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        switchPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            // 设置显示明文或密文
            public void onClick(View v) {
                // Switches between masked and plain text, updating the flag and the icon together
                // so they stay in step.
                if (visible) {
                    visible = false;
                    pswEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    switchPsw.setBackgroundResource(R.drawable.ic_password_off);
                } else {
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    visible = true;
                    switchPsw.setBackgroundResource(R.drawable.ic_password_on);
                }

                // Puts the cursor after the last character after the display mode changes, so
                // typing carries on at the end of the password.
                CharSequence text = pswEdit.getText();

                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }


    /**
     * 显示删除进度框
     */
    private void showSearchDialog() {
        // Shows a spinner that cannot be cancelled, and queues MSG_CLOSE_DIALOG for ten seconds
        // later, so the spinner closes even if no reply arrives.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.dialog_deleteing), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG,
                10000L);
    }

    private void dismissDialog() {
        // Clearing the field after dismissing lets this be called twice, from the timed message
        // and from onDestroy, without dismissing the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, so the system never closes the screen on its
        // own. Only the "success" type finishes, with result 1; for every other type, Back does
        // nothing.
        boolean isKeyEvent = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                String type = getIntent().getStringExtra("type");
                if (type.equals("success")) {
                    setResult(1);
                    finish();
                }

                break;
            default:
                isKeyEvent = false;
                break;
        }
        return isKeyEvent;
    }

    /** 重新配置 */
    private View.OnClickListener tvAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does not start the config screen itself; it returns result 1 with this intent,
            // carrying type "audio" and the original wifiName, for the caller to use.
            Intent intent = new Intent(DialogActivity.this, ConfigDialogActivity.class);
            intent.putExtra("type", "audio");
            intent.putExtra("wifiName", getIntent().getStringExtra("wifiName"));
            setResult(1, intent);
            finish();
        }
    };
    private View.OnClickListener collectDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            ArrayList<MusicInfo> deleteMusic = (ArrayList<MusicInfo>) getIntent().getSerializableExtra("music");
            // Each track is removed from playlistId by its SDUrl, or by cloudUrl when SDUrl is
            // empty. For example, a track with SDUrl "" and a cloud address is deleted by that
            // cloud address.
            for (int m = 0; m < deleteMusic.size(); m++) {
                if (deleteMusic.get(m).SDUrl.equals("")) {
                    SqlUtil.deleteCollectionTrack(DialogActivity.this,
                            deleteMusic.get(m).cloudUrl, playlistId);
                } else {
                    SqlUtil.deleteCollectionTrack(DialogActivity.this,
                            deleteMusic.get(m).SDUrl, playlistId);
                }
            }
            setResult(3, i);
            finish();
        }
    };

    private View.OnClickListener deleteAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            // Returns the position extra unchanged, defaulting to 0, with result 7, so the caller
            // can find which album was confirmed; the playlist and download listeners do the same
            // with codes 9 and 11.
            i.putExtra("position", getIntent().getIntExtra("position", 0));
            setResult(7, i);
            finish();
        }
    };

    private View.OnClickListener deletePlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("position", getIntent().getIntExtra("position", 0));
            setResult(9, i);
            finish();
        }
    };

    private View.OnClickListener deleteDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(DialogActivity.this);
            // Deletes every musiclist row whose playlist is 0, directly in the database. No result
            // is set, so the caller receives the default canceled result.
            databaseHelper.getWritableDatabase().delete("musiclist", "playlist = 0", null);
            finish();
        }
    };

    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("position", getIntent().getIntExtra("position", 0));
            setResult(11, i);
            finish();
        }
    };

    /** 取消收藏 */
    private View.OnClickListener collectCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** 删除音响 */
    private View.OnClickListener deleteDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Result 5 is recorded first, so it is what the caller gets unless message 21008 or
            // 21009 later replaces it.
            String deviceIp  = getIntent().getStringExtra("ipaddress");
            Intent intent = new Intent();
            setResult(5, intent);
            try {
                // If building the request throws JSONException, the trace is printed and the
                // spinner is still shown; it then closes itself after ten seconds.
                Recovery sRecovery = new Recovery(DialogActivity.this, mHandler);
                sRecovery.restoreToDefault(deviceIp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }
    };

    /** 取消删除音响 */
    private View.OnClickListener deleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** 固件更新 */
    private View.OnClickListener updataDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** 完成手机配网 */
    private View.OnClickListener tvDonePhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The soft keyboard is hidden before finishing so it does not stay on screen over the
            // next activity.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pswEdit.getWindowToken(), 0);
            String password = pswEdit.getText().toString();
            Intent intent = new Intent();
            intent.setAction("phone");
            // Limiting the broadcast to this app's package means only this app's receivers get the
            // typed password; position defaults to 1 here, not 0.
            intent.setPackage(getPackageName());
            intent.putExtra("password", password);
            intent.putExtra("position", getIntent().getIntExtra("position", 1));
            sendBroadcast(intent);
            finish();
        }
    };

    /**
     * Filled by initSuc from the ipaddress extra; null or empty means the success panel has no
     * device to open.
     */
    private String deviceIp;
    /** 设备配网完成 */
    private View.OnClickListener tvSucDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The device screen opens only when an address is known; either way this screen
            // returns result 1 and closes.
            if (!TextUtils.isEmpty(deviceIp)) {
                Intent intent = new Intent(DialogActivity.this, AmazonDeviceActivity.class);
                intent.putExtra("deviceIP", deviceIp);
                startActivity(intent);
            }
            setResult(1);
            finish();
        }
    };

    private View.OnClickListener tvCancelPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener tvSucCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(1);
            finish();
        }
    };

    private View.OnClickListener chosedDoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty dvIP means no row is ticked, so a toast is shown and the dialog stays open;
            // otherwise result 15 carries the address as sync_ip.
            if (dvIP.equals("")){
                ToastUI.showShort(getString(R.string.audio_select));
            }else{
                Intent intent = new Intent();
                intent.putExtra("sync_ip",dvIP);
                setResult(15,intent);
                finish();
            }
        }
    };

    class DeviceAdapter extends BaseAdapter {
        /**
         * Index of the single ticked row, or -1 when none is ticked; together with dvIP it makes
         * the radio buttons behave as one group across rows.
         */
        private int chosed = -1;

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; getView reads devices directly and does not call this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(DialogActivity.this).inflate(
                        R.layout.item_device_sync, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.rbDevice = (RadioButton) convertView.findViewById(R.id.rb_device);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The old listener is removed before setChecked, because a recycled row still carries
            // the listener for its previous position, and setChecked would fire it with the wrong
            // position and address.
            holder.rbDevice.setOnCheckedChangeListener(null);
            // Each row's tick is recomputed from chosed; for example, with chosed at 2, row 2 is
            // checked and rows 0 and 1 are cleared.
            if (chosed == position) {
                holder.rbDevice.setChecked(true);
            } else {
                holder.rbDevice.setChecked(false);
            }
            final Device device = devices.get(position);
            holder.title.setText(device.getFriendlyName());
            holder.rbDevice
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking a row saves its index and IP; clearing it resets both to -1
                            // and "". notifyDataSetChanged then redraws every row, so a previously
                            // ticked row is cleared.
                            if (isChecked) {
                                chosed = position;
                                dvIP = device.getDeviceIPAddress();
                            } else {
                                chosed = -1;
                                dvIP = "";
                            }

                            notifyDataSetChanged();
                        }
                    });
            return convertView;
        }
    }
}
