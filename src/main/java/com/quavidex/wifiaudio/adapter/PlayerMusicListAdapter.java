/*
 * Shows a playlist of MusicInfo rows and drives playback and favourites from it, either on a
 * networked device reached through RenderController or, when there is no device, through a local
 * play broadcast. updatePlayList starts the device path: it asks for the device's mode, and the
 * handler then fetches the normal, USB or TF playlist on a worker thread. Those replies are
 * decoded into mMusicList, which is then handed to the render controller. Tapping a row sends a
 * 1-based index to the device, and failed index changes are retried by the handler. updatePlayList
 * must run before any row is tapped on a device, since only it sets mDevice.
 */
package com.quavidex.wifiaudio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.entity.TrackPlayListEntity;
import com.quavidex.wifiaudio.http.PlayList;
import com.quavidex.wifiaudio.http.SwitchMode;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;
import com.quavidex.wifiaudio.utils.SqlUtil;
import com.quavidex.wifiaudio.utils.ToastUI;
import com.quavidex.wifiaudio.utils.isLocalMusic;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.json.JSONException;

public class PlayerMusicListAdapter extends SongAdapter {

	private Context mContext;
	/**
	 * Rows shown by getView and counted by getCount; when a device is connected it is refilled in
	 * place by createPlaylist from each playlist reply.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	final DatabaseHelper mDbHelper;
	protected PlayList mPlayList;
	/**
	 * Zero-based row the user last tapped in normal mode, or -1 when none; getView highlights it
	 * ahead of the URL-matched current track, and retries re-send mOptIndex + 1.
	 */
	private int mOptIndex = -1;
	/**
	 * Retries done for the pending failed index or delete request; reset to 0 on each tap and
	 * after the third retry gives up.
	 */
	private int mRetryCount = 0;
	private boolean isDestroy;

	/**
	 * 3:USB播放模式;4：SD播放模式;0:其他模式
	 */
	private int mode;
	private RenderController mRenderCP;
	private Device mDevice;
	private ListView mList;
	/**
	 * Row that getView last highlighted as playing, so it can be drawn unhighlighted once another
	 * row is tapped.
	 */
	private int mOldPlayMusicIndex;
	
