package fm.qingting.sdk.model.v6;

import android.content.Context;
import android.util.Log;

import fm.qingting.util.DeviceInfo;
import fm.qingting.util.HttpHelper;

public class MediaCenterHelper {
	
	/**
	 * Chosen centers, one per stream kind; null means none is chosen yet, and the matching getter
	 * then returns the default. SpeedTestRunnable.run writes all four, while enableStaticHost
	 * writes only liveHlsCenter.
	 */
	private static MediaCenterInfo liveHlsCenter;	
	private static MediaCenterInfo liveHttpCenter;	
	private static MediaCenterInfo liveDownloadCenter;	
	private static MediaCenterInfo onDemandCenter;
	
	/**
	 * Candidate groups that SpeedTestRunnable times; when a group is null, testIpList returns the
	 * default without any network request.
	 */
	private static MediaCenterGroupInfo availableLiveHlsCenters;
	private static MediaCenterGroupInfo availableLiveHttpCenters;
	private static MediaCenterGroupInfo availableLiveDownloadCenters;
	private static MediaCenterGroupInfo availableOnDemandCenters;
	
	private static MediaCenterInfo defaultLiveHls=new MediaCenterInfo();
	private static MediaCenterInfo defaultLiveHttp;
	private static MediaCenterInfo defaultLiveDownload;
	private static MediaCenterInfo defaultOnDemand;
	
