/*
 * Shows one page of a grid of live categories inside a ViewPager, taking nine entries from the
 * full list by page index. The constructor copies that slice into mCityList. onCreateView builds
 * parallel id and name lists from the slice and binds the grid adapter. A touch listener on the
 * grid turns horizontal swipes of more than 100 pixels into page changes on the ViewPager. It also
 * sets isItemDown, so a tap opens QtingLiveAlbumActivity but a swipe does not.
 */
package com.quavidex.wifiaudio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.cloud.QtingLiveAlbumActivity;
import com.quavidex.wifiaudio.adapter.QtingCityGridViewAdapter;
import com.quavidex.wifiaudio.entity.QtingCategoriesEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QtingLiveFragment extends Fragment {

	private GridView gvCategory;
	private QtingCityGridViewAdapter mCategoryGviewAdpter;
	private Context mContext;
	private List<QtingCategoriesEntity> mCityList = new ArrayList<QtingCategoriesEntity>();
	private List<String> mTagList = new ArrayList<String>();
	private List<Integer> mTagIdList = new ArrayList<Integer>();
	
	/**
	 * Index of this page within the pager; num is the total page count and bounds the next-page
	 * swipe.
	 */
	private int position;
	private int num;
	private ViewPager viewPager;
	float firstX;
	float lastX;
	boolean isUp = false;
	/**
	 * Thresholds on firstX - lastX: above 100 moves forward, below -100 moves back.
	 */
	private final static float leftDistance = 100;
	private final static float rightDistance = -100;
    
	public QtingLiveFragment() {
	}

	public QtingLiveFragment(List<QtingCategoriesEntity> cloudMusicCategorys,
			int position, ViewPager viewPager, int num) {
		
	        // each page shows 9 entries
	        int firstTurn = position * 9;
	        // Example: position 2 takes entries 18 to 26; on a short last page the size check
	        // keeps only the entries that exist.
	        int lastTurn = (position + 1) * 9;
        
            mCityList.clear();
            this.position = position;
            this.num = num;
            this.viewPager = viewPager;

	        for ( int i=firstTurn ; i < lastTurn ; i++) {
	            if (cloudMusicCategorys.size() > i) {
	                mCityList.add(cloudMusicCategorys.get(i));
	            }
	        }

		Log.e("isEmpty", "mCityList:" + mCityList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		view = inflater.inflate(R.layout.fragment_qting_live, container, false);
		mContext = getActivity();
		// loadData needs mCityList filled by the constructor, and updateUI needs the grid found by
		// initUI.
		initUI(view);
		loadData();
		updateUI();
		return view;
	}

	boolean isItemDown = true;
	boolean isMove =false;
	
	private void initUI(View view) {
		gvCategory = (GridView) view.findViewById(R.id.gview_category);
		// horizontal swipes on the grid switch the pager page
		gvCategory.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN records the start and clears isMove; UP records the end and sets isMove, so
				// the swipe is judged on the UP event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					firstX = event.getX();
					isMove=false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					lastX = event.getX();
					isMove=true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Any move marks the gesture as a possible swipe rather than a tap.
					isItemDown=false;
				}
				if (isMove) {
					// E.g. start 300 and end 150 give 150 > 100, so isUp is true and the pager
					// advances unless this is the last page.
					if ((firstX - lastX) > leftDistance) {
						isUp = true;
					} else if ((firstX - lastX) < rightDistance) {
						isUp = false;
					} else if ((firstX - lastX) > rightDistance && (firstX - lastX) < leftDistance) {
						isItemDown = true;
					}
					if (!isItemDown) {
						if (isUp) {
							if (position < (num - 1)) {
								viewPager.setCurrentItem(position + 1);
							}
						} else {
							if (!isUp) {
								if (position > 0) {
									viewPager.setCurrentItem(position - 1);
								}
							}
						}
					}
					lastX = 0;
					isMove=true;
				}
				// Returning false lets the grid handle the touch too, so item clicks still fire
				// after this listener.
				return false;
			}
		});
		
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			
			// The click is acted on only when the last gesture was not a swipe.
			if(isItemDown){
				Intent intent = new Intent(mContext, QtingLiveAlbumActivity.class);
				intent.putExtra("live_id", (Serializable) mTagIdList.get(position));
				intent.putExtra("live_name", mTagList.get(position));
				startActivity(intent);
			}
		}
	};

	private void loadData() {
		// Filled in mCityList order, so index i in the id list and the name list refers to the
		// same grid item.
		for (int i = 0; i < mCityList.size(); i++) {
			mTagIdList.add(mCityList.get(i).getId());
			mTagList.add(mCityList.get(i).getName());
		}
	}

	private void updateUI() {
		mCategoryGviewAdpter = new QtingCityGridViewAdapter(mContext,	mCityList);
		gvCategory.setAdapter(mCategoryGviewAdpter);
		gvCategory.setOnItemClickListener(onItemClickListener);
	}

}
