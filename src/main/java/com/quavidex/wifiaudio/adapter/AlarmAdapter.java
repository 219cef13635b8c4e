/*
 * Shows alarms as rows with a time, a day description and an on/off switch. When a switch is
 * clicked, the row position goes to SettingAlarmActivity.onEnableAlarm, but only if the context is
 * that activity. setData replaces the list without notifying, so the caller has to refresh the
 * list afterwards. getWeek turns the day numbers 1 to 7 into day names or into a workday, weekend
 * or every-day label.
 */
package com.quavidex.wifiaudio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.SettingAlarmActivity;
import com.quavidex.wifiaudio.entity.AlarmQueryBean;
import com.quavidex.wifiaudio.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends BaseAdapter{

    private List<AlarmQueryBean.Music> mMusics = new ArrayList<>();
    private Context mContext;
    public AlarmAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the given items into the adapter's own list; a null argument is not handled.
     */
    public void setData(List<AlarmQueryBean.Music> musics) {
        mMusics.clear();
        mMusics.addAll(musics);
    }


    @Override
    public int getCount() {
        return mMusics.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_alarm, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            holder.sv_open = (SwitchView) view.findViewById(R.id.sv_open);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        AlarmQueryBean.Music music = mMusics.get(position);
        // Only state 1 shows the switch as on; 0 and any other value show it as off.
        if(music.getState() ==0){
            holder.sv_open.setOpened(false);
        }else if(music.getState()==1){
            holder.sv_open.setOpened(true);
        }else {
            holder.sv_open.setOpened(false);
        }
        String day = getWeek(music.getWeeks());
        holder.tv_day.setText(day);
        String hour = music.getHour()+"";
        String minute = "";
        // The minute is padded to two digits and the hour is not, so 9 and 5 show as "9:05".
        if(music.getMinute()<10){
            minute = "0"+music.getMinute();
        }else {
            minute = music.getMinute()+"";
        }
        holder.tv_time.setText(hour+":"+minute);
        // The text color follows the switch state just set: white when on, gray when off.
        if(holder.sv_open.isOpened()){
            holder.tv_time.setTextColor(Color.WHITE);
            holder.tv_day.setTextColor(Color.WHITE);
        }else {
            holder.tv_time.setTextColor(Color.GRAY);
            holder.tv_day.setTextColor(Color.GRAY);
        }


        final TextView tvTime = holder.tv_time;
        final TextView tvDay = holder.tv_day;
        // Rows are recycled, so the listener is set again on each bind to recolor the texts of the
        // row currently shown.
        holder.sv_open.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.setOpened(true);
                tvTime.setTextColor(Color.WHITE);
                tvDay.setTextColor(Color.WHITE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.setOpened(false);
                tvTime.setTextColor(Color.GRAY);
                tvDay.setTextColor(Color.GRAY);

            }
        });

        // The position is stored on the switch and read back on click, so a recycled switch
        // reports the row it now shows.
        holder.sv_open.setTag(position);
        holder.sv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if(mContext instanceof SettingAlarmActivity){
                    ((SettingAlarmActivity)mContext).onEnableAlarm(position);
                }
            }
        });

        return view;
    }

    /**
     * Builds the day text: Monday to Friday each add 1 to flag, Saturday and Sunday subtract 1.
     * [1,2,3,4,5] gives flag 5 and the workday label. All seven days give flag 3 and size 7, so
     * the every-day label is used. [6,7] gives size 2 and flag -2, so the weekend label is used.
     * Any other mix, such as [1,6], stays a list of names, each followed by a space. An empty list
     * gives an empty string.
     */
    private String getWeek(ArrayList<Integer> weekList) {
        String day = "";
        int flag = 0;
        // Values outside 1 to 7 add no name and do not change flag, but they still count in the
        // list size.
        for (Integer integer : weekList) {
            switch (integer) {
                case 1:
                    flag++;
                    day = day+mContext.getResources().getString(R.string.alarm_string_monday)+" ";
                    break;
                case 2:
                    flag++;
                    day = day+mContext.getResources().getString(R.string.alarm_string_tuesday)+" ";
                    break;
                case 3:
                    flag++;
                    day = day+mContext.getResources().getString(R.string.alarm_string_wednesday)+" ";
                    break;
                case 4:
                    flag++;
                    day = day+mContext.getResources().getString(R.string.alarm_string_thursday)+" ";
                    break;
                case 5:
                    day = day+mContext.getResources().getString(R.string.alarm_string_friday)+" ";
                    flag++;
                    break;
                case 6:
                    day = day+mContext.getResources().getString(R.string.alarm_string_saturday)+" ";
                    flag--;
                    break;
                case 7:
                    day = day+mContext.getResources().getString(R.string.alarm_string_sunday)+" ";
                    flag--;
                    break;
            }
        }
        if (flag == 5) {
            day = mContext.getResources().getString(R.string.alarm_workday);
        }
        // Checked after the workday test, so seven days override a flag of 5.
        if (weekList.size() == 7) {
            day = mContext.getResources().getString(R.string.alarm_everyday);
        }
        if ((weekList.size() == 2) && (flag == -2)) {
            day = mContext.getResources().getString(R.string.alarm_weekend);
        }
        return day;
    }


    class ViewHolder{
        TextView tv_time;
        TextView tv_day;
        SwitchView sv_open;
    }

    public interface enableAlarmListener{
        void onEnableAlarm(int position);
    }
}