	static{
		defaultLiveHls.setName("stations-hls");
		defaultLiveHls.setAccess("/live/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}");
		defaultLiveHls.setBackupIps(null);
		defaultLiveHls.setCodename("adts-aac");
		defaultLiveHls.setDomain("hls.radio.example");
		defaultLiveHls.setProtocol("hls");
		defaultLiveHls.setReplay("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
		defaultLiveHls.setResourceProvided("radiostations");
		defaultLiveHls.setResult("Hello Station!");
		defaultLiveHls.setSlideReplay("/slide/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&delta=${DELTA}");
		defaultLiveHls.setTestPath("/f_ck.dns");
		defaultLiveHls.setType("idc");
		defaultLiveHls.setWeight(5);
		
		defaultLiveHttp = new MediaCenterInfo();
		defaultLiveHttp.setName("zhangzhou-stations-http");
		defaultLiveHttp.setAccess("/${res_id}.mp3?deviceid=${DEVICEID}");
		defaultLiveHttp.setBackupIps("203.0.113.23");
		defaultLiveHttp.setCodename("mp3-mp3");
		defaultLiveHttp.setDomain("http.hz.radio.example");
		defaultLiveHttp.setProtocol("http");
		defaultLiveHttp.setReplay(null);
		defaultLiveHttp.setResourceProvided("radiostations");
		defaultLiveHttp.setResult("Hello Station!");
		defaultLiveHttp.setSlideReplay(null);
		defaultLiveHttp.setTestPath("/f_ck.dns");
		defaultLiveHttp.setType("idc");
		defaultLiveHttp.setWeight(5);
		
		defaultLiveDownload=new MediaCenterInfo();
		defaultLiveDownload.setName("stations-download");
		defaultLiveDownload.setAccess("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
		defaultLiveDownload.setBackupIps("");
		defaultLiveDownload.setCodename("adts-aac");
		defaultLiveDownload.setDomain("dload.radio.example");
		defaultLiveDownload.setProtocol("http");
		defaultLiveDownload.setReplay(null);
		defaultLiveDownload.setResourceProvided("radiostations-download");
		defaultLiveDownload.setResult("Hello Station!");
		defaultLiveDownload.setSlideReplay(null);
		defaultLiveDownload.setTestPath("/f_ck.dns");
		defaultLiveDownload.setType("idc");
		defaultLiveDownload.setWeight(5);

		defaultOnDemand=new MediaCenterInfo();
		defaultOnDemand.setName("od-m4a");
		defaultOnDemand.setAccess("/${file_path}?deviceid=${DEVICEID}");
		defaultOnDemand.setBackupIps(null);
		defaultOnDemand.setCodename("adts-aac");
		defaultOnDemand.setDomain("od.radio.example");
		defaultOnDemand.setProtocol("http");
		defaultOnDemand.setReplay(null);
		defaultOnDemand.setResourceProvided("storedaudio");
		defaultOnDemand.setResult("Hello Station!");
		defaultOnDemand.setSlideReplay(null);
		defaultOnDemand.setTestPath("/f_ck.dns");
		defaultOnDemand.setType("idc");
		defaultOnDemand.setWeight(5);
		
		Log.d("QTAPI", "MediaCenterHelper static block");
	}
	
	public static String composeLiveUrl(final Context context,String siteDomain,String path,int res_id,int bitrate,String s_time,String e_time){
		
		// Placeholders are replaced as literal text by String.replace, and one the template lacks
		// is simply skipped. For example, the live HLS access path with res_id 386 and bitrate 24
		// becomes "/live/386.m3u8?bitrate=24&deviceid=" followed by the device id. s_time and
		// e_time go in unchanged, and a null one throws NullPointerException from replace even
		// when the template has no ${START} or ${END}.
		String temPath=path.replace("${res_id}", Integer.toString(res_id));
		temPath=temPath.replace("${BITRATE}", Integer.toString(bitrate));
		temPath=temPath.replace("${DEVICEID}",DeviceInfo.getDeviceUuid(context));
		
		temPath=temPath.replace("${START}", s_time);
		temPath=temPath.replace("${END}", e_time);
		return "http://"+siteDomain+temPath;
	}
	public static String composeOnDemandUrl(final Context context,String siteDomain,String path,String file_path){
		String temPath=path.replace("${file_path}",file_path);
		temPath=temPath.replace("${DEVICEID}",DeviceInfo.getDeviceUuid(context));
			
		return "http://"+siteDomain+temPath;
	}
	public static String composeReplayUrl(final Context context,String siteDomain,String path,int res_id,int bitrate,int year,int month,int day,String s_time,String e_time){
		Log.d("QTAPI", "MediaCenterHelper.composeReplayUrl path"+path);
		
		String temPath=path.replace("${res_id}", Integer.toString(res_id));
		temPath=temPath.replace("${BITRATE}", Integer.toString(bitrate));
		temPath=temPath.replace("${DEVICEID}",DeviceInfo.getDeviceUuid(context));		
		// Unlike composeLiveUrl, the start and end values here are rebuilt by formatTime from the
		// date parts, so s_time and e_time must be "HH:MM" strings.
		temPath=temPath.replace("${START}", formatTime(year,month,day,s_time));
		temPath=temPath.replace("${END}", formatTime(year,month,day,e_time));
		
		return "http://"+siteDomain+temPath;
	}
	
	/**
	 * Turning this on puts a fixed center of type cdn and weight 10 in the live HLS slot. Turning
	 * it off clears the slot, so getLiveHlsCenter falls back to defaultLiveHls; a later
	 * SpeedTestRunnable.run overwrites either state.
	 */
	public static void enableStaticHost(boolean enable){
		if(enable){
			liveHlsCenter=new MediaCenterInfo();
			liveHlsCenter.setName("cdn-stations-hls");
			liveHlsCenter.setAccess("/live/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}");
			liveHlsCenter.setBackupIps(null);
			liveHlsCenter.setCodename("adts-aac");
			liveHlsCenter.setDomain("hls.cdn.radio.example");
			liveHlsCenter.setProtocol("hls");
			liveHlsCenter.setReplay("/cache/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&start=${START}&end=${END}");
			liveHlsCenter.setResourceProvided("radiostations");
			liveHlsCenter.setResult("Hello Station!");
			liveHlsCenter.setSlideReplay("/slide/${res_id}.m3u8?bitrate=${BITRATE}&deviceid=${DEVICEID}&delta=${DELTA}");
			liveHlsCenter.setTestPath("/f_ck.dns");
			liveHlsCenter.setType("cdn");
			liveHlsCenter.setWeight(10);

		}else{
			liveHlsCenter=null;
		}
		
	}
	
	// Builds "yyMmmDddhHHmMMs0"; month is zero-based, time is "HH:MM".
	private static String formatTime(int year,int month,int day,String time){
		// Example: year 2014, month 2, day 5 and time "07:30" give "14M03D05h07m30s0". Month and
		// day are padded to two digits but the year is not, so 2005 gives "5". Hour and minute are
		// copied as split, and a time without ":" throws ArrayIndexOutOfBoundsException at
		// timeSplit[1].
		String result="";
		result=result+Integer.toString(year%100);
		result=result+"M";
		
		if(month<9)
			result=result+"0"+Integer.toString(month+1);
		else
			result=result+Integer.toString(month+1);
		result=result+"D";
		
		if(day<10)
			result=result+"0"+Integer.toString(day);
		else
			result=result+Integer.toString(day);
		
		String[] timeSplit=time.split(":");
		
		result=result+"h"+timeSplit[0]+"m"+timeSplit[1]+"s0";
		return result;
	}

	/**
	 * Each run blocks on one HTTP request per default and per candidate, done one after another,
	 * and stores the winners in the shared static slots that the getters read.
	 */
	static class SpeedTestRunnable implements Runnable{
		public SpeedTestRunnable(){
		}
		/**
		 * Round-trip time of a test request; Integer.MAX_VALUE when the reply is null or too long.
		 */
		private long getRTT(String domain,String testPath){
			long result=Integer.MAX_VALUE;
			String url = "http://" +domain +testPath;
			long startTime=System.currentTimeMillis();
			String res = HttpHelper.getInstance(null, false).doGet(url, "").message;
			long endTime=System.currentTimeMillis();
			// A reply longer than 64 characters counts as a failure, so a host that answers with a
			// larger body never wins. The time spans the whole doGet call and is measured with the
			// wall clock.
			if (res == null || res.length() > 64)
				result = Integer.MAX_VALUE;
			else
				result = endTime - startTime;
			
			return result;
		}
		
		private MediaCenterInfo testIpList(MediaCenterGroupInfo ipList,MediaCenterInfo defaultValue){
			MediaCenterInfo result;
			if(ipList==null){
				result=defaultValue;
			}else{
				result=defaultValue;
				// The default is timed first and only a strictly faster candidate replaces it, so
				// ties keep the earlier center: default 120 ms, A 80 ms and B 80 ms picks A. If
				// every request fails, all times are Integer.MAX_VALUE and the default stays.
				long tmpRTT=getRTT(defaultValue.getDomain(), defaultValue.getTestPath());
				
				for(MediaCenterInfo mediaInfo:ipList.getAvailableCenters()){
					long c_rtt=getRTT(mediaInfo.getDomain(), mediaInfo.getTestPath());
					if(c_rtt<tmpRTT){
						tmpRTT=c_rtt;
						result=mediaInfo;
					}
				}
			}
			return result;
			
		}
		
		@Override
		public void run() {
			liveHlsCenter=testIpList(availableLiveHlsCenters,defaultLiveHls);
			liveHttpCenter=testIpList(availableLiveHttpCenters,defaultLiveHttp);
			liveDownloadCenter=testIpList(availableLiveDownloadCenters,defaultLiveDownload);
			onDemandCenter=testIpList(availableOnDemandCenters,defaultOnDemand);
		}
		
	}
	
	/**
	 * Each getter calls updateCenters, then returns the chosen center, or the built-in default
	 * when none is set; the defaults are only assigned in the static initializer, so these four
	 * getters do not return null.
	 */
	public static MediaCenterInfo getLiveDownloadCenter(){
		updateCenters();
		if(liveDownloadCenter!=null){
			return liveDownloadCenter;
		}else{
			return defaultLiveDownload;
		}
	}
	
	public static MediaCenterInfo getLiveHlsCenter(){
		updateCenters();
		if(liveHlsCenter!=null){
			return liveHlsCenter;
		}else{
			return defaultLiveHls;
		}
	}
	
	public static MediaCenterInfo getLiveHttpCenter(){
		updateCenters();
		if(liveHttpCenter!=null){
			return liveHttpCenter;
		}else{
			return defaultLiveHttp;
		}
	}
	
	public static MediaCenterInfo getOnDemandCenter(){
		updateCenters();
		if(onDemandCenter!=null){
			return onDemandCenter;
		}else{
			return defaultOnDemand;
		}
	}
	
	public static void updateCenters(){
	}
	
}
