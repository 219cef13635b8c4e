/*
 * Static helpers for Android environment checks: external storage state and free space, whether
 * this app's task is on top, hiding the soft keyboard, low memory and screen state. The
 * ActivityManager, InputMethodManager and PowerManager are cached in static fields and fetched
 * from the context of the first call that needs them. Each method runs the matching check method
 * before it uses a manager.
 */
package fm.qingting.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 应用环境变量
 */
public class AppEnvironment {

	private static InputMethodManager mImm;
	private static ActivityManager mAm;
	private static PowerManager mPm;
	
	/**
	 * 是否有SD卡
	 */
	public static boolean isSdkAvaiable() {
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取SD卡路径
	 */
	public static   String getStroageDirectoryPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	@SuppressLint("NewApi")
	public static long getStroageDirectoryUsableSpace(){
		return 	Environment.getExternalStorageDirectory().getUsableSpace();
	}
	
	
	/**
	 * 本应用是否在前端
	 */
	public static boolean isAppFront(Context context) {
		checkAm(context);
		String packageName = context.getPackageName();

		// Asks for just the topmost task; an empty list means no task is visible and yields false.
		List<ActivityManager.RunningTaskInfo> tasksInfo = mAm.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String topActivityPackageName = tasksInfo.get(0).topActivity.getPackageName();
			return topActivityPackageName.equals(packageName);
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideImme(Context context) {
		checkImm(context);
		// The context must be an Activity or the cast throws ClassCastException; nothing happens
		// when no view has focus.
		Activity activity = (Activity) context;
		if (activity.getCurrentFocus() != null) {
			mImm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
		}
	}
	
	public static boolean lowMemory(Context context) {
	    checkAm(context);
	    ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
	    mAm.getMemoryInfo(memoryInfo);
	    return memoryInfo.lowMemory;
	}
	
	public static boolean isSceenOn(Context context) {
		checkPm(context);
		return mPm.isScreenOn();
	}
	
	public static void checkAm(Context context) {
		// Lazy fetch: later calls reuse the cached manager whatever context they pass.
		if (mAm == null) {
			mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}
	
	public static void checkImm(Context context) {
		if (mImm == null) {
			mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}
	
	public static void checkPm(Context context) {
		if (mPm == null) {
			mPm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
	}
}
