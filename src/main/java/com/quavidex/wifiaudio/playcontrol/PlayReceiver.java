/*
 * Routes the app's broadcast intents to DLNA renderers and to the phone's own player. Play intents
 * choose targets (every device, the last device, one device by IP, or a sync group whose master
 * matches) and pass each target to playDevice. playDevice creates or refreshes one
 * RenderController per UDN in RenderUtils, rewrites local files to http URLs on a per-device port,
 * stops the device, and plays again one second later. Other actions start sync play, step the
 * volume on every controlled device and on the phone, and remove devices from RenderUtils,
 * DLNAContainer and the port map. Ports sit in the static map mDevicePort keyed by UDN, so every
 * receiver instance shares them.
 */
package com.quavidex.wifiaudio.playcontrol;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAContainer;
import com.quavidex.wifiaudio.dlna.DLNAUtil;
import com.quavidex.wifiaudio.dlna.DeviceParam;
import com.quavidex.wifiaudio.service.PlayerService;
import com.quavidex.wifiaudio.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;

public class PlayReceiver extends BroadcastReceiver {
    /**
     * The lowest port handed out; later devices get the next port above it that no entry holds.
     */
    private static final int    PORT_BASE = 8089;
    /**
     * Maps UDN to port, plus "OutsideOccupied<port>" keys that reserve ports. It stays null until
     * getDevicePort or getDevicePortOccupy creates it, so the other helpers check for null first.
     */
    public static HashMap<String,Integer> mDevicePort ;
    /**
     * Target for "lastDevice" requests. It is set only when one device is picked by IP and is
     * cleared by an "allDevices" request.
     */
    public  static Device       mLastDevice;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the receiver; both the
     * delayed play runnables and MSG_ADD_NEW_PLAY_DEVICE run there.
     */
    private Handler             mHandler  = new Handler()
                                          {
                                              public void handleMessage(Message msg)
                                              {

                                                  // msg.what must be a valid ordinal of
                                                  // MManager.MessageType, or values()[...] throws.
                                                  MManager.MessageType messageType = MManager.MessageType.values()[msg.what];

                                                  switch (messageType)
                                                  {
                                                      case MSG_ADD_NEW_PLAY_DEVICE:
                                                      {
                                                          Device device = (Device) msg.obj;

                                                          LogUtils.logDlnaWch("MSG_ADD_NEW_PLAY_DEVICE","device:"+device.getUDN());
                                                          RenderUtils.addPlayDevice(device);
                                                          // A placeholder controller with no music list, port
                                                          // 0 and position 0 is registered first, and only
                                                          // then is initDeviceState called on it.
                                                          RenderController renderCP = new RenderController(null, device, null, 0, 0);

                                                          boolean state = RenderUtils.addPlayDevicesState(device, renderCP);
                                                          LogUtils.logDlnaWch("MSG_ADD_NEW_PLAY_DEVICE","addPlayDevicesState: "+state);

                                                          renderCP.initDeviceState();

                                                          // Listeners are told a renderer appeared; the
                                                          // removal path reuses this action with extras.
                                                          Intent intent = new Intent("com.quavidex.wifiaudio.addPlayDevice");
                                                          Context cxt = WifiAudioAplication.getInstance().getApplicationContext();
                                                          cxt.sendBroadcast(intent);
                                                      }
                                                          break;
                                                      default:
                                                          break;
                                                  }

                                              }
                                          };

