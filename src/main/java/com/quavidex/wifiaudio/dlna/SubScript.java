/*
 * Keeps UPnP event subscriptions for each renderer device and routes the events those devices send
 * back into the app's device and playback state. The subscribe methods ask the shared control
 * point to subscribe to a device's RenderingControl and/or AVTransport service. They record each
 * returned SID under the device UDN in mSidMap and register one shared listener when the control
 * point has none. When an event arrives, the listener maps its SID back to a UDN and hands the
 * event body to two parsers, which pull volume, mute, track, play mode, transport state and media
 * details and push them to the DeviceParam and RenderController registered for that UDN.
 * unSubScribeEvent reverses this, dropping the UDN's SIDs and detaching the listener once no SIDs
 * remain.
 */
package com.quavidex.wifiaudio.dlna;

import android.text.TextUtils;
import android.util.Log;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.event.EventListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SubScript {
	public static final boolean ENABLE_SUBCRIPT = true;

	private static final String TAG = "SubScript";
	/**
	 * 订阅之后返回的sid表。key：udn ； value：subscriptsid list
	 */
	public static ConcurrentHashMap<String, List<String>> mSidMap;
	/**
	 * Holds UDNs whose combined subScribeEvent call is under way; a second call for a UDN already
	 * here returns false at once, and the UDN is removed after the AVTransport step.
	 */
	public static HashSet<String> mSubScripting = new HashSet<String>();
	/**
	 * The Render and AV sets play the same role for subScribeRender and subScribeAV, so the three
	 * subscribe paths are guarded separately and do not block one another for the same UDN.
	 */
	public static HashSet<String> mSubScriptingRender = new HashSet<String>();
	public static HashSet<String> mSubScriptingAV = new HashSet<String>();

	/**
	 * One shared listener serves every subscribed device, since incoming events are told apart
	 * only by their SID.
	 */
	private static EventListener mEventListener = new EventListener() {
		@Override
		public void eventNotifyReceived(String uuid, long seq, String varName,
				String value) {
			Log.e("mEventListener", "reveived sid::" + uuid);
			// A SID recorded by addSid resolves to its UDN; both parsers then read the same event
			// body, each acting only on the fields it finds.
			String udn = getUdnBySid(uuid);
			if (!StringUtil.isEmpty(udn)) {
				praseRenderingControlSubscript(udn, value);
				praseTransportSubscript(udn, value);
			} else {
				Log.e("mEventListener", "no found corresponding udn");
				List<Device> devices = DLNAContainer.getDevices();
				// A SID not in mSidMap is sent to every known device as a forced unsubscribe; the
				// loop runs over a copy so it does not depend on changes made meanwhile to the
				// shared device list.
				List<Device> tempDevices = new ArrayList<Device>(devices);
				for (Device device : tempDevices) {
					unSubScribeLeftBehind(device, uuid);
				}
			}
		}

	};

	/**
	 * 强制取消没有订阅到的sid
	 */
	public static boolean unSubScribeLeftBehind(Device device, String sid) {
		// Without RenderingControl the device is skipped and false is returned; otherwise the SID
		// is released on RenderingControl and then on AVTransport, and only the AVTransport result
		// is returned.
		Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
		boolean result = false;
		if (service == null) {
			return result;
		}
		ControlPoint cp = WifiAudioAplication.getInstance().getControlPoint();
		boolean result1 = cp.unsubscribeLeftBehindSid(service, sid);
		Log.e(TAG, "unSubScribeLeftBehind RenderingControl result:" + result1);
		service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
		result = cp.unsubscribeLeftBehindSid(service, sid);
		Log.e(TAG, "unSubScribeLeftBehind AVTransport result:" + result);
		return result;
	}

	/**
	 * 加入到map中
	 */
	private static boolean addSid(String udn, String sid) {
		// The map is created lazily on the first SID, so every reader below allows for it being
		// null.
		if (mSidMap == null) {
			mSidMap = new ConcurrentHashMap<String, List<String>>();
		}
		if (mSidMap.containsKey(udn)) {
			List<String> sids = mSidMap.get(udn);
			boolean exist = false;
			// A SID already listed for the UDN is not added again, so resubscribing never
			// duplicates it; both branches return true.
			for(String tempsid : sids){
				if(tempsid.equals(sid)){
					exist = true;
					break;
				}
			}
			if(!exist){
				sids.add(sid);
			}
			return true;
		} else {
			// Each per-UDN list is wrapped as synchronized, so single add, remove and contains
			// calls on it are serialized.
			List<String> sids = Collections.synchronizedList(new ArrayList<String>());
			sids.add(sid);
			mSidMap.put(udn, sids);
			return true;
		}
	}

	/**
	 * 移除整个udn的sid
	 */
	public static boolean removeSids(String udn) {
		if (mSidMap == null) {
			return false;
		}
		// All SIDs for the UDN are dropped at once; false is returned only when the map has never
		// been created.
		mSidMap.remove(udn);
		return true;
	}

	/**
	 * 通过sid获取udn
	 */
	public static String getUdnBySid(String sid) {
		if (mSidMap != null) {
			// Linear scan over every UDN: the first list containing the SID wins, and null means
			// the SID is unknown or nothing has been recorded yet.
			Iterator<Map.Entry<String, List<String>>> iter = mSidMap.entrySet().iterator(); // 获得map的Iterator
			while (iter.hasNext()) {
				Map.Entry<String, List<String>> entry = iter.next();
				List<String> sids = entry.getValue();
				if(sids.contains(sid)){
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * 根据sid移除map中指定的sid
	 */
	private static boolean removeSid(String udn, String sid) {
		boolean result = false;
		// Returns true whenever the UDN has a list, even if the SID was not in it.
		if (mSidMap != null && mSidMap.containsKey(udn)) {
			List<String> sids = mSidMap.get(udn);
			sids.remove(sid);
			result = true;
		}
		return result;
	}

	/**
	 * 清空map中的sid
	 */
	public static void clearSids() {
		if (mSidMap != null) {
			mSidMap.clear();
		}
	}

	/**
	 * 访问map中是否存在udn的sid集合
	 */
	public static boolean isInSids(String udn) {
		// True once any SID has been recorded for the UDN and not yet removed.
		return mSidMap == null ? false : mSidMap.containsKey(udn);
	}

	public static void subscritAll() {
	}

	/**
	 * 当前设备是否在订阅中
	 */
	public static boolean isSubScripting(String udn) {
		return mSubScripting.contains(udn);
	}

	/**
	 * 添加设备到订阅队列
	 */
	public static void addSubScripting(String udn) {
		mSubScripting.add(udn);
	}

	public static void removeSubScripting(String udn) {
		mSubScripting.remove(udn);
	}

	public static void clearSubScripting() {
		mSubScripting.clear();
	}

	public static boolean isSubScriptingRender(String udn) {
		return mSubScriptingRender.contains(udn);
	}

	public static void addSubScriptingRender(String udn) {
		mSubScriptingRender.add(udn);
	}

	public static void removeSubScriptingRender(String udn) {
		mSubScriptingRender.remove(udn);
	}

	public static boolean isSubScriptingAV(String udn) {
		return mSubScriptingAV.contains(udn);
	}

	public static void addSubScriptingAV(String udn) {
		mSubScriptingAV.add(udn);
	}

	public static void removeSubScriptingAV(String udn) {
		mSubScriptingAV.remove(udn);
	}

	public static boolean subScribeEvent(Device device) {
		Log.e(TAG, "subScribeEvent");
		// A repeated call for a UDN that is still being subscribed returns false without
		// contacting the device.
		if(isSubScripting(device.getUDN())){
			Log.e(TAG, "subScribeing return");
			return false;
		}
		addSubScripting(device.getUDN());
		for(String uuid : mSubScripting){
			Log.e(TAG, "mSubScripting uuid:" + uuid);
		}
		// RenderingControl goes first; its failure is only logged and does not stop the
		// AVTransport attempt, so the return value reflects the AVTransport step alone. Example:
		// RenderingControl fails and AVTransport succeeds, so the method returns true.
		Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
		boolean result = false;
		if (service == null)
			return result;
		ControlPoint cp = WifiAudioAplication.getInstance().getControlPoint();
		result = cp.subscribe(service);
		Log.e(TAG, "subscribe RenderingControl result:" + result);
		if (result) {
			// The SID the successful subscribe left on the service is what incoming events are
			// later matched against to find this UDN.
			String sid = service.getSID();
			result = addSid(device.getUDN(), sid);
			Log.e(TAG, "addSid RenderingControl result:" + result);
			Log.e(TAG, "addSid RenderingControl sid:" + sid);
			// The shared listener is added only when the control point has no listeners at all, so
			// it is registered once rather than per device or per service.
			if (cp.getEventListererListSize() == 0) {
				WifiAudioAplication.getInstance().getControlPoint()
						.addEventListener(mEventListener);
			}
		}
		service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (service == null)
			return false;
		result = cp.subscribe(service);
		Log.e(TAG, "subscribe AVTransport result:" + result);
		if (result) {
			String sid = service.getSID();
			result = addSid(device.getUDN(), sid);
			Log.e(TAG, "addSid AVTransport result:" + result);
			Log.e(TAG, "addSid AVTransport sid:" + sid);
			if (cp.getEventListererListSize() == 0) {
				WifiAudioAplication.getInstance().getControlPoint()
						.addEventListener(mEventListener);
			}
		}
		removeSubScripting(device.getUDN());
		return result;
	}

	/**
	 * Same steps as subScribeEvent but for RenderingControl alone, guarded by mSubScriptingRender;
	 * the result is false if the service is absent or the subscribe fails.
	 */
	public static boolean subScribeRender(Device device) {
		Log.e("SubScriptRender", "subScribeEventRender");
		if(isSubScriptingRender(device.getUDN())){
			Log.e("SubScriptRender", "subScribeing return");
			return false;
		}
		addSubScriptingRender(device.getUDN());
		for(String uuid : mSubScripting){
			Log.e("SubScriptRender", "mSubScripting uuid:" + uuid);
		}
		Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
		boolean result = false;
		if (service == null)
			return result;
		ControlPoint cp = WifiAudioAplication.getInstance().getControlPoint();
		result = cp.subscribe(service);
		Log.e("SubScriptRender", "subscribe RenderingControl result:" + result);
		if (result) {
			String sid = service.getSID();
			result = addSid(device.getUDN(), sid);
			Log.e("SubScriptRender", "addSid RenderingControl result:" + result);
			Log.e("SubScriptRender", "addSid RenderingControl sid:" + sid);
			if (cp.getEventListererListSize() == 0) {
				WifiAudioAplication.getInstance().getControlPoint()
						.addEventListener(mEventListener);
			}
		}
		removeSubScriptingRender(device.getUDN());
		return result;
	}

	/**
	 * AVTransport-only counterpart of subScribeRender, guarded by mSubScriptingAV.
	 */
	public static boolean subScribeAV(Device device) {
		Log.e("SubScriptAV", "subScribeEventAV");
		if(isSubScriptingAV(device.getUDN())){
			Log.e("SubScriptAV", "subScribeing return");
			return false;
		}
		addSubScriptingAV(device.getUDN());
		for(String uuid : mSubScripting){
			Log.e("SubScriptAV", "mSubScripting uuid:" + uuid);
		}
		ControlPoint cp = WifiAudioAplication.getInstance().getControlPoint();
		Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
		boolean result = false;
		if (service == null)
			return result;
		result = cp.subscribe(service);
		Log.e("SubScriptAV", "subscribe AVTransport result:" + result);
		if (result) {
			String sid = service.getSID();
			result = addSid(device.getUDN(), sid);
			Log.e("SubScriptAV", "addSid AVTransport result:" + result);
			Log.e("SubScriptAV", "addSid AVTransport sid:" + sid);
			if (cp.getEventListererListSize() == 0) {
				WifiAudioAplication.getInstance().getControlPoint()
						.addEventListener(mEventListener);
			}
		}
		removeSubScriptingAV(device.getUDN());
		return result;
	}


	/**
	 * 取消订阅
	 */
	public static boolean unSubScribeEvent(Device device) {
		Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
		boolean result = false;
		if (service == null)
			return result;
		ControlPoint cp = WifiAudioAplication.getInstance().getControlPoint();
		result = cp.unsubscribe(service);
		Log.e(TAG, "unSubScribeEvent RenderingControl result:" + result);
		// The UDN's whole SID list is dropped as soon as the first unsubscribe is sent, whatever
		// its result; the listener is detached only when no device has SIDs left, so events for
		// other devices keep arriving.
		removeSids(device.getUDN());
		if (mSidMap == null || mSidMap.size() == 0) {
			WifiAudioAplication.getInstance().getControlPoint()
					.removeEventListener(mEventListener);
		}
		// On failure the SID stored on the service object is cleared locally as well.
		if(!result){
			service.clearSID();
		}
		
		service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
		// A missing AVTransport service returns false, as in subScribeEvent. Only this AVTransport
		// result is returned.
		if (service == null)
			return false;
		result = cp.unsubscribe(service);
		Log.e(TAG, "unSubScribeEvent AVTransport result:" + result);
		// Repeated for AVTransport; removeSids here changes nothing unless a SID was added for the
		// UDN in between.
		removeSids(device.getUDN());
		if (mSidMap == null || mSidMap.size() == 0) {
			WifiAudioAplication.getInstance().getControlPoint()
					.removeEventListener(mEventListener);
		}
		if(!result){
			service.clearSID();
		}
		return result;
	}

	/**
	 * 解析音量
	 */
	private static int parseVolume(String value) {
		// Finds the first InstanceID whose val is 0, then its first Volume child, and returns that
		// val as an int. Example: <InstanceID val="0"><Volume val="35"/></InstanceID> gives 35; a
		// parse, encoding or number error, or no such element, gives -1.
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		try {
			// DOCTYPE declarations are refused where the parser supports this feature; if it does
			// not, parsing goes on without it.
			dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder documentBuilder = dfactory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(value.getBytes("UTF-8"));
			Document document = documentBuilder.parse(is);
			NodeList items = document.getElementsByTagName("InstanceID");
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				if (item.getAttributes().getNamedItem("val").getNodeValue()
						.equals("0")) {
					NodeList childNodes = item.getChildNodes();
					for (int l = 0; l < childNodes.getLength(); l++) {
						Node childNode = childNodes.item(l);
						if (childNode.getNodeName().equals("Volume")) {
							String volume = childNode.getAttributes()
									.getNamedItem("val").getNodeValue();
							return Integer.parseInt(volume);
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Null or empty input gives -1 before any parsing is done.
	 */
	private static int parsePlayMode(String subscriptString) {
		if (TextUtils.isEmpty(subscriptString)) {
			return -1;
		}
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		try {
			dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder documentBuilder = dfactory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(
					subscriptString.getBytes("UTF-8"));
			Document document = documentBuilder.parse(is);
			NodeList items = document.getElementsByTagName("CurrentPlayMode");
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				String loopModeString = item.getAttributes()
						.getNamedItem("val").getNodeValue();
				// The first CurrentPlayMode element with a non-empty val decides: REPEAT_ALL gives
				// 0, REPEAT_ONE 1, SHUFFLE 2, RANDOM 3, NORMAL 4, and any other text -1.
				if (!TextUtils.isEmpty(loopModeString)) {
					if (loopModeString.equals("REPEAT_ALL")) {
						return 0;
					} else if (loopModeString.equals("REPEAT_ONE")) {
						return 1;
					} else if (loopModeString.equals("NORMAL")) {
						return 4;
					} else if (loopModeString.equals("RANDOM")) {
						return 3;
					} else if (loopModeString.equals("SHUFFLE")) {
						return 2;
					}
					return -1;
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private static void praseRenderingControlSubscript(String udn, String subscriptString) {
		// Each field is applied only when present; these checks treat a negative number or an
		// empty string from the helpers as not in this event.
		int volume = SubScriptUtils.getVolumeFromSubscript(subscriptString);
		if(volume >= 0){
			updateVolume(udn,volume);
		}
		String mute = SubScriptUtils.getMuteFromSubscript(subscriptString);
		if(!StringUtil.isEmpty(mute)){
			updateMute(udn, mute);
		}
		int track = SubScriptUtils.getTrackFromSubscript(subscriptString);
		if(track >= 0){
			updateTrack(udn,track);
		}
		int playMode = parsePlayMode(subscriptString);
		// Only modes 0 to 2 are forwarded, so RANDOM (3) and NORMAL (4) parsed from an event stop
		// here.
		if(playMode >= 0 && playMode <= 2){
			updatePlayMode(udn, playMode);
		}
	}
	
	/**
	 * Volume goes to both the DeviceParam and the RenderController for the UDN; either may be
	 * missing and is then skipped.
	 */
	private static void updateVolume(String udn, int volume){
		if(!StringUtil.isEmpty(udn)){
			DeviceParam deviceParam = RenderUtils.getDevicesManager().get(udn);
			if(deviceParam != null){
				deviceParam.updateVolumeSubScripte(volume);
			}
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updateVolume(volume);
			}
		}
	}
	
	/**
	 * Mute and track below reach only the DeviceParam, not the RenderController.
	 */
	private static void updateMute(String udn, String muteState){
		if(!StringUtil.isEmpty(udn)){
			DeviceParam deviceParam = RenderUtils.getDevicesManager().get(udn);
			if(deviceParam != null){
				deviceParam.updateMute(muteState);
			}
		}
	}
	
	private static void updateTrack(String udn, int pos){
		if(!StringUtil.isEmpty(udn)){
			DeviceParam deviceParam = RenderUtils.getDevicesManager().get(udn);
			if(deviceParam != null){
				deviceParam.updateTrack(pos);
			}
		}
	}
	
	/**
	 * Play mode reaches only the RenderController, the reverse of mute and track.
	 */
	private static void updatePlayMode(String udn, int playMode){
		if(!StringUtil.isEmpty(udn)){
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updatePlayMode(playMode);
			}
		}
	}

	/**
	 * An event without a transport state is ignored here entirely, including any media info it
	 * carries.
	 */
	private static void praseTransportSubscript(String udn, String subscriptString) {
		String transport = SubScriptUtils.getTransportStateFromSubscript(subscriptString);
		if(StringUtil.isEmpty(transport)){
			return;
		}
		Log.i(TAG, "transport:" + transport);
		// TRANSITIONING carries the new track's metadata and index and PLAYING its duration; the
		// paused and stopped branches add nothing.
		if ("TRANSITIONING".equals(transport)) {
			MusicInfo musicInfo = SubScriptUtils.getMediaInfoFromSubscript(subscriptString);
			int curIndex = SubScriptUtils.getCurTrackFromSubscript(subscriptString);
			if(musicInfo != null){
				setCurMusicInfo(udn, musicInfo);
			}
			if(curIndex >= 0){
				setCurIndex(udn, curIndex);
			}
		} else if ("PLAYING".equals(transport)) {
			int duration = SubScriptUtils.getDurationFromSubscript(subscriptString);
			if(duration >= 0){
				setMediaDuration(udn, duration);
			}
		} else if ("PAUSED_PLAYBACK".equals(transport)) {

		} else if ("STOPPED".equals(transport)) {

		}
		
		// Every non-empty state, including ones not matched above, is passed on to the controller.
		updateTransportState(udn, transport);
	}

	/**
	 * This setter and those below do nothing when the UDN is empty or no RenderController is
	 * registered for it.
	 */
	private static void setCurMusicInfo(String udn, MusicInfo musicInfo) {
		if(!StringUtil.isEmpty(udn)){
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updateCurMusicInfo(musicInfo);
			}
		}
	}

	private static void setCurIndex(String udn, int index) {
		if(!StringUtil.isEmpty(udn)){
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updateCurIndex(index);
			}
		}
	}

	private static void setMediaDuration(String udn, int duration) {
		if(!StringUtil.isEmpty(udn)){
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updateDuration(duration);
			}
		}
	}

	private static void updateTransportState(String udn, String transport) {
		if(!StringUtil.isEmpty(udn)){
			RenderController renderController = RenderUtils.getPlayDevicesState().get(udn);
			if(renderController != null){
				renderController.updateTransportState(transport);
			}
		}
	}
}
