/*
 * Favourites screen. A FragmentTabHost holds two tabs, playlist and album, each a
 * MusicListFragment that receives the tab's label under the "name" argument. The title bar has a
 * back button and a play-state area that opens PlayActivity. Its animation starts from
 * Constants.IS_PLAYING and then follows playstatus broadcasts received by PlaylistReceiver, which
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.quavidex.wifiaudio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.fragment.MusicListFragment;
import com.quavidex.wifiaudio.utils.AddTab;
import com.quavidex.wifiaudio.utils.Constants;

/**
 * @description：收藏
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener {
    private FragmentTabHost mTabHost;
    private LinearLayout laySingleTitle, layDoubleTitle;
    private TextView tvTitle;
    private ImageView imgBack, imgManagement;
    private int[] title;
    private RelativeLayout layPlaystate;
    private AnimationDrawable animation;
    private boolean playState = false;
    private SharedPreferences sp;
    private PlaylistReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music);
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(Constants.SHARE_NAME, MODE_PRIVATE);
        //接收播放状态
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);
        // Must run before the tab loop, because it fills title; the loop would fail on a null
        // array otherwise.
        initTitle();
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // One tab per entry in title. The visible label and the fragment's "name" argument are the
        // same localized string.
        for (int i = 0; i < title.length; i++) {
            Bundle data = new Bundle();
            data.putString("name", getString(title[i]));
            AddTab.addTab(this, mTabHost, getString(title[i]), MusicListFragment.class, data);
        }
    }


    /**
     * 接收播放状态
     */
    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A missing extra counts as not playing, so the animation stops.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }

    private void initTitle() {
        title = new int[]{R.string.type_playlist, R.string.type_album};
        laySingleTitle = (LinearLayout) findViewById(R.id.single_title);
        layDoubleTitle = (LinearLayout) findViewById(R.id.double_title);
        laySingleTitle.setVisibility(View.VISIBLE);
        layDoubleTitle.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgBack = (ImageView) findViewById(R.id.img_left);
        imgManagement = (ImageView) findViewById(R.id.img_right);
        imgBack.setOnClickListener(this);
        imgManagement.setBackgroundResource(R.drawable.anim_playstate);// 设置动画背景
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        layPlaystate.setOnClickListener(this);
        // The cast relies on anim_playstate, set just above as the background, being an animation
        // drawable.
        animation = (AnimationDrawable) imgManagement.getBackground();//获取背景资源
        playState = Constants.IS_PLAYING;//播放状态
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }
        tvTitle.setText(getResources().getString(R.string.title_collection));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back simply finishes this screen.
            case R.id.img_left:
                finish();
                break;
            case R.id.lay_playstate:
                startActivity(new Intent(MusicActivity.this, PlayActivity.class));
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
