/*
 * Lists the DLNA devices that DLNAContainer currently knows, online devices first and then server
 * devices, by their friendly names. Tapping a row opens ContentActivity for a media server, or
 * DeviceOnlineStateActivity for any other device. An inner receiver rebuilds the list when a
 * device update is broadcast and starts or stops the play-state animation on play-status
 * broadcasts. The volume keys are turned into broadcasts instead of changing the volume locally.
 * The activity is added to the application's activity list on create and removed on destroy.
 */
package com.quavidex.wifiaudio.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * @description：媒体服务器界面(搜索到的服务器)
 */
public class MediaServerActivity extends ListActivity {

    /**
     * Backing list for the rows: online devices first, then server devices. A row position is used
     * directly as an index into it.
     */
    private List<Device> mDevices;
    private ListView mListView;
    private AnimationDrawable animation;
    private boolean playState;
    private RelativeLayout layPlaystate;
    private Receiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDevices = new ArrayList<Device>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_server);
        // From API 19 the window draws under a translucent status bar and lay_state stays in the
        // layout; on older versions lay_state is set to GONE so it takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            RelativeLayout lay = (RelativeLayout) findViewById(R.id.lay_state);
            lay.setVisibility(View.GONE);
        }
        // Paired with removeActivity in onDestroy, so the application's list drops this instance
        // when it is destroyed.
        WifiAudioAplication.getInstance().addActivity(this);
        mListView = (ListView) findViewById(android.R.id.list);
        initTitle();
        initPlayState();
        List<Device> devices = DLNAContainer.getDevices();// 在线的设备直接加入
        mDevices.clear();// 先清空，ui固定长度不会自动变化
        mDevices.addAll(devices);
        // The order of these two addAll calls fixes the row order, which the index lookup in
        // onListItemClick depends on.
        mDevices.addAll(DLNAContainer.getServerDevices());

        List<String> devicesName = new ArrayList<String>();
        for (Device device : mDevices) {
            devicesName.add(device.getFriendlyName());
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.server_list_item, devicesName));
        // 接收广播
        IntentFilter filter = new IntentFilter();
        // Both actions are handled by Receiver; the registration is undone in onDestroy.
        filter.addAction("com.quavidex.wifiaudio.deviceUpdate");
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, filter);
    }

    /**
     * 初始化ui
     */
    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.media_content);
        LinearLayout laySingle = (LinearLayout) findViewById(R.id.single_title);
        laySingle.setVisibility(View.VISIBLE);
        LinearLayout layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 初始化播放状态
     */
    private void initPlayState() {
        // The animation starts from the value of Constants.IS_PLAYING at creation time; after
        // that, only playstatus broadcasts change it.
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setBackgroundResource(R.drawable.anim_playstate);// 设置动画背景
        // The cast works only because anim_playstate, set as the background just above, is an
        // animation drawable.
        animation = (AnimationDrawable) imgRight.getBackground();//获取背景资源
        //播放状态
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        // Tapping the play-state area opens the player screen.
        layPlaystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaServerActivity.this, PlayActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        // Volume keys are consumed by returning true, so the key does not reach the default
        // handling. Each press becomes a volumeUp or volumeDown broadcast for whichever receiver
        // handles it. Every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            intent = new Intent("com.quavidex.wifiaudio.volumeUp");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            intent = new Intent("com.quavidex.wifiaudio.volumeDown");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        sendBroadcast(intent);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering is skipped if creation never got as far as making the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        WifiAudioAplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Uses the row id as an index into mDevices; with ArrayAdapter the id equals the position.
        // The names shown were built from mDevices in onCreate or on a device update, so both must
        // still match.
        // A media server opens its content, matched there by its UDN.
        if (DLNAContainer.MEDIA_SERVER.equals(mDevices.get((int) id).getDeviceType())) {
            startActivity(new Intent(this, ContentActivity.class).putExtra("deviceIP", mDevices.get((int) id).getUDN()));
            return;
        }
        // Any device that is not a media server is identified to DeviceOnlineStateActivity by its
        // IP address, passed under the same "deviceIP" key.
        String ip = mDevices.get((int) id).getDeviceIPAddress();
        Intent intent = new Intent(this, DeviceOnlineStateActivity.class);
        intent.putExtra("deviceIP", ip);
        startActivity(intent);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A device update refills mDevices from DLNAContainer and rebuilds the adapter from
            // it.
            if (intent.getAction().equals("com.quavidex.wifiaudio.deviceUpdate")) {
                List<Device> devices = DLNAContainer.getDevices();// 在线的设备直接加入
                mDevices.clear();// 先清空，ui固定长度不会自动变化
                mDevices.addAll(devices);
                mDevices.addAll(DLNAContainer.getServerDevices());
                List<String> devicesName = new ArrayList<String>();
                for (Device device : mDevices) {
                    devicesName.add(device.getFriendlyName());
                }
                mListView.setAdapter(new ArrayAdapter<String>(MediaServerActivity.this, R.layout.server_list_item, devicesName));
            }
            //更改播放状态
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A broadcast without the SHARE_PLAYING extra counts as not playing, so the
                // animation stops.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }
}
