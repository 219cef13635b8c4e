/*
 * Main music menu. It shows how many DLNA devices are connected, opens the cloud, local,
 * media-server and favourites screens from a four-action list, and mirrors the playback state in
 * an animated title icon. A single DataChangeReceiver keeps three pieces of state current: network
 * availability (isOpen), the device count text, and the animation. On creation it may also run one
 * update check per process run; if the reported version name differs from the installed one,
 * UpdateDialogActivity opens. Pressing back broadcasts ACTION_FINISH_SEARCH before the activity
 * closes.
 */
package com.quavidex.wifiaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.activity.local.LocalMusicActivity;
import com.quavidex.wifiaudio.adapter.MenuMusicAdapter;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * @description：音乐主菜单界面
 */
public class MenuMusicActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle, tvState, tvInstructions;
    private ListView listMenuMusic;
    private DataChangeReceiver dataChangeReceiver;
    private List<Device> deviceList;
    private MenuMusicAdapter mAdapter;
    private int[] menuImgType;
    private String[] menuMusics;
    private TextView tvLeft;
    private AnimationDrawable animation;
    /**
     * Network availability as last reported by a connectivity broadcast. It starts true, so the
     * cloud entry is allowed until a broadcast says neither mobile nor wifi is connected.
     */
    private boolean isOpen = true;
    private boolean playState = false;
    private RelativeLayout layPlaystate;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private TextView tv_version;
    private AppUpdateInfo appUpdateInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_music);
        super.onCreate(savedInstanceState);
        // This screen is marked as not allowing use without wifi through the application object.
        WifiAudioAplication.getInstance().setAllowNoWifi(false);
        initReceiver();
        // Five icons passed with the menu_music strings to MenuMusicAdapter; the click handler
        // below acts only on positions 0 to 3.
        menuImgType = new int[]{R.drawable.type_cloud, R.drawable.type_sd, R.drawable.type_tf, R.drawable.type_app, R.drawable.type_collection};
        menuMusics = getResources().getStringArray(R.array.menu_music);
        sp = getSharedPreferences(Constants.SHARE_NAME, MODE_PRIVATE);
        edit = sp.edit();
        initTitle();

        listMenuMusic = (ListView) findViewById(R.id.list_menu_music);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvInstructions = (TextView) findViewById(R.id.tv_instructions);
        tvInstructions.setOnClickListener(this);
        initState();
        mAdapter = new MenuMusicAdapter(this, menuMusics, menuImgType);
        listMenuMusic.setAdapter(mAdapter);
        listMenuMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to screens: 0 cloud music (needs the network), 1 local music, 2
                // media servers, 3 favourites. Any other position does nothing.
                switch (position) {
                    case 0:
                        // CONNECTIVITY_ACTION is a sticky broadcast, so registering in
                        // initReceiver normally delivers the current state soon after creation.
                        if (!isOpen) {
                            ToastUI.showShort(R.string.toast_connect_network);
                        } else {
                            startActivity(new Intent(MenuMusicActivity.this, AppMusicActivity.class));
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(MenuMusicActivity.this, LocalMusicActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        startActivity(new Intent(MenuMusicActivity.this, MediaServerActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(MenuMusicActivity.this, MusicActivity.class));
                        break;
                }
            }
        });
        //显示版本号
        tv_version=(TextView) findViewById(R.id.tv_version);
        tv_version.setText(getResources().getString(R.string.version)+getVersion());

        //有网络时检查更新，每次运行只检查一次
        if (isNetworkConnected()&&WifiAudioAplication.UPDATE_IS_UPDATE){
            BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
            WifiAudioAplication.UPDATE_IS_UPDATE=false;
        }
    }
    /*百度更新检查回调，版本不同时弹出更新界面*/
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // Exact string comparison, so any difference, older or newer, opens the dialog. For
            // example, "1.2" against "1.3", or against the "unknow" fallback from getVersion, both
            // launch UpdateDialogActivity with the info as an extra.
            if(!info.getAppVersionName().equals(getVersion())){
                appUpdateInfo=info;
                Intent it=new Intent(MenuMusicActivity.this,UpdateDialogActivity.class);
                it.putExtra("update_info",appUpdateInfo);
                startActivity(it);
            }


        }

    }
    /**
     * 初始化ui
     */
    private void initTitle() {
        LinearLayout laySingle = (LinearLayout) findViewById(R.id.single_title);
        laySingle.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_menu_music));
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setBackgroundResource(R.drawable.anim_playstate);// 设置动画背景
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        layPlaystate.setOnClickListener(this);
        animation = (AnimationDrawable) imgRight.getBackground();//获取背景资源
        playState = Constants.IS_PLAYING;//播放状态
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    /**
     * Device count comes from DLNAContainer.getDevices. Zero shows state_unconnected in white;
     * otherwise the count is formatted into state_connected, e.g. 3 devices gives that string with
     * 3, in the accent colour. It is re-run on every deviceUpdate broadcast.
     */
    private void initState() {
        DLNAContainer.getInstance();
        deviceList = DLNAContainer.getDevices();
        if (deviceList.size() == 0) {
            tvState.setText(getResources().getString(R.string.state_unconnected));
            tvState.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvState.setText(getResources().getString(R.string.state_connected, deviceList.size()));
            tvState.setTextColor(getResources().getColor(R.color.tab_accent_color));
        }
    }


    @Override
    public void onClick(View v) {
        // The instructions text, the play-state area and the left title text all share this
        // listener, dispatched by view id.
        switch (v.getId()) {
            case R.id.tv_instructions:
                startActivity(new Intent(MenuMusicActivity.this, InstructActivity.class));
                break;
            case R.id.lay_playstate:
                startActivity(new Intent(MenuMusicActivity.this, PlayActivity.class));
                break;
            case R.id.tv_left:
                startActivity(new Intent(MenuMusicActivity.this, DeviceManageActivity.class));
                break;
        }
    }

    /**
     * 接收网络、设备及播放状态变化
     */
    private void initReceiver() {
        //添加动作
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        dataChangeReceiver = new DataChangeReceiver();
        registerReceiver(dataChangeReceiver, filter);
    }

    class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isOpen becomes false only when both mobile and wifi infos exist and neither is
            // connected. If either info is null, as on a device without a mobile radio, isOpen is
            // set true regardless of wifi. For example: mobile off, wifi off gives false; mobile
            // off, wifi on gives true.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobNetInfo != null && wifiNetInfo != null) {
                    if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                        isOpen = false;
                    } else {
                        isOpen = true;
                    }
                } else {
                    isOpen = true;
                }
            } else if (intent.getAction().equals("com.quavidex.wifiaudio.deviceUpdate")) {
                initState();
            } else if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra reads as not playing and stops the animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in initReceiver.
        super.onDestroy();
        unregisterReceiver(dataChangeReceiver);
    }

    //获取当前版本号
    public String getVersion() {
        // Returns the installed versionName, shown next to the version label and compared by the
        // update callback. If the package lookup throws, the literal "unknow" is returned instead.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknow";
        }
    }
    //判断网络是否连接
    public boolean isNetworkConnected(){
        // Looks only at the active network; a network that is still connecting counts as
        // connected. No active network returns false, which skips the update check.
        ConnectivityManager cm =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni!= null){
            return ni.isConnectedOrConnecting();
        }
        return false;

    }

    @Override
    public void onBackPressed() {
        //通知search结束发现设备
        sendBroadcast(new Intent("ACTION_FINISH_SEARCH"));
        super.onBackPressed();
    }
}
