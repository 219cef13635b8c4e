/*
 * Lets the user pick one of nine hot-key slots for the device whose UDN arrives in the "deviceUdn"
 * intent extra. onCreate reads the stored slot number through SqlUtil. The inner adapter then
 * draws nine rows and ticks the row whose 1-based number matches it. Tapping a row saves that
 * row's number through SqlUtil and updates the tick map. It then writes SqlUtil's maximum hot-key
 * value into the "wifiAudio" preferences under "hotkeyNumber" and closes the screen.
 */
package com.quavidex.wifiaudio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.base.Holder;
import com.quavidex.wifiaudio.utils.SqlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingHotKeyActivity extends BaseActivity implements View.OnClickListener {

    private ListView listHotKey;
    private LinearLayout laySinggle;
    private TextView tvTitle;
    private LinearLayout layDouble;
    /**
     * Row count returned by getCount; row positions 0..8 map to slot numbers 1..9.
     */
    private final int HOTKEY_TOTAL = 9;
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    /**
     * Tick state per row position, filled lazily as getView first draws each row, so it can hold
     * fewer than nine keys.
     */
    private HashMap<Integer, Boolean> isChosed = new HashMap<Integer, Boolean>();
    /**
     * Stored 1-based slot number for this device, read once in onCreate; getView treats 0 as a
     * request to tick the last row.
     */
    private int pos;
    private String deviceUdn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_hot_key);
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("wifiAudio", Context.MODE_PRIVATE);
        edit = sp.edit();
        deviceUdn = getIntent().getStringExtra("deviceUdn");
        // Must follow the read of deviceUdn, because the query is keyed by it.
        pos = SqlUtil.queryHotKey(SettingHotKeyActivity.this, deviceUdn);
        initTitle();
        listHotKey = (ListView) findViewById(R.id.list_hotkey);
        // Set last, since the adapter reads pos and deviceUdn, which are loaded above.
        listHotKey.setAdapter(new HotKeyAdapter());
    }

    private void initTitle() {
        laySinggle = (LinearLayout) findViewById(R.id.single_title);
        laySinggle.setVisibility(View.VISIBLE);
        layDouble = (LinearLayout) findViewById(R.id.double_title);
        layDouble.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.title_setting_hotkey));
        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * @ClassName: HotKeyAdapter
     * @Description: hotkey adapter
     */
    class HotKeyAdapter extends BaseAdapter {
        /**
         * Tick image found by the most recent getView call; the click handler reads its
         * visibility.
         */
        private ImageView imgRight;

        @Override
        public int getCount() {
            return HOTKEY_TOTAL;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Holder mHolder;
            View mView = convertView;
            if (mView == null) {
                mView = LayoutInflater.from(SettingHotKeyActivity.this).inflate(R.layout.item_hotkey, null);
                mHolder = new Holder();
                mHolder.title = (TextView) mView.findViewById(R.id.tv_num);
                mHolder.layHotKey = (RelativeLayout) mView.findViewById(R.id.lay_hotkey);
                mView.setTag(mHolder);
            } else {
                mHolder = (Holder) mView.getTag();
            }
            // The tick image is looked up again on every bind rather than being kept in Holder.
            imgRight = (ImageView) mView.findViewById(R.id.img_choose);
            // Seeds a false entry the first time a position is drawn, so unboxing the entry below
            // never meets null.
            if (isChosed.get(position) == null) {
                isChosed.put(position, false);
            }
            // Slot numbers are 1-based: with pos 3 the row at position 2, labelled "3", is ticked.
            // With pos 0 no row matches, and index 8 (the ninth row) is ticked instead.
            if (pos == position + 1) {
                isChosed.put(position, true);
            } else if (pos == 0) {
                isChosed.put(8, true);
            }
            if (isChosed.get(position)) {
                imgRight.setVisibility(View.VISIBLE);
            } else {
                imgRight.setVisibility(View.INVISIBLE);
            }
            // The string resource takes the 1-based slot number as its format argument.
            mHolder.title.setText(getResources().getString(R.string.hotkey_count, position + 1));

            mHolder.layHotKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before queryHotKeyMax runs below, so that query sees the new value.
                    SqlUtil.updataHotKey(SettingHotKeyActivity.this, deviceUdn, position + 1);
                    // Sets every other recorded row to false and toggles the tapped row from the
                    // tick image's visibility, so at most one entry stays true.
                    Iterator iter = isChosed.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Integer key = (Integer) entry.getKey();
                        // key is unboxed here, so values are compared rather than Integer
                        // references.
                        if (key == position) {
                            if (imgRight.getVisibility() == View.INVISIBLE) {
                                isChosed.put(position, true);
                            } else {
                                isChosed.put(position, false);
                            }
                        } else {
                            isChosed.put(key, false);
                        }
                    }

                    HotKeyAdapter.this.notifyDataSetChanged();
                    // commit() writes synchronously, so the value is stored before finish() closes
                    // the activity.
                    edit.putInt("hotkeyNumber",
                            SqlUtil.queryHotKeyMax(SettingHotKeyActivity.this)).commit();
                    finish();
                }
            });
            return mView;
        }

    }
}
