/*
 * Shows the list of discovered speakers with their play and sync state, and drives two operations:
 * grouping one speaker under another, and removing a speaker from a group. loadDeviceList rebuilds
 * three parallel collections from DLNAContainer and RenderUtils: device rows, a RenderController
 * per row key and a DeviceParam per row key. It appends each sync main's sub speakers right after
 * it, and notifyAdapterDataSetChange hands the result to the adapter. Refreshes come from
 * broadcasts, a device-change listener, handler messages and a 10-second loop started in onResume
 * and stopped in onPause. Each operation shows a progress dialog, sets mListItemIsDragging to hold
 * refreshes, and posts a delayed failure message that a later refresh or result message cancels
 * once it confirms the outcome.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.adapter.DeviceAdapter;
import com.quavidex.wifiaudio.base.DeviceSlaveInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.entity.DeviceSlaveEntity;
import com.quavidex.wifiaudio.http.DevicesSync;
import com.quavidex.wifiaudio.playcontrol.MManager;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.MacUtils;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class DeviceManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = DeviceManageActivity.class.getSimpleName();
    private Receiver mReceiver;
    /**
     * Always true here, so loadDeviceList lists only renderers whose isRenderSub() is false; sub
     * speakers appear only as rows synthesized from a sync main's sub list.
     */
    public static final boolean HIDE_RENDER_SUB= true;
    
    /**
     * While true, notifyAdapterDataSetChange skips both the rebuild and the adapter update. It is
     * set at the start of a group or removal operation and cleared by the handler on that
     * operation's success, failure or timeout message.
     */
    private boolean mListItemIsDragging = false;

    /**
     * Row order for the adapter: each listed main or standalone device, followed by the
     * synthesized rows of its sub speakers. mDvPlayState and mDVsManager are keyed by UDN for real
     * devices and by IP for synthesized sub rows.
     */
    private ArrayList<Device> mDevices = new ArrayList<Device>();
    private ProgressDialog mProgressDialog;
    private HashMap<String, RenderController> mDvPlayState = new HashMap<String, RenderController>();
    private HashMap<String, DeviceParam> mDVsManager = new HashMap<String, DeviceParam>();

    /**
     * Local timeout codes, posted with a delay by the operations below and removed once the
     * operation is confirmed; if one fires, the pending MAC state is cleared and a failure toast
     * is shown.
     */
    private static final int MSG_CLOSE_SYNC_DIALOG = 1001;
    private static final int MSG_CLOSE_REMOVE_DIALOG = 1002;
    private static final int MSG_PUSH_MAIN_FAIL = 1003;

    private DeviceAdapter mAdapter;
    /**
     * Created lazily by whichever operation runs first and then reused; it reports its results to
     * mHandle.
     */
    private DevicesSync mDeviceSyncCtl = null;
    /**
     * Main and sub of the current operation. getSlaveDevices and the 21050 case read
     * mSettingMainDevice, so they rely on an earlier operation having set it.
     */
    private Device mSettingMainDevice;
    private Device mSettingSubDevice;
    /**
     * True between the request to the main and its success reply, so the 21026 case can tell the
     * main's reply (go on to the sub) from the sub's reply (finish).
     */
    private boolean isPushMain = false;
    /**
     * Set in onCreate and cleared in onDestroy; updateSyncState stops its loop once it is null.
     */
    public static DeviceManageActivity mInstance = null;
    /**
     * MAC waiting to be confirmed as joined to a group; it is set from outside through
     * setSyncDevice and cleared on success or timeout.
     */
    private String mSyncDeviceMac = null;
    /**
     * MAC being removed and the UDN of its main. While mRemoveDeviceMac is set,
     * notifyAdapterDataSetChange rebuilds the data but does not update the adapter, so the row
     * stays visible until removal is confirmed.
     */
    private String mRemoveDeviceMac = null;
    private String mRemoveDeviceParentUdn = null;

    /**
     * Receives both the local timeout codes and the DevicesSync result codes, which appear as
     * literal numbers named in the log lines. It then maps low codes onto MManager.MessageType by
     * ordinal.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case MSG_CLOSE_SYNC_DIALOG:
                logshow("MSG_CLOSE_SYNC_DIALOG");
                mSyncDeviceMac = null;
                DLNAContainer.getInstance().clearSyncDevice();
                closePrgDlgAndShowThoast(R.string.sync_play_fail);
                mListItemIsDragging = false;
                break;
            case MSG_CLOSE_REMOVE_DIALOG:
                logshow("MSG_CLOSE_REMOVE_DIALOG");
                mRemoveDeviceMac = null;
                mRemoveDeviceParentUdn = null;
                closePrgDlgAndShowThoast(R.string.play_alone_fail);
                mListItemIsDragging = false;
                break;
            case MSG_PUSH_MAIN_FAIL:
                logshow("MSG_PUSH_MAIN_FAIL");
                DLNAContainer.getInstance().clearSyncDevice();
                mListItemIsDragging = false;
                mSyncDeviceMac = null;
                closePrgDlgAndShowThoast(R.string.sync_play_fail);
                break;
            // Sync set succeeded. On the main's reply isPushMain is still true, so the sub request
            // is sent and the 20-second main timeout is cancelled. The sub's reply lands in the
            // else branch because pushSubDeviceJson has already cleared isPushMain.
            case 21026:
                logshow("MSG_SET_DEVICES_SYNC_SUCC");
                if (isPushMain) {
                    pushSubDeviceJson();
                    mHandle.removeMessages(MSG_PUSH_MAIN_FAIL);
                } else {
                    mListItemIsDragging = false;
                }
                break;
            case 21048:
                logshow("MSG_GET_DEVICES_SYNC_INFO_SUCC");
                // The result list travels as a Serializable in the message bundle. A null list
                // ends handling here, which also skips the MManager dispatch below.
                List<DeviceSlaveInfo> slave = (List<DeviceSlaveInfo>) bundle
                        .getSerializable("deviceInfo");
                if (slave == null) {
                    logshow("slave is null");
                    return;
                }
                int count = slave.size();
                ArrayList<DeviceSlaveEntity> mSubDevices = new ArrayList<DeviceSlaveEntity>();
                getSlaveDevices(count, slave, mSubDevices);
                mListItemIsDragging = false;
                // The join is confirmed if the pending MAC is among the connected subs reported.
                // The 60-second timeout is removed so it cannot show a failure afterwards.
                if (mSyncDeviceMac!=null) {
                    for(DeviceSlaveEntity entity:mSubDevices){
                        if (MacUtils.equal(entity.getMac(), mSyncDeviceMac)) {
                            closePrgDlgAndShowThoast(R.string.sync_play_success);
                            DLNAContainer.getInstance().clearSyncDevice();
                            mHandle.removeMessages(MSG_CLOSE_SYNC_DIALOG);
                            mSyncDeviceMac = null;
                            break;
                        }
                    }
                }
                break;
            case 21050:
                logshow("MSG_GET_DEVICES_SYNC_INFO_FAIL");
                // Marks the current main as no longer a sync main when its sub list could not be
                // read.
                HashMap<String, RenderController> renderCPs = RenderUtils
                        .getPlayDevicesState();
                RenderController mainRender = renderCPs.get(mSettingMainDevice
                        .getUDN());
                mListItemIsDragging = false;
                mainRender.setSyncMain(false);
                break;
            case 21051:
                logshow("MSG_REMOVE_DEVICES_SYNC_SUCC");
                mListItemIsDragging = false;
                break;
            case 21052:
                logshow("MSG_REMOVE_DEVICES_SYNC_FAIL");
                closePrgDlgAndShowThoast(R.string.play_alone_fail);
                mListItemIsDragging = false;
                break;
            case 21027:
                logshow("MSG_SET_DEVICES_SYNC_FAIL");
                mHandle.removeMessages(MSG_PUSH_MAIN_FAIL);
                DLNAContainer.getInstance().clearSyncDevice();
                mListItemIsDragging = false;
                closePrgDlgAndShowThoast(R.string.sync_play_fail);
                break;
            }
            // Codes at or above the enum's value count are not mapped, so no out-of-range ordinal
            // is indexed. For example, with 30 enum values, 21026 skips this block, while a
            // message whose what is 5 maps to values()[5].
            if (msg.what<MManager.MessageType.values().length) {
                MManager.MessageType mt = MManager.MessageType.values()[msg.what];
                switch (mt) {
                case MSG_UPDATE_DEVICE_PARAM:
                    boolean updateAll = (Boolean) msg.obj;
                    notifyAdapterDataSetChange(updateAll);
                    break;
                // Any dialog still open is dismissed first, so mProgressDialog refers to one
                // dialog at a time. The new dialog is not cancelable, so it stays until
                // closePrgDlgAndShowThoast or another show message dismisses it.
                case MSG_SHOW_PROGRESS_DIALOG:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    mProgressDialog = new ProgressDialog(
                            DeviceManageActivity.this,
                            R.style.customer_progress_dialog);
                    mProgressDialog.setMessage(getString(R.string.please_wait));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    break;
                }
            }
        };
    };

    /**
     * Collects the hosts of connected slaves into mSubDevices and drops the first entry whose IP
     * equals the literal address. If the reported count is above zero and the main has a renderer,
     * it stores the list on that renderer and refreshes. For example, three slaves with two
     * connected yield two entries, while count stays 3.
     */
    private void getSlaveDevices(int count, List<DeviceSlaveInfo> slave,
            ArrayList<DeviceSlaveEntity> mSubDevices) {
        HashMap<String, RenderController> renderCPs = RenderUtils
                .getPlayDevicesState();
        RenderController mainRender = renderCPs.get(mSettingMainDevice
                .getUDN());
        for (DeviceSlaveInfo subIP : slave) {
            if (subIP.getConnected()) {
                mSubDevices.add(subIP.getHost());
            }
        }

        for (DeviceSlaveEntity entity : mSubDevices) {
            if (entity.getIp().equals("10.10.10.254")) {
                // The removal inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                mSubDevices.remove(entity);
                break;
            }
        }

        if (count > 0 && mainRender != null) {
            mainRender.updateSyncState(mSubDevices);
            notifyAdapterDataSetChange(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a refresh that repeats every 10 seconds until onPause removes the
        // pending runnable.
        updateSyncState();
    }

    @SuppressWarnings({"rawtypes",})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        super.onCreate(savedInstanceState);

        mInstance = this;

        LinearLayout title = (LinearLayout) findViewById(R.id.single_title);
        title.setVisibility(View.VISIBLE);
        LinearLayout mulretitle = (LinearLayout)  findViewById(R.id.double_title);
        mulretitle.setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.tv_title);
        titleTxt.setText(R.string.device_manager);

        ImageView left = (ImageView)  findViewById(R.id.img_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView ivAuto = (ImageView) findViewById(R.id.img_right);  
        ivAuto.setImageResource(R.drawable.devicemanage_add_device);

        RelativeLayout rlPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        rlPlaystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen and passes the current number of known devices as the
                // size extra.
                DLNAContainer instance = DLNAContainer.getInstance();
                List<Device> deviceList = instance.getDevices();
                Intent mainIntent = new Intent(DeviceManageActivity.this, SearchAudioActivity.class);
                mainIntent.putExtra("from", "addDevice");
                mainIntent.putExtra("size", deviceList.size());
                startActivity(mainIntent);
            }
        });

        ListView dvsList = (ListView) findViewById(R.id.list_device);
        mAdapter = new DeviceAdapter(this);
        loadDeviceList();
        mAdapter.updateDeviceAdapter(mDevices, mDvPlayState, mDVsManager, true);
        dvsList.setAdapter(mAdapter);
        dvsList.setOnItemClickListener(this);

        // Device changes are posted to mHandle as a partial refresh, with updateAll false.
        DLNAContainer.getInstance().setDeviceChangeListener(
                new DLNAContainer.DeviceChangeListener() {
                    @Override
                    public void onDeviceChange(Device device) {
                        MManager.sendMessage(mHandle,
                                MManager.MessageType.MSG_UPDATE_DEVICE_PARAM,
                                false);
                    }
                });

        // Registered here and unregistered in onDestroy. Four actions go through mHandle as
        // messages; the wireless-channel action refreshes directly in onReceive.
        mReceiver = new Receiver ();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.dlna.updateDevice");
        filter.addAction("com.quavidex.wifiaudio.playerSwicthMusic");
        filter.addAction("com.quavidex.wifiaudio.devicePlayStatus");
        filter.addAction(ACTION_ADD_PLAYDEVICE);
        filter.addAction("ACTION_AUDIO_WIRELESSCHANNEL");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh; the next onResume starts it again.
        mHandle.removeCallbacks(mUpdateSyncStateRunnable);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        mHandle.removeCallbacks(mUpdateSyncStateRunnable);
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taps past the end of mDevices are ignored. Only real rows have no sub-UDN, so a tap on a
        // synthesized sub row does nothing.
        if (position <= mDevices.size() - 1) {
            String udn = mDevices.get(position).getUDNSub();
            if (udn == null) {
                String ip = mDevices.get(position).getDeviceIPAddress();
                logshow(mDevices.get(position).getFriendlyName() + " select!!!");
                Intent playActIntent = new Intent(DeviceManageActivity.this,
                        PlayActivity.class);
                playActIntent.putExtra("DEVICE_PLAYER_IP", ip);
                startActivity(playActIntent);
            }

        }
    }

    /**
     * Rebuilds the three collections from a snapshot of DLNAContainer's devices. The params of
     * existing sub rows are saved first, keyed by IP, and reused so values such as volume survive
     * the rebuild. The same pass confirms pending join and removal operations by looking for their
     * MAC under each sync main, then toggles the empty-list view.
     */
    private void loadDeviceList() {
        @SuppressWarnings("unchecked")
        ArrayList<Device> devices = (ArrayList<Device>) DLNAContainer
                .getDevices();
        ArrayList<Device> deviceList = new ArrayList<Device>();
        deviceList.clear();
        deviceList.addAll(devices);
        HashMap<String, RenderController> renderCPs = RenderUtils
                .getPlayDevicesState();
        ConcurrentHashMap<String, DeviceParam> DVsManager = RenderUtils
                .getDevicesManager();

        // Must run before the clear below, or the sub rows' params would be lost.
        HashMap<String, DeviceParam> subDVBackUp = new HashMap<String, DeviceParam>();
        subDVBackUp.clear();
        for (Device dv : mDevices) {
            String udn = dv.getUDNSub();
            if (udn != null) {
                subDVBackUp.put(udn, mDVsManager.get(udn));
            }
        }

        mDevices.clear();
        mDvPlayState.clear();
        mDVsManager.clear();

        synchronized (this) {
            for (int i = 0; i < deviceList.size(); i++) {
                logshow("deviceList.size()" + deviceList.size());
                Device mDevice = deviceList.get(i);
                // A null entry stops the whole rebuild, leaving the collections partly filled and
                // the empty view unchanged.
                if (mDevice == null) {
                    return;
                }
                String UDN = mDevice.getUDN();
                RenderController renderCP = renderCPs.get(UDN);
                
                // Starts renderer creation for an unknown device. renderCP is still null in this
                // pass, so the device can appear only on a later refresh, once RenderUtils holds a
                // controller for its UDN.
                if (renderCP == null) {
                   logshow("renderCP == null");
                  reCreatRenderControl(mDevice);
                }
                
                if(HIDE_RENDER_SUB){
                    if (renderCP!=null&&!renderCP.isRenderSub()) {
                        mDevices.add(mDevice);
                        mDvPlayState.put(UDN, renderCP);
                        mDVsManager.put(UDN, DVsManager.get(UDN));
                    }
                }

                if (renderCP != null && renderCP.isSyncMain()) {
                    ArrayList<DeviceSlaveEntity> subDevices = renderCP
                            .getSubDevices();
                    logshow("subDevices:" + subDevices.size());
                    for (DeviceSlaveEntity subEntity : subDevices) {

                        // Sub entities are keyed by IP here: the IP serves as the row's sub-UDN,
                        // its sub address, and its key in mDvPlayState and mDVsManager.
                        String udn = subEntity.getIp();

                        Device device = new Device();
                        device.setFriendlyNameSub(subEntity.getName());
                        device.setUDNSub(udn);
                        device.setDeviceIPAddressSub(udn);

                        mDevices.add(device);
                        RenderController subRender = new RenderController(device);
                        subRender.setSyncSub(true);
                        subRender.setSyncSubDevice(subEntity);
                        // A pending join is confirmed as soon as its MAC shows up under any sync
                        // main.
                        if (mSyncDeviceMac!=null&&MacUtils.equal(mSyncDeviceMac, subEntity.getMac())) {
                            mListItemIsDragging = false;
                            closePrgDlgAndShowThoast(R.string.sync_play_success);
                            DLNAContainer.getInstance().clearSyncDevice();
                            mHandle.removeMessages(MSG_CLOSE_SYNC_DIALOG);
                            mSyncDeviceMac = null;
                        }
                        mDvPlayState.put(udn, subRender);
                        // Reuses the saved param for this IP. Otherwise it builds a new one from
                        // the entity, where Integer.valueOf throws NumberFormatException on
                        // non-numeric volume text.
                        DeviceParam para = subDVBackUp.get(udn);
                        if (para != null) {
                            mDVsManager.put(udn, para);
                        } else {
                            para = new DeviceParam(device, true);
                            para.updateVolume(Integer.valueOf(subEntity
                                    .getMvolume()));
                            para.setDeviceMac(subEntity.getMac());
                            mDVsManager.put(udn, para);
                        }
                        para.updateParam();
                    }
                    ArrayList<String> macList = new ArrayList<String>();

                    // A removal is pending against this main. While the MAC is still among its
                    // subs, continue leaves the pending state in place; once the MAC is gone,
                    // removal is reported as done and the 30-second timeout is cancelled.
                    if (mRemoveDeviceParentUdn!=null&&mRemoveDeviceParentUdn.equals(UDN) && mRemoveDeviceMac!=null) {
                        for (DeviceSlaveEntity entity : subDevices) {
                            macList.add(entity.getMac());
                        }
                        if (macList.contains(mRemoveDeviceMac)) {
                            continue;
                        }else{
                            closePrgDlgAndShowThoast(R.string.play_alone_success);
                            mHandle.removeMessages(MSG_CLOSE_REMOVE_DIALOG);
                            mRemoveDeviceMac = null;
                            mRemoveDeviceParentUdn = null;
                        }
                    }

                } else if (renderCP != null && !renderCP.isSyncMain()) {
                    // A main that is not a sync main has no subs, so a removal pending against it
                    // counts as done.
                    if (mRemoveDeviceMac!= null && mRemoveDeviceParentUdn!=null&&mRemoveDeviceParentUdn.equals(UDN)) {
                        closePrgDlgAndShowThoast(R.string.play_alone_success);
                        mHandle.removeMessages(MSG_CLOSE_REMOVE_DIALOG);
                        mRemoveDeviceMac =  null;
                        mRemoveDeviceParentUdn =  null;
                    }

                }

            }
        }
        // The empty view shows only when no row was added, including when every device lacked a
        // renderer in this pass.
        TextView empty = (TextView) findViewById(R.id.emptyDevice);
        if(mDevices.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by updateSyncState to repeat itself, which gives the 10-second refresh cycle.
     */
    Runnable mUpdateSyncStateRunnable = new Runnable() {
        
        @Override
        public void run() {
            updateSyncState();
        }
    };

    /**
     * 刷新列表UI
     */
    public void notifyAdapterDataSetChange(boolean updateAll) {
        // 拖拽列表时取消刷新ui
        logshow("mListItemIsDragging:" + mListItemIsDragging);
        // loadDeviceList may clear mRemoveDeviceMac on confirmation, so the check below sees the
        // new value. With a removal pending and the MAC already gone, loadDeviceList nulls it and
        // the same call updates the adapter; with the MAC still listed, only the data is rebuilt.
        if (mAdapter != null && !mListItemIsDragging) {
            loadDeviceList();
            if(mRemoveDeviceMac == null){
                mAdapter.updateDeviceAdapter(mDevices, mDvPlayState, mDVsManager, updateAll);
                mAdapter.notifyDataSetChanged();
            }
           
        }
    }

    /**
     * Lets outside code hold or release list refreshes.
     */
    public void setListItemIsDragging(boolean isDragging) {
        this.mListItemIsDragging = isDragging;
    }
    
    /**
     * First step of grouping subUDN under mainUDN. It fails at once with a toast if either
     * renderer is unknown or the main reports getIsMax(). Otherwise it drops the sub from
     * DLNAContainer, marks it as the sync device, shows the dialog, arms the 20-second
     * MSG_PUSH_MAIN_FAIL and sends mode 0 to the main's IP; the 21026 reply goes on to
     * pushSubDeviceJson.
     */
    public void pushMainDeviceJson(String mainUDN, String subUDN) {
        HashMap<String, RenderController> renderCPs = RenderUtils
                .getPlayDevicesState();
        if (renderCPs.get(mainUDN) == null || renderCPs.get(subUDN) == null) {
            ToastUI.showShort(R.string.sync_device_play_fail);
            mListItemIsDragging = false;
        } else if (renderCPs.get(mainUDN).getIsMax()) {
            ToastUI.showShort(R.string.sync_device_play_max);
            mListItemIsDragging = false;
        } else {
            isPushMain = true;
            mListItemIsDragging = true;
            DLNAContainer.getInstance().deleteDevice(subUDN);
            DLNAContainer.getInstance().setSyncDevice(subUDN);
            logshow("subUDN: " + subUDN);
            MManager.sendMessage(mHandle,
                    MManager.MessageType.MSG_SHOW_PROGRESS_DIALOG, null);
            mHandle.sendEmptyMessageDelayed(MSG_PUSH_MAIN_FAIL, 20000);
            mSettingMainDevice = renderCPs.get(mainUDN).getDevice();
            mSettingSubDevice = renderCPs.get(subUDN).getDevice();
            if (mDeviceSyncCtl == null) {
                mDeviceSyncCtl = new DevicesSync(DeviceManageActivity.this,
                        mHandle);
            }
            try {
                mDeviceSyncCtl.setDevicesSyncEx(mSettingMainDevice
                        .getDeviceIPAddress(), 0, "", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Second step, run from the 21026 case. It sends mode 1 with the main's SSID to the sub's IP
     * and arms the 60-second MSG_CLOSE_SYNC_DIALOG, which is cancelled once the sub's MAC is seen.
     * It depends on both devices being set by pushMainDeviceJson and on a DeviceParam for the main
     * existing in mDVsManager.
     */
    public void pushSubDeviceJson() {
        mHandle.sendEmptyMessageDelayed(MSG_CLOSE_SYNC_DIALOG, 60000);
        isPushMain = false;
        String subIP = mSettingSubDevice.getDeviceIPAddress();
        String mainUdn = mSettingMainDevice.getUDN();
        DeviceParam dv = (DeviceParam) mDVsManager.get(mainUdn);
        if (mDeviceSyncCtl == null) {
            mDeviceSyncCtl = new DevicesSync(DeviceManageActivity.this, mHandle);
        }
        try {
            mDeviceSyncCtl.setDevicesSyncEx(subIP, 1, dv.getDeviceSsid(), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logshow("subIP:" + subIP);
        logshow("ssid:" + dv.getDeviceSsid());

    }

    /**
     * Starts removing the sub with deviceMac from mainUDN's group. The dialog and the 30-second
     * timeout are armed before the renderer check, so for an unknown main the toast shows and the
     * timeout later closes the dialog. The request goes to the main's IP taken from mDvPlayState,
     * and loadDeviceList confirms the result.
     */
    public void removeSubDevice(String mainUDN, String deviceMac) {
        mListItemIsDragging = true;
        mRemoveDeviceMac = deviceMac;
        mRemoveDeviceParentUdn = mainUDN;
        MManager.sendMessage(mHandle,
                MManager.MessageType.MSG_SHOW_PROGRESS_DIALOG, null);
        mHandle.sendEmptyMessageDelayed(MSG_CLOSE_REMOVE_DIALOG, 30000);
        HashMap<String, RenderController> renderCPs = RenderUtils
                .getPlayDevicesState();
        if (renderCPs.get(mainUDN) == null) {
            Toast.makeText(this, R.string.play_alone_device_fail,
                    Toast.LENGTH_LONG).show();
        } else {
            mSettingMainDevice = renderCPs.get(mainUDN).getDevice();
            String mainIP = mDvPlayState.get(mainUDN).getDevice()
                    .getDeviceIPAddress();
            if (mDeviceSyncCtl == null) {
                mDeviceSyncCtl = new DevicesSync(DeviceManageActivity.this,
                        mHandle);
            }
            try {
                mDeviceSyncCtl.removeSyncDevicesByMac(mainIP, deviceMac);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSettingSubDevice = null;
            logshow("subIP:" + mainIP);
            logshow("mac:" + deviceMac);
        }
    }

    /**
     * Maps each registered action onto a refresh. Device updates refresh with updateAll false;
     * music switch, play status and added-device broadcasts refresh with updateAll true.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null||intent.getAction()==null)
                return;

            String action = intent.getAction();
            if (action.equals("com.quavidex.dlna.updateDevice")) {
                MManager.sendMessage(mHandle,
                        MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, false);
            } else if (action.equals("com.quavidex.wifiaudio.playerSwicthMusic")) {
                MManager.sendMessage(mHandle,
                        MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, true);
            } else if (action.equals("com.quavidex.wifiaudio.devicePlayStatus")) {
                MManager.sendMessage(mHandle,
                        MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, true);
            } else if (action.equals(ACTION_ADD_PLAYDEVICE)) {
                MManager.sendMessage(mHandle,
                        MManager.MessageType.MSG_UPDATE_DEVICE_PARAM, true);
            } else if (intent.getAction().equals("ACTION_AUDIO_WIRELESSCHANNEL")) {
                notifyAdapterDataSetChange(false);
            }
        }
    }

    /**
     * A string ID of 0 dismisses the dialog without showing a toast.
     */
    private void closePrgDlgAndShowThoast(int StringID) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (StringID != 0) {
            ToastUI.showShort(StringID);
        }
    }

    public static DeviceManageActivity getmInstance() {
        return mInstance;
    }

    /**
     * Runs one refresh, asks RenderUtils to update device params, then reposts itself after 10
     * seconds. The null check on mInstance ends the cycle after onDestroy.
     */
    private void updateSyncState() {
        if (mInstance!=null) {
            notifyAdapterDataSetChange(false);
            RenderUtils.updateDevicesParam();
            mHandle.postDelayed(mUpdateSyncStateRunnable,10000);
        }
    }

    public void setSyncDevice(String mSelectDevice) {
        this.mSyncDeviceMac = mSelectDevice;
    }

    /**
     * Sets only the MAC. loadDeviceList confirms a removal only when mRemoveDeviceParentUdn is
     * also set, which removeSubDevice does, but adapter updates are held as soon as the MAC alone
     * is set.
     */
    public void setRemoveDevice(String mRemoveDeviceMac) {
        this.mRemoveDeviceMac  = mRemoveDeviceMac;
    }
    
    private void logshow(String log) {
        // Every log line is written at error level.
        Log.e(TAG, log);
    }

    /**
     * Broadcast by mHandler after a device is added; Receiver turns it into a refresh with
     * updateAll true.
     */
    private final static String ACTION_ADD_PLAYDEVICE = "com.quavidex.wifiaudio.addPlayDevice";

    // Registers a newly added play device with its render controller and announces it by broadcast
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Maps msg.what to MManager.MessageType by ordinal; only MSG_ADD_NEW_PLAY_DEVICE is
            // acted on.
            MManager.MessageType mt = MManager.MessageType.values()[msg.what];
            switch (mt) {
            case MSG_ADD_NEW_PLAY_DEVICE:
                Device device = (Device) msg.obj;
                // The device is registered and given a controller with its state initialized
                // before the broadcast, so the refresh the broadcast triggers finds a renderer for
                // it.
                RenderUtils.addPlayDevice(device);
                RenderController renderCP = new RenderController(null,
                        device, null, 0, 0);
                RenderUtils.addPlayDevicesState(device, renderCP);
                renderCP.initDeviceState();

                Intent intent = new Intent(ACTION_ADD_PLAYDEVICE);
                Context cxt = WifiAudioAplication.getInstance()
                        .getApplicationContext();
                cxt.sendBroadcast(intent);
                break;
            }
        };
    };

    /**
     * Adds the device to RenderUtils' manager and passes mHandler to updatePlayDevice, so any
     * message sent to that handler is dispatched by mHandler's handleMessage.
     */
    private void reCreatRenderControl(Device device) {
        RenderUtils.devicesManagerAddDevice(device);
        RenderUtils.updatePlayDevice(device,  mHandler);
    }
    

}
