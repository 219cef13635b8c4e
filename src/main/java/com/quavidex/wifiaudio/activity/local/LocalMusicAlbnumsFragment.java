/*
 * Shows every local album with its song count. onCreateView builds the view once, sets the title
 * and an empty list, and then loadAlbums queries MediaStore on a worker thread behind a progress
 * dialog and hands the result to the adapter on the UI thread. searchLocation walks audio rows
 * sorted by album and counts consecutive rows of the same album. It skips rows with no album and
 * files whose path ends in .mp4 or has no dot. Tapping an album opens LocalMusicAnAlbnumFragment
 * through LocalMusicActivity with no artist.
 */
package com.quavidex.wifiaudio.activity.local;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.utils.AlbnumsComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地音乐一级分类界面（专辑分类）
 */
public class LocalMusicAlbnumsFragment extends LocalMusicBaseFragment {
    public static final String TAG = "LocalMusicArtistsFragment";
    View rootView;
    ArrayList<AlbnumsBean> musicList;
    LocalMusicAlbnumsAdapter adapter;
    ListView lvClassification;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        // Dismissing here keeps the dialog from outliving the view when the fragment leaves the
        // screen before loading finishes.
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is kept in a field, so coming back from the back stack reuses it and does
        // not run the query again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            initTitle();
            initListView(rootView);
            loadAlbums();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getBackStackTag() {
        return TAG;
    }

    private void initTitle() {
        String title = getString(R.string.local_music_first_level_classification_albums);
        super.setHead(title);
    }

    private void initListView(View rootView) {
        lvClassification = (ListView) rootView.findViewById(R.id.lv_classification);
        // musicList is still null at this point, so the list starts empty until loadAlbums
        // delivers data.
        adapter = new LocalMusicAlbnumsAdapter(getActivity().getApplicationContext(), musicList);
        lvClassification.setAdapter(adapter);
        lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing null as the artist makes the album screen filter on the album name only.
                AlbnumsBean ab = (AlbnumsBean) parent.getAdapter().getItem(position);
                ((LocalMusicActivity) getActivity()).addAnAblnumsFragment(ab.getAlbnums(), null);
            }
        });
    }

    /**
     * 查找本地歌曲，按专辑统计歌曲数量
     */
    private ArrayList<AlbnumsBean> searchLocation() {
        // Returns null when the fragment is detached, the query fails or there are no audio rows.
        // Otherwise it returns one bean per album with at least one counted song, sorted by
        // AlbnumsComparator.
        ArrayList<AlbnumsBean> tempList = new ArrayList<AlbnumsBean>();
        int size = 0;
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor;
        // Sorting by album puts all rows of one album next to each other, and the single-pass
        // grouping below depends on that.
        cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaColumns.TITLE, AudioColumns.ALBUM, AudioColumns.ALBUM_ID,MediaStore.Audio.Media.DATA }, null, null,
                AudioColumns.ALBUM + " COLLATE LOCALIZED ASC");
        if (cursor == null) {
            tempList = null;
        } else {
            // 遍历专辑获得专辑大小
            boolean isFirst = cursor.moveToFirst();
            if (isFirst) {
                String albnum = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
                long albumId = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
            	// Column _data holds the file path; the count test uses it to leave out paths that
            	// end in .mp4 and paths with no dot.
            	String url = cursor.getString(cursor.getColumnIndex("_data"));
                cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
            	// A first row that passes the path test starts the running count at 1; otherwise
            	// the count stays 0.
            	if(!url.endsWith(".mp4") && url.contains("."))
            		size = 1;
                isFirst = cursor.moveToNext();
                while (isFirst) {
                    String temp = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
                    long tempAlbumId = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
                    cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
                    url = cursor.getString(cursor.getColumnIndex("_data"));
                    // Rows with no album name are never counted. While the current album is still
                    // null, the first named album reached becomes the current one, and that row is
                    // not counted.
                    if (albnum == null && temp == null) {
                        // 两者都为空，没必要执行了
                        isFirst = cursor.moveToNext();
                        continue;
                    } else if (albnum == null && temp != null) {
                        // 下个为最新专辑
                        albnum = temp;
                        isFirst = cursor.moveToNext();
                        continue;
                    } else if (temp == null) {
                    	isFirst = cursor.moveToNext();
                        continue;
                    } else {
                        // Example: rows A(a.mp3), A(b.mp4), B(c.mp3). A reaches a count of 1; B
                        // then differs, so A is emitted with 1 and B starts at 1.
                        if (albnum.equals(temp)) {
                        	if(!url.endsWith(".mp4") && url.contains("."))
                        		size ++;
                        } else {
                            // An album is emitted only when its group ends and at least one of its
                            // rows was counted, so an album made up only of .mp4 files never
                            // appears.
                            if (size > 0) {
                                AlbnumsBean artistBean = new AlbnumsBean(albumId,null,albnum, size);
                                tempList.add(artistBean);
                            }
                            albnum = temp;
                            albumId = tempAlbumId;
                            size = 0;
                           	if(!url.endsWith(".mp4") && url.contains("."))
                           		size = 1;
                        }
                    }
                    isFirst = cursor.moveToNext(); // 每次获取光标中下一条数据
                }
                cursor.close();
                // The last group has no following row to close it, so it is emitted after the
                // loop.
                if (size > 0) {
                    AlbnumsBean artistBean = new AlbnumsBean(albumId,null,albnum, size);
                    tempList.add(artistBean);
                }
                Collections.sort(tempList, new AlbnumsComparator()); //将list中元素排序
            } else {
                cursor.close();
                tempList = null;
            }
        }
        return tempList;
    }

    private void loadAlbums() {
        // The dialog is shown on the UI thread before the worker starts and is dismissed either in
        // the UI callback or in onDestroyView.
        showDialog();// 弹出动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The MediaStore query runs off the UI thread; its result may be null, and the
                // adapter treats null as empty.
                musicList = searchLocation();
                Activity activity = getActivity();
                // If the fragment was detached in the meantime, there is no activity to post to,
                // so the adapter is not updated.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        adapter.setMusicList(musicList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void showDialog() {
        // 获取ProgressDialog实例
        mProgressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.cloud_data_loading), true);
    }

    /**
     * The field is cleared after dismissing, so a second call, whether from the UI callback or
     * from onDestroyView, does nothing.
     */
    private void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Holds one album row: albumsId feeds the cover lookup in the adapter, albnums is the name
     * shown and passed on, and size is the count from searchLocation, which passes null for
     * photoUrl.
     */
    public static class AlbnumsBean {
        String photoUrl; // 图片地址
        String albnums; // 专辑名
        int size; // 歌曲数量
        long albumsId; // 专辑ID

        public AlbnumsBean(long albumsId, String photoUrl, String albnums, int size) {
            this.photoUrl = photoUrl;
            this.albnums = albnums;
            this.size = size;
            this.albumsId = albumsId;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getAlbnums() {
            return albnums;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
        public long getAlbumsId() {
        	return albumsId;
        }
    }
}
