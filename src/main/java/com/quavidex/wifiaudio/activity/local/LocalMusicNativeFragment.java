/*
 * Top-level local-music screen that lists three categories. Tapping position 0, 1 or 2 asks
 * LocalMusicActivity to open songs, artists or albums. The lifecycle overrides only log and pass
 * the call on. As in the other local-music fragments, rootView is built once and returned again on
 * later onCreateView calls.
 */
package com.quavidex.wifiaudio.activity.local;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidex.wifiaudio.R;

public class LocalMusicNativeFragment extends LocalMusicBaseFragment {
	public static final String TAG="LocalMusicNativeFragment";
	ListView lvClassification;
	View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		Log.e(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept, so the title and list are set up only on the first call.
		if(rootView == null)
		{
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			initTitle();
			initListView(rootView);
		}
		return rootView;
		
	}
	

	@Override
	public String getBackStackTag() {
		return TAG;
	}

	private void initTitle(){
		String title = getString(R.string.title_local_phone);
		super.setHead(title);
	}
	
	private void initListView(View rootView){
		lvClassification=(ListView) rootView. findViewById(R.id.lv_classification);
		// The adapter only reads strings and inflates rows, so it is given the application
		// context.
		LocalMusicNativeAdapter adapter=new LocalMusicNativeAdapter(getActivity( ).getApplicationContext());
		lvClassification.setAdapter(adapter);
		lvClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The positions follow the order of stringId in LocalMusicNativeAdapter; any other
				// position does nothing.
				switch (position) {
				case 0:
					// This check only logs; the call below still runs even when the activity is
					// null.
					if(((LocalMusicActivity)getActivity( ))==null)
						Log.e(TAG, "null");
					((LocalMusicActivity)getActivity( )).addSongsFragment();
					break;
				case 1:
					((LocalMusicActivity)getActivity( )).addArtistsFragment();
					break;
				case 2:
					((LocalMusicActivity)getActivity( )).addAlbnumsFragment();
					break;
				}
			}
		});

	}

	
}
