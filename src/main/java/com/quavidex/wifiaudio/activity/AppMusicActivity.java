/*
 * Shows two lists on the app screen: built-in music platforms ordered by how often each was
 * opened, and installed launcher apps whose package name contains an entry of the packnames array.
 * Each resume starts a background scan of launcher activities, which hands its filtered list back
 * to mHandler as message 10001. Each resume also re-sorts the platform list from the counts
 * SqlUtil stores. Tapping a platform raises its stored count and opens its screen, while tapping
 * an installed app launches that app's launcher activity. An "app" broadcast re-runs the scan
 * under a loading dialog, and a play-status broadcast starts or stops the title's play animation.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.cloud.CloudSearchActivity;
import com.quavidex.wifiaudio.activity.cloud.IheartMainActivity;
import com.quavidex.wifiaudio.activity.cloud.PandoraMainActivity;
import com.quavidex.wifiaudio.activity.cloud.QtingMainActivity;
import com.quavidex.wifiaudio.activity.cloud.SpotifyMainActivity;
import com.quavidex.wifiaudio.activity.cloud.TuninMainActivity;
import com.quavidex.wifiaudio.activity.cloud.XiamiMainActivity;
import com.quavidex.wifiaudio.activity.cloud.XmlyMainActivity;
import com.quavidex.wifiaudio.adapter.InstallAdapter;
import com.quavidex.wifiaudio.adapter.PlatformAdapter;
import com.quavidex.wifiaudio.base.PackageInfo;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.utils.SqlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用模块
 */
@SuppressLint({"InlinedApi", "HandlerLeak"})
public class AppMusicActivity extends BaseActivity implements View.OnClickListener {

    // Fires 10 s after showDialog creates the dialog, so the loading dialog is closed even if no
    // scan result arrives.
    private static final int MSG_CLOSE_DIALOG = 1;
    // Posted by the "app" broadcast; it starts a fresh scan thread from the main thread.
    private static final int MSG_APP_UPDATA = 2;
    private Context mContext;
    private LinearLayout laySinggle, layDouble;
    private ListView lvPlatform, lvInstall;

