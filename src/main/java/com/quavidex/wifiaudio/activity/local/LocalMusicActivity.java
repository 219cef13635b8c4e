/*
 * Hosts the local-music screens in one container, R.id.content. onCreate adds the top-level
 * LocalMusicNativeFragment without a back-stack entry. Each public add method, called from the
 * child fragments, replaces the container with a new fragment and pushes that change onto the back
 * stack, so Back returns to the previous screen. Album and artist names reach the detail fragments
 * as Bundle arguments under key_albnum_name and key_artists_name. popStackBack and getCount expose
 * the back stack, and nowFragment holds the fragment most recently created by these methods.
 */
package com.quavidex.wifiaudio.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;

/**
 * 本地音乐Activity
 * 
 * @ClassName: LocalMusicActivity
 */
public class LocalMusicActivity extends BaseActivity {
	private LocalMusicActivity mContext;
	private Fragment nowFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_local_music);
		super.onCreate(savedInstanceState);
		mContext = this;
		// The root fragment is added rather than replaced and is not put on the back stack, so
		// getCount is 0 while it shows and popping cannot remove it.
		addNativeFragment();
	}

	private void addNativeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicNativeFragment();
		ft.add(R.id.content, nowFragment, nowFragment.getTag());
		ft.commit();
	}

	public void addSongsFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicSongsFragment();
		ft.replace(R.id.content, nowFragment, nowFragment.getTag());
		ft.addToBackStack(nowFragment.getTag());
		ft.commit();
	}

	public void addArtistsFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicArtistsFragment();
		ft.replace(R.id.content, nowFragment, nowFragment.getTag());
		ft.addToBackStack(nowFragment.getTag());
		ft.commit();
	}

	public void addAlbnumsFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicAlbnumsFragment();
		ft.replace(R.id.content, nowFragment, nowFragment.getTag());
		ft.addToBackStack(nowFragment.getTag());
		ft.commit();
	}

	public void addAnArtistsAblnumsFragment(String artists) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicAnArtistsAlbnumsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_artists_name", artists);
		nowFragment.setArguments(bundle);
		ft.replace(R.id.content, nowFragment, nowFragment.getTag());
		ft.addToBackStack(nowFragment.getTag());
		ft.commit();
	}

	/**
	 * The artist key is written only for a non-null, non-empty artist; LocalMusicAnAlbnumFragment
	 * then reads null for it and filters on the album name alone, as it does when the album list
	 * passes null.
	 */
	public void addAnAblnumsFragment(String albnum, String artist) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		nowFragment = new LocalMusicAnAlbnumFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_albnum_name", albnum);
		if ( !isEmptyString(artist)) {
			bundle.putString("key_artists_name", artist);
		}
		nowFragment.setArguments(bundle);
		ft.replace(R.id.content, nowFragment, nowFragment.getTag());
		ft.addToBackStack(nowFragment.getTag());
		ft.commit();
	}
	
	/**
	 * Pops the top back-stack entry synchronously and returns false when the stack is empty, for
	 * example while only the root fragment is shown.
	 */
	public boolean popStackBack() {
		FragmentManager fm = getSupportFragmentManager();
		return fm.popBackStackImmediate();
	}
	
	/**
	 * Counts the entries pushed by the add methods that are still on the back stack; this is 0 on
	 * the root screen.
	 */
	public int getCount(){
		FragmentManager fm = getSupportFragmentManager();
		return fm.getBackStackEntryCount();
	}

	private boolean isEmptyString(String string) {
		return string == null || "".equals(string);
	}
}
