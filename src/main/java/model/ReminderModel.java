/*
 * Holds one reminder's title, message, date, time, repeat settings, active flag and next fire time
 * as plain fields with a getter and a setter each.
 */
package model;

/**
 * A row of reminders. All values are kept as text except next_fire_time.
 */
public class ReminderModel extends BaseModel {

    private String mTitle;
    private String mMessage;
    /**
     * Date and time are separate strings; this class does not parse or check their format.
     */
    private String mDate;
    private String mTime;
    private String mRepeat;
    /**
     * Kept as text; nothing here checks that it holds a number, so any parsing is left to the
     * caller.
     */
    private String mRepeatNo;
    private String mRepeatType;
    /**
     * The active flag is a String here, unlike the int flag of FarmItem.
     */
    private String mActive;
    /**
     * The one numeric field; it stays 0 until setNextFireTime is called.
     */
    private long mNextFireTime;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public void setRepeat(String repeat) {
        this.mRepeat = repeat;
    }

    public String getRepeatNo() {
        return mRepeatNo;
    }

    public void setRepeatNo(String repeatNo) {
        this.mRepeatNo = repeatNo;
    }

    public String getRepeatType() {
        return mRepeatType;
    }

    public void setRepeatType(String repeatType) {
        this.mRepeatType = repeatType;
    }

    public String getActive() {
        return mActive;
    }

    public void setActive(String active) {
        this.mActive = active;
    }

    public long getNextFireTime() {
        return mNextFireTime;
    }

    public void setNextFireTime(long nextFireTime) {
        this.mNextFireTime = nextFireTime;
    }
}
