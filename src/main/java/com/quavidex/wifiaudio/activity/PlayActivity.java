/*
 * Shows a swipeable player page for each active playback renderer, plus one page for the local
 * player, with the current track's title and artist in the header. onCreate copies the device list
 * and controllers from RenderUtils into static collections, keeping only devices whose controller
 * reports isRenderSub() false. It then builds the pager and registers a receiver for the
 * addPlayDevice broadcast. That broadcast posts a message to mHandler, which rebuilds the
 * collections, resets the adapter, and reselects the page that was chosen before. Pages
 * 0..mPlayDevices.size()-1 map to devices in list order, and page mPlayDevices.size() maps to the
 * "localPlayer" controller.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.fragment.PlayerFragment;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.playcontrol.PlayReceiver;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cybergarage.upnp.Device;

/**
 * Listens to its own pager so it can forward scroll events to the tab strip and remember which
 * device page is selected.
 */
public class PlayActivity extends BaseActivity implements
ViewPager.OnPageChangeListener {
    public static final String ACTION_PLAYER_SWITCH_MUSIC = "com.quavidex.wifiaudio.playerSwicthMusic";
    public static final String PLAY_FRAGMENT_UPDATE = "com.quavidex.wifiaudio.updatefrgment";
    
    /**
     * Public and static, so the contents outlive any one instance; onCreate and each device-change
     * message clear and refill both collections.
     */
    public static ArrayList<Device> mPlayDevices = new ArrayList<Device>();
    /**
     * Keyed by device UDN plus the fixed key "localPlayer", so with a local controller its size is
     * mPlayDevices.size() + 1; getCount and getItem rely on that.
     */
    public static HashMap<String, RenderController> mPlayDeviceStatus = new HashMap<String, RenderController>();
    public static HashMap<String, Integer> mDevicePort;
    
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static PlayActivity mIns;
    private static final String TAG = PlayActivity.class.getSimpleName();
    private static int mPresetPageIndex = 0;      // 默认设备序号
    private static String mPresetDeviceUDN = null;    //默认设备UDN
    private ViewPagerTabs mViewPagerTabs;
    private ViewPager mViewPager;
    private TextView mTitle;
    private TextView mAlbum;
    private ProgressDialog mProgressDlg;
    private ViewPagerAdapter mPagerAdapter;
    private Receiver mReceiver;
    /**
     * Set in onDestroy so mHandler drops any message delivered after teardown.
     */
    private boolean isDestroy = false;

    /**
     * Returns the instance registered in onCreate; if there is none, it constructs one directly
     * with new, which has not gone through onCreate.
     */
    public static PlayActivity getInstance() {
        if (null == mIns) {
            mIns = new PlayActivity();
        }
        return mIns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play);
        // Passing null instead of savedInstanceState keeps the base class from restoring saved
        // state; the adapter looks up or creates its fragments itself.
        super.onCreate(null);

        // 初始化当前播放信息
        ArrayList<Device> playDevices = RenderUtils.getPlayDevices();
        HashMap<String, RenderController> playDVStatus = RenderUtils.getPlayDevicesState();
        // Both collections are rebuilt from scratch in RenderUtils order; a device without a
        // controller, or whose controller isRenderSub(), gets no page.
        mPlayDevices.clear();
        mPlayDeviceStatus.clear();
        for (Device dv : playDevices) {
            String UDN = dv.getUDN();
            RenderController renderCP = playDVStatus.get(UDN);
            if (null != renderCP) {
                if (!renderCP.isRenderSub()) {
                    mPlayDevices.add(dv);
                    mPlayDeviceStatus.put(UDN, renderCP);
                }
            } 
        }
        // The local player is stored in the map only, never in mPlayDevices, so it has no device
        // index and sits after all device pages.
        RenderController renderCP = playDVStatus.get("localPlayer");
        if (null != renderCP) {
            mPlayDeviceStatus.put("localPlayer", renderCP);
        }

        ((LinearLayout)findViewById(R.id.single_title)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.double_title)).setVisibility(View.VISIBLE);
        ImageView right = (ImageView)findViewById(R.id.img_right);
        right.setImageResource(R.drawable.icon_playlist);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, PlayerMusicListActivity.class);
                // For the local player page this index equals mPlayDevices.size().
                intent.putExtra("com.quavidex.wifiaudio.pageIndex", mPresetPageIndex);
                startActivity(intent);
            }
        });

        ImageView left = (ImageView)findViewById(R.id.img_left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An IP extra picks the starting page; "lastDevice" is replaced by
        // PlayReceiver.mLastDevice's IP. With devices at IPs A, B, C and extra B, the index
        // becomes 1. If nothing matches, the static index keeps its earlier value.
        String ipAddress = getIntent().getStringExtra("DEVICE_PLAYER_IP");
        if(null != ipAddress) {
            if(ipAddress.equals("lastDevice") && PlayReceiver.mLastDevice != null) {
                ipAddress = PlayReceiver.mLastDevice.getDeviceIPAddress();
            }
            logshow("ipAddress:" + ipAddress);
            
            for (int i = 0; i<mPlayDevices.size(); i++) {
                if(ipAddress.equals(mPlayDevices.get(i).getDeviceIPAddress())) {
                    mPresetPageIndex = i;
                }
            }
        }
        logshow("mPresetPageIndex:" + mPresetPageIndex);
        
        mTitle = (TextView) findViewById(R.id.textView1);
        mAlbum = (TextView) findViewById(R.id.textView2);
        mViewPager = (ViewPager) findViewById(R.id.playerPager);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.playerPagerTab);
        mViewPagerTabs.setViewPager(mViewPager);

        // The instance and receiver are registered only after the views exist, because the
        // receiver's message makes mHandler touch mViewPager and the tabs.
        mIns = this;
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("com.quavidex.wifiaudio.addPlayDevice");
        registerReceiver(mReceiver, filter);

        showReloadDialog();
    }

    @Override
    protected void onResume() {   
        super.onResume();
        // A stored index of -1 (see setCurrentTab) is shown as page 0.
        updateTitleInfo(mPresetPageIndex == -1 ? 0 : mPresetPageIndex);
        logshow("onResume");
    }

    @Override
    protected void onDestroy() {
        logshow("onDestroy");
        isDestroy = true;
        // The controllers stay in the static map after this activity ends, so each one's player
        // reference is cleared with setPlayer(null).
        Iterator<Map.Entry<String, RenderController>> iter = mPlayDeviceStatus.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, RenderController> entry = iter.next();
            RenderController renderCP = entry.getValue();
            renderCP.setPlayer(null);
        }

        mIns = null;
        unregisterReceiver(mReceiver);     
        if (null != mProgressDlg) {
            mProgressDlg.dismiss();
        }
        // Drops the delayed runnables from showReloadDialog and any queued messages.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        logshow("onPageScrolled position = " + position);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        mPresetPageIndex = position;
        // Example: two devices plus a local player, position 2 gives 2 >= 2, so "localPlayer" is
        // remembered. Otherwise the UDN of the device at that position is kept, and
        // getPresetPageIndex uses it after a list rebuild.
        if (position >= mPlayDevices.size() && null != mPlayDeviceStatus.get("localPlayer")) {
            mPresetDeviceUDN = "localPlayer";
        } else if (mPlayDevices.size() > 0) {
            mPresetDeviceUDN = mPlayDevices.get(position).getUDN();
        } else {
            mPresetDeviceUDN = null;
        }
        logshow("onPageSelected position = " + position);
        updateTitleInfo(position);
    }

    private void setCurrentTab(int tabIndex) {
        // The header is blanked first; updateTitleInfo(int) fills it again afterwards.
        clearTitleInfo();
        // -1 shows page 0 but is still stored as -1 in mPresetPageIndex, which onResume maps back
        // to 0.
        if (-1 == tabIndex) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(tabIndex, false);
        }
        mPresetPageIndex = tabIndex;
        if (tabIndex >= mPlayDevices.size() && null != mPlayDeviceStatus.get("localPlayer")) {
            mPresetDeviceUDN = "localPlayer";
        } else if (mPlayDevices.size() > 0 && mPlayDevices.size() > tabIndex) {
                mPresetDeviceUDN = mPlayDevices.get(tabIndex).getUDN();
        } else {
            mPresetDeviceUDN = null;
        }
    }

    private void clearTitleInfo() {
        mTitle.setText("");
        mAlbum.setText("");
    }

    private void updateTitleInfo(MusicInfo info) {
        // A null info leaves the previous header text unchanged; the second line shows the artist,
        // not the album.
        if (null != info) {
            mTitle.setText(info.getTitle());
            mAlbum.setText(info.getArtist());
        }
    }

    /**
     * A null device means the local player, and dvIndex stays -1.
     */
    public void updateTitleInfo(Device device) {
        int dvIndex = -1;
        RenderController renderCP;
        String deviceName;
        if (null == device) {
            renderCP = mPlayDeviceStatus.get("localPlayer");
            deviceName = "localPlayer";
        } else {
            dvIndex = mPlayDevices.indexOf(device);
            renderCP = mPlayDeviceStatus.get(device.getUDN());
            deviceName = device.getFriendlyName();
        }
        if (null != renderCP && null != renderCP.getCurMusicInfo()) {
            logshow(deviceName + " dvIndex = " + dvIndex + " updateTitleInfo :"
                    + renderCP.getCurMusicInfo().getTitle());
            // Posts only when the reporting device's page is showing: the device's index equals
            // the current item, or the local player is reporting while the current item is
            // mPlayDevices.size(). Example: three devices, current item 3, null device → the local
            // info is posted. The update runs through mHandler rather than touching the views
            // here.
            if (mViewPager.getCurrentItem() == dvIndex
                    || (mViewPager.getCurrentItem() == mPlayDevices.size() && -1 == dvIndex)) {
                MManager.sendMessage(mHandler, MManager.MessageType.MSG_UPDATE_ACTIVITY_TITLE,
                        renderCP.getCurMusicInfo());
            }
        }
    }

    // 切换到设备页面时，获取当前显示的信息
    private void updateTitleInfo(int position) {
        RenderController renderCP;
        // Positions below the device count use that device's controller; any other position uses
        // the local player; a null controller leaves the header as it is.
        if (position < mPlayDevices.size()) {
            renderCP = mPlayDeviceStatus.get(mPlayDevices.get(position).getUDN());
        } else {
            renderCP = mPlayDeviceStatus.get("localPlayer");
        }
        if (null != renderCP) {
            updateTitleInfo(renderCP.getCurMusicInfo());
        }
    }

    //延时加载
    private void showReloadDialog() {
        // The 50 ms runnable reads mPresetPageIndex when it runs, not when it is posted, so the
        // value set by getPresetPageIndex just before this call is the one applied.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                setCurrentTab(mPresetPageIndex);
                updateTitleInfo(mPresetPageIndex);
            }
        }, 50);

        // The blocking dialog stays up about 300 ms, covering the delayed page switch.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (null != mProgressDlg) {
                    mProgressDlg.dismiss();
                    mProgressDlg = null;
                }
            }
        }, 300);

        // Any previous dialog is dismissed first, so repeated device changes never stack dialogs.
        if (null != mProgressDlg) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
        mProgressDlg = new ProgressDialog(this, 2);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setMessage(getString(R.string.update_waiting));
        mProgressDlg.show();

    }

    /**
     * Recomputes the page index from the remembered UDN after the list is rebuilt. Example: the
     * selected device was at index 2 and device 0 was removed, so indexOf now gives 1. An unknown
     * UDN or a missing device falls back to 0, and a null UDN leaves the index untouched.
     */
    protected void getPresetPageIndex() {
        if (null != mPresetDeviceUDN) {
            if (mPresetDeviceUDN.equals("localPlayer")) {
                mPresetPageIndex = mPlayDevices.size();
            } else {
                RenderController renderCP = mPlayDeviceStatus.get(mPresetDeviceUDN);
                if (null != renderCP) {
                    mPresetPageIndex = mPlayDevices.indexOf(renderCP.getDevice());
                } else {
                    mPresetPageIndex = 0;
                }
                if (-1 == mPresetPageIndex) {
                    mPresetPageIndex = 0;
                }
            }
        }
    }

    /**
     * ViewPager适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // With an empty map the local lookup finds nothing too, so a placeholder controller
            // built with null and zero arguments backs the single page.
            if (mPlayDeviceStatus.size() == 0) {
                RenderController dvStatus = mPlayDeviceStatus.get("localPlayer");
                if (null == dvStatus) {
                    dvStatus = new RenderController(null, null, null, 0, 0);
                }
                fragment = new PlayerFragment(dvStatus);
            } else { 
                RenderController dvStatus = mPlayDeviceStatus.get("localPlayer");
                // The last position (map size - 1) belongs to the local controller when it exists.
                // Any lower position takes the matching device's controller. If neither applies
                // and there is no local controller, no fragment is created and null is returned.
                if (position == mPlayDeviceStatus.size() - 1 && dvStatus != null) {
                    dvStatus = mPlayDeviceStatus.get("localPlayer");
                } else if (position < mPlayDeviceStatus.size()&& position < mPlayDevices.size()) {
                    dvStatus = mPlayDeviceStatus.get(mPlayDevices.get(position).getUDN());
                } 
                if (null != dvStatus) {
                    fragment = new PlayerFragment(dvStatus);
                } else {
                    logshow("create fragment fail, dvStatus is null!");
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments are tagged by container id plus the device UDN, or "localPlayer" plus the
            // position. This lets a device keep its fragment when the list is reordered and
            // rebuilt.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String name;
            if (position < mPlayDevices.size()) {
                name = container.getId() + ":" + mPlayDevices.get(position).getUDN();
            } else {
                name = container.getId() + ":" + "localPlayer" + position;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null) {
                // If it already exists in our FragmentManager, then we can attach to our
                // FragmentTransaction
                PlayerFragment player = (PlayerFragment) fragment;
                // A reused device fragment is rebound to the current controller, because the map
                // was refilled; a reused local fragment is attached unchanged.
                if (position < mPlayDevices.size()) {
                    logshow("Attaching item #" + name + ": "
                            + mPlayDevices.get(position).getFriendlyName());
                    RenderController dvStatus = mPlayDeviceStatus.get(mPlayDevices.get(position)
                            .getUDN());
                    player.initPlayerFragment(dvStatus);
                } else {
                    logshow("Attaching item #" + name + ": " + name);
                }
                transaction.attach(fragment);
            } else {
                // Fragment doesn't exist yet, create a new one and add it to the
                // FragmentTransaction
                fragment = getItem(position);
                if (position < mPlayDevices.size()) {
                    logshow("Adding item #" + name + ": "
                            + mPlayDevices.get(position).getFriendlyName());
                } else {
                    logshow("Adding item #" + name + ": " + name);
                }
                // getItem can return null, and in that case nothing is added to the transaction.
                if (null != fragment) {
                    transaction.add(container.getId(), fragment, name);
                }
            }
            // Each item commits its own transaction; the state-loss variant does not throw if it
            // runs after the activity has saved its state.
            transaction.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public int getCount() {
            // Example: two devices plus the local player give 3 pages; an empty map still gives
            // one placeholder page.
            return mPlayDeviceStatus.size() > 0 ? mPlayDeviceStatus.size() : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position past the device list is titled with the local player string.
            return (position < mPlayDevices.size() ? mPlayDevices.get(position).getFriendlyName()
                    : getResources().getText(R.string.local_player));
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != intent.getAction()) {
                if (intent.getAction().equals("com.quavidex.wifiaudio.addPlayDevice")) {
                    boolean removed = intent.getBooleanExtra("removed", false);
                    // Only the removal of the currently remembered device resets the selection to
                    // page 0. If another device is removed, its UDN is kept, so getPresetPageIndex
                    // can find its new position.
                    if (removed) {
                        String udn = intent.getStringExtra("deviceUdn");
                        if (null != mPresetDeviceUDN && mPresetDeviceUDN.equals(udn)) {
                            mPresetDeviceUDN = null;
                            mPresetPageIndex = 0;
                        }
                    }
                    // Additions and removals both trigger a full rebuild on mHandler.
                    MManager.sendMessage(mHandler, MManager.MessageType.MSG_ADD_NEW_PLAY_DEVICE, null);
                }
            }
        }

    }

    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (isDestroy) {
                return;
            }
            // msg.what is read as an ordinal of MManager.MessageType.
            MManager.MessageType mt = MManager.MessageType.values()[msg.what];
            switch (mt) {
                case MSG_UPDATE_ACTIVITY_TITLE:
                MusicInfo ms = (MusicInfo) msg.obj;
                updateTitleInfo(ms);
                break;
                case MSG_ADD_NEW_PLAY_DEVICE: {
                    // Same filtering as in onCreate: only devices with a controller that is not
                    // isRenderSub(), followed by the local player entry.
                    ArrayList<Device> playDevices = RenderUtils.getPlayDevices();
                    HashMap<String, RenderController> playDVStatus = RenderUtils.getPlayDevicesState();
                    mPlayDevices.clear();
                    mPlayDeviceStatus.clear();
                    for (Device dv : playDevices) {
                        String UDN = dv.getUDN();
                        RenderController renderCP = playDVStatus.get(UDN);
                        if (null != renderCP) {
                            if (!renderCP.isRenderSub()) {
                                mPlayDevices.add(dv);
                                mPlayDeviceStatus.put(UDN, renderCP);
                            }
                        } 
                    }
                    RenderController renderCP = playDVStatus.get("localPlayer");
                    if (null != renderCP) {
                        mPlayDeviceStatus.put("localPlayer", renderCP);
                    }
                    // The adapter is set again after the change notice, so the pager rebuilds its
                    // pages through instantiateItem. The tabs are rebound to pick up the new
                    // titles.
                    mPagerAdapter.notifyDataSetChanged();
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPagerTabs.setViewPager(mViewPager);
                    // Order matters: the index is recomputed from the UDN before
                    // showReloadDialog's delayed runnable selects it.
                    getPresetPageIndex();
                    showReloadDialog();
                    break;
                }
                default :
                break;

            }
        }
    };

    private void logshow(String log) {
        // Every message is logged at error level.
        Log.e(TAG, log);
    }
}
