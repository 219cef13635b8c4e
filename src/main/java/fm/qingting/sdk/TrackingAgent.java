/*
 * Routes analytics calls from the app to TCAgent, MobclickAgent or both, chosen by the provider
 * field tp, which defaults to TC. A single shared instance holds the Context given to init, and
 * every event and error call passes that Context on, so init must run before them. Each public
 * method switches on tp in the same way: TC and UMENG call one agent, and BOTH calls both. The
 * once-a-day senders first ask isSameDay, which keeps the last day of year for each key in
 * SharedCfg.
 */
package fm.qingting.sdk;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import fm.qingting.configuration.ConfigurationManager;
import fm.qingting.util.SharedCfg;

import java.util.Calendar;

public class TrackingAgent {

	/**
	 * Selects which agent the switches below call; toString returns the same text as the
	 * constant's name.
	 */
	public enum TrackingProvider {
		TC("TC"),
		UMENG("UMENG"),
		BOTH("BOTH");

		private String trackingProvider;

		private TrackingProvider(String trackingProvider) {
			this.trackingProvider = trackingProvider;
		}

		@Override
		public String toString() {
			return trackingProvider;
		}
	}

	private static TrackingAgent instance = null;

	/**
	 * Creates the instance lazily on the first call; later calls return the same object, so the
	 * provider, the debug flag and the Context are shared by every caller.
	 */
	public static TrackingAgent getInstance() {
		if (instance == null) {
			instance = new TrackingAgent();
		}
		return instance;
	}

	/**
	 * Starts with no Context and TC as provider, so until setTrackingProvider runs, every call
	 * goes to TCAgent only.
	 */
	private TrackingAgent() {
		contextRef = null;
		enableDebug = false;
		tp = TrackingProvider.TC;
	}

	/**
	 * Set only by init; it stays null before that, and any agent call made earlier receives a null
	 * Context.
	 */
	private Context contextRef;
	private Context getContext() {
		return contextRef;
	}

	private boolean enableDebug;
	/**
	 * Must not be null, because a switch on a null enum throws NullPointerException in every
	 * method below.
	 */
	private TrackingProvider tp;

	/**
	 * 初始化TalkingData统计
	 */
	private void initTCAgent(Context context) {
		// Reads the app id from ConfigurationManager under the key tdappid and the channel from
		// the manifest meta-data entry TD_CHANNEL_ID.
		TCAgent.init(context, ConfigurationManager.getInstance().getConfigByKey("tdappid"),
				QtOpenApiAgent.getMetaDataValue("TD_CHANNEL_ID", context)) ;
	}

	/**
	 * Only TCAgent is set up here and UMENG does nothing, so setTrackingProvider belongs before
	 * init if TCAgent.init is to match the chosen provider.
	 */
	private void initTracking(Context context) {
		switch (tp) {
		case TC:
			initTCAgent(context);
			break;
		case UMENG:
			//nothing to do
			break;
		case BOTH:
			initTCAgent(context);
			break;
		default:
			initTCAgent(context);
			break;
		}
	}

	public void init(Context contextRef) {
		this.contextRef = contextRef;
		initTracking(contextRef) ;
	}

	public boolean isEnableDebug() {
		return enableDebug;
	}

