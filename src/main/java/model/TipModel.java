/*
 * Holds a tip's title, message, date and seen flag.
 */
package model;

/**
 * A row of tips.
 */
public class TipModel extends BaseModel {

    private String mTitle;
    private String mMessage;
    /**
     * A plain string; no date format is checked here.
     */
    private String mDate;
    /**
     * Write-only here: setSeen stores it, but no getter reads it back.
     */
    private int mSeen;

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

    public void setSeen(int seen) {
        this.mSeen = seen;
    }
}
