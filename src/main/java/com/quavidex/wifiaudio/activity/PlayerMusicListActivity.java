/*
 * Shows a tabbed ViewPager with one music-list page per playback device, plus a page for the local
 * player. onCreate and the MSG_ADD_NEW_PLAY_DEVICE branch of mHandler rebuild the same two
 * collections from RenderUtils. Each keeps only devices whose controller exists and is not a sub
 * render, then adds the "localPlayer" controller. A broadcast on the addPlayDevice action routes
 * through mHandler, which rebuilds the pages, maps the remembered device UDN back to a page index
 * and calls showReloadDialog. That call shows a progress dialog, selects the preset tab after 50
 * ms and dismisses the dialog after 300 ms.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.fragment.PlayerMusicListFragment;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.ViewPagerTabs;

import java.util.ArrayList;
import java.util.HashMap;

import org.cybergarage.upnp.Device;

/**
 * Forwards every ViewPager scroll callback to the tab strip and records which device the selected
 * page belongs to.
 */
public class PlayerMusicListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPagerTabs mViewPagerTabs;
    private ViewPagerAdapter mPagerAdapter;
    private static final String TAG = PlayerMusicListActivity.class.getSimpleName();
    /**
     * Page order follows this list: page i below its size shows device i, and page size() is the
     * local player page.
     */
    public ArrayList<Device> mPlayDevices = new ArrayList<Device>();
    /**
     * Keyed by device UDN plus "localPlayer", so its size is mPlayDevices.size() plus one when a
     * local controller exists; getCount relies on that.
     */
    private HashMap<String, RenderController> mPlayDeviceStatus = new HashMap<String, RenderController>();
    /**
     * Static, so the selected device UDN is shared by every instance of this activity;
     * "localPlayer" marks the local page and null means no selection.
     */
    private static String mPresetDeviceUDN = null;
    /**
     * -1 means no preset; setCurrentTab shows page 0 for it.
     */
    private int mPresetPageIndex = -1;

    private ProgressDialog mProgressDlg;
    private Receiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_player_music_list);
        // null is passed instead of savedInstanceState, so no saved state reaches the superclass.
        super.onCreate(null);
        //init playdevices
        ArrayList<Device> playDevices = RenderUtils.getPlayDevices();
        HashMap<String, RenderController> playDVStatus = RenderUtils.getPlayDevicesState();

        mPlayDevices.clear();
        mPlayDeviceStatus.clear();
        String UDN;
        RenderController renderCP;
        // Example: devices A and B where B's controller reports isRenderSub, plus a local
        // controller: the map holds A and localPlayer, giving page 0 = A and page 1 = local.
        for (Device dv : playDevices) {
            UDN = dv.getUDN();
            renderCP = playDVStatus.get(UDN);
            if (renderCP != null && !renderCP.isRenderSub()) {
                mPlayDevices.add(dv);
                mPlayDeviceStatus.put(UDN, renderCP);
            }
        }
        renderCP = playDVStatus.get("localPlayer");
        if (renderCP != null)
            mPlayDeviceStatus.put("localPlayer", renderCP);
        // Not applied now; the runnable posted by showReloadDialog selects this page 50 ms later.
        int pageIndex = getIntent().getIntExtra("com.quavidex.wifiaudio.pageIndex", 0);

        //parent title
        ((LinearLayout) findViewById(R.id.single_title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.play_list);
        ((LinearLayout) findViewById(R.id.double_title)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_right)).setVisibility(View.GONE);
        ImageView left = (ImageView) findViewById(R.id.img_left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //ViewPager
        mViewPager = (ViewPager) findViewById(R.id.playerPager);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        //ViewPagerTab
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.playerPagerTab);
        mViewPagerTabs.setViewPager(mViewPager);
        mPresetPageIndex = pageIndex;

        // Registered here and unregistered in onDestroy, so the two must stay paired.
        mReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("com.quavidex.wifiaudio.addPlayDevice");
        registerReceiver(mReceiver, filter);
        showReloadDialog();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        mPresetPageIndex = position;
        // Stores the page as a UDN rather than an index, so getPresetPageIndex can find the same
        // device after the list is rebuilt in a different order.
        if (position >= mPlayDevices.size() && mPlayDeviceStatus.get("localPlayer") != null) {
            mPresetDeviceUDN = "localPlayer";
        } else if (mPlayDevices.size() > 0) {
            mPresetDeviceUDN = mPlayDevices.get(position).getUDN();
        } else {
            mPresetDeviceUDN = null;
        }
    }

    /**
     * ViewPager clamps setCurrentItem to the adapter's range, so the UDN is read through
     * getCurrentItem rather than tabIndex.
     */
    private void setCurrentTab(int tabIndex) {
        if (tabIndex == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(tabIndex, false);
        }
        mPresetPageIndex = tabIndex;
        if (tabIndex >= mPlayDevices.size() && mPlayDeviceStatus.get("localPlayer") != null) {
            mPresetDeviceUDN = "localPlayer";
        } else if (mPlayDevices.size() > 0) {
            mPresetDeviceUDN = mPlayDevices.get(mViewPager.getCurrentItem()).getUDN();
        } else {
            mPresetDeviceUDN = null;
        }
    }

    private void showReloadDialog() {
        // Both runnables are posted before the dialog is shown but run only after the delays. The
        // 300 ms one dismisses whatever dialog mProgressDlg holds at that moment.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                setCurrentTab(mPresetPageIndex);
            }
        }, 50);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mProgressDlg != null) {
                    mProgressDlg.dismiss();
                    mProgressDlg = null;
                }
            }
        }, 300);

        // A dialog left by an earlier call is closed first, so only one is ever shown.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

        mProgressDlg = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setMessage(getString(R.string.update_waiting));
        mProgressDlg.show();
    }

    /**
     * Example: with [A, B] and B selected (index 1), removing A rebuilds the list as [B], and this
     * returns 0. A UDN not in the list, or without a controller, falls back to 0, and
     * "localPlayer" maps to the page after the last device. A null UDN leaves the index untouched.
     */
    public int getPresetPageIndex() {
        if (mPresetDeviceUDN != null)
            if (mPresetDeviceUDN.equals("localPlayer")) {
                mPresetPageIndex = mPlayDevices.size();
            } else {
                RenderController renderCP = mPlayDeviceStatus.get(mPresetDeviceUDN);

                if (renderCP != null)
                    mPresetPageIndex = mPlayDevices.indexOf(renderCP.getDevice());
                else
                    mPresetPageIndex = 0;
                if (-1 == mPresetPageIndex) {
                    mPresetPageIndex = 0;
                }

            }
        return mPresetPageIndex;
    }

    /**
     * Tags fragments by device so a rebuilt, reordered list still finds each device's existing
     * fragment.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow position, not device.
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            PlayerMusicListFragment fragment = null;
            RenderController renderCP;

            // With an empty map the local lookup finds nothing, so the single fallback page gets a
            // controller built from null arguments.
            if (mPlayDeviceStatus.size() == 0) {
                renderCP = mPlayDeviceStatus.get("localPlayer");
                if (renderCP == null) {
                    renderCP = new RenderController(null, null, null, 0, 0);
                }
                fragment = new PlayerMusicListFragment(renderCP.getMusicList(), renderCP, position);
            } else {
                renderCP = mPlayDeviceStatus.get("localPlayer");
                // Example: map {A, localPlayer} of size 2: position 1 takes the local controller,
                // and position 0 takes A's. If neither branch matches, renderCP keeps the local
                // lookup, which may be null.
                if (position == mPlayDeviceStatus.size() - 1 && renderCP != null) {
                    renderCP = mPlayDeviceStatus.get("localPlayer");
                } else if (position < mPlayDeviceStatus.size() && position < mPlayDevices.size()) {
                    renderCP = mPlayDeviceStatus.get(mPlayDevices.get(position).getUDN());
                }
                if (renderCP != null) {
                    fragment = new PlayerMusicListFragment(renderCP.getMusicList(), renderCP, position);
                } else {
                    // getItem then returns null, and instantiateItem adds nothing.
                    logshow("create fragment fail, renderCP is null!");
                }
            }

            return fragment;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tags are container id plus device UDN, or "localPlayer" plus position for the local
            // page. A page therefore reattaches its own device's fragment even after positions
            // shift.
            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();

            String name = "";
            if (position < mPlayDevices.size())
                name = container.getId() + ":" + mPlayDevices.get(position).getUDN();
            else
                name = container.getId() + ":" + "localPlayer" + position;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null) {
                // If it already exists in our FragmentManager, then we
                // simply attach it to make it active.
                if (position < mPlayDevices.size())
                    logshow("Attaching item #" + name + ": " + mPlayDevices.get(position).getFriendlyName());
                else
                    logshow("Attaching item #" + name + ": " + name);
                fragTransaction.attach(fragment);
            } else {
                // If it doesn't exist yet, then we add it
                fragment = getItem(position);
                if (position < mPlayDevices.size())
                    logshow("Adding item #" + name + ": " + mPlayDevices.get(position).getFriendlyName());
                else
                    logshow("Adding item #" + name + ": " + name);
                if (fragment != null) {
                    fragTransaction.add(container.getId(), fragment, name);
                }
            }
            // Each item commits its own transaction, and commitAllowingStateLoss avoids an
            // exception when the activity state has already been saved.
            fragTransaction.commitAllowingStateLoss();
            return fragment;
        }


        @Override
        public int getCount() {
            // At least one page, so the fallback page exists even with no controllers.
            return mPlayDeviceStatus.size() > 0 ? mPlayDeviceStatus.size() : 1;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Any position past the device list is titled as the local player.
            return (position < mPlayDevices.size() ? mPlayDevices.get(position).getFriendlyName()
                    : getResources().getText(R.string.local_player));
        }
    }

    public int getIndex() {
        // Returns the stored index without the UDN lookup that getPresetPageIndex performs.
        return this.mPresetPageIndex;
    }

    /**
     * Discards its argument, so the logshow calls produce no output.
     */
    private void logshow(String log) {
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            if (intent.getAction().equals("com.quavidex.wifiaudio.addPlayDevice")) {
                // A removed device only matters here if it is the remembered selection; the list
                // itself is rebuilt by the handler either way.
                boolean removed = intent.getBooleanExtra("removed", false);
                if (removed) {
                    String udn = intent.getStringExtra("deviceUdn");

                    if (mPresetDeviceUDN != null && mPresetDeviceUDN.equals(udn)) {
                        mPresetDeviceUDN = null;
                        // Reset so the rebuilt pager opens on the first page instead of a stale
                        // index.
                        mPresetPageIndex = 0;
                    }
                }
                // Hands the rebuild to mHandler, which was created on the thread that constructed
                // the activity, so the adapter and views are touched there.
                MManager.sendMessage(mHandler, MManager.MessageType.MSG_ADD_NEW_PLAY_DEVICE, null);
            }
        }

    }

    /**
     * Created without an explicit looper, it binds to the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // msg.what is read as a MessageType ordinal; a value outside the enum's range throws
            // here.
            MManager.MessageType messageType = MManager.MessageType.values()[msg.what];
            switch (messageType) {
                case MSG_ADD_NEW_PLAY_DEVICE: {
                    ArrayList<Device> playDevices = RenderUtils.getPlayDevices();
                    HashMap<String, RenderController> playDVStatus = RenderUtils.getPlayDevicesState();

                    mPlayDevices.clear();
                    mPlayDeviceStatus.clear();
                    String UDN;
                    RenderController renderCP;
                    for (Device dv : playDevices) {
                        UDN = dv.getUDN();
                        renderCP = playDVStatus.get(UDN);
                        if (renderCP != null && !renderCP.isRenderSub()) {
                            mPlayDevices.add(dv);
                            mPlayDeviceStatus.put(UDN, renderCP);
                        }
                    }
                    renderCP = playDVStatus.get("localPlayer");
                    if (renderCP != null)
                        mPlayDeviceStatus.put("localPlayer", renderCP);
                    // The adapter is set again and the tabs rebound so that page count and titles
                    // are rebuilt from the new collections.
                    mPagerAdapter.notifyDataSetChanged();
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPagerTabs.setViewPager(mViewPager);

                    // Called for its side effect: it updates mPresetPageIndex, which the runnable
                    // posted by showReloadDialog reads 50 ms later.
                    getPresetPageIndex();
                    showReloadDialog();
                }
                break;

                default:
                    break;
            }
        }
    };

}