	public PlayerMusicListAdapter(ArrayList<MusicInfo> music, Context context,
			Handler handle, ListView mListView, int type, RenderController dv) {
		super(music, context, mListView, type);
		mContext = context;
		// The list passed in is kept only when no device is connected; otherwise rows arrive later
		// from the device via the handler.
		if (dv.getDevice() == null) {
			if (music != null) {
				mMusicList = music;
			}
		}
		mRenderCP = dv;
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mList = mListView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView artist = (TextView) view.findViewById(R.id.tv_artist);
		final TextView songNumber = (TextView) view.findViewById(R.id.tv_number);
		final ImageView playing = (ImageView) view.findViewById(R.id.img_playing);
		final ImageView favor = (ImageView) view.findViewById(R.id.img_right);
		// Favourite toggling is offered only in mode 0; USB and SD card lists hide it.
		if (mode != 0) {
			favor.setVisibility(View.GONE);
		}
		final MusicInfo indexMusic = mMusicList.get(position);
		title.setText(indexMusic.getTitle());
		final String strArtist = indexMusic.getArtist();
		final String strAlbums = indexMusic.getAlbums();
		String artistAlbum;
		// Joins artist and album as "artist - album", or shows whichever one is non-empty, or
		// nothing; for example "A" and "" give "A".
		if (TextUtils.isEmpty(strArtist)) {
			if (TextUtils.isEmpty(strAlbums)) {
				artistAlbum = "";
			} else {
				artistAlbum = strAlbums;
			}
		} else {
			if (TextUtils.isEmpty(strAlbums)) {
				artistAlbum = strArtist;
			} else {
				artistAlbum = strArtist + " - " + strAlbums;
			}
		}
		artist.setText(artistAlbum);

		// A tapped row takes over the highlight at once, before the device reports the new track:
		// with row 2 playing and row 5 tapped, row 5 turns blue and row 2 white. All other rows
		// fall through to the URL match below.
		if (-1 != mOptIndex
				&& (position == mOptIndex || position == mOldPlayMusicIndex)) {
			if (position == mOptIndex) {
				title.setTextColor(mContext.getResources().getColor(
						android.R.color.holo_blue_dark));
				songNumber.setVisibility(View.INVISIBLE);
				playing.setVisibility(View.VISIBLE);
			} else {
				title.setTextColor(mContext.getResources().getColor(
						R.color.white));
				songNumber.setVisibility(View.VISIBLE);
				playing.setVisibility(View.INVISIBLE);
			}
		} else {
			int index = getCurPlayIndex();
			if (index != -1 && position == index) {
				title.setTextColor(mContext.getResources().getColor(
						android.R.color.holo_blue_dark));
				songNumber.setVisibility(View.INVISIBLE);
				playing.setVisibility(View.VISIBLE);
				// Remembered so that a later tap can clear this row's highlight through the branch
				// above.
				mOldPlayMusicIndex = index;
			} else {
				title.setTextColor(mContext.getResources().getColor(
						R.color.white));
				songNumber.setVisibility(View.VISIBLE);
				playing.setVisibility(View.INVISIBLE);
			}
		}

		LinearLayout item = (LinearLayout) view.findViewById(R.id.control_panel);
		final int posi = position;
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On a device the 1-based index goes to its playlist; without one, a broadcast
				// carrying the 0-based position asks local playback to start that row.
				if (mRenderCP.getDevice() != null) {
					mRenderCP.setCurIndex(posi);
					// A new tap starts a fresh set of up to three retries.
					mRetryCount = 0;
					setPlayListIndex(posi + 1);
					if (RenderUtils.isSyncDevices(mRenderCP.getDevice().getUDN())) {
					}
				} else {
					mRenderCP.setCurIndex(posi);
					Intent intent = new Intent();
					intent.setAction("com.wwj.action.PLAY_MUSIC");
					intent.putExtra("current", posi);
					mContext.sendBroadcast(intent);
				}

				// Redraws rows so the tapped row is highlighted even before the device answers.
				notifyDataSetChanged();
			}
		});
		
		String url;
		MusicInfo info = mMusicList.get(posi);
		// 优先使用SD卡地址，否则使用云地址
		if (isEmpty(info.getSDUrl())) {
			url = info.getCloudUrl();
		} else {
			url = info.getSDUrl();
		}
			
		// Local tracks get a fixed favourite icon and cannot be toggled.
		if(isLocalMusic.check(info.getSDUrl()) || isLocalMusic.check(info.getCloudUrl())){
			favor.setImageResource(R.drawable.ic_collection_enable);
			favor.setEnabled(false);
		}else{
			favor.setEnabled(true);
			if(mDbHelper.queryCollection(url)){
				favor.setImageResource(R.drawable.ic_collection);
			}else{
				favor.setImageResource(R.drawable.favorite);
			}
		}
		
		favor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String musicUrl;
				MusicInfo info = mMusicList.get(posi);
				if (isEmpty(info.getSDUrl())) {
					musicUrl = info.getCloudUrl();
				} else {
					musicUrl = info.getSDUrl();
				}
				// Adds the track when its URL is non-empty and not yet collected; any other case,
				// including an empty URL, takes the delete branch.
				if(!musicUrl.equals("") && !mDbHelper.queryCollection(musicUrl)){
					SqlUtil.addToFav(mContext, info);
					favor.setImageResource(R.drawable.ic_collection);
					String mes = mContext.getString(R.string.favorite);
					Toast.makeText(mContext, mes, Toast.LENGTH_SHORT)
							.show();
				}else{
					favor.setImageResource(R.drawable.favorite);
					SqlUtil.deleteTrack(mContext, musicUrl);
					String mes = mContext.getString(R.string.unfavorite);
					Toast.makeText(mContext, mes, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return view;
	}

	/**
	 * Ignores its argument, so every logshow call has no effect.
	 */
	private void logshow(String string) {
	}

	public int getCount() {
		return mMusicList.size();
	}

	/**
	 * 获取播放列表
	 */
	private void getDvPlayList(final Context context) {
		switch (mode) {
		case 0:
			new Thread() {
				public void run() {
					if (null == mPlayList) {
						// Created lazily on the worker thread; the same instance is reused by
						// setNormalIndex and deletePlayListItem.
						mPlayList = new PlayList(context, mHandler);
					}
					try {
						mPlayList.getPlayList(mRenderCP.getDevice().getDeviceIPAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;

		case 3:
			new Thread() {
				public void run() {
					if (null == mPlayList) {
						mPlayList = new PlayList(context, mHandler);
					}
					try {
						mPlayList.getUsbDiskPlayList(mRenderCP.getDevice().getDeviceIPAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;
		case 4:
			new Thread() {
				public void run() {
					if (null == mPlayList) {
						mPlayList = new PlayList(context, mHandler);
					}
					try {
						mPlayList.getTfPlayList(mRenderCP.getDevice().getDeviceIPAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the row whose cloud URL or SD URL equals that of the render controller's current
	 * track, skipping empty current URLs so that blank entries never match. Returns -1 when
	 * nothing is playing or nothing matches.
	 */
	private int getCurPlayIndex() {

		MusicInfo music = null;

		if (mRenderCP.getCurMusicInfo() != null) {

			String curClouUrl = mRenderCP.getCurMusicInfo().getCloudUrl();
			String curSDUrl = mRenderCP.getCurMusicInfo().getSDUrl();
			Log.e("jiang", "curClouUrl: " + curClouUrl);
			Log.e("jiang", "curSDUrl: " + curSDUrl);

			for (MusicInfo info : mMusicList) {
				Log.e("jiang", "infoUrl: " + info.getCloudUrl());
				Log.e("jiang", "infoUrl: " + info.getSDUrl());
				if (((!TextUtils.isEmpty(curClouUrl)) && curClouUrl.equals(info
						.getCloudUrl()))
						|| ((!TextUtils.isEmpty(curSDUrl)) && curSDUrl.equals(info
								.getSDUrl()))) {
					music = info;
					break;
				}
			}

			int i = -1;
			if (music != null) {
				i = mMusicList.indexOf(music);
			}
			return i;

		}
		return -1;
	}

	/**
	 * Sends a 1-based playlist index to the device using the API for the current mode; the reply
	 * comes back to mHandler.
	 */
	private void setPlayListIndex(int index) {
		switch (mode) {
		case 0:
			setNormalIndex(index);
			break;
		case 3:
			setUsbIndex(index);
			break;
		case 4:
			setTFIndex(index);
			break;
		default:
			break;
		}
	}

	/**
	 * mDevice is set only by updatePlayList, so this and the other index setters need that call
	 * first.
	 */
	private void setTFIndex(int id) {
		PlayList playList = new PlayList(mContext, mHandler);
		try {
			playList.setTfPlayListIndex(mDevice.getDeviceIPAddress(), id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setUsbIndex(int id) {
		PlayList playList = new PlayList(mContext, mHandler);
		try {
			playList.setUsbDiskPlayListIndex(mDevice.getDeviceIPAddress(), id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setNormalIndex(int index) {
		if (null == mPlayList) {
			mPlayList = new PlayList(mContext, mHandler);
		}
		// Only normal mode stores the tapped row, back in 0-based form, so getView can highlight
		// it and a retry can re-send it.
		mOptIndex = index - 1;
		try {
			mPlayList.setPlayListIndex(mDevice.getDeviceIPAddress(), index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void deletePlayListItem(int index) {
		if (null == mPlayList) {
			mPlayList = new PlayList(mContext, mHandler);
		}
		// On success the handler reloads the playlist; on failure it retries with mOptIndex + 1.
		mOptIndex = index - 1;
		try {
			mPlayList.delPlayListByIndex(mDevice.getDeviceIPAddress(), index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private final int MSG_CLOSE_DIALOG = 10000;
	private ProgressDialog mProssDlg;

	/**
	 * Closes any open dialog first so only one is shown at a time, then queues MSG_CLOSE_DIALOG
	 * after 10000 ms so the dialog goes away even when no reply ever arrives.
	 */
	private void showProgressDlg() {
		closeProgressDlg();

		mProssDlg = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
		String strMsg = mContext.getString(R.string.update_waiting);
		mProssDlg.setMessage(strMsg);
		mProssDlg.setCancelable(false);
		mProssDlg.show();

		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 10000);
	}

	private void closeProgressDlg() {
		if (mProssDlg != null) {
			mProssDlg.dismiss();
			mProssDlg = null;
		}
	}
	
	/**
	 * Entry point for loading the device playlist. With no controller or device it returns at
	 * once, leaving the list unchanged. The spinner appears only when presentPage is true.
	 * Clearing mOptIndex hands highlighting back to the URL match in getView.
	 */
	public void updatePlayList(boolean presentPage) {
		if (mRenderCP == null || mRenderCP.getDevice() == null)
			return;
		mDevice = mRenderCP.getDevice();
		if (presentPage == true) {
			showProgressDlg();
		}
		mOptIndex = -1;
		SwitchMode switchMode = new SwitchMode(mContext, mHandler);
		try {
			switchMode.getMode(mRenderCP.getDevice().getDeviceIPAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives every reply from PlayList and SwitchMode on the main thread and chains them: mode
	 * reply, then playlist fetch, then list rebuild.
	 */
	private Handler mHandler = new Handler() {
		
		/**
		 * 播放列表
		 */
		private ArrayList<TrackPlayListEntity> tracksList;
		private int mTrackNumTotal;
		private Bundle bundle;

		@Override
        public void handleMessage(Message msg){
			
			// Once setDestory(true) has been called, every reply is dropped, including the one
			// that would close the dialog.
			if(isDestroy){
				return;
			}
			
            switch (msg.what) {
            // 获取播放列表
			case 21025:
				logshow("MSG_GET_CURRENT_PLAY_LIST_FAIL!");
				closeProgressDlg();
				break;

			case 21024:
				logshow("MSG_GET_CURRENT_PLAY_LIST_SUCC!");
				if (null != mRenderCP) {
					bundle = msg.getData();
					mTrackNumTotal = bundle.getInt("count");
					tracksList = (ArrayList<TrackPlayListEntity>) bundle
							.getSerializable("track");
					// After the rebuild the rows are redrawn, the list scrolls to the playing
					// track if it is found, and the controller gets the same list object.
					createPlaylist();
					if (mMusicList.size() > 0) {
						mOptIndex = -1;
						notifyDataSetChanged();
						int index = getCurPlayIndex();
						if (-1 != index) {
							mList.setSelection(index);
						}
					}
					mRenderCP.setMusicInfoList(mMusicList);
					closeProgressDlg();
				}
				break;

			case 21017:
				// Up to three retries 100 ms apart re-send mOptIndex + 1. Four failures in a row
				// move the count 0 to 1 to 2 to 3, and the fourth sees 3, resets and stops.
				if (mRetryCount < 3) {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mRetryCount++;
							setPlayListIndex(mOptIndex + 1);
							logshow("MSG_SET_PLAYLIST_INDEX_FAIL!,try again");
						}
					}, 100);
				} else {
					mRetryCount = 0;
					logshow("MSG_SET_PLAYLIST_INDEX_FAIL!");
				}
				break;
			case 21016:
				if (null != mRenderCP) {
					// The device accepted the new index, so the render controller's resetDVDao and
					// getLength are called.
					mRenderCP.resetDVDao();
					mRenderCP.getLength();
				}
				logshow("MSG_SET_PLAYLIST_INDEX_SUCC!");
				break;
			case 21062:
				if (mRetryCount < 3) {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mRetryCount++;
							deletePlayListItem(mOptIndex + 1);
							logshow("MSG_DELETE_PLAYLIST_INDEX_FAIL!,try again");
						}
					}, 100);
				} else {
					mRetryCount = 0;
					closeProgressDlg();
					logshow("MSG_DELETE_PLAYLIST_INDEX_FAIL!");
				}
				break;

			case 21061:
				logshow("MSG_DELETE_PLAYLIST_INDEX_SUCC!");
				getDvPlayList(mContext);
				break;
			
			case 21102:
				logshow("MSG_GET_USB_DISK_PLAY_LIST_SUCC");
				bundle = msg.getData();
				mTrackNumTotal = bundle.getInt("count");
				tracksList = (ArrayList<TrackPlayListEntity>) bundle
						.getSerializable("track");
				createPlaylist();
				if (mMusicList.size() > 0) {
					mOptIndex = -1;
					notifyDataSetChanged();
					int index = getCurPlayIndex();
					if (-1 != index) {
						mList.setSelection(index);
					}
				}
				mRenderCP.setMusicInfoList(mMusicList);
				closeProgressDlg();
				break;
			case 21103:
				logshow("MSG_GET_USB_DISK_PLAY_LIST_FAIL");
				showNetworkErrorToast();
				closeProgressDlg();
				break;
			case 21100:
				logshow("MSG_GET_TF_CARD_PLAY_LIST_SUCC");
				bundle = msg.getData();
				mTrackNumTotal = bundle.getInt("count");
				tracksList = (ArrayList<TrackPlayListEntity>) bundle
						.getSerializable("track");
				createPlaylist();
				if (mMusicList.size() > 0) {
					mOptIndex = -1;
					notifyDataSetChanged();
					int index = getCurPlayIndex();
					if (-1 != index) {
						mList.setSelection(index);
					}
				}
				mRenderCP.setMusicInfoList(mMusicList);
				closeProgressDlg();
				break;
			case 21101:
				logshow("MSG_GET_TF_CARD_PLAY_LIST_FAIL");
				showNetworkErrorToast();
				closeProgressDlg();
				break;
			// 获取播放模式成功
			case 21032:
				Bundle data = msg.getData();
				// Mode 3 means USB and 4 means SD card; if the key is missing, 0 selects the
				// normal playlist.
				mode = data.getInt("switchmode", 0);
				getDvPlayList(mContext);
				break;

			// 获取播放模式失败
			case 21033:
				// When the mode cannot be read, the normal playlist is still fetched.
				mode = 0;
				getDvPlayList(mContext);
				closeProgressDlg();
				break;
			case MSG_CLOSE_DIALOG:
				closeProgressDlg();
				break;
			default:
				break;
			}
        }

		// Replaces the rows only when the reply's count is above zero; a zero count leaves the
		// previous rows in place. Null tracks are skipped.
		private void createPlaylist() {
			
			logshow("tracksList:" + tracksList);
			if (mTrackNumTotal > 0) {
				if (mMusicList == null) {
					mMusicList = new ArrayList<MusicInfo>();
				}
				mMusicList.clear();
				for (TrackPlayListEntity track : tracksList) {
					if (track != null) {
						MusicInfo info = new MusicInfo("", "", "", "", 0, 0, "", "", "", 0, 0, "", "", 0);
						if (!TextUtils.isEmpty(track.getContent_url())) {
							try {
								// Each text field is re-read as UTF-8 from its ISO-8859-1 bytes.
								// Any % not followed by two hex digits becomes %25 so that
								// URLDecoder does not throw on it: "100%" becomes "100%25" and
								// decodes back to "100%", while "a%20b" decodes to "a b".
								info.setCloudUrl(URLDecoder.decode(new String(track.getContent_url().getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						} else {
							info.setCloudUrl("");
						}
						if (!TextUtils.isEmpty(track.getTitle())) {
							try {
								info.setTitle(URLDecoder.decode(new String(track.getTitle().getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							// Missing titles show as "unknown"; other missing fields become empty
							// strings.
							info.setTitle("unknown");
						}
						if (!TextUtils.isEmpty(track.getArtist())) {
							try {
								info.setArtist(URLDecoder.decode(new String(track.getArtist().getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							info.setArtist("");
						}
						if (!TextUtils.isEmpty(track.getAlbum())) {
							try {
								info.setAlbums(URLDecoder.decode(new String(track.getAlbum().getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							info.setAlbums("");
						}
						if (!TextUtils.isEmpty(track.getCover_url())) {
							try {
								info.setCoverUrl(URLDecoder.decode(new String(track.getCover_url().getBytes("iso-8859-1"), "utf-8").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							info.setCoverUrl("");
						}
						
						mMusicList.add(info);
					}
				}
			}
			logshow("mMusicList:" + mMusicList);
		}
        
    };
    
	public void setDestory(boolean isDestroy) {
		this.isDestroy = isDestroy;
	}

    /**
     * True for null as well as for "", unlike a plain equals check.
     */
    private boolean isEmpty(String str){
    	if(str == null || str.equals("")){
    		return true;
    	}else{
    		return false;
    	}
    }
	/**
	 * 显示网络错误Toast
	 */
	private void showNetworkErrorToast() {
		ToastUI.showShort(R.string.network_error);
	}
}
