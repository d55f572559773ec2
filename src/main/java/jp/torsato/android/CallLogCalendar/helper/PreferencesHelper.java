/*
 * Typed reads of the app's default SharedPreferences. Each read uses its own key and a fallback
 * that applies while the key was never stored. One writer stores the date of the call saved last.
 */
package jp.torsato.android.CallLogCalendar.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;

public class PreferencesHelper {

    private final SharedPreferences mPreferences;

    @Inject
    public PreferencesHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Automatic saving, every call type and notifications default to on. Location saving and the
     * notification bar default to off.
     */
    public boolean isEnabledAutomaticSaveCalls() { return mPreferences.getBoolean("automatic_save_calls", true); }
    public boolean isEnabledSaveIncomingCall() { return mPreferences.getBoolean("save_incoming_call", true); }
    public boolean isEnabledSaveOutgoingCall() { return mPreferences.getBoolean("save_outgoing_call", true); }
    public boolean isEnabledSaveMissedCall() { return mPreferences.getBoolean("save_missed_call", true); }
    public boolean isEnabledSaveLocations() { return mPreferences.getBoolean("save_locations", false); }
    public boolean isNotificationsEnabled() { return mPreferences.getBoolean("notifications", true); }
    public boolean canNotifyOnNotificationBar() { return mPreferences.getBoolean("notification_bar", false); }
    /**
     * 0 until a calendar is chosen; CalendarHelper passes the value unchanged into
     * Events.CALENDAR_ID.
     */
    public long getDestinationDefaultCalendar() { return mPreferences.getLong("destination_default_calendar", 0); }
    /**
     * 0 before any call is saved, so a "date > ?" filter with this value matches every call with a
     * positive date.
     */
    public long getLastSavedCallDate() { return mPreferences.getLong("last_saved_call_date", 0); }

    /**
     * apply writes to disk in the background, but the next read in this process already sees the
     * new value.
     */
    public void setLastSavedCallDate(long date) { mPreferences.edit().putLong("last_saved_call_date", date).apply(); }
}
