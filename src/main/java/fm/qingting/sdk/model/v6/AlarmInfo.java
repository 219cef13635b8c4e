/*
 * Holds a repeating alarm: a time of day in seconds, a bit mask of weekdays, channel and ringtone
 * details, and an on/off state. Days are added and cleared with setDay and removeDay, which index
 * DAY_MASK_ARRAY. getRepeat turns the mask into a label. getTimerTimeMillis checks today's bit and
 * the time against TimeHelper to decide whether the alarm still fires today.
 */
package fm.qingting.sdk.model.v6;

import fm.qingting.util.TimeHelper;

public class AlarmInfo extends BaseInfo
{

    private static final long serialVersionUID = 1L;

    public enum AlarmState
    {
        ON, OFF
    };

    // 星期掩码
    public static final int DAY_MASK_SUN = 0x01; // 周日

    public static final int DAY_MASK_MON = 0x02; // 周一

    public static final int DAY_MASK_TUE = 0x04; // 周二

    public static final int DAY_MASK_WED = 0x08; // 周三

    public static final int DAY_MASK_THU = 0x10; // 周四

    public static final int DAY_MASK_FRI = 0x20; // 周五

    public static final int DAY_MASK_SAT = 0x40; // 周六

    public static final int DAY_MASK_WORK = 0x3e; // 周一至周五

    public static final int DAY_MASK_WEEK = 0x7f; // 周日至周六

    /**
     * Indexed by day number: 0 is no day, 1 to 7 are Sunday to Saturday, 8 is Monday to Friday and
     * 9 is every day. Indexes 1 to 7 line up with DAY_STRING_ARRAY.
     */
    public static final int[] DAY_MASK_ARRAY = new int[]
    { 0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x3e, 0x7f };

    private static final String[] DAY_STRING_ARRAY = new String[]
    { "", "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private String mChannelIdentity;

    private String mChannelName;

    private String mChannelType;

    // 闹钟的时间(秒)
    private int mClockTime;

    // 该闹钟支持的星期 掩码
    private int mMaskOfDays;

    private String mRingtoneIdentity;

    private String mRingtoneName;

    private AlarmState mState = AlarmState.ON;

    public String getChannelIdentity()
    {
        return mChannelIdentity;
    }

    public String getChannelName()
    {
        return mChannelName;
    }

    public String getChannelType()
    {
        return mChannelType;
    }

    public int getClockTime()
    {
        return mClockTime;
    }

    /**
     * Example: 27000 seconds gives hour 7, and getMinuteTime gives (27000 % 3600) / 60 = 30.
     */
    public int getHourTime()
    {
        return mClockTime / 3600;
    }

    /**
     * Joins with "+" rather than SEPARATOR, e.g. "Alarm+27000", so two alarms with the same clock
     * time get the same identity.
     */
    @Override
    public String getIdentity()
    {
        return getType() + "+" + mClockTime;
    }

    public int getMaskOfDays()
    {
        return mMaskOfDays;
    }

    public int getMinuteTime()
    {
        return (mClockTime % 3600) / 60;
    }

    /**
     * A mask that exactly equals every day or the workdays gets a single label. Otherwise Monday
     * through Saturday are listed first and Sunday last, each preceded by two spaces. Example:
     * mask 0x03 yields "  周一  周日", and mask 0 yields an empty string.
     */
    public String getRepeat()
    {
        String result = "";
        if (mMaskOfDays == DAY_MASK_WEEK)
        {
            result = "每天";
        } else if (mMaskOfDays == DAY_MASK_WORK)
        {
            result = "工作日";
        } else
        {
            for (int index = 2; index <= 7; index++)
            {
                if ((mMaskOfDays & DAY_MASK_ARRAY[index]) != 0)
                {
                    result += "  " + DAY_STRING_ARRAY[index];
                }
            }
            if ((mMaskOfDays & DAY_MASK_ARRAY[1]) != 0)
            {
                result += "  " + DAY_STRING_ARRAY[1];
            }
        }
        return result;
    }

    public String getRingtoneIdentity()
    {
        return mRingtoneIdentity;
    }

    public String getRingtoneName()
    {
        return mRingtoneName;
    }

    public AlarmState getState()
    {
        return mState;
    }

    /**
     * Returns Long.MAX_VALUE unless all three hold: the alarm is ON, today's bit from
     * TimeHelper.todayWeek() is set in the mask, and mClockTime is greater than
     * TimeHelper.getClockTime(). Only then is the time asked from TimeHelper.getTimeMillis.
     */
    public long getTimerTimeMillis()
    {
        long alarmTime = Long.MAX_VALUE;
        if (mState == AlarmState.ON
                && (mMaskOfDays & AlarmInfo.DAY_MASK_ARRAY[TimeHelper.todayWeek()]) != 0
                && mClockTime > TimeHelper.getClockTime())
        {
            alarmTime = TimeHelper.getTimeMillis(TimeHelper.todayWeek(), mClockTime);
        }
        return alarmTime;
    }

    @Override
    public String getType()
    {
        return "Alarm";
    }

    @Override
    public String getUplevelType()
    {
        return "";
    }

    public void removeDay(int day)
    {
        // The guard makes the XOR clear a bit that is set instead of toggling it. Example: index 3
        // (0x04) on mask 0x06 leaves 0x02.
        if ((mMaskOfDays & DAY_MASK_ARRAY[day]) != 0)
        {
            mMaskOfDays ^= DAY_MASK_ARRAY[day];
        }
    }

    public void setChannelIdentity(String identity)
    {
        // The channel and ringtone setters store an empty string for null, so those getters return
        // null only until their setter first runs.
        if (identity == null)
        {
            identity = "";
        }
        mChannelIdentity = identity;
    }

    public void setChannelName(String name)
    {
        if (name == null)
        {
            name = "";
        }
        mChannelName = name;
    }

    public void setChannelType(String type)
    {
        if (type == null)
        {
            type = "";
        }
        mChannelType = type;
    }

    public void setClockTime(int time)
    {
        mClockTime = time;
    }

    public void setClockime(int time)
    {
        mClockTime = time;
    }

    public void setDay(int day)
    {
        // Uses OR, so setting the same day twice changes nothing. Index 8 or 9 adds a whole group
        // of days at once.
        mMaskOfDays |= DAY_MASK_ARRAY[day];
    }

    public void setMaskOfDays(int maskOfDays)
    {
        this.mMaskOfDays = maskOfDays;
    }

    public void setRingtoneIdentity(String identity)
    {
        if (identity == null)
        {
            identity = "";
        }
        mRingtoneIdentity = identity;
    }

    public void setRingtoneName(String name)
    {
        if (name == null)
        {
            name = "";
        }
        mRingtoneName = name;
    }

    public void setState(AlarmState state)
    {
        mState = state;
    }
}
