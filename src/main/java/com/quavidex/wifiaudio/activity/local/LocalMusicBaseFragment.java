/*
 * Base screen for the local-music fragments. It inflates a shared layout with a title bar, a back
 * button and a play-state icon that animates while playback is reported active. onCreateView
 * registers a receiver for a play-status broadcast with the activity, and onDestroyView
 * unregisters it. Subclasses must call super.onCreateView before setHead, because the title view
 * is found there. Back pops the activity's fragment stack, or finishes the activity when its count
 * is zero; the right-hand button opens PlayActivity.
 */
package com.quavidex.wifiaudio.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.utils.Constants;

public class LocalMusicBaseFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "LocalMusicBaseFragment";
	private AnimationDrawable  animation;
	private RelativeLayout rlBack;
	private TextView tvTiltle;
	private ImageView imgRight;
	private PlaylistReceiver  receiver;
	private boolean playState;

	/**
	 * Subclasses override this to return their own TAG.
	 */
	public String getBackStackTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_localmusic_classification, container, false);
		receiver = new PlaylistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavidex.wifiaudio.playstatus");
		// The receiver is registered with the activity here and unregistered in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
		tvTiltle=(TextView) rootView.findViewById(R.id.tv_bar_title);
		RelativeLayout layRight=(RelativeLayout) rootView.findViewById(R.id.lay_bar_right);
		layRight.setOnClickListener(this);
		imgRight=(ImageView) rootView.findViewById(R.id.img_right);
		imgRight.setBackgroundResource(R.drawable.anim_playstate);
		animation=(AnimationDrawable) imgRight.getBackground();
        // The first icon state comes from Constants.IS_PLAYING; after that, changes arrive through
        // PlaylistReceiver.
        playState=Constants.IS_PLAYING;
		if(playState)
			animation.start();
		 else
			 animation.stop();
	
		rlBack=(RelativeLayout) rootView.findViewById(R.id.lay_bar_left);
		ImageView imgLeft=(ImageView) rootView.findViewById(R.id.img_bar_left);
		imgLeft.setImageResource(R.drawable.icon_back);
		rlBack.setOnClickListener(this);
		return rootView;
	}
	
	
	@Override
	public void onDestroyView() {
		// Setting the receiver to null after unregistering means a repeated call does not
		// unregister it twice.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
			receiver=null;	
		}
		super.onDestroyView();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_bar_left:
			// When the activity reports a count of 0, back finishes the activity instead of
			// popping a fragment.
			if(((LocalMusicActivity)getActivity()).getCount()==0){
				getActivity().finish();
			}else{
			((LocalMusicActivity)getActivity()).popStackBack();
			}
			break;
		case R.id.lay_bar_right:
			Intent playIntent=new Intent(getActivity(),PlayActivity.class);
			startActivity(playIntent);
			break;
		}
		
	}
	
		/**
		 * Works only after onCreateView, because tvTiltle is assigned there.
		 */
		public void setHead(String  title){
			tvTiltle.setText(title);
		}
		

		class  PlaylistReceiver extends  BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.quavidex.wifiaudio.playstatus")){
					// If the extra is missing, the value defaults to false, so the icon stops
					// animating.
					playState=intent.getBooleanExtra(Constants.SHARE_PLAYING, false);	
					if(playState)
						animation.start();
					else
						animation.stop();
				}
				
			}
			
		}

}
