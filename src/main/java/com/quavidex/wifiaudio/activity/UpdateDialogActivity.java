/*
 * Shows a pending app update and walks the user through downloading and installing it. The
 * AppUpdateInfo comes from the launching intent, and its size is shown in megabytes. Confirming
 * starts a download through BDAutoUpdateSDK, and the progress bar follows the callback's
 * percentages. When the download stops, the activity switches to the install view and starts
 * installation. The callback writes the downloaded path into apkPath, which installApk reads, so
 * installing only has a path once onDownloadComplete has run.
 */
package com.quavidex.wifiaudio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.text.DecimalFormat;

public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_cancel;
	private TextView tv_confirm;
	private TextView tv_tip;
	private TextView tv_install;
	private TextView tv_title;
	private LinearLayout layTip;
	private LinearLayout LayBtn;
	private LinearLayout layProgress;
	private LinearLayout layInstall;
	private LinearLayout layClose;
	private String apkPath;
	private ImageView imgClose;
	private AppUpdateInfo appUpdateInfo;
	private TextView tv_size;
	ProgressBar pb_progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before content is set, so this has to come before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_testupdatedialog);
		super.onCreate(savedInstanceState);

		layTip = (LinearLayout) findViewById(R.id.lay_tip);
		LayBtn = (LinearLayout) findViewById(R.id.lay_btn);
		layInstall = (LinearLayout) findViewById(R.id.lay_install);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_done);
		tv_install = (TextView) findViewById(R.id.tv_install);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layClose = (LinearLayout) findViewById(R.id.lay_close);
		imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_install.setOnClickListener(this);
		// The launching intent must carry the update info under "update_info", because the size
		// label below dereferences it straight away.
		appUpdateInfo = getIntent().getParcelableExtra("update_info");
		pb_progress = (ProgressBar) findViewById(R.id.pb_update);
		pb_progress.setMax(100);
		DecimalFormat df = new DecimalFormat("#.00");
		// 0x100000 is 1,048,576 bytes per MB, so 5,242,880 bytes shows as "5.00MB". With the
		// "#.00" pattern a size under 1 MB has no leading zero, for example 524,288 bytes gives
		// ".50MB".
		tv_size.setText(df.format(appUpdateInfo.getAppSize()/(double) (0x100000))+"MB");
		layProgress = (LinearLayout) findViewById(R.id.lay_progressbar);
	}





	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_done:
			// The download runs through the SDK and reports back to MyCPUpdateDownloadCallback.
			// The buttons and title are swapped for the progress bar and downloading tip, so
			// confirm cannot be pressed twice from this view.
			BDAutoUpdateSDK.cpUpdateDownload(UpdateDialogActivity.this, appUpdateInfo, new MyCPUpdateDownloadCallback());
			LayBtn.setVisibility(View.GONE);
			layProgress.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			layTip.setVisibility(View.VISIBLE);
			tv_tip.setText(getResources().getString(R.string.tip_downloading));
			break;
		case R.id.img_close:
			finish();
			break;
		case R.id.tv_install:
			installApk();
			break;
		default:
			break;
		}
	}
	 /**
	  * Hands the SDK whatever apkPath holds at that moment, which is null until onDownloadComplete
	  * has stored a path.
	  */
	 private void installApk() {
	     BDAutoUpdateSDK.cpUpdateInstall(UpdateDialogActivity.this, apkPath);
	    }
	private class MyCPUpdateDownloadCallback implements CPUpdateDownloadCallback {

		/**
		 * 下载成功时回调
		 *
		 * @param path 成功下载APK的完整路径
		 */
		@Override
		public void onDownloadComplete(String path) {
			apkPath = path;
		}

		/**
		 * 下载失败时回调
		 *
		 * @param throwable 导致下载失败的异常
		 * @param msg       下载失败的错误信息
		 */
		@Override
		public void onFail(Throwable throwable, String msg) {
			ToastUI.showShort(getResources().getString(R.string.update_load_fail));
		}

		/**
		 * 下载进度回调
		 *
		 * @param percent 下载进度的百分比
		 */
		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			// The bar's max was set to 100 in onCreate, so the percent maps directly onto it.
			pb_progress.setProgress(percent);
			Log.e("baidu",""+percent);
		}

		/**
		 * 暂不关注此回调
		 */
		@Override
		public void onStart() {

		}

		/**
		 * 下载结束时回调：显示安装界面并开始安装
		 */
		@Override
		public void onStop() {
			// Shows the install and close controls and restores the title as a "downloaded"
			// heading. It then starts installing at once, and tv_install lets the user start it
			// again.
			layInstall.setVisibility(View.VISIBLE);
			layTip.setVisibility(View.GONE);
			layClose.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(getResources().getString(R.string.tip_downloaded));
			 installApk();
		}

	}
}
