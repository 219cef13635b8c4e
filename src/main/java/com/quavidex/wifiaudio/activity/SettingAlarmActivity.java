package com.quavidex.wifiaudio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.adapter.AlarmAdapter;
import com.quavidex.wifiaudio.entity.AlarmQueryBean;
import com.quavidex.wifiaudio.entity.PlayMixedBean;
import com.quavidex.wifiaudio.http.AlarmHttp;
import com.quavidex.wifiaudio.utils.ToastUI;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * 闹钟设置: the alarm clocks (play plans) of the speaker whose IP comes in the "deviceIP" extra.
 * The list shows them with an on/off switch; tapping one opens the editor under the list to
 * change or delete it, and the add icon opens the editor for a new one. Every change is sent
 * with AlarmHttp and the list is then read again from the speaker.
 */
public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener,
		AlarmAdapter.enableAlarmListener {
	private static final String TAG = SettingAlarmActivity.class.getSimpleName();
	private String ipAddress;
	private AlarmHttp mAlarmHttp;
	private AlarmAdapter mAdapter;
	private ArrayList<AlarmQueryBean.Music> mAlarms = new ArrayList<AlarmQueryBean.Music>();
	private LinearLayout layEdit;
	private TimePicker tpAlarm;
	private TextView tvDelete;
	/**
	 * Index 0 to 6 stands for days 1 (Monday) to 7 (Sunday).
	 */
	private CheckBox[] cbWeeks = new CheckBox[7];
	/**
	 * The alarm being edited, or null while a new one is being added.
	 */
	private AlarmQueryBean.Music mEditAlarm;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21122: // alarms read
				AlarmQueryBean bean = (AlarmQueryBean) msg.getData().getSerializable("alarmQuery");
				// Row positions index into mAlarms, so the adapter must always be given this same
				// list.
				mAlarms = bean.getMusic();
				mAdapter.setData(mAlarms);
				mAdapter.notifyDataSetChanged();
				break;
			case 21123:
				ToastUI.showShort(R.string.network_error);
				break;
			case 21124: // alarm saved
			case 21126: // alarm deleted
				layEdit.setVisibility(View.GONE);
				queryAlarm();
				break;
			case 21125:
				ToastUI.showShort(R.string.alarm_saved_fail);
				break;
			case 21127:
				ToastUI.showShort(R.string.alarm_delete_fail);
				break;
			case 21128: // switched on or off
				queryAlarm();
				break;
			case 21129:
				// The switch has already turned over on screen: reading the list again puts it back.
				ToastUI.showShort(R.string.network_error);
				queryAlarm();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so BaseActivity can find lay_state.
		setContentView(R.layout.activity_setting_alarm);
		super.onCreate(savedInstanceState);
		ipAddress = getIntent().getStringExtra("deviceIP");
		mAlarmHttp = new AlarmHttp(mHandler);
		initTitle();
		initUI();
		queryAlarm();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_setting_alarm);
		ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
		imgLeft.setOnClickListener(this);
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setOnClickListener(this);
	}

	private void initUI() {
		ListView lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		mAdapter = new AlarmAdapter(this);
		lvAlarm.setAdapter(mAdapter);
		lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stays set after saving or deleting until the add icon clears it.
				mEditAlarm = mAlarms.get(position);
				showEditor(mEditAlarm.getHour(), mEditAlarm.getMinute(), mEditAlarm.getWeeks());
			}
		});
		layEdit = (LinearLayout) findViewById(R.id.lay_alarm_edit);
		tpAlarm = (TimePicker) findViewById(R.id.tp_alarm);
		tpAlarm.setIs24HourView(true);
		int[] ids = { R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3, R.id.cb_week_4,
				R.id.cb_week_5, R.id.cb_week_6, R.id.cb_week_7 };
		for (int i = 0; i < ids.length; i++) {
			cbWeeks[i] = (CheckBox) findViewById(ids[i]);
		}
		tvDelete = (TextView) findViewById(R.id.tv_alarm_delete);
		tvDelete.setOnClickListener(this);
		findViewById(R.id.tv_alarm_save).setOnClickListener(this);
	}

	/**
	 * weeks holds the repeat days, 1 (Monday) to 7 (Sunday). Delete is offered only when an
	 * existing alarm is edited.
	 */
	private void showEditor(int hour, int minute, ArrayList<Integer> weeks) {
		tpAlarm.setCurrentHour(hour);
		tpAlarm.setCurrentMinute(minute);
		for (int i = 0; i < cbWeeks.length; i++) {
			// Box i is checked when day i + 1 is in weeks; an empty list leaves every box
			// unchecked.
			cbWeeks[i].setChecked(weeks.contains(i + 1));
		}
		tvDelete.setVisibility(mEditAlarm == null ? View.GONE : View.VISIBLE);
		layEdit.setVisibility(View.VISIBLE);
	}

	private void queryAlarm() {
		try {
			mAlarmHttp.queryAlarm(ipAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new alarm takes the slot after the highest one in use and starts switched on; an edited
	 * one keeps its slot and is switched on again. Day d sets bit d of the week mask, so Monday
	 * to Friday give 62.
	 */
	private void saveAlarm() {
		PlayMixedBean bean = new PlayMixedBean();
		int num = 0;
		if (mEditAlarm != null) {
			num = mEditAlarm.getNum();
		} else {
			for (AlarmQueryBean.Music alarm : mAlarms) {
				num = Math.max(num, alarm.getNum());
			}
			// Gaps are not reused: no alarms gives slot 1, and slots 1 and 3 give 4.
			num++;
		}
		int week = 0;
		for (int i = 0; i < cbWeeks.length; i++) {
			if (cbWeeks[i].isChecked()) {
				// Bit 0 is never set; all seven days give 254.
				week |= 1 << (i + 1);
			}
		}
		bean.setNum(num);
		bean.setEnable(1);
		bean.setWeek(week);
		bean.setHour(tpAlarm.getCurrentHour());
		bean.setMinute(tpAlarm.getCurrentMinute());
		Log.e(TAG, "saveAlarm " + bean);
		try {
			mAlarmHttp.newAlarmFavorite(ipAddress, bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by AlarmAdapter when the switch of the alarm at position is tapped: the speaker is
	 * asked to turn it the other way.
	 */
	@Override
	public void onEnableAlarm(int position) {
		// position comes from the adapter, which shows mAlarms, so both hold the same list.
		AlarmQueryBean.Music alarm = mAlarms.get(position);
		try {
			mAlarmHttp.enableAlarmFavorite(ipAddress, alarm.getNum(), alarm.getState() == 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.img_right:
			// null hides delete and makes save pick a fresh slot. The editor opens at the current
			// time with no days.
			mEditAlarm = null;
			Calendar now = Calendar.getInstance();
			showEditor(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), new ArrayList<Integer>());
			break;
		case R.id.tv_alarm_save:
			saveAlarm();
			break;
		case R.id.tv_alarm_delete:
			try {
				// Only reachable while editing, since delete is hidden for a new alarm.
				mAlarmHttp.delAlarmFavorite(ipAddress, mEditAlarm.getNum());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
