/*
 * Runs the phone side of a Wi-Fi setup protocol. Commands to devices are encoded as the names of
 * temporary hidden networks, and device replies are read back from Wi-Fi scan results; mDNS
 * service discovery (JmDNS), UDP broadcasts and, in direct mode, HTTP requests to the gateway
 * serve as further channels. Public calls such as probeDevice, setNonce, setWifiInfo and
 * applyWifiConfig set configStatus and send a command through startProbe. The scan-results
 * receiver then matches replies by sequence number and MAC, and either runs the step's success
 * method, retries, or reports failure to the IWifiSenderCallback. The broadcast receiver, the
 * two-second worker loop in run(), BonjourHandler and background threads all share this class's
 * fields, and most public commands refuse to start while bProbing is set. One-key mode configures
 * every device it finds at once through index-aligned lists, and a status-update mode alternates
 * probe rounds with discovery rounds to follow devices after they are applied.
 */
package com.seltalin.omnicfgprivatelib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.seltalin.omnicfgprivatelib.contants.Constants.Threshold;
import com.seltalin.omnicfgprivatelib.contants.OmniSetting;
import com.seltalin.omnicfgprivatelib.interfaces.IWifiSenderCallback;
import com.seltalin.omnicfgprivatelib.library.jmdns.JmDNS;
import com.seltalin.omnicfgprivatelib.library.jmdns.ServiceEvent;
import com.seltalin.omnicfgprivatelib.library.jmdns.ServiceInfo;
import com.seltalin.omnicfgprivatelib.library.jmdns.ServiceListener;
import com.seltalin.omnicfgprivatelib.system.DebugMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OmniCfgSender implements Runnable, UdpServer.IUdpServerCallback {
	
	/**
	 * Prefix of every command network name this class builds. Scan results are recognised as
	 * device replies by it, and clearNetworkId removes any saved network whose name starts with
	 * it.
	 */
	protected static final String CMD_START_STR = "OMNI";	
	
	// Probe response status
	private static final int PROBE_RESPONSE_EXIST = 0;
	private static final int PROBE_RESPONSE_STATUS = 1;	
	private static final int PROBE_RESPONSE_NONCE = 2;
	
	/*
	 * Configuration status table:
	 * 0 => Probe device
	 * 1 => Get and set Nonce
	 * 2 => Send AP's Wi-Fi SSID and Password
	 * 3 => Apply Wi-Fi configuration
	 * 4 => Get Wi-Fi status
	 * 5 => Get device address
	 * 6 => Set device password
	 * 7 => Auth device password
	 * 8 => Set changed password
	 * 9 => Change device password
	 */
	private static final int CONFIG_NONE = -1;
	/**
	 * configStatus holds one of these values. onReceiveScanInfo and stopServiceDiscovery pick the
	 * success, retry or failure path from it, so set it before calling startProbe.
	 */
	private static final int CONFIG_PROBE_DEVICE = 0;
	private static final int CONFIG_SET_NONCE = 1;
	private static final int CONFIG_SET_WIFI_INFO = 2;
	private static final int CONFIG_APPLY_WIFI = 3;
	private static final int CONFIG_GET_STATUS = 4;
	private static final int CONFIG_GET_DEVICE_IP = 5;
	private static final int CONFIG_SET_DEVICE_PASS = 6;
	private static final int CONFIG_AUTH_DEVICE_PASS = 7;
	private static final int CONFIG_SET_CHANGE_PASS = 8;
	private static final int CONFIG_CHANGE_DEIVCE_PASS = 9;
	
	// Configuration status only for one-key configuration mode
	private static final int CONFIG_APPLY_WIFI_START = 20;
	/**
	 * CONFIG_APPLY_WIFI_FINISH also marks a device's listStatus entry as done, and
	 * stopProbingNeedLeaveSniffer reports it as error code 21.
	 */
	private static final int CONFIG_APPLY_WIFI_FINISH = 21;
	private static final int CONFIG_APPLY_WIFI_SMRTCFG = 22;
	
	// Nonce type
	public static final int SET_NONCE_AUTH = 0;
	/**
	 * setNonce stores this in nonceType. When a nonce reply reports failure, it picks the callback
	 * that fires: auth, change, or otherwise apply.
	 */
	public static final int SET_NONCE_CHANGE = 1;		
	public static final int SET_NONCE_APPLY_WIFI = 2;	
	
	/* CMD for omni cgi*/
	private static final int CGI_SEND_WIFI_INFO = 0;
	/**
	 * Selects the cmd= body built in sendCgiCmd and the branch taken in dispatchCgiCmdResult.
	 */
	private static final int CGI_GET_WIFI_STATUS = 1;
	private static final int CGI_SHUTDOWN_DUT_AP = 2;	
	
	// Update Status for 
	// getting device's Wi-Fi status by Probe 
	// or searching SERVICE
	private static final int UPDATE_STATUS_PROBE = 0;
	/**
	 * run() sends status probes while updateStatus is UPDATE_STATUS_PROBE and starts service
	 * discovery while it is UPDATE_STATUS_SERVICE; the end of each round switches it to the other
	 * value.
	 */
	private static final int UPDATE_STATUS_SERVICE = 1;	
	
	// Update info
	private static final int UPDATE_PROBE_INFO = 0;
	/**
	 * Message.what codes handled by BonjourHandler.
	 */
	private static final int START_SERVICE_DISCOVER = 1;
	private static final int UPDATE_BROADCAST_INFO = 2;
	
	// Device Wi-Fi status
	public static final int GET_STATUS_NOT_AVAILABLE = 0;
	/**
	 * Detailed status codes handled by parserDeviceStatus. Codes 3 to 7 count as a failed apply,
	 * and the direct-mode status reply uses the same numbers.
	 */
	public static final int GET_STATUS_CONNECTING = 1;
	public static final int GET_STATUS_CONNECT_SUCCESS = 2;
	public static final int GET_STATUS_AP_NOT_FOUND = 3;
	public static final int GET_STATUS_PASS_ERROR = 4;
	public static final int GET_STATUS_NO_IP_GOT = 5;
	public static final int GET_STATUS_IP_CONNECT_FAIL = 6;
	public static final int GET_STATUS_DEVICE_TIMEOUT = 7;
	public static final int GET_STATUS_PRE_NOT_AP = 8;
	
	/**
	 * getWifiStatus() value meaning the device has finished joining; the detailed status is parsed
	 * only in that case.
	 */
	private static final int WIFI_STATUS_COMPLETED = 0;	
	/**
	 * Maps a getWifiStatus() code to the name passed to onGetDeviceStatusSuccess. A code with no
	 * entry, such as 3, gives null.
	 */
	private static final HashMap<Integer, String> WIFI_STATUS_MAP = 
			new HashMap<Integer,String>(4);

	
	/**
	 * mDNS service type the listener is registered for during each discovery round.
	 */
	private static final String SERVICE_TYPE = "_omnicfg._tcp.local.";	
		
	private IWifiSenderCallback callback;	
	private WifiManager wifiManager;
	/**
	 * Sequence number used while searching for devices, kept in 1..63. It is sent as seqNum * 4 in
	 * two hex digits, so 63 gives fc, and a reply counts only when its number matches.
	 */
	private int seqNum = 1;
	private int retryCount = 0;
	/**
	 * Set by haveFindByService when the device being applied (applyTargetMac) appears through
	 * discovery; stopServiceDiscovery then reports apply success instead of resending the apply
	 * command.
	 */
	private boolean bFindMatch = false;
	/**
	 * Start time of the current search; restartProbe and restartProbeLeaveSniffer compare the
	 * elapsed time against their thresholds.
	 */
	private long probeDeviceTime;
	/**
	 * Command id and data of the last startProbe call, resent unchanged when a round is restarted
	 * with bRestart.
	 */
	private int mCmdId;
	private String mData;
	
	/**
	 * Piece count, next piece index and encrypted payload shared by setDevicePass and
	 * setChangePass.
	 */
	private int setDevicePassCount = 0;
	private int setDevicePassIndex = 0;
	private String setDevicePassData;
	
	/**
	 * Current step of the state machine; nearly every handler branches on it.
	 */
	private int configStatus = CONFIG_NONE;
	private boolean bDirectConfiguring = false;
	private boolean bProbing = false;
	/**
	 * Set when this class requests a scan and cleared by the first scan-results handler that runs,
	 * so scans started elsewhere are ignored.
	 */
	private boolean bScanLock = false;
	/**
	 * When true, startProbe sends mData as stored without appending targetMac or the device mode
	 * again, since the stored data already contains them.
	 */
	private boolean bRestart = false;	
	private int nonceType = SET_NONCE_AUTH;
	private boolean bRunning = false;
	/**
	 * bUpdate routes scan results to the status-update handler; bUpdateLock and bUpdatingByProbe
	 * mark a status-probe scan that is still outstanding.
	 */
	private boolean bUpdate = false;
	private boolean bUpdateLock = false;
	private boolean bUpdatingByProbe = false;
	private int updateStatus = UPDATE_STATUS_PROBE;
	/**
	 * Reply matched in the last single-device scan; the success handlers read the nonce, status or
	 * address from it.
	 */
	private OmniCfgReceiver omniCfgReceiver;
	private Thread thread;
	private long sendTime;
	private InetAddress appAddress;
	private ServiceListener serviceListener = null;
	private boolean bFindService = false;	
	/**
	 * Held from initJmDNS until stopJmDNS so that the phone receives multicast mDNS traffic.
	 */
	private WifiManager.MulticastLock multiCastLock;
    private JmDNS jmDNS;
    /**
     * Bound to the Looper of the thread that constructs the sender. Listener, UDP and worker
     * threads post to it so that devices are added, and discovery rounds start, on that thread.
     */
    private BonjourHandler bonjourHandler = new BonjourHandler(this);
    /**
     * Devices known in the current session; itemIndex and the per-device lists refer to positions
     * in this list.
     */
    private ArrayList<OmniCfgReceiver> listReceiver = new ArrayList<OmniCfgReceiver>();    
    /**
     * One-key mode only: connected devices already reported to the callback, in the order in which
     * they connected.
     */
    private ArrayList<OmniCfgReceiver> listReceiverLeaveSniffer = 
    	new ArrayList<OmniCfgReceiver>();
    /**
     * Position in listReceiver of the device that single-device commands address.
     */
    private int itemIndex;
    /**
     * Session key set by setNonceSuccess and used to encrypt password and Wi-Fi data.
     */
    private byte[] key;
    /**
     * Filters set by probeDevice; when both are empty, every device passes the vendor and product
     * check.
     */
    private String vid = "";
    private String pid = "";
    /**
     * Keeps serviceResolved from posting a second new device until the handler has added the first
     * one.
     */
    private boolean bUpdateService = false;
    /**
     * Scan results go to one of four handlers: the one-key handler when IS_NEED_LEAVE_SNIFFER is
     * set; otherwise the status-update handler while bUpdate holds; otherwise the direct-mode or
     * the normal probe handler.
     */
    private BroadcastReceiver broadReceiver = new BroadcastReceiver() {        
		@Override
		public void onReceive(Context context, Intent intent) {
			if (OmniSetting.IS_NEED_LEAVE_SNIFFER) {
				onReceiveScanInfoLeaveVersion();
			}
			else {
				if (!bUpdate) {
					if (!OmniSetting.isInDirectMode()) {
						onReceiveScanInfo();
					}
					else {
						onReceiveScanInfoInDirectMode();
					}
				}
				else {
					onReceiveDeviceUpdateInfo();
				}
			}
		}
	};
	
    /**
     * MAC of the device whose apply used up its retries in restartProbe; haveFindByService sets
     * bFindMatch when that device is discovered.
     */
    private String applyTargetMac;
    /**
     * Set when discovery merged new data into a record, so that the end of the round pushes the
     * list to the callback.
     */
    private boolean bUpdateDeviceList = false;
    
    /**
     * Same piece state as the device-password fields, used by setWifiInfo.
     */
    private int setWifiInfoCount = 0;
    private int setWifiInfoIndex = 0;
    private String setWifiInfoData;    
    /**
     * Device address appended to single-device command data and compared with the part of a
     * reply's name after the prefix.
     */
    private String targetMac;
    
    /**
     * One-key mode per-device state: step, key, piece count, piece index and Wi-Fi payload, kept
     * index-aligned with listReceiver. removeListReceiverItem removes an entry from all of them
     * together.
     */
    private ArrayList<Integer> listStatus = new ArrayList<Integer>();
    private ArrayList<byte[]> listKey = new ArrayList<byte[]>();
    private ArrayList<Integer> listWifiInfoCount = new ArrayList<Integer>();
    private ArrayList<Integer> listWifiInfoIndex = new ArrayList<Integer>();
    private ArrayList<String> listWifiInfoData = new ArrayList<String>();
    /**
     * Network credentials sent in one-key, smart-config and direct modes.
     */
    private String mApplySsid = "";
    private String mApplyPass = "";
    /**
     * Single-shot timer that ends a discovery round; it is cancelled and replaced on each new
     * round.
     */
    private CountDownTimer serviceTimer;
    /**
     * Gateway address used as the HTTP host in direct mode.
     */
    private String mGatewayAddr;
    private static final String DEFAULT_VANDOR_PHASE = "MONTAGE";
    
    static {
    	WIFI_STATUS_MAP.put(0, "COMPLETED");
    	WIFI_STATUS_MAP.put(1, "SCANNING");
    	WIFI_STATUS_MAP.put(2, "DISCONNECTED");
    	WIFI_STATUS_MAP.put(4, "UNKNOWN");
    }
    
    /**
     * Below API level 16 a warning dialog is shown, but construction continues. The scan receiver
     * registered here must be removed by calling unRegister with the same activity.
     */
    public OmniCfgSender(Activity activity, IWifiSenderCallback callback) {
    	this.callback = callback;
    	
    	if (Build.VERSION.SDK_INT < 16) {
			showStartLibraryFailDialog(activity);
		}
		// wifiManager must be assigned before getDeviceIpAddress, which reads from it.
		// initServiceListener must run before the first discovery round.
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		activity.registerReceiver(broadReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		omniCfgReceiver = new OmniCfgReceiver();
		appAddress = getDeviceIpAddress();
		initServiceListener();
    }
    
    /**
     * This sender is the UdpServer's callback, so received broadcasts arrive in
     * onReceiveBroadcastInfo.
     */
    public void startUdpServer() {
    	UdpServer.getInstance(this).reset(this);
    }
    
    public void stopUdpServer() {
    	UdpServer.getInstance(this).stopUdpServer();
    }
    
    private void showStartLibraryFailDialog(Activity activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("Warning");
		builder.setCancelable(false);
		builder.setPositiveButton("Confirm", null);
		builder.setMessage("Current build sdk version is under VERSION_CODES.JELLY_BEAN(api level 16)." +
				"\nException may occur during execution of OmniConfig library.");
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The listener is attached after show(), because AlertDialog.getButton returns null before
		// the dialog is shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
    }
    
    private InetAddress getDeviceIpAddress() {
    	// WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so the
    	// bytes are taken lowest first: 0x0201A8C0 becomes 192.168.1.2. The fixed address parsed
    	// first is kept only if the later conversion throws.
    	InetAddress result = null;
		try {
			result = InetAddress.getByName("10.0.0.2");
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int intAddr = wifiInfo.getIpAddress();
			byte[] byteAddr = new byte[] { 
					(byte) (intAddr & 0xff),
					(byte) (intAddr >> 8 & 0xff), 
					(byte) (intAddr >> 16 & 0xff),
					(byte) (intAddr >> 24 & 0xff) 
					};
			result = InetAddress.getByAddress(byteAddr);
		} catch (UnknownHostException ex) {
			DebugMessage.getInstance().debug(String.format("getDeviceIpAddress Error: %s", ex.getMessage()),
					1);
		}
		return result;
    }
    
    /**
     * Starts one discovery round, lasting SERVICE_DISCOVER_PERIOD, or none at all when Bonjour
     * search is off. Either way the round ends in stopServiceDiscovery, which chooses the next
     * step.
     */
    private void startServiceDiscovery() {
    	DebugMessage.getInstance().debug("startServiceDiscovery()", 1);
    	// Reopens the serviceResolved gate for this round.
    	bUpdateService = false;
    	// The service listener is added on a background thread by AsynchronousExecutor.
    	new AsynchronousExecutor().execute(new JmDNS[] {jmDNS});
    	if (configStatus == CONFIG_APPLY_WIFI) {
    		bFindMatch = false;
    	}
    	// With Bonjour search off the round ends at once, so stopServiceDiscovery's follow-up step
    	// runs immediately.
    	if (!OmniSetting.getBonjourSearch()) {
    		stopServiceDiscovery();
    	}
    	else {
    		if (serviceTimer != null){
        		serviceTimer.cancel();
        	}
    		// The tick interval equals the duration, so only onFinish does anything.
    		serviceTimer = new CountDownTimer(
    				Threshold.SERVICE_DISCOVER_PERIOD, 
    				Threshold.SERVICE_DISCOVER_PERIOD) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {
					stopServiceDiscovery();
				}
			};
			serviceTimer.start();
    	}    	
    }
    
    /**
     * Ends a discovery round and starts the next step for configStatus. One-key configuration
     * reprobes all devices. Device search and apply resend their command while bProbing holds, or
     * report apply success if the target was found. Status updates go back to probing.
     */
    private void stopServiceDiscovery() {
    	// The list is pushed before the next step, so the callback sees what this round found.
    	if (OmniSetting.IS_NEED_LEAVE_SNIFFER || bUpdateDeviceList) {
    		updateDeviceList();
    		bUpdateDeviceList = false;
    	}
    	if (bFindService && (jmDNS != null) 
    			&& (serviceListener != null)) {
    		jmDNS.removeServiceListener(SERVICE_TYPE, serviceListener);
    		bFindService = false;
    	}
    	// One-key configuration whose retries ran out (see onReceiveScanInfoLeaveVersion): the
    	// retry count is reset and a new round of per-device commands is sent.
    	if (configStatus == CONFIG_APPLY_WIFI_START) {
    		retryCount = 0;
    		probeAllDevices();
    	}
    	else if (bProbing && configStatus == CONFIG_PROBE_DEVICE) {
    		bRestart = true;
    		startProbe(mCmdId, mData);
    	}
    	else if (bProbing && configStatus == CONFIG_APPLY_WIFI) {
    		// Apply whose retries ran out: success if the target appeared in discovery, otherwise
    		// the apply command is resent with a fresh retry count.
    		if (!bFindMatch) {
    			retryCount = 0;
    			bRestart = true;
    			startProbe(mCmdId, mData);
    		}
    		else {
    			applyWifiConfigSuccess();
    		}    		
    	}
    	else if (configStatus == CONFIG_GET_STATUS) {
    		// Status updates: the next run() tick probes again.
    		updateStatus = UPDATE_STATUS_PROBE;
    	}
    }
    
    /**
     * Handles a JSON broadcast from a device; unparseable data is dropped. Known devices are
     * merged by isHaveDevice. An unknown device is added only during a normal-mode search while
     * the worker runs, when it reports it is connected and its vid and pid match, or no filter was
     * given.
     */
    @Override
	public void onReceiveBroadcastInfo(String data, InetAddress address) {
    	DebugMessage.getInstance().debug("onReceiveBroadcastInfo()", 1);
    	OmniCfgReceiver receiver;
    	try {
			JSONObject jsonData = new JSONObject(data);
	    	receiver = new OmniCfgReceiver(jsonData, address);
		} catch (Exception e1) {
			DebugMessage.getInstance().debug("Got exception: " + e1.toString(), 1);
			return;
		}
    	if (receiver.isValidBroadcast()) {
    		if (!isHaveDevice(receiver, false, true)
    				&& (configStatus == CONFIG_PROBE_DEVICE)
    				&& !OmniSetting.IS_NEED_LEAVE_SNIFFER) {
    			boolean bCheckVidPid = false;
    			if (receiver.getStrVid().equals(vid) && receiver.getStrPid().equals(pid)) {
    				bCheckVidPid = true;
    			}
    			if (vid.equals("") && pid.equals("")) {
    				bCheckVidPid = true;
    			}
    			if (!bCheckVidPid) {
    				DebugMessage.getInstance().debug("Invalid \"vid or pid\" data", 1);
    			}
    			if (receiver.isConnect() && bCheckVidPid && bRunning) {
    				// Posted so that addReceiver runs on the handler's thread rather than on the
    				// calling thread.
    				Message message = Message.obtain();
    				message.obj = receiver;
    				message.what = UPDATE_BROADCAST_INFO;
    				if (!bonjourHandler.sendMessage(message)) {
    					DebugMessage.getInstance().debug("Send UPDATE_BROADCAST_INFO message failed", 
    							1);
    				}
    			}
    		}    		
    	}
    	else {
    		DebugMessage.getInstance().debug("Invalid \"ver\" data", 1);
    	}    	
	}
    
    /**
     * The multicast lock is taken once and kept across calls. Any previous JmDNS instance is
     * closed, so only one instance is bound to appAddress.
     */
    public void initJmDNS() {
    	try {
    		DebugMessage.getInstance().debug("initJmDNS()", 1);
			if (multiCastLock == null) {
				multiCastLock = wifiManager.createMulticastLock(getClass().getName());
		        multiCastLock.setReferenceCounted(true);
		        multiCastLock.acquire();
			}
			if (jmDNS != null) {
				jmDNS.close();
			}
			jmDNS = JmDNS.create(appAddress, "OMNI");
		} catch (IOException e) {
			DebugMessage.getInstance().debug("IOException - jmdns not created", 1);
		}
	}
    
    /**
     * Runs on a new thread so the caller does not wait for close(). The lock is released and
     * cleared so that initJmDNS can take it again.
     */
    public void stopJmDNS() {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DebugMessage.getInstance().debug("stopJmDNS()", 1);
		    		if (jmDNS != null) {
		    			jmDNS.close();
		    			jmDNS = null;
		    		}
		    		if (multiCastLock != null) {
		    			multiCastLock.release();
		        		multiCastLock = null;
		    		}
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}).start();    	
    }
    
    /**
     * Re-reads the phone's address after the Wi-Fi network changes and moves the JmDNS instance to
     * it.
     */
    public void changeJmDnsLocalHost() {
    	appAddress = getDeviceIpAddress();
    	if (jmDNS != null) {
			jmDNS.changeLocalHost(appAddress);
		}
    }
    
    /**
     * serviceAdded asks JmDNS to resolve the service, and serviceResolved turns the result into a
     * device record. Known devices are merged through isHaveDevice. New ones are added only during
     * a device search, when they are connected and their vid and pid pass, one at a time through
     * bUpdateService and BonjourHandler.
     */
    private void initServiceListener() {
    	serviceListener = new ServiceListener() {
    		@Override
    		public void serviceResolved(ServiceEvent ev) {
    			DebugMessage.getInstance().debug("Service resolved: "
    					+ ev.getInfo().getQualifiedName()
    					+ ", address: " + ev.getInfo().getHostAddresses()[0],
    					1);
    			ServiceInfo info = ev.getInfo();
    			OmniCfgReceiver receiver = new OmniCfgReceiver(info);
    			// Test builds keep only the device named in OmniSetting.TEST_DEVICE.
    			if (OmniSetting.IS_TEST_DEVICE && !receiver.getSsidMac().contains(OmniSetting.TEST_DEVICE)) {
    				return;
    			}
    			
    			if (!isHaveDevice(receiver, false)) {
    				if (configStatus == CONFIG_PROBE_DEVICE) {
    					boolean bCheckVidPid = false;
    					if (vid.equals(receiver.getStrVid()) && pid.equals(receiver.getStrPid())) {
    						bCheckVidPid = true;
    					}
    					if (vid.equals("") && pid.equals("")) {
    						bCheckVidPid = true;
    					}
    					if (receiver.isConnect() && !bUpdateService && bCheckVidPid) {
    						bUpdateService = true;
    						Message message = Message.obtain();
    						message.obj = receiver;
    						message.what = UPDATE_PROBE_INFO;
    						bonjourHandler.sendMessage(message);
    					}
    				}
    			}
    		}
    		@Override
    		public void serviceRemoved(ServiceEvent ev) {
    			DebugMessage.getInstance().debug("Service removed: " + ev.getName(),
    					1);
    		}
    		@Override
    		public void serviceAdded(ServiceEvent ev) {
    			jmDNS.requestServiceInfo(ev.getType(), ev.getName(), 1L);
    		}
    	};
    }
	
	/**
	 * Undoes the constructor together with any discovery or UDP work; call it with the activity
	 * that was passed to the constructor.
	 */
	public void unRegister(Activity activity) {
		activity.unregisterReceiver(broadReceiver);
		stopServiceDiscovery();
		stopJmDNS();
		UdpServer.getInstance(this).stopUdpServer();
	}	
	
	public void setTargetMac(String mac) {
		targetMac = mac;
	}
	
	public String getTargetMac() {
		return targetMac;
	}
	
	public void setItemIndex(int index) {
		itemIndex = index;
	}
	
	public boolean isProbing() {
		return bProbing;
	}	
	
	/**
	 * Encodes a command as the prefix, then two hex digits each for seqNum*4, cmdId and the data
	 * length, then the data. For seqNum 5, cmdId 0 and data "ab" the name is OMNI140002ab. The
	 * command is registered as a hidden open network and a scan follows. Null data sends nothing.
	 */
	private void startProbe(int cmdId, String data) {
		if (data != null) {
			// Leftover command networks are removed first, so only this command is saved.
			clearNetworkId();
			StringBuilder networkSSID = new StringBuilder(CMD_START_STR);
			// A device search uses the sender's own number; every other step uses the number of
			// the selected device.
			if (configStatus == CONFIG_PROBE_DEVICE) {
				networkSSID.append(String.format("%02x", seqNum * 4));
			}
			else {
				networkSSID.append(String.format("%02x", listReceiver.get(itemIndex).getSeqNum() * 4));
			}
			networkSSID.append(String.format("%02x", cmdId));
			// These steps address one device, so its MAC is appended. A restart reuses mData,
			// which already contains it.
			if (configStatus == CONFIG_SET_NONCE 
					|| configStatus == CONFIG_GET_STATUS
					|| configStatus == CONFIG_GET_DEVICE_IP
					|| configStatus == CONFIG_APPLY_WIFI
					|| configStatus == CONFIG_AUTH_DEVICE_PASS
					|| configStatus == CONFIG_CHANGE_DEIVCE_PASS) {
				if (!bRestart) {
					data += targetMac;
				}				
			}
			// Apply also carries the device mode as two hex digits.
			if (configStatus == CONFIG_APPLY_WIFI) {
				if (!bRestart) {
					data += String.format("%02x", OmniSetting.getDeviceMode());
				}
			}
			bRestart = false;
			// The length counts the characters of the data after the suffixes have been added.
			networkSSID.append(String.format("%02x", data.length()));
			networkSSID.append(data);
			// Stored so that restartProbe can resend exactly this command.
			mCmdId = cmdId;
			mData = data;
			DebugMessage.getInstance().debug("Probe SSID = " + networkSSID.toString(), 
					1);
			try {
				WifiConfiguration conf = new WifiConfiguration();
				conf.allowedAuthAlgorithms.clear();
				conf.allowedGroupCiphers.clear();
				conf.allowedKeyManagement.clear();
				conf.allowedPairwiseCiphers.clear();
				conf.allowedProtocols.clear();
				conf.SSID = "\"" + networkSSID.toString() + "\"";  
				conf.hiddenSSID = true;  
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				// A saved network with the same name is replaced rather than duplicated.
				WifiConfiguration tempConfig = isExsits(networkSSID.toString());
				if (tempConfig != null) {
					wifiManager.removeNetwork(tempConfig.networkId);
				}
				int netId = wifiManager.addNetwork(conf);
				// addNetwork failed: the sequence number is advanced so the retry uses a different
				// name, and the normal restart path runs.
				if (netId == -1) {
					plusSeqNum();
					restartProbe();
				}
				else {
					// Marks this scan as ours, so the scan-results handler processes it.
					bScanLock = true;
					wifiManager.enableNetwork(netId, false);
					wifiManager.startScan();
					sendTime = System.currentTimeMillis();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	// 取得WifiConfiguration实例 
	private WifiConfiguration isExsits(String SSID) {
		// Saved network names carry double quotes, so the search compares against the quoted form.
		// Returns the first match, or null when there is no match or the list is unavailable.
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		WifiConfiguration configuration;
		for (Iterator<WifiConfiguration> iterator = existingConfigs.iterator(); 
				iterator.hasNext();) {
			configuration = iterator.next();
			if (configuration.SSID.equals("\"" + SSID + "\"")) {
				return configuration;
			}
		}
		configuration = null;
		return configuration;
	}
	
	/**
	 * Sends one status command (cmd 5 with the device's SSID MAC) for each device that is
	 * configured but not yet connected, or has no status, and requests a single scan for all of
	 * them.
	 */
	private void startProbeAllDeviceStatus() {
		clearNetworkId();
		OmniCfgReceiver receiver;
		long curTime = System.currentTimeMillis();
		ArrayList<Integer> listNetId = new ArrayList<Integer>();
		for (int i = 0; i < listReceiver.size(); i++) {
			receiver = listReceiver.get(i);			
			StringBuilder networkSSID = new StringBuilder(CMD_START_STR);
			if ((receiver.isConfig() && !receiver.isConnect()) || !receiver.isHaveWifiStatus()) {
				if (!receiver.isNoResponse()) {
					// -1 means no wait has started for this device. The first round records the
					// time; after WAIT_DEVICE_RESPONSE with no answer the device is marked as not
					// responding and left out of later rounds.
					if (receiver.getStartGetStatusTime() == -1) {
						receiver.setStartGetStatusTime(curTime);
					}
					long time = curTime - receiver.getStartGetStatusTime();
					if (time > Threshold.WAIT_DEVICE_RESPONSE) {
						DebugMessage.getInstance().debug(
								"The device doesn't respond within the time(Threshold.WAIT_DEVICE_RESPONSE), MAC = " + 
								receiver.getDeviceMac(), 1);
						receiver.setNoResponse(true);
					}
					else {
						networkSSID.append(String.format("%02x", receiver.getSeqNum() * 4));
						networkSSID.append(String.format("%02x", 5));
						String data = receiver.getSsidMac();
						networkSSID.append(String.format("%02x", data.length()));
						networkSSID.append(data);
						DebugMessage.getInstance().debug("Probe SSID = " + networkSSID.toString(), 
								1);
						WifiConfiguration conf = new WifiConfiguration();  
						conf.SSID = "\"" + networkSSID.toString() + "\"";  
						conf.hiddenSSID = true;  
						conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						WifiConfiguration tempConfig = isExsits(networkSSID.toString());
						if (tempConfig != null) {
							wifiManager.removeNetwork(tempConfig.networkId);
						}
						int netId = wifiManager.addNetwork(conf);
						if (netId != -1) {
							wifiManager.enableNetwork(netId, false);
							listNetId.add(netId);
						}
					}					
				}								
			}
		}
		
		// If there is nothing to ask, or the mode has moved on, the next tick goes to service
		// discovery. Otherwise the update is locked and a scan is requested;
		// onReceiveDeviceUpdateInfo reads the replies.
		boolean bListEmpty = (listNetId.size() == 0);
		if (bListEmpty || (configStatus != CONFIG_GET_STATUS)) {
			bUpdateLock = false;
			bUpdatingByProbe = false;
			updateStatus = UPDATE_STATUS_SERVICE;
		}
		else {
			bUpdateLock = true;
			wifiManager.startScan();
		}
	} 
	
	/**
	 * Removes every saved network whose unquoted name starts with the command prefix, including
	 * networks left by earlier sessions; other saved networks are left alone.
	 */
	public void clearNetworkId() {
		DebugMessage.getInstance().debug("=========================================", 1);
		DebugMessage.getInstance().debug("clearNetworkId()", 1);
		String ssid;
		List<WifiConfiguration> listConfig = wifiManager.getConfiguredNetworks();
		if (listConfig != null) {
			for (WifiConfiguration config : listConfig) {
				ssid = trimDoubleQuote(config.SSID);
				if (ssid.startsWith(CMD_START_STR)) {
					if(wifiManager.removeNetwork(config.networkId)) {						
						DebugMessage.getInstance().debug(
								"Remove " + ssid + " success", 1);
					}
					else {
						DebugMessage.getInstance().debug(
								"Remove " + ssid + " fail", 1);
					}
				}
			}
		}
		DebugMessage.getInstance().debug("clearNetworkId() finished", 1);
		DebugMessage.getInstance().debug("=========================================", 1);
	}	
	
	/**
	 * Decides what follows a round without a usable reply. A device search runs for
	 * PROBE_DEVICE_PERIOD and then switches to a discovery round, whose end restarts the search
	 * while bProbing holds. During apply with device mode 9 each restart is counted; past
	 * APPLY_RETRY_COUNT the device is marked configured and discovery looks for it by
	 * applyTargetMac. In all other cases the stored command is resent.
	 */
	private void restartProbe() {
		if ((configStatus == CONFIG_PROBE_DEVICE) 
				&& ((System.currentTimeMillis() - probeDeviceTime) > Threshold.PROBE_DEVICE_PERIOD)) {
			startServiceDiscovery();
		}
		else {
			if ((configStatus == CONFIG_APPLY_WIFI) 
					&& (OmniSetting.getDeviceMode() == 9)) {
				++retryCount;
				if (retryCount > Threshold.APPLY_RETRY_COUNT) {
					listReceiver.get(itemIndex).setConfig(true);
					applyTargetMac = listReceiver.get(itemIndex).getDeviceMac();
					startServiceDiscovery();
					return;
				}
			}
			bRestart = true;
			startProbe(mCmdId, mData);
		}			 
	}
	
	/**
	 * Undoes plusSeqNum during a device search, wrapping 1 back to 63; in other modes it changes
	 * nothing.
	 */
	private void minusSeqNum() {
		if (configStatus == CONFIG_PROBE_DEVICE) {
			--seqNum;
			if (seqNum == 0) {
				seqNum = 63;
			}
		}		
	}
	
	/**
	 * Advances the number that the next command uses, so older replies stop matching. During a
	 * device search this is the sender's own number, wrapping 63 to 1 (63*4 = 252 still fits in
	 * two hex digits); otherwise it is the selected device's number.
	 */
	private void plusSeqNum() {
		if (configStatus == CONFIG_PROBE_DEVICE) {
			++seqNum;
			if (seqNum > 63) {
				seqNum = 1;
			}
		}
		else {
			if (itemIndex < listReceiver.size()) {
				listReceiver.get(itemIndex).plusSeqNum();
			}			
		}		
	}
	
	public int getSeqNum() {
		return seqNum;
	}
	
	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}
	
	
	/**
	 * Normal-mode reply handler. It walks the scan from the last result to the first, keeps names
	 * that start with the prefix, and finds the known device with the same MAC. During a device
	 * search, replies with the current seqNum add devices, store a Wi-Fi status or store a scan
	 * nonce. In other steps a newer reply from targetMac carrying the device's number becomes
	 * omniCfgReceiver. Afterwards a successful reply runs the step's success method, no reply
	 * restarts the round, and a failed reply ends the step through a failure callback.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void onReceiveScanInfo() {
		// Only scans started by startProbe while a step is running are handled, and the lock is
		// taken back before clearNetworkId runs.
		if (!bScanLock || !bProbing) {
			return;
		}
		bScanLock = false;
		clearNetworkId();
		List<ScanResult> results = wifiManager.getScanResults();
		if (isEmptyScanResults(results)) {
			return;
		}
		try {
			String wifiName;
			// Length of the prefix, skipped when comparing a reply's name with targetMac.
			int minusVal = CMD_START_STR.length();
			boolean bFind = false;
			OmniCfgReceiver localReceiver;
			OmniCfgReceiver receiver;
			ScanResult result;
			int maxSize = results.size();
			for (int i = maxSize - 1; i >= 0; i--) {
				result = results.get(i);
				wifiName = result.SSID;
				if (wifiName.startsWith(CMD_START_STR)) {
					if (OmniSetting.IS_TEST_DEVICE && 
							!wifiName.contains(OmniSetting.TEST_DEVICE)) {
						continue;
					}
					localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
					boolean bMatch = false;
					receiver = null;	
					for (int j = 0; j < listReceiver.size(); j++) {
						receiver = listReceiver.get(j);
						if (receiver.getDeviceMac().equals(
								localReceiver.getDeviceMac())) {
							bMatch = true;
							break;
						}
					}
					
					if ((configStatus == CONFIG_PROBE_DEVICE) &&
							localReceiver.isCmdSuccess() &&
							(localReceiver.getSeqNum() == seqNum)) {
						bFind = true;
						switch (localReceiver.getResponseCmd()) {
						case PROBE_RESPONSE_EXIST:
							// ScanResult.timestamp needs API level 17, so older platforms skip
							// recording it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								localReceiver.setTimeStamp(result.timestamp);
							}
							localReceiver.checkIsConfiged();
							// A device already known, found here by MAC or through isHaveDevice
							// (which merges into the old record), is not added a second time.
							if (!bMatch && !isHaveDevice(localReceiver, true)) {
								localReceiver.initVendorAndProduct();
								listReceiver.add(localReceiver);
								omniCfgReceiver.resetCmdSuccess();
								DebugMessage.getInstance().debug(
										"Find new device by probe, MAC = " + 
										localReceiver.getDeviceMac(), 1);
							}
							break;
						case PROBE_RESPONSE_STATUS:
							if (bMatch) {
								// The detailed status is parsed only after the device reports it
								// has finished joining.
								if (localReceiver.getWifiStatus() == WIFI_STATUS_COMPLETED) {
									parserDeviceStatus(receiver, 
											localReceiver.getDetailWifiStatus());
								}		
								receiver.setHaveWifiStatus(true);
								receiver.checkIsSupportConfigTimeout(
										localReceiver.getArrayBssid());
							}
							break;
						case PROBE_RESPONSE_NONCE:
							if (bMatch) {
								receiver.setScanNonce(localReceiver.getDeviceNonce());
							}
							break;
						default:
							break;
						}
					}
					else if (((listReceiver.size() > itemIndex) 
							&& ((wifiName.substring(minusVal)).equals(targetMac))) && 
							localReceiver.getSeqNum() == 
							listReceiver.get(itemIndex).getSeqNum()) {
						// Only a reply newer than the stored timestamp counts. Both breaks leave
						// the scan loop: a reply that is not newer ends it without a match, and a
						// newer one ends it with a match.
						if (bMatch && localReceiver.getResponseCmd() == PROBE_RESPONSE_EXIST) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								if (receiver.getTimeStamp() < result.timestamp) {
									receiver.setTimeStamp(result.timestamp);
								}
								else {
									break;
								}
							}
							bFind = true;
							omniCfgReceiver = localReceiver;
							break;
						}
					}
				}
			}
			
			if (bFind && omniCfgReceiver.isCmdSuccess()) {
				// Advancing the number keeps the next command distinct from this one. During a
				// device search the minusSeqNum below cancels the change, so every search round
				// uses the same number.
				plusSeqNum();
				switch (configStatus) {
				case CONFIG_PROBE_DEVICE:
					minusSeqNum();
					updateDeviceList();						
					restartProbe();						
					break;					
				case CONFIG_SET_NONCE:
					setNonceSuccess();
					break;
				case CONFIG_SET_WIFI_INFO:
					setWifiInfoSuccess();
					break;						
				case CONFIG_APPLY_WIFI:
					applyWifiConfigSuccess();
					break;						
				case CONFIG_GET_STATUS:
					getWifiStatusSuccess(omniCfgReceiver.getWifiStatus());
					break;						
				case CONFIG_GET_DEVICE_IP:
					getDeviceAddressSuccess(omniCfgReceiver.getAddress());
					break;
				case CONFIG_SET_DEVICE_PASS:
					setDevicePassSuccess();
					break;
				case CONFIG_AUTH_DEVICE_PASS:
					authDevicePassSuccess();
					break;
				case CONFIG_SET_CHANGE_PASS:
					setChangePassSuccess();
					break;
				case CONFIG_CHANGE_DEIVCE_PASS:
					changeDevicePassSuccess();
					break;
				default:
					break;
				}
			}
			else if (!bFind) {
				// No matching reply in this scan, so restartProbe decides whether to retry, change
				// channel or give up.
				restartProbe();
			}
			else {
				// The device answered but reported failure: the step ends, and the failure
				// callback for configStatus fires.
				DebugMessage.getInstance().debug(
						"COMMAND ERROR!!!, BSSID = " + omniCfgReceiver.getWifiData(), 
						1);
				plusSeqNum();
				bProbing = false;
				switch (configStatus) {
				case CONFIG_PROBE_DEVICE:
					restartProbe();
					break;
				case CONFIG_SET_NONCE:
					// A nonce failure is reported against the step the nonce was requested for.
					if (nonceType == SET_NONCE_AUTH) {
						callback.onAuthDevicePassFailed(true);
					}
					else if (nonceType == SET_NONCE_CHANGE) {
						callback.onChangeDevicePassFailed();
					}
					else {
						callback.onApplyWifiConfigFailed();
					}
					break;
				case CONFIG_SET_WIFI_INFO:						
				case CONFIG_APPLY_WIFI:
					callback.onApplyWifiConfigFailed();
					break;						
				case CONFIG_GET_STATUS:
					callback.onGetDeviceStatusFailed();
					break;						
				case CONFIG_GET_DEVICE_IP:
					callback.onGetDeviceAddressFailed();
					break;
				case CONFIG_SET_DEVICE_PASS:
				case CONFIG_AUTH_DEVICE_PASS:
					callback.onAuthDevicePassFailed(false);
					break;
				case CONFIG_SET_CHANGE_PASS:
				case CONFIG_CHANGE_DEIVCE_PASS:
					callback.onChangeDevicePassFailed();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Direct mode: every scan result, whatever its name, is added as a configured, connected entry
	 * with its AP details. Then probing ends and the callback receives either the list or a
	 * failure.
	 */
	private void onReceiveScanInfoInDirectMode() {
		if (!bScanLock || !bProbing) {
			return;
		}
		bScanLock = false;
		clearNetworkId();
		List<ScanResult> results = wifiManager.getScanResults();
		if (isEmptyScanResults(results)) {
			return;
		}
		
		OmniCfgReceiver omnicfgReceiver;
		for (ScanResult result : wifiManager.getScanResults()) {
			omnicfgReceiver = new OmniCfgReceiver(result.SSID, result.BSSID);
			omnicfgReceiver.setDeviceApInfo(result.SSID, result.BSSID, result.capabilities);
			omnicfgReceiver.setHaveWifiStatus(true);
			omnicfgReceiver.setConfig(true);
			omnicfgReceiver.setConnect(true);
			listReceiver.add(omnicfgReceiver);
		}
		bProbing = false;
		if(listReceiver.size() != 0) {
			callback.onGetProbeInfoSuccess(listReceiver);
		}
		else {
			callback.onGetProbeInfoFailed();
		}
	}
	
	/**
	 * Strips one pair of surrounding quotes from a saved network name, so "\"OMNI..\"" becomes
	 * "OMNI..".
	 */
	private String trimDoubleQuote(String str) {
		if (str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * Status-update handler for normal mode. For each reply that belongs to a known device and
	 * carries that device's number, it records the status and advances the device's number. A
	 * device applied in this session that has finished joining is then checked through
	 * parserDeviceStatus.
	 */
	private void onReceiveDeviceUpdateInfo() {
		// Runs only while updates are on and a status scan is outstanding.
		if (!bUpdate || (!bUpdateLock && !bUpdatingByProbe)) {
			return;
		}
		bUpdateLock = false;
		clearNetworkId();
		List<ScanResult> results = wifiManager.getScanResults();
		if (isEmptyScanResults(results)) {
			return;
		}		
		try {
			String wifiName;
			String mac;
			OmniCfgReceiver localReceiver;
			OmniCfgReceiver receiver;
			int recIndex;
			
			for (ScanResult result : results) {
				wifiName = result.SSID;
				if (wifiName.startsWith(CMD_START_STR)) {
					if (OmniSetting.IS_TEST_DEVICE && 
							!wifiName.contains(OmniSetting.TEST_DEVICE)) {
						continue;
					}
					localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
					recIndex = -1;
					mac = localReceiver.getDeviceMac();
					for (int i = 0; i < listReceiver.size(); i++) {
						if (listReceiver.get(i).getDeviceMac().equals(mac)) {
							recIndex = i;
							break;
						}
					}
					if (recIndex != -1) {
						receiver = listReceiver.get(recIndex);
						// Replies carrying any other number are stale and are skipped.
						if (localReceiver.getSeqNum() == receiver.getSeqNum()) {							
							// A device not configured in this session only needs its first status,
							// which is recorded without further checks.
							if (!receiver.isConfig() && !receiver.isHaveWifiStatus()) {
								receiver.setHaveWifiStatus(true);
								receiver.checkIsSupportConfigTimeout(
										localReceiver.getArrayBssid());
								continue;
							}
							// A failed reply advances the device's number, so the next round asks
							// again under a new name.
							if (!localReceiver.isCmdSuccess()) {
								receiver.plusSeqNum();
								continue;
							}
							DebugMessage.getInstance().debug("Device = " + 
									localReceiver.getSsidMac(), 1);
							DebugMessage.getInstance().debug("BSSID of Status = " + 
									localReceiver.getWifiData(), 1);
							receiver.setHaveWifiStatus(true);
							receiver.plusSeqNum();
							// A device applied in this session but not yet connected takes back
							// its flags from before the apply; the detailed status then decides
							// whether it counts as connected or as a failed apply.
							if ((localReceiver.getWifiStatus() == WIFI_STATUS_COMPLETED) 
									&& receiver.isConfig() && !receiver.isConnect()) {
								receiver.setConfig(receiver.isConnectBeforeApply());
								receiver.setConnect(receiver.isConnectBeforeApply());
								receiver.setPureStaMode(false);
								parserDeviceStatus(receiver, 
										localReceiver.getDetailWifiStatus());
							}
						}					
					}			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Whatever happened in the loop, the next run() tick does service discovery. An empty
			// scan returns before the try block and leaves updateStatus as it was.
			bUpdatingByProbe = false;
			updateStatus = UPDATE_STATUS_SERVICE; 
		}
	}
	
	/**
	 * Applies a detailed status code. Code 2 marks the device configured and connected. Codes 3 to
	 * 7 clear its status and wait timer so later rounds ask again, and report the apply failure
	 * once if an apply was pending. Codes 0, 1 and any others change nothing.
	 */
	private void parserDeviceStatus(OmniCfgReceiver receiver, int status) {
		switch (status) {
		case GET_STATUS_NOT_AVAILABLE:
			break;
		case GET_STATUS_CONNECTING:
			break;
		case GET_STATUS_CONNECT_SUCCESS:
			DebugMessage.getInstance().debug(receiver.getDeviceMac() + " had connected to Wifi", 
					1);
			receiver.setConfig(true);
			receiver.setConnect(true);
			break;
		case GET_STATUS_AP_NOT_FOUND:
		case GET_STATUS_DEVICE_TIMEOUT:
		case GET_STATUS_PASS_ERROR:
		case GET_STATUS_NO_IP_GOT:
		case GET_STATUS_IP_CONNECT_FAIL:
			receiver.setStartGetStatusTime(-1);
			receiver.setHaveWifiStatus(false);
			if (receiver.isHaveApply()) {
				receiver.setHaveApply(false);
				callback.onShowApplyFailMessage(status, receiver.getDeviceMac());
				DebugMessage.getInstance().debug("Apply Failed, error code = " + status, 
						1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks a device up by MAC, without the UDP rule.
	 */
	private boolean isHaveDevice(OmniCfgReceiver curReceiver, boolean bFindByProbe) {
		return isHaveDevice(curReceiver, bFindByProbe, false);
	}
	
	/**
	 * Returns whether a record with the same MAC exists, merging the new data into it under the
	 * probe rules or the service rules. During smart config an unknown device is also posted to
	 * BonjourHandler to be added, so devices found by discovery or broadcast in that mode still
	 * join the list.
	 */
	private boolean isHaveDevice(OmniCfgReceiver curReceiver, 
			boolean bFindByProbe, boolean bUdpBroadcast) {
		OmniCfgReceiver rec;
		boolean bFind = false;
		for (int i = 0; i < listReceiver.size(); i++) {
			rec = listReceiver.get(i);
			
			if (rec.getDeviceMac().equals(curReceiver.getDeviceMac())) {
				bFind = true;
				if (bFindByProbe) {
					haveFindByProbe(curReceiver, rec);
				}
				else {
					haveFindByService(curReceiver, rec, bUdpBroadcast);					
				}				
				break;
			}
		}		
		if (!bFind && (configStatus == CONFIG_APPLY_WIFI_SMRTCFG)) {
			Message message = Message.obtain();
			message.obj = curReceiver;
			message.what = UPDATE_BROADCAST_INFO;
			bonjourHandler.sendMessage(message);
		}
		return bFind;		
	}	
	
	/**
	 * A probe reply refreshes the stored record only if the record came from another source or its
	 * configured flag changed. An unconfigured reply clears the configured, connected and status
	 * flags.
	 */
	private void haveFindByProbe(
			OmniCfgReceiver newRec, OmniCfgReceiver oldRec) {
		if (!oldRec.isFindByProbe() || oldRec.isConfig() != newRec.isConfig()) {
			oldRec.parseProbeInfo(newRec);
			if (!newRec.isConfig()) {
				oldRec.setConfig(false);
				oldRec.setConnect(false);
				oldRec.setHaveWifiStatus(false);
			}
		}
	}
	
	/**
	 * Discovery data updates only records that were not found by probing, or that are configured.
	 * A service record with an unchanged version is skipped, while UDP broadcasts always apply.
	 * When a broadcast turns a record into the current configuration, the record is dropped from
	 * listReceiverLeaveSniffer, so updateWithOmniConfig adds it back and calls
	 * onConfigDeviceSuccess.
	 */
	private void haveFindByService(
			OmniCfgReceiver newRec, OmniCfgReceiver oldRec, boolean bUdpBroadcast) {
		if (!oldRec.isFindByProbe() || oldRec.isConfig()) {
			if (!bUdpBroadcast) {
				String oldVer = oldRec.getVersion();
				if ((oldVer != null) && oldVer.equals(newRec.getVersion())) {
					return;
				}
			}
			
			if (newRec.getServiceInfo() != null) {
				oldRec.parseServiceInfo(newRec.getServiceInfo());
			}
			else {
				try {
					boolean bPreConfig = oldRec.isCurrentConfig();
					oldRec.parseBroadcastInfo(newRec.getJsonUdpData(), newRec.getUdpAddress());
					if (!bPreConfig && oldRec.isCurrentConfig()) {
						listReceiverLeaveSniffer.remove(oldRec);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DebugMessage.getInstance().debug(
							"Oh shit, error: " + e.toString(), 1);
				}
			}			
			// During apply, seeing the target device is what stopServiceDiscovery uses to report
			// success; bUpdateDeviceList below makes the end of the round push the list.
			if ((applyTargetMac != null) && oldRec.getDeviceMac().equals(applyTargetMac) 
					&& (configStatus == CONFIG_APPLY_WIFI)) {
				bFindMatch = true;
			}
			if (oldRec.isFindByProbe()) {
				oldRec.setPureStaMode(false);
			}
			bUpdateDeviceList = true;
		}
	}
	
	/**
	 * Ends the running step in the way the current mode needs. The number is advanced so that late
	 * replies to the stopped command no longer match.
	 */
	public void stopProbing(boolean bTimeOut) {
		bProbing = false;
		plusSeqNum();
		if (OmniSetting.isInDirectMode()) {
			stopProbingInDirectMode(bTimeOut);
		}
		else if (OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			stopProbingNeedLeaveSniffer(bTimeOut);
		}
		else {
			stopProbingWithSingleDevice(bTimeOut);
		}
	}
	
	private void stopProbingInDirectMode(boolean bTimeOut) {
		bDirectConfiguring = false;
		if (bTimeOut) {
			callback.onConfigInDirectModeFailed("Configure Timeout !!");
		}
	}
	
	/**
	 * One-key stop: status updates take over and the smart-config sender stops. On timeout the
	 * first device's listStatus entry gives the error code: no entry means no device was found, 1
	 * to 3 (nonce, Wi-Fi info or apply still pending) means unresponsive, and 21 means the device
	 * did not join. A first device stuck at 2 gives "Device unresponsive, error code = 2".
	 */
	private void stopProbingNeedLeaveSniffer(boolean bTimeOut) {
		configStatus = CONFIG_NONE;
		startUpdateDeviceStatus();
		stopSmartConfig();
		if (bTimeOut) {
			String msg;
    		int errorCode = -1;
    		if (listStatus.size() > 0) {
    			errorCode = listStatus.get(0);
    		}
    		msg = "";
    		switch (errorCode) {
			case -1:
				msg = "No device found";
				break;
			case 1:
			case 2:
			case 3:
				msg = "Device unresponsive";
				break;
			case CONFIG_APPLY_WIFI_FINISH:
				msg = "Device connect to Wi-Fi failed";
				break;
			default:
				msg = "Unknown error";
				break;
			}
    		msg += ", error code = " + errorCode;
			callback.onConfigAllDevicesFailed(msg);
		}		
	}
	
	/**
	 * Ending a device search stops discovery and then reports either the devices found so far or a
	 * failure. For any other step a timeout only marks the selected device as not responding.
	 */
	private void stopProbingWithSingleDevice(boolean bTimeOut) {
		if ((configStatus == CONFIG_PROBE_DEVICE)) {
			stopServiceDiscovery();
			if (listReceiver.size() > 0) {
				getProbeDeviceSuccess();
			}
			else {
				getProbeDeviceFailed();
			}
		}
		else if (bTimeOut && (listReceiver.get(itemIndex) != null)) {
			listReceiver.get(itemIndex).setNoResponse(true);
		}
	}
	
	/**
	 * Starts a device search with cmd 0 and vid + pid as data. Returns false and does nothing
	 * while another step runs. The list is cleared so every search starts empty, and status
	 * updates are stopped.
	 */
	public boolean probeDevice(String vid, String pid, boolean bDirectMode) {
		boolean result = false;
		if (!bProbing) {
			bProbing = true;
			OmniSetting.setDirectModeStatus(bDirectMode);
			this.vid = vid;
			this.pid = pid;
			OmniSetting.IS_NEED_LEAVE_SNIFFER = false;
			configStatus = CONFIG_PROBE_DEVICE;
			initJmDNS();
			listReceiver.clear();

			setSeqNumForAllDevice();
			stopUpdateDeviceStatus();
			probeDeviceTime = System.currentTimeMillis();
			startProbe(0, vid + pid);
			result = true;
		}		
		return result;
	} 
	
	/**
	 * In one-key mode only devices that have connected are reported, after the success callbacks
	 * have run; otherwise the full list goes to the callback.
	 */
	private void updateDeviceList() {
		if (OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			if (configStatus != CONFIG_APPLY_WIFI_SMRTCFG) {
				updateWithOmniConfig();
			}
			else {
				updateWithSmartConfig();
			}
			callback.onUpdateProbeInfo(listReceiverLeaveSniffer);
		}
		else {
			callback.onUpdateProbeInfo(listReceiver);
		}
	}
	
	/**
	 * Adds each newly connected device to the reported list and announces those that belong to the
	 * current configuration. Once every device in a non-empty list is connected, configStatus
	 * becomes CONFIG_NONE, so onConfigAllDevicesSuccess fires only once.
	 */
	private void updateWithOmniConfig() {
		boolean bSuccess = true;
		for (OmniCfgReceiver receiver : listReceiver) {
			if (receiver.isConnect() && !listReceiverLeaveSniffer.contains(receiver)) {
				listReceiverLeaveSniffer.add(receiver);
				if (receiver.isCurrentConfig()) {
					callback.onConfigDeviceSuccess(receiver);
				}
			}
			if (!receiver.isConnect()) {
				bSuccess = false;
			}
		}			
		if (bSuccess && (listReceiver.size() != 0) 
				&& (configStatus != CONFIG_NONE)) {
			configStatus = CONFIG_NONE;
			callback.onConfigAllDevicesSuccess();
		}		
	}
	
	/**
	 * Smart config only reports devices as they connect; no all-done check is made here.
	 */
	private void updateWithSmartConfig() {
		for (OmniCfgReceiver receiver : listReceiver) {
			if (receiver.isConnect() && !listReceiverLeaveSniffer.contains(receiver)) {
				listReceiverLeaveSniffer.add(receiver);
				if (receiver.isCurrentConfig()) {
					callback.onConfigDeviceSuccess(receiver);
				}
			}
		}
	}

	/**
	 * Each found device starts its own commands from the number the search ended on.
	 */
	private void getProbeDeviceSuccess() {
		bProbing = false;
		setSeqNumForEachDevice();
		if (!OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			callback.onGetProbeInfoSuccess(listReceiver);
		}		
	}
	
	private void getProbeDeviceFailed() {
		bProbing = false;
		targetMac = "";
		if (!OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			callback.onGetProbeInfoFailed();
		}		
	}
	
	/**
	 * Starts key exchange with the selected device using cmd 3 and a fresh nonce. If the device
	 * already sent a nonce in a probe reply, no command is sent and the key is derived at once.
	 * Returns false while another step runs.
	 */
	public boolean setNonce(int nonceType) {
		boolean result;
		if (!bProbing) {
			bProbing = true;
			KeyExchange.getInstance().resetRandnum();
			this.nonceType = nonceType;
			configStatus = CONFIG_SET_NONCE;
			stopUpdateDeviceStatus();
			if (listReceiver.get(itemIndex).getScanNonce() == 0) {
				startProbe(3, KeyExchange.getInstance().createNonce());
			}
			else {
				setNonceSuccess();
			}
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * With encryption on, derives the key from the device's nonce, preferring the one from the
	 * probe scan over the one in the last reply. The callback also learns whether the device asks
	 * for a password.
	 */
	private void setNonceSuccess() {
		bProbing = false;
		if (OmniSetting.isDataEncrypt()) {
			int deviceNonce = listReceiver.get(itemIndex).getScanNonce();
			if (deviceNonce == 0) {
				deviceNonce = omniCfgReceiver.getDeviceNonce();
			}			
			DebugMessage.getInstance().debug(
					"Device Nonce = " + String.format("%x", deviceNonce), 
					1);
			key = KeyExchange.getInstance().generateKey(deviceNonce);
		}
		callback.onSetNonceSuccess(nonceType, omniCfgReceiver.isNeedAuthPass());
	}
	
	/**
	 * Sends the password as two hex digits of its length followed by the text, so "abc" becomes
	 * "03abc" before encryption. The result is encrypted with key, which only setNonceSuccess
	 * sets, and sent in CMD_DATA_LENGTH pieces, one cmd 6 command per piece.
	 */
	public void setDevicePass(String password) {
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_SET_DEVICE_PASS;
			setDevicePassIndex = 0;
			setDevicePassData = String.format("%02x", password.length()) + password;			
			setDevicePassData = OmniCrypt.getInstance().getCipherText(setDevicePassData.getBytes(), key);
			// Ceiling division: if CMD_DATA_LENGTH were 16, 40 characters would give 2 full pieces
			// plus 1 for the remaining 8, so 3 pieces.
			setDevicePassCount = setDevicePassData.length() / Threshold.CMD_DATA_LENGTH;
			if (setDevicePassData.length() % Threshold.CMD_DATA_LENGTH != 0) {
				++setDevicePassCount;
			}
			String subData;
			if (setDevicePassCount == 1) {
				subData = setDevicePassData;
			}
			else {
				subData = setDevicePassData.substring(0, Threshold.CMD_DATA_LENGTH);
			}			
			startProbe(6, subData);
		}
	}
	
	/**
	 * Each acknowledged piece lowers the count and advances the index; the last piece may be
	 * shorter and runs to the end of the string. At zero the step ends with
	 * onSetDevicePassSuccess.
	 */
	private void setDevicePassSuccess() {
		--setDevicePassCount;
		++setDevicePassIndex;
		if (setDevicePassCount != 0) {
			String subData;
			// With 16-character pieces and 40 characters, index 2 gives (2+1)*16 = 48 > 40, so the
			// piece is characters 32 to 40.
			if ((setDevicePassIndex + 1) * Threshold.CMD_DATA_LENGTH > setDevicePassData.length()) {
				subData = setDevicePassData.substring(setDevicePassIndex * Threshold.CMD_DATA_LENGTH);
			}
			else {
				subData = setDevicePassData.substring(setDevicePassIndex * Threshold.CMD_DATA_LENGTH, 
						Threshold.CMD_DATA_LENGTH * (setDevicePassIndex + 1));
			}
			startProbe(6, subData);
		}
		else {
			bProbing = false;
			callback.onSetDevicePassSuccess();
		}
	}
	
	/**
	 * cmd 23 carries no data of its own; startProbe appends targetMac for this step.
	 */
	public void authDevicePass() {
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_AUTH_DEVICE_PASS;
			startProbe(23, "");				
		}			
	}
	
	private void authDevicePassSuccess() {
		bProbing = false;
		callback.onAuthDevicePassSuccess();
	}
	
	/**
	 * Uses the same encoding and command as setDevicePass. Only configStatus differs, which sends
	 * the acknowledgements to setChangePassSuccess.
	 */
	public void setChangePass(String password) {
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_SET_CHANGE_PASS;
			setDevicePassIndex = 0;
			setDevicePassData = String.format("%02x", password.length()) + password;
			setDevicePassData = OmniCrypt.getInstance().getCipherText(setDevicePassData.getBytes(), key);
			setDevicePassCount = setDevicePassData.length() / Threshold.CMD_DATA_LENGTH;
			if (setDevicePassData.length() % Threshold.CMD_DATA_LENGTH != 0) {
				++setDevicePassCount;
			}
			String subData;
			if (setDevicePassCount == 1) {
				subData = setDevicePassData;
			}
			else {
				subData = setDevicePassData.substring(0, Threshold.CMD_DATA_LENGTH);
			}
			startProbe(6, subData);
		}
	}
	
	private void setChangePassSuccess() {
		--setDevicePassCount;
		++setDevicePassIndex;
		if (setDevicePassCount != 0) {
			String subData;
			if ((setDevicePassIndex + 1) * Threshold.CMD_DATA_LENGTH > setDevicePassData.length()) {
				subData = setDevicePassData.substring(setDevicePassIndex * Threshold.CMD_DATA_LENGTH);
			}
			else {
				subData = setDevicePassData.substring(setDevicePassIndex * Threshold.CMD_DATA_LENGTH, 
						Threshold.CMD_DATA_LENGTH * (setDevicePassIndex + 1));
			}
			startProbe(6, subData);
		}
		else {
			bProbing = false;
			callback.onSetChangePassSuccess();
		}
	}
	
	/**
	 * cmd 24, with targetMac appended by startProbe.
	 */
	public void changeDevicePass() {
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_CHANGE_DEIVCE_PASS;
			startProbe(24, "");
		}
	}

	private void changeDevicePassSuccess() {
		bProbing = false;
		callback.onChangeDevicePassSuccess();
	}
	
	/**
	 * The payload is the SSID's and the password's byte lengths, two hex digits each, followed by
	 * both texts: "home" and "12345678" give "0408home12345678". It is encrypted only when
	 * encryption is on and a key exists, then sent in cmd 1 pieces the same way as setDevicePass.
	 */
	public void setWifiInfo(String ssid, String password) {
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_SET_WIFI_INFO;
			setWifiInfoIndex = 0;			
			String sendData = String.format("%02x", ssid.getBytes().length)
					+ String.format("%02x", password.getBytes().length);			
			setWifiInfoData = sendData + ssid + password;
			if (OmniSetting.isDataEncrypt() && (key != null)) {
				setWifiInfoData = OmniCrypt.getInstance().getCipherText(setWifiInfoData.getBytes(), key);
			}
			setWifiInfoCount = setWifiInfoData.length() / Threshold.CMD_DATA_LENGTH;
			if (setWifiInfoData.length() % Threshold.CMD_DATA_LENGTH != 0) {
				++setWifiInfoCount;
			}
			String subData;
			if (setWifiInfoCount == 1) {
				subData = setWifiInfoData;
			}
			else {
				subData = setWifiInfoData.substring(0, Threshold.CMD_DATA_LENGTH);
			}
			startProbe(1, subData);
		}
	}
	
	/**
	 * Walks the Wi-Fi payload piece by piece on each acknowledgement, then reports
	 * onSetWifiInfoSuccess once the count reaches zero.
	 */
	private void setWifiInfoSuccess() {
		--setWifiInfoCount;
		++setWifiInfoIndex;
		if (setWifiInfoCount != 0) {
			String subData;
			if ((setWifiInfoIndex + 1) * Threshold.CMD_DATA_LENGTH > setWifiInfoData.length()) {
				subData = setWifiInfoData.substring(setWifiInfoIndex * Threshold.CMD_DATA_LENGTH);
			}
			else {
				subData = setWifiInfoData.substring(setWifiInfoIndex * Threshold.CMD_DATA_LENGTH, 
						Threshold.CMD_DATA_LENGTH * (setWifiInfoIndex + 1));
			}
			startProbe(1, subData);
		}
		else {
			bProbing = false;
			callback.onSetWifiInfoSuccess();
		}
	}	
	
	/**
	 * Sends the apply command, cmd 20 when data is encrypted and cmd 4 otherwise; startProbe
	 * appends targetMac and the device mode. retryCount starts at 0 for restartProbe's limit.
	 */
	public void applyWifiConfig() {
		if (!bProbing) {
			bProbing = true;
			retryCount = 0;
			configStatus = CONFIG_APPLY_WIFI;			
			if (OmniSetting.isDataEncrypt()) {
				startProbe(20, "");
			}
			else {
				startProbe(4, "");
			}			
		}		
	}
	
	private void applyWifiConfigSuccess() {	
		bProbing = false;
		jmDNS.clearAllInfo();
		callback.onApplyWifiConfigSuccess();
	}	
	
	/**
	 * Status probes are sent only while configStatus is CONFIG_GET_STATUS; this is called from the
	 * worker thread in run().
	 */
	private void getAllDeviceStatus() {
		if (configStatus == CONFIG_GET_STATUS) {
			startProbeAllDeviceStatus();
		}		
	}
	
	private void getWifiStatusSuccess(int status) {
		bProbing = false;		
		callback.onGetDeviceStatusSuccess(WIFI_STATUS_MAP.get(status));
	}
	
	/**
	 * Asks the selected device for its address with cmd 2; the address in the reply goes to
	 * onGetDeviceAddressSuccess. Returns false while another step runs.
	 */
	public boolean getDeviceAddress() { 
		boolean result;
		if (!bProbing) {
			bProbing = true;
			configStatus = CONFIG_GET_DEVICE_IP;
			stopUpdateDeviceStatus();
			startProbe(2, "");
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	private void getDeviceAddressSuccess(String address) {
		bProbing = false;
		callback.onGetDeviceAddressSuccess(address);
	}
	
	public void startThread() {
		bRunning = true;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * The interrupt wakes the worker from its sleep; the loop then sees bRunning is false and
	 * ends.
	 */
	public void stopThread() {
		bRunning = false;
		stopUpdateDeviceStatus();
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	/**
	 * In normal mode configStatus becomes CONFIG_GET_STATUS so that run() polls device status; in
	 * one-key mode it keeps its current value. Handler messages still pending from earlier steps
	 * are dropped.
	 */
	public void startUpdateDeviceStatus() {
		DebugMessage.getInstance().debug(
				"Is One-Key Configuration Mode = " + OmniSetting.IS_NEED_LEAVE_SNIFFER + 
				"\nCall startUpdateDeviceStatus()", 1);
		if (!OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			configStatus = CONFIG_GET_STATUS;
		}			
		
		bUpdate = true;
		bUpdateLock = false;
		bScanLock = false;
		
		bonjourHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Ends the current discovery round and advances the number, so status replies still in flight
	 * are ignored by the next step.
	 */
	public void stopUpdateDeviceStatus() {
		DebugMessage.getInstance().debug("Call stopUpdateDeviceStatus()", 1);
		stopServiceDiscovery();
		plusSeqNum();
		bUpdate = false;
		bUpdateLock = false;
		bScanLock = false;
	}
	
	private void setSeqNumForEachDevice() {
		OmniCfgReceiver receiver;
		for (int i = 0; i < listReceiver.size(); i++) {
			receiver = listReceiver.get(i);
			receiver.setSeqNum(seqNum);
		}
	}
	
	/**
	 * Picks a number that no known device uses for the next search. It starts at the largest
	 * number in use (at least 1) and steps forward, wrapping 63 to 1, until it finds a free one:
	 * for devices on 3 and 5 it checks 5 and picks 6. If every number is taken, or the starting
	 * number was already free, the result is 1. An empty list leaves seqNum unchanged.
	 */
	public void setSeqNumForAllDevice() {
		if (listReceiver.size() == 0) {
			return;
		}
		int maxNum = 0;
		maxNum = 1;
		ArrayList<Integer> listSeq = new ArrayList<Integer>();
		for (OmniCfgReceiver receiver : listReceiver) {
			if (receiver.getSeqNum() > maxNum) {
				maxNum = receiver.getSeqNum();
			}
			listSeq.add(receiver.getSeqNum());
		}
		seqNum = maxNum;
		do {
			if (!listSeq.contains(seqNum)) {
				break;
			}
			++seqNum;
			if (seqNum > 63) {
				seqNum = 1;
			}
		} while (seqNum != maxNum);

		if (seqNum == maxNum) {
			seqNum = 1;
		}
	}

	/**
	 * Every 2 seconds, while updates are on and direct mode is off: one-key mode starts a
	 * discovery round on each tick, and normal mode either probes status or starts discovery,
	 * depending on updateStatus, which each round switches. Discovery is posted to BonjourHandler,
	 * while status probing runs on this worker thread.
	 */
	@Override
	public void run() {
		while (bRunning) {
			try {
				Thread.sleep(2000L);
			    if ((bUpdate) && !OmniSetting.isInDirectMode()) {
			    	if (OmniSetting.IS_NEED_LEAVE_SNIFFER) {
			    		DebugMessage.getInstance().debug("Send service discovery message", 
			    				1);
			    		Message message = Message.obtain();
						message.what = START_SERVICE_DISCOVER; 
						bonjourHandler.sendMessage(message);
			    	}
			    	else {
			    		if (updateStatus == UPDATE_STATUS_PROBE) {
				    		bUpdatingByProbe = true;
					    	getAllDeviceStatus();
						}
						if (updateStatus == UPDATE_STATUS_SERVICE) {
							Message message = Message.obtain();
							message.what = START_SERVICE_DISCOVER; 
							bonjourHandler.sendMessage(message);
						}	
			    	}								
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the sender weakly, so a pending message does not keep it alive; messages that arrive
	 * after it has been collected are ignored.
	 */
	private static class BonjourHandler extends Handler {
		private final WeakReference<OmniCfgSender> mTarget;
		
		BonjourHandler(OmniCfgSender target) {
			mTarget = new WeakReference<OmniCfgSender>(target);
		}
		@Override
		public void handleMessage(Message msg) {
			OmniCfgSender target = mTarget.get();
			if (target != null) {
				int sentInt = msg.what;
				switch (sentInt) {
				case UPDATE_PROBE_INFO:
					OmniCfgReceiver receiver = (OmniCfgReceiver) msg.obj;
					target.addReceiver(receiver);
					// Reopens the serviceResolved gate for the next new device.
					target.bUpdateService = false;
					DebugMessage.getInstance().debug("Find new device by Bonjour, MAC = " + 
							receiver.getDeviceMac(), 1);
					break;
				case START_SERVICE_DISCOVER:
					target.startServiceDiscovery();
					break;
				case UPDATE_BROADCAST_INFO:
					receiver = (OmniCfgReceiver) msg.obj;
					target.addReceiver(receiver);
					DebugMessage.getInstance().debug("Find new device by UDP broadcast, MAC = " + 
							receiver.getDeviceMac(), 1);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Adds a device once, judged by equals, and pushes the list to the callback.
	 */
	private void addReceiver(OmniCfgReceiver receiver) {
		if (!listReceiver.contains(receiver)) {
			listReceiver.add(receiver);
			updateDeviceList();
		}
	}
	
	/**
	 * Configures every device in range at once. Solution 0 searches with cmd 81 and later runs the
	 * per-device steps; solution 1 uses the smart-config sender. The new number is chosen before
	 * the lists are cleared, so the new search avoids the numbers of the previous session's
	 * devices. Always returns true.
	 */
	public boolean oneKeyConfiguration(String applySsid, String applyPass) {
		OmniSetting.setDirectModeStatus(false);
		this.mApplySsid = applySsid;
		this.mApplyPass = applyPass;
		OmniSetting.IS_NEED_LEAVE_SNIFFER = true;	
		setSeqNumForAllDevice();
		listReceiver.clear();
		listReceiverLeaveSniffer.clear();
		listStatus.clear();
		stopUpdateDeviceStatus();	
		probeDeviceTime = System.currentTimeMillis();
		switch (OmniSetting.getSelectedSolution()) {
		case 0:
			configStatus = CONFIG_PROBE_DEVICE;
			startProbe(81, "");
			break;
		case 1:
			startSmartConfig();	
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Keeps searching for SEARCH_LEAVE_SNIFFER_DEVICE_TIME. After that, devices already configured
	 * or connected are dropped. If none remain, the timer restarts and the search continues;
	 * otherwise all remaining devices get one new number and per-device configuration begins.
	 */
	private void restartProbeLeaveSniffer() {
		if (System.currentTimeMillis() - probeDeviceTime < 
				Threshold.SEARCH_LEAVE_SNIFFER_DEVICE_TIME) {
			DebugMessage.getInstance().debug("Finding device in one-key config mode,..", 
					1);
			bRestart = true;
			startProbe(mCmdId, mData);
		}
		else {
			for (int i = 0; i < listReceiver.size(); i++) {
				OmniCfgReceiver receiver = listReceiver.get(i);
				if (receiver.isConfig() || receiver.isConnect()) {
					listReceiver.remove(i);
					// Steps back so that the element moved into slot i is checked too.
					i--;
				}
			}
			if (listReceiver.size() == 0) {
				probeDeviceTime = System.currentTimeMillis();
				restartProbeLeaveSniffer();
			}
			else {
				plusSeqNum();
				setSeqNumForEachDevice();
				configStatus = CONFIG_APPLY_WIFI_START;
				startConfigAllDevices();
			}			
		}		
	}
	
	/**
	 * Puts every device at the nonce step with a placeholder key and piece state, where -1 means
	 * the Wi-Fi payload has not been built yet. The entries line up with listReceiver by index.
	 * listStatus is only appended to here; oneKeyConfiguration clears it.
	 */
	private void startConfigAllDevices() {
		DebugMessage.getInstance().debug("start config all devices, device num = " + 
				listReceiver.size(), 1);
		if (listReceiver.size() == 0) {
			return;
		}
		listKey.clear();
		listWifiInfoCount.clear();
		listWifiInfoIndex.clear();
		listWifiInfoData.clear();
		for (int i = 0; i < listReceiver.size(); i++) {
			listStatus.add(CONFIG_SET_NONCE);
			listKey.add(new byte[]{0, 0, 0, 0});
			listWifiInfoCount.add(-1);
			listWifiInfoIndex.add(-1);
			listWifiInfoData.add("");
		}
		
		KeyExchange.getInstance().resetRandnum();
		retryCount = 0;
		probeAllDevices();
	}
	
	/**
	 * Nonce command for one device: the data is a fresh nonce, the device's SSID MAC, and its
	 * position plus one in two hex digits, so the first device is tagged 01.
	 */
	private String getSetNonceCmd(int index) {
		String seqHex = String.format(
				"%02x", listReceiver.get(index).getSeqNum() * 4);
		String cmdHex = String.format("%02x", 3);
		String data = KeyExchange.getInstance().createNonce() 
				+ listReceiver.get(index).getSsidMac()
				+ String.format("%02x", (index + 1));	
		return CMD_START_STR + seqHex + cmdHex 
				+ String.format("%02x", data.length()) + data;
	}
	
	/**
	 * On first use, builds the device's Wi-Fi payload, encrypts it with that device's key and
	 * records its piece count. Each call then returns the current piece tagged with the device's
	 * position plus one. The index moves only when onReceiveScanInfoLeaveVersion sees the piece
	 * acknowledged.
	 */
	private String getSetWifiInfoCmd(int index) {
		StringBuilder cmd = new StringBuilder(CMD_START_STR);
		cmd.append(String.format("%02x", 
				listReceiver.get(index).getSeqNum() * 4));
		cmd.append(String.format("%02x", 1));

		String subData;
		if (listWifiInfoCount.get(index) == -1) {
			String sendData = String.format("%02x", mApplySsid.getBytes().length)
					+ String.format("%02x", mApplyPass.getBytes().length);			
			String wifiInfoData = sendData + mApplySsid + mApplyPass;
			byte[] key = listKey.get(index);
			if (OmniSetting.isDataEncrypt() && (key != null)) {
				wifiInfoData = OmniCrypt.getInstance().getCipherText(wifiInfoData.getBytes(), key);
			}
			int wifiInfoCount = wifiInfoData.length() / Threshold.CMD_DATA_LENGTH;
			if (wifiInfoData.length() % Threshold.CMD_DATA_LENGTH != 0) {
				++wifiInfoCount;
			}
			listWifiInfoIndex.set(index, 0);
			listWifiInfoCount.set(index, wifiInfoCount);
			listWifiInfoData.set(index, wifiInfoData);
		}
		
		if (listWifiInfoCount.get(index) != 0) {
			String infoData = listWifiInfoData.get(index);
			int infoIndex = listWifiInfoIndex.get(index);
			if ((infoIndex + 1) * Threshold.CMD_DATA_LENGTH > infoData.length()) {
				subData = infoData.substring(Threshold.CMD_DATA_LENGTH * infoIndex);
			}
			else {
				subData = infoData.substring(Threshold.CMD_DATA_LENGTH * infoIndex, 
						Threshold.CMD_DATA_LENGTH * (infoIndex + 1));
			}
			subData += String.format("%02x", (index + 1));
			cmd.append(String.format("%02x", subData.length()));
			cmd.append(subData);
		}
		return cmd.toString();
	}
	
	/**
	 * Apply command (cmd 20) carrying the device's SSID MAC and the device mode.
	 */
	private String getApplyWifiConfigCmd(int index) {
		String seqHex = String.format("%02x", (listReceiver.get(index).getSeqNum() * 4));
		String cmdHex = String.format("%02x", 20);
		String data = listReceiver.get(index).getSsidMac() 
				+ String.format("%02x", OmniSetting.getDeviceMode());
		return CMD_START_STR + seqHex + cmdHex 
				+ String.format("%02x", data.length()) + data;
	}	
	
	/**
	 * Sends one command per device whose step is nonce, Wi-Fi info or apply, all as hidden
	 * networks, and requests a single scan for all of them; devices at any other step, such as
	 * finished ones, are skipped. The saved command networks are removed again right after the
	 * scan is requested.
	 */
	private void probeAllDevices() {
		clearNetworkId();
		ArrayList<Integer> listNetId = new ArrayList<Integer>();
		String networkSSID;
		for (int i = 0; i < listStatus.size(); i++) {
			switch (listStatus.get(i)) {
			case CONFIG_SET_NONCE:
				networkSSID = getSetNonceCmd(i);
				break;
			case CONFIG_SET_WIFI_INFO:
				networkSSID = getSetWifiInfoCmd(i);
				break;
			case CONFIG_APPLY_WIFI:
				networkSSID = getApplyWifiConfigCmd(i);
				break;
			default:
				continue;
			}
			DebugMessage.getInstance().debug("Probe SSID = " + networkSSID,
					1);
			WifiConfiguration conf = new WifiConfiguration();  
			conf.SSID = "\"" + networkSSID.toString() + "\"";
			conf.hiddenSSID = true;
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			int netId = wifiManager.addNetwork(conf);
			wifiManager.enableNetwork(netId, false);
			listNetId.add(netId);
		}
		boolean bListEmpty = listNetId.size() == 0;
		if (!bListEmpty) {
			bScanLock = true;
			wifiManager.startScan();
		}
		clearNetworkId();
	}
	
	/**
	 * One-key reply handler. While searching, replies with the current number add new devices, and
	 * a failed reply either drops a device already at the apply step or advances the number.
	 * Otherwise each device's newer reply with its own number moves its listStatus entry: nonce to
	 * Wi-Fi info, Wi-Fi pieces down to apply, apply to finished. Unfinished devices are then asked
	 * again; once every device is finished, status updates begin.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void onReceiveScanInfoLeaveVersion() {
		DebugMessage.getInstance().debug("onReceiveScanInfoLeaveVersion()", 
				1);
		// Unlike the normal handler, this one does not require bProbing.
		if (!bScanLock) {
			return;
		}
		bScanLock = false;
		clearNetworkId();
		List<ScanResult> results = wifiManager.getScanResults();
		if (isEmptyScanResults(results)) {
			return;
		}
		try {
			String wifiName;
			OmniCfgReceiver localReceiver;
			OmniCfgReceiver receiver;
			int recIndex;
			ScanResult result;
			int maxSize = results.size();
			for (int i = maxSize - 1; i >= 0; i--) {			
				result = results.get(i);
				wifiName = result.SSID;
				if (wifiName.startsWith(CMD_START_STR)) {
					if (OmniSetting.IS_TEST_DEVICE && 
							!wifiName.contains(OmniSetting.TEST_DEVICE)) {
						continue;
					}
					localReceiver = new OmniCfgReceiver(wifiName, result.BSSID);
					recIndex = -1;
					receiver = null;
					for (int j = 0; j < listReceiver.size(); j++) {
						receiver = listReceiver.get(j);
						if (receiver.getDeviceMac().equals(localReceiver.getDeviceMac())) {
							recIndex = j;
							break;
						}
					}
					
					if (configStatus == CONFIG_PROBE_DEVICE) {
						if (!localReceiver.isCmdSuccess()) {
							if ((recIndex != -1) && (recIndex < listStatus.size())
									&& (listStatus.get(recIndex) == CONFIG_APPLY_WIFI)) {
								removeListReceiverItem(recIndex);
							}
							else {
								plusSeqNum();
							}
							continue;
						}
						if (localReceiver.getSeqNum() == seqNum) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								localReceiver.setTimeStamp(result.timestamp);			
							}
							localReceiver.checkIsConfiged();
							if ((recIndex == -1) && !isHaveDevice(localReceiver, true)) {
								localReceiver.initVendorAndProduct();
								listReceiver.add(localReceiver);
							}
						}
					}
					else if (recIndex != -1) {
						if (localReceiver.getSeqNum() == receiver.getSeqNum()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								// A timestamp that is older or equal means this reply was already
								// handled.
								if (receiver.getTimeStamp() < result.timestamp) {
									receiver.setTimeStamp(result.timestamp);
								}
								else {
									continue;
								}
							}
							if (!localReceiver.isCmdSuccess()) {
								receiver.plusSeqNum();								
								continue;
							}
							DebugMessage.getInstance().debug("Device = " + 
									localReceiver.getSsidMac(), 1);
							DebugMessage.getInstance().debug("BSSID of Status = " + 
									localReceiver.getWifiData(), 1);
							receiver.setHaveWifiStatus(true);
							receiver.plusSeqNum();
							
							switch (listStatus.get(recIndex)) {
							case CONFIG_SET_NONCE:
								int deviceNonce = localReceiver.getDeviceNonce();
								DebugMessage.getInstance().debug(
										"Device Nonce = " + String.format("%x", deviceNonce),
										1);
								byte[] key = KeyExchange.getInstance().generateKey(deviceNonce);
								listKey.set(recIndex, key);
								listStatus.set(recIndex, CONFIG_SET_WIFI_INFO);
								break;
							case CONFIG_SET_WIFI_INFO:
								int count = listWifiInfoCount.get(recIndex);
								--count;
								listWifiInfoCount.set(recIndex, count);
								// Last piece acknowledged: the device is marked as applied and
								// waiting to connect, with its pre-apply connection state saved.
								// In device mode 9 it is marked to be found by discovery rather
								// than by probing.
								if (count == 0) {
									receiver.setHaveWifiStatus(true);
									receiver.setHaveApply(true);
									receiver.setIsConnectBeforeApply();
									receiver.setConfig(true);
									receiver.setConnect(false);
									receiver.setStartGetStatusTime(-1);
									receiver.stopTimer();
									if (OmniSetting.getDeviceMode() == 9) {
										receiver.setFindByProbe(false);
										receiver.setPureStaMode(true);
									}
									listStatus.set(recIndex, CONFIG_APPLY_WIFI);
								}
								else {
									int index = listWifiInfoIndex.get(recIndex);
									++index;
									listWifiInfoIndex.set(recIndex, index);
								}
								break;
							case CONFIG_APPLY_WIFI:
								listStatus.set(recIndex, CONFIG_APPLY_WIFI_FINISH);
								break;
							default:
								break;
							}
						}
					}
					
				}
			}
			
			if (configStatus != CONFIG_PROBE_DEVICE) {
				boolean bContinue = false;
				for (int status : listStatus) {
					if (status != CONFIG_APPLY_WIFI_FINISH) {
						bContinue = true;
						break;
					}
				}
				if (bContinue) {
					// After APPLY_RETRY_COUNT rounds with devices unfinished, discovery looks for
					// them. stopServiceDiscovery then sees CONFIG_APPLY_WIFI_START, resets the
					// count and probes all devices again.
					if (++retryCount > Threshold.APPLY_RETRY_COUNT) {
						initJmDNS();
						startServiceDiscovery();
					}
					else {
						probeAllDevices();
					}	
				}
				else {
					// CONFIG_NONE means a stop or a finished session already ended the run, so
					// status updates are not restarted.
					if (configStatus != CONFIG_NONE) {
						configStatus = CONFIG_APPLY_WIFI_FINISH;
						initJmDNS();
						startUpdateDeviceStatus();
					}
				}				
			}
			else {
				restartProbeLeaveSniffer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the entry at index from every per-device list so the lists stay aligned; remove(int)
	 * on the Integer lists removes by position, not by value.
	 */
	private void removeListReceiverItem(int index) {
		try {
			listReceiver.remove(index);
			listStatus.remove(index);
			listKey.remove(index);
			listWifiInfoCount.remove(index);
			listWifiInfoIndex.remove(index);
			listWifiInfoData.remove(index);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * True for a null or an empty list.
	 */
	private boolean isEmptyScanResults(List<ScanResult> results) {
		boolean bRet = false;
		if (results == null) {
			DebugMessage.getInstance().debug("wifiManager.getScanResults() == null", 
					1);
			bRet = true;
		} 
		else if (results.size() == 0) {
			DebugMessage.getInstance().debug("wifiManager.getScanResults().size() == 0", 
					1);
			bRet = true;
		}
		DebugMessage.getInstance().debug("wifiManager.getScanResults().size() != NULL", 
				1);
		return bRet;
	}
	
	/**
	 * Hands the credentials to SmrtCfgSender. JmDNS and status updates watch for devices, and in
	 * this status isHaveDevice adds unknown ones found by discovery or broadcast.
	 */
	private void startSmartConfig() {
		listReceiver.clear();
		listReceiverLeaveSniffer.clear();
		configStatus = CONFIG_APPLY_WIFI_SMRTCFG;
		initJmDNS();
		startUpdateDeviceStatus();
		SmrtCfgSender.getInstance().init(wifiManager, mApplySsid, mApplyPass);
		SmrtCfgSender.getInstance().startSender();
	}
	
	private void stopSmartConfig() {
		SmrtCfgSender.getInstance().stopSender();
	}
	
	/**
	 * Direct mode: posts the credentials to the gateway over HTTP, then polls its status. Reports
	 * failure at once, and returns false, when no gateway address could be built.
	 */
	public boolean directModeConfiguration(String applySsid, String applyPass) {		
		boolean result = true;
		mApplySsid = applySsid;
		mApplyPass = applyPass;
		mGatewayAddr = getGatewayAddress();
		if (mGatewayAddr.isEmpty()) {
			callback.onConfigInDirectModeFailed("Get gateway address failed");
			result = false;
		}
		else {
			bDirectConfiguring = true;
			cgiSendWifiInfo();
		}
		return result;
	}
	
	/**
	 * DhcpInfo.gateway uses the same lowest-byte-first layout as the phone's address; an exception
	 * leaves the empty result in place.
	 */
	private String getGatewayAddress() {
		String sRet = "";
		try {
			int ip = wifiManager.getDhcpInfo().gateway;
			byte[] byteAddr = new byte[] { 
					(byte) (ip & 0xff),
					(byte) (ip >> 8 & 0xff), 
					(byte) (ip >> 16 & 0xff),
					(byte) (ip >> 24 & 0xff) 
					};
			sRet = InetAddress.getByAddress(byteAddr).getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}
		return sRet;
	}
	
	private void cgiSendWifiInfo() {
		sendCgiCmd(mGatewayAddr, CGI_SEND_WIFI_INFO);	
	}
	
	private void cgiGetConfigStatus() {
		sendCgiCmd(mGatewayAddr, CGI_GET_WIFI_STATUS);
	}
	
	private void cgiShutdownDutAp() {
		sendCgiCmd(mGatewayAddr, CGI_SHUTDOWN_DUT_AP);
	}
	
	/**
	 * Runs one request on a new thread, and only while bDirectConfiguring holds;
	 * stopProbingInDirectMode clears it, which ends the retry and poll chain because every later
	 * request is skipped. The request is a form POST of cmd=... to /cli.cgi with basic auth taken
	 * from OmniSetting. Only a 200 response is read, and the result is handled on this same
	 * thread.
	 */
	private void sendCgiCmd(final String address, final int cmdType) {
		if (bDirectConfiguring) {
			Thread cgiThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					final int TIME_OUT_VALUE = 10000;
					final int TIME_OUT_VALUE_2 = 15000;
		    		boolean bSuccess = false;
		    		String response = "";
		    		HttpURLConnection urlConnection = null;
		    		try {
		    			String cmd = "http://" + address + "/cli.cgi";
		    			URL url = new URL(cmd);
		    			urlConnection = (HttpURLConnection) url.openConnection();
		    			urlConnection.setReadTimeout(TIME_OUT_VALUE);
		    			urlConnection.setConnectTimeout(TIME_OUT_VALUE_2);
		    			urlConnection.setRequestMethod("POST");
			    		urlConnection.setDoInput(true);
			    		urlConnection.setDoOutput(true);
			    		
			    		String sAuth = OmniSetting.getLoginName() + ":" +
			    				OmniSetting.getDefaultPass();   			
			    		urlConnection.setRequestProperty("Authorization",
			    				"Basic " + Base64.encodeToString(sAuth.getBytes(), Base64.NO_WRAP));
			    		
		    			StringBuilder builder = new StringBuilder("cmd=");
		    			switch (cmdType) {
						case CGI_SEND_WIFI_INFO:
							// Apply body: the device mode in two hex digits, then the ssid, pass
							// and phase lines as one Base64 string.
							builder.append("omnicfg_apply base64 ");
							builder.append(String.format("%02x ", OmniSetting.getDeviceMode()));
							String sBase64 = String.format("ssid=%s\npass=%s\nphase=%s",
									mApplySsid, mApplyPass, DEFAULT_VANDOR_PHASE);
							builder.append(Base64.encodeToString(sBase64.getBytes(), Base64.NO_WRAP));
							break;
						case CGI_GET_WIFI_STATUS:
							builder.append("omnicfg state");
							break;
						case CGI_SHUTDOWN_DUT_AP:
							builder.append("omnicfg zero_counter");
							break;
						default:
							break;
						}
		    			// Fixed-length streaming needs the exact byte count of the body written
		    			// below.
		    			urlConnection.setFixedLengthStreamingMode(builder.toString().getBytes().length);		
		    			
			    	    DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
			    	    os.writeBytes(builder.toString());
			    	    os.flush();
			    	    os.close();
			    	    urlConnection.connect();
			    	    int statusCode = urlConnection.getResponseCode();
			    	    if (statusCode == 200) {
			                StringBuilder sb = new StringBuilder();
			                String inputLine;
			                InputStream is = urlConnection.getInputStream();
			                BufferedReader br = new BufferedReader(new InputStreamReader(is));
			                while ((inputLine = br.readLine()) != null) {
			                    sb.append(inputLine);
			                }
			                response = sb.toString();
			                bSuccess = true; 
			    	    }
		    		}
		    		catch (IOException e) {
		    			DebugMessage.getInstance().debug(e.toString(), 1);
		    		}
		    		finally {
		    		    if (urlConnection != null) {
		    		        urlConnection.disconnect();
		    		    }
		    		}
		    		Log.d("1212", "response = " + response);
		    		dispatchCgiCmdResult(cmdType, bSuccess, response);
				}
			});
			cgiThread.start();
		}    			
	}
	
	/**
	 * Apply: an OK reply starts status polling, anything else resends. Status: JSON WifiState 0 or
	 * 1 polls again, 2 succeeds unless omi_restore_apply is non-zero, and 3 to 7 fail with the
	 * same codes as GET_STATUS_AP_NOT_FOUND through GET_STATUS_DEVICE_TIMEOUT; bad JSON or a
	 * failed request polls again. Each repeat is sent at once, with no delay or count, and
	 * callbacks run on the request thread.
	 */
	private void dispatchCgiCmdResult(int cmdType, boolean bSuccess, String response) {
		switch (cmdType) {
		case CGI_SEND_WIFI_INFO:
			if (bSuccess && response.contains("OK")) {
				cgiGetConfigStatus();
			}
			else {
				cgiSendWifiInfo();
			}
			break;
		case CGI_GET_WIFI_STATUS:
			if (bSuccess) {	
				try {
					JSONObject jObject = new JSONObject(response);
					int wifiState = jObject.getInt("WifiState");
					int omiRestore = jObject.getInt("omi_restore_apply");
					switch (wifiState) {
					case 0:
					case 1:
						cgiGetConfigStatus();
						break;					
					case 2:
						if (omiRestore == 0) {
							callback.onConfigInDirectModeSuccess();
						}
						else {
							callback.onConfigInDirectModeFailed("The device has restored");
						}
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						// The failure is reported with the MAC of the device at itemIndex.
						callback.onShowApplyFailMessage(wifiState, listReceiver.get(itemIndex).getDeviceMac());
						callback.onConfigInDirectModeFailed("Apply Failed, error code = " + wifiState);
						DebugMessage.getInstance().debug("Apply Failed, error code = " + wifiState,
								1);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					DebugMessage.getInstance().debug("Wrong JSON format in direct mode", 
							1);
					cgiGetConfigStatus();
					break;
				}
				
			}
			else {
				cgiGetConfigStatus();
				break;
			}
			break;
		case CGI_SHUTDOWN_DUT_AP:
			if (bSuccess && response.contains("OK")) {
				callback.onConfigInDirectModeSuccess();
			}
			else {
				cgiShutdownDutAp();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds the service listener away from the calling thread. If JmDNS has not been created yet,
	 * it only creates it, so listening begins with the next round. bFindService tells
	 * stopServiceDiscovery to remove the listener.
	 */
	class AsynchronousExecutor extends AsyncTask<JmDNS, Void, JmDNS> {

	    @Override
	    protected JmDNS doInBackground(JmDNS... params) {
	    	if (jmDNS == null) {
		    	initJmDNS();
		    	return null;
		    }
	        if (OmniSetting.isBonjourSearch()) {
	        	jmDNS.addServiceListener(SERVICE_TYPE, serviceListener);
	        	bFindService = true;
	        }	    	
	    	return jmDNS;
	    }

	    @Override
	    protected void onPostExecute(JmDNS params) {
	        
	    }
	}
}