    // Scratch list of every launcher activity found by the latest scan. It is filled only inside
    // the workThread's synchronized block, and it doubles as that block's lock.
    private ArrayList<PackageInfo> listInfo = new ArrayList<PackageInfo>();
    // Filtered apps shown in lvInstall. It is replaced only on the main thread when message 10001
    // arrives, and jumpPlatform and onActivityResult index into it.
    private ArrayList<PackageInfo> listInstall = new ArrayList<PackageInfo>();
    // Sort key per platform entry: the stored open count, or the list index less the list size
    // when the count is zero.
    private HashMap<PackageInfo, Integer> hmInstall = new HashMap<>();
    // Platform entries in display order, rebuilt by initDate. The platform click listener indexes
    // into this list.
    private ArrayList<PackageInfo> platfromList = new ArrayList<PackageInfo>();
    private PlatformAdapter mPlatformAdapter;
    private InstallAdapter mInstallAdapter;
    // Substrings matched against package names; an installed app is listed when its package name
    // contains any of them.
    private String[] packnames;
    private MyReceiver receiver;
    private TextView tvTitle;
    private boolean playState;
    private AnimationDrawable animation;
    private ProgressDialog mProgressDialog;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_DIALOG://10S对话框
                    dismissDialog();
                    break;
                case MSG_APP_UPDATA://应用安装，卸载
                    new workThread().start();
                    break;
                // Result of getAppInfos, sent from the worker thread. Swapping the list here keeps
                // every change to listInstall and the adapter on the main thread. It also closes
                // the loading dialog as soon as data arrives, ahead of the 10 s timeout.
                case 10001:
                    listInstall.clear();
                    listInstall.addAll((ArrayList<PackageInfo>) msg.obj);
                    mInstallAdapter.setDate(listInstall);
                    mInstallAdapter.notifyDataSetChanged();
                    dismissDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_music);
        super.onCreate(savedInstanceState);
        mContext = this;
        initTitle();
        // Opens the loading dialog before the first scan; the first 10001 message or the 10 s
        // timeout closes it.
        showDialog();
        regReceiver();
        lvPlatform = (ListView) findViewById(R.id.lv_platform);
        lvInstall = (ListView) findViewById(R.id.lv_install);

        // Must be loaded here, since onResume, which runs after onCreate, starts the scan that
        // reads it.
        packnames = getResources().getStringArray(R.array.packnames);
        mPlatformAdapter = new PlatformAdapter(mContext);
        mInstallAdapter = new InstallAdapter(mContext);
        lvPlatform.setAdapter(mPlatformAdapter);
        lvInstall.setAdapter(mInstallAdapter);
        lvPlatform.setOnItemClickListener(mPlatformListener);
        lvInstall.setOnItemClickListener(mInstallListener);
    }

    @SuppressLint("NewApi")
    private void initDate() {
        platfromList.clear();
        hmInstall.clear();
        platfromList.add(new PackageInfo(getString(R.string.title_cloud_radio), R.drawable.ic_xima, XmlyMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_cloud_qingting), R.drawable.ic_qingting, QtingMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_xiami), R.drawable.ic_xiami, XiamiMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_online), R.drawable.ic_radio_online, TuninMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_iheart), R.drawable.ic_iheart_radio, IheartMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_pandora), R.drawable.ic_pandora, PandoraMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_spotify), R.drawable.ic_spotify, SpotifyMainActivity.class));
        platfromList.add(new PackageInfo(getString(R.string.title_amazon), R.drawable.ic_amazon, CloudAmazonActivity.class));
        // A zero count falls back to the index less the list size, so unused entries keep their
        // default order and always sort below every used entry.
        for (int i = 0; i < platfromList.size(); i++) {
            PackageInfo info = platfromList.get(i);
            Integer count = SqlUtil.queryCount(mContext, info.getPackageName());
            hmInstall.put(info, count == 0 ? i - platfromList.size() : count);
        }
        List<Map.Entry<PackageInfo, Integer>> infoIds = new ArrayList<Map.Entry<PackageInfo, Integer>>(hmInstall.entrySet());
        // The comparator returns 1 whenever lhs is not greater, so the sort is descending by key.
        // Example with eight entries where only index 3 has count 5: the keys are -8, -7, -6, 5,
        // -4, -3, -2, -1. The result starts with index 3, then index 7 (key -1), index 6, and so
        // on down to index 0. With all counts zero, the last-added entry comes first.
        Collections.sort(infoIds, new Comparator<Map.Entry<PackageInfo, Integer>>() {
            @Override
            public int compare(Map.Entry<PackageInfo, Integer> lhs, Map.Entry<PackageInfo, Integer> rhs) {
                return (lhs.getValue() <= rhs.getValue()) ? 1 : -1;
            }
        });
        // The list is refilled from the sorted entries, so list positions now follow the sort and
        // no longer the add order.
        platfromList.clear();
        for (int i = 0; i < infoIds.size(); i++) {
            Map.Entry<PackageInfo, Integer> id = infoIds.get(i);
            platfromList.add(id.getKey());
        }
        mPlatformAdapter.setDate(platfromList);
    }

    /**
     * 第三方点击
     */
    AdapterView.OnItemClickListener mPlatformListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row id is used as the index into platfromList, so it has to match the entry's
            // position in the sorted list.
            int index = (int) id;
            PackageInfo packageInfo = platfromList.get(index);
            // Stores count + 1 for the entry's key, so the next initDate sorts this platform
            // higher.
            int count = SqlUtil.queryCount(mContext, packageInfo.getPackageName());
            SqlUtil.addCount(mContext, packageInfo.getPackageName(), count + 1);
            Intent intent = new Intent();
            intent.setClass(mContext, packageInfo.getmClass());
            startActivity(intent);
        }
    };
    AdapterView.OnItemClickListener mInstallListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            jumpPlatform((int) id);
        }
    };

    /**
     * 启动已安装的应用
     *
     * @param pos
     */
    private void jumpPlatform(int pos) {
        // The launcher activity name saved by the scan is used together with the package name to
        // build an explicit component. NEW_TASK starts the other app in its own task.
        String packageName = listInstall.get(pos).getPackageName();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(packageName, listInstall.get(pos).packageActivity);
        intent.setComponent(cn);
        // A negative request code behaves like a plain startActivity, so no result comes back from
        // the launched app.
        startActivityForResult(intent, -1);
    }

    /**
     * 注册广播
     */
    private void regReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("app");
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
    }

    private void initTitle() {

        laySinggle = (LinearLayout) findViewById(R.id.single_title);
        laySinggle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_app));//应用

        ImageView imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);
        imgSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CloudSearchActivity.class);
                startActivity(intent);
            }
        });

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);

        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        // The play-state drawable is set as the background first, so that getBackground returns it
        // as the AnimationDrawable that is started and stopped below and by the receiver.
        imgRight.setBackgroundResource(R.drawable.anim_playstate);
        imgRight.setOnClickListener(this);
        animation = (AnimationDrawable) imgRight.getBackground();

        // Takes the shared play flag once at setup; later changes arrive only through the
        // play-status broadcast.
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
    }

    @Override
    protected void onResume() {
        // The scan and initDate both run on every resume; the worker thread builds a new list
        // and listInstall is only refilled on the main thread on message 10001.
        new workThread().start();
        super.onResume();
        // initDate runs on the main thread and reads SqlUtil counts synchronously, while the app
        // scan is still running in the background.
        initDate();
    }

    // Runs on the worker thread. It queries every MAIN/LAUNCHER activity, loads each one's label
    // and icon into listInfo, and keeps those whose package name contains a packnames entry. An
    // app that contains two entries is added twice. A null query result leaves found empty, so an
    // empty list is still posted and closes the dialog.
    private void getAppInfos() {

        ArrayList<PackageInfo> found = new ArrayList<PackageInfo>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> mApps = packageManager.queryIntentActivities(mainIntent, 0);

        if (mApps != null) {

            for (int i = 0; i < mApps.size(); i++) {
                ResolveInfo info = mApps.get(i);
                String packageName = info.activityInfo.packageName;
                String appName = info.loadLabel(packageManager).toString();
                String appActivity = info.activityInfo.name;
                Drawable appIcon = info.activityInfo.loadIcon(packageManager);
                listInfo.add(new PackageInfo(packageName, appName, appIcon, appActivity, true));
            }
        }
        for (int i = 0; i < listInfo.size(); i++) {
            for (int j = 0; j < packnames.length; j++) {
                if (listInfo.get(i).getPackageName().contains(packnames[j])) {
                    found.add(listInfo.get(i));
                }
            }
        }
        // Hands the result to the main-thread handler instead of touching listInstall or the
        // adapter from this thread.
        mHandler.obtainMessage(10001, found).sendToTarget();
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy, to pair with the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showDialog() {
        // A dialog is only created, and the 10 s close only scheduled, when none is showing, so
        // repeated broadcasts do not stack dialogs or timers.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.cloud_data_loading), true);
            //发送MSG_CLOSE_DIALOG,延迟10S
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
        }
    }

    // Clearing the field lets the next showDialog create a new dialog and a new timeout.
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.img_right:
                Intent intent = new Intent(mContext, PlayActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12 with result code 11 is handled. The Intent must then be non-null,
        // and a missing "position" extra falls back to index 0 of listInstall. That entry's
        // packageActivity string is parsed as a URI and opened with ACTION_VIEW.
        if (requestCode == 12 && resultCode == 11) {
            int pos = data.getIntExtra("position", 0);
            Uri uri = Uri.parse(listInstall.get(pos).getPackageActivity());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction must be non-null, because equals is called on it.
            if (intent.getAction().equals("app")) {
                showDialog();
                mHandler.sendEmptyMessage(MSG_APP_UPDATA);
            } else if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra counts as not playing, which stops the animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }

    }

    // Runs one scan. Each start creates a new thread, so a resume and an "app" broadcast can
    // overlap; the lock on listInfo makes them run one after the other.
    private class workThread extends Thread {
        @Override
        public void run() {
            // The scratch list is cleared before refilling and scans run one at a time, so
            // repeated scans do not pile up duplicates.
            synchronized (listInfo) {
                listInfo.clear();
                getAppInfos();
            }
        }
    }

}