	/**
	 * Returns true when today's day of year equals the one stored for eventId; otherwise it stores
	 * today and returns false. Example: stored 44 and today 45, so it writes 45 and returns false,
	 * and a second call the same day returns true. Each call therefore also marks the key as seen
	 * for today.
	 */
	public boolean isSameDay(String eventId) {
		Calendar c = Calendar. getInstance() ;
		int day = c.get(Calendar. DAY_OF_YEAR);
		int lastDay = SharedCfg. getInstance() .getLastDay_sendMessage(eventId ) ;

		if (day != lastDay)
		{
			SharedCfg. getInstance(). setLastDay_sendMessage(eventId, day);
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * MobclickAgent gets the application Context while TCAgent gets the Activity itself; this
	 * should pair with onActivityResume for the same provider.
	 */
	public void onActivityPause(Activity activity) {
		switch (tp) {
		case TC:
			TCAgent.onPause(activity);
			break;
		case UMENG:
			MobclickAgent.onPause(activity.getApplicationContext());
			break;
		case BOTH:
			TCAgent.onPause(activity);
			MobclickAgent.onPause(activity.getApplicationContext());
			break;
		default:
			TCAgent.onPause(activity);
			MobclickAgent.onPause(activity.getApplicationContext());
			break;
		}
	}

	public void onActivityResume(Activity activity) {
		switch (tp) {
		case TC:
			TCAgent.onResume(activity);
			break;
		case UMENG:
			MobclickAgent.onResume(activity.getApplicationContext());
			break;
		case BOTH:
			TCAgent.onResume(activity);
			MobclickAgent.onResume(activity.getApplicationContext());
			break;
		default:
			TCAgent.onResume(activity);
			MobclickAgent.onResume(activity.getApplicationContext());
			break;
		}
	}

	public void onError(Throwable e) {
		// Errors whose getMessage is null are dropped and reach neither agent.
		if (e.getMessage() != null) {
			switch (tp) {
			case TC:
				TCAgent.onError(getContext(), e);
				break;
			case UMENG:
				MobclickAgent.reportError(getContext(), e);
				break;
			case BOTH:
				TCAgent.onError(getContext(), e) ;
				MobclickAgent.reportError(getContext(), e);
				break;
			default:
				TCAgent.onError(getContext(), e) ;
				MobclickAgent.reportError(getContext(), e);
				break;
			}
		}
	}

	/** 统计事件被触发的次数
	 *
	 * @param eventName 事件名称
	 */
	public void sendStatistcsMessage(String eventName) {
		switch (tp) {
		case TC:
			TCAgent.onEvent(getContext(), eventName);
			break;
		case UMENG:
			MobclickAgent.onEvent(getContext(), eventName);
			break;
		case BOTH:
			TCAgent.onEvent(getContext(), eventName);
			MobclickAgent.onEvent(getContext(), eventName);
			break;
		default:
			TCAgent.onEvent(getContext(), eventName);
			MobclickAgent.onEvent(getContext(), eventName);
			break;
		}
	}

	/**
	 * 统计事件持续时间
	 *
	 * @param  eventName 普通功能使用自定义事件
	 * @param  eventDuration 持续的时间
	 */
	public void sendStatistcsMessage(String eventName, Long eventDuration) {
		// TCAgent is given the duration as the event label text, so 1500L becomes "1500" and a
		// null duration becomes the text null; MobclickAgent receives it as a real duration.
		switch (tp) {
		case TC:
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		case UMENG:
			MobclickAgent.onEventDuration(getContext(), eventName, eventDuration);
			break;
		case BOTH:
			MobclickAgent.onEventDuration(getContext(), eventName, eventDuration);
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		default:
			MobclickAgent.onEventDuration(getContext(), eventName, eventDuration);
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		}
	}

	/** 统计点击行为各属性被触发的次数
	 * 这个消息为了这样使用: key=对应的value, 值表示被触发的次数
	 * @param eventName 事件名称
	 * @param eventLabel 事件属性
	 */
	public void sendStatistcsMessage(String eventName, String eventLabel) {
		// A null label drops the event entirely rather than sending it without a label.
		if (eventLabel != null)
		{
			switch (tp) {
			case TC:
				TCAgent.onEvent(getContext(), eventName, eventLabel);
				break;
			case UMENG:
				MobclickAgent.onEvent(getContext(), eventName, eventLabel);
				break;
			case BOTH:
				TCAgent.onEvent(getContext(), eventName, eventLabel);
				MobclickAgent.onEvent(getContext(), eventName, eventLabel);
				break;
			default:
				TCAgent.onEvent(getContext(), eventName, eventLabel);
				MobclickAgent.onEvent(getContext(), eventName, eventLabel);
				break;
			}
		}
	}

	/**
	 * 统计事件持续时间
	 *
	 * @param  eventName 普通功能使用自定义事件
	 * @param  eventLabel 对事件为属性的分类
	 * @param  eventDuration 持续的时间
	 */
	public void sendStatistcsMessage(String eventName, String eventLabel, Long eventDuration) {
		// TCAgent receives only the name and the duration as label text; eventLabel reaches
		// MobclickAgent alone.
		switch (tp) {
		case TC:
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		case UMENG:
			MobclickAgent.onEventDuration(getContext(), eventName, eventLabel, eventDuration);
			break;
		case BOTH:
			MobclickAgent.onEventDuration(getContext(), eventName, eventLabel, eventDuration);
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		default:
			MobclickAgent.onEventDuration(getContext(), eventName, eventLabel, eventDuration);
			TCAgent.onEvent(getContext(), eventName, String.valueOf(eventDuration));
			break;
		}
	}

	/**
	 * 限定每天发送消息的选项
	 * @param eventName 事件名称
	 */
	public void sendStatisticsMessageOnceADay(String eventName) {
		// The daily key is the event name alone, so only the first call on a given day reaches the
		// agents.
		if (!isSameDay(eventName))
		{
			switch (tp) {
			case TC:
				TCAgent.onEvent(getContext(), eventName);
				break;
			case UMENG:
				MobclickAgent.onEvent(getContext(), eventName);
				break;
			case BOTH:
				MobclickAgent.onEvent(getContext(), eventName);
				TCAgent.onEvent(getContext(), eventName);
				break;
			default:
				MobclickAgent.onEvent(getContext(), eventName);
				TCAgent.onEvent(getContext(), eventName);
				break;
			}
		}
	}

	/**
	 * 限定每天发送消息的选项
	 *
	 * @param eventName 事件名称
	 * @param eventLabel 事件属性
	 */
	public void sendStatisticsMessageOnceADay(String eventName, String eventLabel) {
		// The daily key joins name and label, so play and news give playnews and each label gets
		// its own daily slot, while only eventName is sent.
		if (!isSameDay(eventName + eventLabel))
		{
			switch (tp) {
			case TC:
				TCAgent.onEvent(getContext(), eventName);
				break;
			case UMENG:
				MobclickAgent.onEvent(getContext(), eventName);
				break;
			case BOTH:
				MobclickAgent.onEvent(getContext(), eventName);
				TCAgent.onEvent(getContext(), eventName);
				break;
			default:
				MobclickAgent.onEvent(getContext(), eventName);
				TCAgent.onEvent(getContext(), eventName);
				break;
			}
		}
	}

	public void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
		switch (tp) {
		case TC:
			TCAgent.setReportUncaughtExceptions(catchUncaughtExceptions) ;
			break;
		case UMENG:
			MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions) ;
			break;
		case BOTH:
			TCAgent.setReportUncaughtExceptions(catchUncaughtExceptions) ;
			MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions) ;
			break;
		default:
			TCAgent.setReportUncaughtExceptions(catchUncaughtExceptions) ;
			MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions) ;
			break;
		}
	}

	public void setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
		// MobclickAgent's debug mode is set whatever the provider; the flag itself is only read
		// back through isEnableDebug.
		MobclickAgent.setDebugMode(enableDebug);
	}

	public void setTrackingProvider(TrackingProvider tp) {
		// Takes effect from the next call; see initTracking for why it belongs before init.
		this.tp = tp;
	}
}
