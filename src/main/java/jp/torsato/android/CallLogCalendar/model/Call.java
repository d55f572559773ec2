/*
 * Holds one call-log row, built by CallsHelper in projection order. Only the id and location
 * change after construction. Date is in milliseconds and duration in seconds, which
 * CalendarHelper's end-time math relies on.
 */
package jp.torsato.android.CallLogCalendar.model;

import android.location.Location;

public class Call {

    private long mId;
    private final String mNumber, mCachedName;
    private final int mType;
    private final long mDate, mDuration;
    /**
     * Null until setLocation is called.
     */
    private Location mLocation;

    public Call(long id, String number, String cachedName, int type, long date, long duration) {
        mId = id;
        mNumber = number;
        mCachedName = cachedName;
        mType = type;
        mDate = date;
        mDuration = duration;
    }

    public void setId(long id) { mId = id; }
    public String getNumber() { return mNumber; }
    public String getCachedName() { return mCachedName; }
    public int getType() { return mType; }
    public long getDate() { return mDate; }
    public long getDuration() { return mDuration; }
    public Location getLocation() { return mLocation; }
    public void setLocation(Location location) { mLocation = location; }
}
