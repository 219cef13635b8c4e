/*
 * Shows an instructions list from InstructAdapter. Tapping one of the first seven rows, which act
 * as a contents list, jumps to a fixed row further down. An up button appears once the list
 * scrolls past row 7 and returns to the top. The back key and the title back button also return to
 * the top first and close the screen only when the list is already there. The volume keys are
 * re-sent as app broadcasts.
 */
package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.InstructAdapter;

public class InstructActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ListView textInstruct;
	private TextView tvTitle;
	private ImageView  imageUp;
	private InstructAdapter instructAdapter;
	private LinearLayout laySinggle,layDouble;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_instruct);
		super.onCreate(savedInstanceState);
		mContext = this;
		
		initTitle();
		initUI();
	}

	private void initUI() {
		imageUp = (ImageView) findViewById(R.id.imageUp);
		imageUp.setVisibility(View.GONE);
		imageUp.setOnClickListener(upListener);
		textInstruct = (ListView) findViewById(R.id.textInstruct);
		// The adapter also receives the ListView itself.
		instructAdapter = new InstructAdapter(mContext,textInstruct);
		textInstruct.setAdapter(instructAdapter);
		textInstruct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageUp.setVisibility(View.VISIBLE);
				// Each contents row maps to a hard-coded target position, for example row 2 jumps
				// to row 21, so these numbers must match the adapter's row layout. Rows with an id
				// above 6 do not move the list but still show the up button.
				switch ((int) id) {
				case 0:
					textInstruct.setSelection(8);
					break;
				case 1:
					textInstruct.setSelection(18);
					
					break;
				case 2:
					textInstruct.setSelection(21);
					
					break;
				case 3:
					textInstruct.setSelection(25);
					
					break;
				case 4:
					textInstruct.setSelection(29);
					
					break;
				case 5:
					textInstruct.setSelection(31);
					
					break;
				case 6:
					textInstruct.setSelection(33);
					
					break;
			
				}

			}

		});
		textInstruct.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The up button is shown from row 8 onward, the first jump target, and hidden
				// while the contents rows are in view.
				if (firstVisibleItem>7) {
					imageUp.setVisibility(View.VISIBLE);
				}else {
					imageUp.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 视图上部标题
	 * */
	private void initTitle() {

		laySinggle = (LinearLayout) findViewById(R.id.single_title);
		laySinggle.setVisibility(View.VISIBLE);

		layDouble = (LinearLayout) findViewById(R.id.double_title);
		layDouble.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.instructions));

		ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
		imgLeft.setOnClickListener(this);

		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back and volume keys, which this method handles itself. It returns
		// false for other keys so the default handling still runs.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int firstVP = textInstruct.getFirstVisiblePosition();
			if (firstVP == 0) {
				finish();
			} else {
				textInstruct.setSelectionAfterHeaderView();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Returning true consumes the key, so the volume change is left to whatever receives
			// this broadcast.
			Intent intent = new Intent("com.quavidex.wifiaudio.volumeUp");
			sendBroadcast(intent);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Intent intent = new Intent("com.quavidex.wifiaudio.volumeDown");
			sendBroadcast(intent);
		}else {
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			int firstVP = textInstruct.getFirstVisiblePosition();
			if (firstVP == 0) {
				finish();
			} else {
				textInstruct.setSelectionAfterHeaderView();
			}
			break;
		}

	}
	/**
	 * Used by the floating up button to jump back to the first row.
	 */
	View.OnClickListener upListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			textInstruct.setSelectionAfterHeaderView();
		}
	};
	
	
}