	@Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Both play actions share this path and differ only in how the local player is started
		// inside playDevice.
		if (action.equals("com.quavidex.wifiaudio.play") || 
                action.equals("com.quavidex.wifiaudio.playLiveProgram")) {
			Device device = null;
			if (intent.getExtras() != null) {
				ArrayList<MusicInfo> musicInfoList = (ArrayList<MusicInfo>) intent.getExtras().get("musicInfoList");

				String dvIp = intent.getStringExtra("deviceIP");
                int startPoi;
                if (action.equals("com.quavidex.wifiaudio.playLiveProgram")) {
                    // phone's poi is from 0,dlna's poi is from 1
                    Log.e("jiang", "ACTION_PLAY_LIVE_PROGRAM");
                    // The intent index is 0-based and the controllers are 1-based, so listIndex 2
                    // becomes startPoi 3.
                    startPoi = intent.getIntExtra("listIndex", 0) + 1;
                } else {
                    Log.e("jiang", "MUSIC_INDEX");
                    // phone's poi is from 0,dlna's poi is from 1
                    startPoi = intent.getIntExtra("listIndex", 0) + 1;
                }

                logshow("receive play music ip = " + dvIp + " startPoi = " + startPoi);
				
				// The container's list is copied once, so every loop below walks the same
				// snapshot.
				ArrayList<Device> dvList = (ArrayList<Device>) DLNAContainer.getDevices();

				List<Device> deviceList = Collections
						.synchronizedList(new ArrayList<Device>());
				for (Device dv : dvList) {
					deviceList.add(dv);
				}
                // Every device plays on its own here, so any sync group is dissolved and the
                // remembered device is forgotten.
                if (dvIp.equals("allDevices")) {// 播放全部
                    for (Device dv : deviceList) {
                        playDevice(dv, musicInfoList, context, startPoi, action);
                        logshow("find received device = " + dvIp);
                    }
                    if (RenderUtils.getSyncDevices().size() > 0) {
                        Toast toast = Toast.makeText(context, R.string.sync_mode_off, 1);
                        toast.show();
                        RenderUtils.getSyncDevices().clear();

                    }
                    mLastDevice = null;
                } else {

                    // Replays on the remembered device and pulls it out of any sync group; if
                    // nothing is remembered, it behaves like "allDevices" except that mLastDevice
                    // stays null.
                    if (dvIp.equals("lastDevice")){ // 播放上次
                        logshow("play last device : " + dvIp);
                        if (mLastDevice != null) {
                            playDevice(mLastDevice, musicInfoList, context, startPoi, action);

                            if (mLastDevice != null && RenderUtils.isSyncDevices(mLastDevice.getUDN())) {
                                Toast toast = Toast.makeText(context, mLastDevice.getFriendlyName()
                                        + context.getString(R.string.take_off_sync_mode), 1);
                                toast.show();
                                RenderUtils.removeSyncDevice(mLastDevice.getUDN());
                            }
                        } else {
                            logshow("last device is null, play all devices!");
                            // 播放全部
                            for (Device dv : deviceList) {
                                playDevice(dv, musicInfoList, context, startPoi, action);
                                logshow("find received device = " + dvIp);
                            }
                            if (RenderUtils.getSyncDevices().size() > 0) {
                                Toast toast = Toast.makeText(context, R.string.sync_mode_off, 1);
                                toast.show();
                                RenderUtils.getSyncDevices().clear();

                            }
                        }

                    } else{

    					// The first device whose IP matches wins and is remembered. If none
    					// matches, device stays null and playDevice falls back to the local
    					// player.
    					for (Device dv : deviceList) {
    						if (dv.getDeviceIPAddress().equals(dvIp)) {
    							device = dv;
    							mLastDevice = device;
    							logshow("find received device = " + dvIp);
    							break;
    						}
    					}

                        ArrayList<String> syncDevices = RenderUtils.getSyncDevices();
                        // The sync list holds UDNs, and its first entry is the master. Only when
                        // the chosen device is that master does every member, the master included,
                        // get the same list and position.
                        if (device != null && syncDevices.size() > 0
                                && syncDevices.get(0).equals(device.getUDN())) {// 同步播放，发送给从组设备
                            for (String ip : syncDevices) {
                                // The variable is reset for each member so that a missing member
                                // isn't replaced by the previous match.
                                device = null;
                                for (Device dv : deviceList) {
                                    if (dv.getUDN().equals(ip)) {
                                        device = dv;
                                        logshow("sync play find received device = " + ip);
                                        break;
                                    }
                                }
                                if (device != null) {
                                    playDevice(device, musicInfoList, context, startPoi, action);
                                } else {
                                    logshow("sync play but device:" + ip + "already Expired!");
                                }
                            }

                        } else {

                            // device may be null here, which sends playback to the local player.
                            playDevice(device, musicInfoList, context, startPoi, action);

                            if (device != null && RenderUtils.isSyncDevices(device.getUDN())) {
                                Toast toast = Toast.makeText(context,
                                        device.getFriendlyName()
                                                + context
                                                        .getString(R.string.take_off_sync_mode),
                                        Toast.LENGTH_LONG);
                                toast.show();
                                RenderUtils.removeSyncDevice(device.getUDN());
                            }
                        }
                    }
				
				}
			}

        } else if (action.equals("com.quavidex.wifiaudio.syncPlay")) {
            // syncDeviceIPs actually carries UDNs, and the first one is the master whose state is
            // looked up by that key.
            HashMap<String, RenderController> devicesState = RenderUtils.getPlayDevicesState();
            ArrayList<Device> dvList = (ArrayList<Device>) DLNAContainer.getDevices();
            ArrayList<String> dvIPs = (ArrayList<String>) intent.getExtras().get("syncDeviceIPs");
            RenderUtils.addSyncDevice(dvIPs);
            // The master's current list and index are copied to every member, so the group resumes
            // what the master is playing.
            RenderController mainDao = devicesState.get(dvIPs.get(0));
            ArrayList<MusicInfo> musicInfoList = mainDao != null ? mainDao.getMusicList() : null;
            int startPoi = mainDao != null ? mainDao.getCurIndex() : 0;
            // With nothing playing on the master, the group is saved and a toast is shown but
            // nothing starts.
            if (mainDao == null || musicInfoList == null) {
                Toast toast = Toast.makeText(context, R.string.set_sync_success, 1);
                toast.show();
                return;

            }

            for (String ip : dvIPs) {
                Device device = null;
                for (Device dv : dvList) {
                    if (dv.getUDN().equals(ip)) {
                        device = dv;
                        logshow("sync play find received device = " + ip);
                        break;
                    }
                }
                if (device != null) {
                    playDevice(device, musicInfoList, context, startPoi, action);
                } else {
                    logshow("sync play but device:" + ip + "already Expired!");
                }
            }
            Toast toast = Toast.makeText(context, R.string.set_sync_success_and_play, 1);
            toast.show();

        } else if (action.equals("com.quavidex.wifiaudio.volumeUp")) {
			adjustVolume(true);
        } else if (action.equals("com.quavidex.wifiaudio.volumeDown")) {
			adjustVolume(false);
        } else if (action.equals("com.quavidex.dlna.removeDevice")) {
            // Clears every RenderUtils record and the container entry, but unlike the deviceUpdate
            // removal it leaves the device's port reserved in mDevicePort.
            String dvUDN = intent.getStringExtra("deviceUdn");
            RenderUtils.removePlayDevice(dvUDN);
            RenderUtils.removePlayedDevicesState(dvUDN);
            RenderUtils.removeSyncDevice(dvUDN);
            ArrayList<Device> dvList = (ArrayList<Device>) DLNAContainer.getDevices();

            for (Device dv : dvList) {
                if (dv.getUDN().equals(dvUDN)) {
                    DLNAContainer.getInstance().removeDevice(dv);
                    break;
                }
            }
        } else if (action.equals("com.quavidex.wifiaudio.deviceUpdate")){
            boolean removed = intent.getBooleanExtra("removed", false);
            // Updates flagged as non-renderers are ignored; the flag defaults to true when absent.
            boolean isRender = intent.getBooleanExtra("render", true);
            ArrayList<Device> dvList = (ArrayList<Device>) DLNAContainer.getDevices();

            if(isRender){
                if (!removed) {
                    Device device = null;
                    LogUtils.logDlnaWch("playReceiver","received broadcast ");
                    String udn = intent.getStringExtra("deviceUdn");
                    // The device may already have left the container between the broadcast and
                    // this lookup.
                    for (Device dv : dvList) {
                        if (dv.getUDN().equals(udn)) {
                            device = dv;
                            break;
                        }
                    }
                    if(device != null){
                        LogUtils.logDlnaWch("playReceiver","add device start "+device.getUDN());
                        // The device is registered in the devices manager, which adjustVolume
                        // reads. mHandler, whose only handled message is MSG_ADD_NEW_PLAY_DEVICE,
                        // is then passed along with the device.
                        RenderUtils.devicesManagerAddDevice(device);
                        RenderUtils.updatePlayDevice(device, mHandler);
                        LogUtils.logDlnaWch("playReceiver","add device stop "+device.getUDN());

                    }else{
                        LogUtils.logDlnaWch("PlayReceiver","device null when RenderUtils add");
                    }
                } else {

                    HashMap<String, RenderController>   devicesState = RenderUtils.getPlayDevicesState();
                    String                              udn = intent.getStringExtra("deviceUdn");
                    RenderController renderCP = devicesState.get(udn);
                    if (renderCP != null) {
                        // The controller is notified while its state entry still exists, before
                        // the removals below drop it.
                        renderCP.DLNANotifyDeviceRemoved();
                    }

                    RenderUtils.removePlayDevice(udn);
                    RenderUtils.removePlayedDevicesState(udn);
                    RenderUtils.removeSyncDevice(udn);
                    // Frees the port so the next new device can reuse it.
                    deleteDevicePort(udn);
                    // Reuses the add action, with the removed flag and the UDN as extras, so
                    // listeners can tell a removal from an addition.
                    context.sendBroadcast(new Intent("com.quavidex.wifiaudio.addPlayDevice").putExtra("removed", removed).putExtra("deviceUdn", udn));
                }
            }
        }

		
	}
	
	@SuppressWarnings("unused")
	public static int getDevicePort(String udn){
		if(mDevicePort == null){
			mDevicePort = new HashMap<String, Integer>();
		}
		int port;
		if(TextUtils.isEmpty(udn))
			return 0;
		if(mDevicePort.get(udn) == null){
            port = 0 + PORT_BASE;
            boolean flag = false;
            // The map is unordered, so after each increment the labelled continue restarts a full
            // scan of all entries.
            flag:while(!flag){
            	Iterator<Map.Entry<String, Integer>> iter = mDevicePort.entrySet().iterator(); 
    			while (iter.hasNext()) { 
    				Map.Entry<String, Integer> entry = iter.next();
    				int pt = entry.getValue();
    				if(port == pt){
    					port++;
    					continue flag;
    				}
    			}
    			flag = true;
            }
            mDevicePort.put(udn, port);
		}else{
			port = mDevicePort.get(udn);
		}
		return port;
	}
    /**
     * Works like getDevicePort for a new UDN. For a known UDN it moves the UDN to the next port
     * above its current one that no entry holds, and overwrites its old port, which frees it.
     * Example: a UDN at 8089 with 8090 taken moves to 8091.
     */
    public static int getDevicePortOccupy(String udn){
        if(mDevicePort == null){
            mDevicePort = new HashMap<String, Integer>();
        }
        int port;
        if(TextUtils.isEmpty(udn))
            return 0;
        if(mDevicePort.get(udn) == null){
            port = 0 + PORT_BASE;
            boolean flag = false;
            flag:while(!flag){
                Iterator<Map.Entry<String, Integer>> iter = mDevicePort.entrySet().iterator(); 
                while (iter.hasNext()) { 
                    Map.Entry<String, Integer> entry = iter.next();
                    int pt = entry.getValue();
                    if(port == pt){
                        port++;
                        continue flag;
                    }
                }
                flag = true;
            }
            mDevicePort.put(udn, port);
        }else{
            // Starting at the old port plus one keeps the UDN's own old value from blocking the
            // search.
            port = mDevicePort.get(udn)+1;
            while(mDevicePort.containsValue(port)){
                port++;
            }
            mDevicePort.put(udn, port);
        }
        return port;
    }
    private void deleteDevicePort(String udn){
        if(mDevicePort != null) mDevicePort.remove(udn);
    }
    public static void putOccupiedDevicePort(int port){
        // Reserves the port under a key of its own so the scans above skip it. The call does
        // nothing if the map has not been created yet, and repeating it for the same port replaces
        // the same entry.
        if(mDevicePort != null) mDevicePort.put("OutsideOccupied"+port, port);
    }
	private void playDevice(Device device, ArrayList<MusicInfo> info,
                            Context context, int pos, String action) {
		HashMap<String, RenderController> dvStatus = RenderUtils
				.getPlayDevicesState();
        int position;
        // pos is 1-based; any value past the list size falls back to 0, so a 5-track list with pos
        // 6 gives 0, while pos 5 is kept.
        if (pos <= info.size()) {
            position = pos;
        } else {
            position = 0;
        }
        if (device != null) {
            RenderUtils.addPlayDevice(device);
            RenderController renderCP = dvStatus.get(device.getUDN());
            int    port = getDevicePort(device.getUDN());
            // ArrayList.clone copies only the list, so the setCloudUrl calls below also change the
            // MusicInfo objects in the caller's list.
            ArrayList<MusicInfo> musicList = (ArrayList<MusicInfo>) info.clone();
            String localIpAddress   = DLNAUtil.getLocalIpAddress();
            for(MusicInfo music: musicList){
                // Only tracks with an SD path are pointed at an http URL on this phone, served on
                // this device's port.
                if(!TextUtils.isEmpty(music.getSDUrl())){
                    music.setCloudUrl(getMusicNanoPath(music, port, localIpAddress));
                }
            }
    		if (renderCP == null) {

                renderCP = new RenderController(null, device, musicList, port, position);
    			RenderUtils.addPlayDevicesState(device, renderCP);
                logshow("add RenderController device = " + device.getFriendlyName());
    		} else {
    			logshow("flushRenderController device = " + device.getFriendlyName());
    			renderCP.flushRenderController(device, musicList, position, port);
    		}
    		// The device is stopped first, and playback of the new list starts 1000 ms later
    		// through AllDeviceRunnable.
    		renderCP.stop();
    		mHandler.postDelayed(new AllDeviceRunnable(renderCP), 1000);

        } else {
            // A null device means the local player, whose controller is stored under the fixed key
            // "localPlayer".
            RenderController renderCP = dvStatus.get("localPlayer");

            if (renderCP == null) {

                // The local player is 0-based, so pos 3 becomes index 2, and the fallback position
                // 0 becomes -1.
                renderCP = new RenderController(null, null, info, 0, position - 1);
                RenderUtils.addPlayDevicesState(null, renderCP);
                logshow("add localPlayer!!!");
            } else {
                renderCP.flushRenderController(null, info, position - 1, 0);
            }

            if (action.equals("com.quavidex.wifiaudio.playLiveProgram")) {
                // The service is started first; the play broadcast follows 500 ms later.
                context.startService(new Intent(context, PlayerService.class).putExtra("liveProgram", true));
            } else {
                context.startService(new Intent(context, PlayerService.class));
            }

            final int                   index = position;

            if (action.equals("com.quavidex.wifiaudio.playLiveProgram")) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("com.wwj.action.PLAY_LIVE_PROGRAM");
                        // A live program is sent without an index.
                        intent.putExtra("musicinfo", info);
                        context.sendBroadcast(intent);

                    }
                }, 500);
            } else {

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("com.wwj.action.PLAY_MUSIC");
                        intent.putExtra("musicinfo", info);
                        // Converts the 1-based position back to 0-based: listIndex 2 gives
                        // position 3, so current is 2.
                        intent.putExtra("current", index - 1);
                        context.sendBroadcast(intent);

                    }
                }, 500);
            }
        }

	}

	/**
	 * Wraps one controller so its playIndexMusic can run after the post-stop delay.
	 */
	private class AllDeviceRunnable implements Runnable {
        private final RenderController mRenderCP;

        public AllDeviceRunnable(RenderController renderCP) {
            mRenderCP = renderCP;
        }

        @Override
        public void run() {
            mRenderCP.playIndexMusic();

		}
	};
	
	/**
	 * Keys of the state map are UDNs or "localPlayer"; any key without a DeviceParam is skipped.
	 * The phone's own volume is always stepped as well.
	 */
	private void adjustVolume(boolean up){
		ConcurrentHashMap<String, DeviceParam> dvsManager = RenderUtils.getDevicesManager();
		
		HashMap<String, RenderController> dvStatus = RenderUtils.getPlayDevicesState();
		
		Iterator<Map.Entry<String, RenderController>> iter = dvStatus.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, RenderController> entry = iter.next();
			String dvIP = entry.getKey();
			DeviceParam param = dvsManager.get(dvIP);
            if (param != null) {
                param.adjustVolume(up);

            }
		}
		
		adjustLocalVolume(up);
	}
	
	/**
	 * Scales the music stream to 0-150, steps by 10, clamps, and scales back with truncation.
	 * Example: max 15 and current 6 give 60, and a step up gives 70, which maps back to index 7.
	 */
	private void adjustLocalVolume(boolean up) {
		AudioManager am = (AudioManager) WifiAudioAplication.getInstance()
				.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
        float max = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float cur=am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int vol = (int) (cur / max * 150);
		int newVolume;
		if (up) {
			newVolume = vol + 10;
			if (newVolume > 150) {
				newVolume = 150;
			}
		} else {
			newVolume = vol - 10;
			if (newVolume < 0) {
				newVolume = 0;
			}
		}
        logshow("adjustLocalVolume vol = "+vol+" , newVolume = "+newVolume +" , voice = "+(int) (newVolume / 150.0f * max));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (newVolume / 150.0f * max), AudioManager.FLAG_PLAY_SOUND);
		// The change is announced with the updateDevice action.
		Intent intent = new Intent("com.quavidex.dlna.updateDevice");
		Context cxt = WifiAudioAplication.getInstance().getApplicationContext();
		cxt.sendBroadcast(intent);
	}
	
	private String getMusicNanoPath(MusicInfo info, int port, String localIpAddress){
		String sdPath = info.getSDUrl();
		int dot = sdPath.lastIndexOf(".");
		String sufName = dot < 0 ? "" : sdPath.substring(dot);
		String path = "http://" + localIpAddress + ":" + port + "/" + info.get_id() + sufName;
		
		logshow(path);
		return path;
	}
		

    /**
     * The empty body drops every message passed to it.
     */
    private void logshow(String s) {
    }

}
