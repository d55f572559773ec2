/*
 * Writes one call as an event into the calendar provider. The title comes from a string-array
 * template picked by call type, and the event spans from the call's start to that start plus its
 * duration. A location, when set, is stored as "latitude,longitude". After the insert, the call's
 * date is stored in PreferencesHelper, so getLastSavedCallDate returns the date of the call
 * written last.
 */
package jp.torsato.android.CallLogCalendar.helper;

import android.content.*;
import android.location.Location;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.util.TimeZone;

import javax.inject.Inject;

import jp.torsato.android.CallLogCalendar.R;
import jp.torsato.android.CallLogCalendar.model.Call;

public class CalendarHelper {

    private final Context mContext;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public CalendarHelper(Context context, PreferencesHelper preferencesHelper) {
        mContext = context;
        mPreferencesHelper = preferencesHelper;
    }

    public long saveCall(Call call) {
        // Falls back to the number when the cached name is null or empty.
        String name = TextUtils.isEmpty(call.getCachedName()) ? call.getNumber() : call.getCachedName();
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, mPreferencesHelper.getDestinationDefaultCalendar());
        // Types start at 1, so type 1 takes the first template, as in the test's "Incoming call:
        // Bob". A type of 0, or one past the array, throws ArrayIndexOutOfBoundsException.
        values.put(Events.TITLE, String.format(
                mContext.getResources().getStringArray(R.array.call_titles)[call.getType() - 1], name));
        values.put(Events.DTSTART, call.getDate());
        // Duration is in seconds and 1000L keeps the product a long; for example, start 2000 with
        // 60 s gives end 62000.
        values.put(Events.DTEND, call.getDate() + call.getDuration() * 1000L);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Location location = call.getLocation();
        if (location != null) {
            values.put(Events.EVENT_LOCATION, location.getLatitude() + "," + location.getLongitude());
        }
        // parseId reads the new event id from the last segment of the returned URI.
        long id = ContentUris.parseId(mContext.getContentResolver().insert(Events.CONTENT_URI, values));
        mPreferencesHelper.setLastSavedCallDate(call.getDate());
        return id;
    }
}
