/*
 * Runs LogCallsService end to end with Robolectric. An in-memory SQLite call log takes the place
 * of the system provider. Each step commits preferences, sends a phone-state broadcast, starts the
 * service and waits for the wake lock to drop. It then reads back the calendar inserts the content
 * resolver recorded. Expected strings give title, calendar, start-end and location for each event,
 * then the toast and notification counts.
 */
package jp.torsato.android.CallLogCalendar.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LogCallsServiceTest {

    Application mApp = RuntimeEnvironment.getApplication();
    SharedPreferences.Editor mSettings = PreferenceManager.getDefaultSharedPreferences(mApp).edit();
    /**
     * Registered under the "call_log" authority that CallLog.Calls.CONTENT_URI uses, so the
     * service's queries reach this provider.
     */
    CallLog mCallLog = Robolectric.setupContentProvider(CallLog.class, "call_log");

    public static class CallLog extends SearchRecentSuggestionsProvider {
        SQLiteDatabase mCalls = SQLiteDatabase.create(null);

        public boolean onCreate() {
            // Column names match the CallLog.Calls constants in the projection. Only date has
            // INTEGER affinity, so "date > ?" with a string argument compares as numbers.
            mCalls.execSQL("CREATE TABLE calls(_id, number, name, type, date INTEGER, duration)");
            return true;
        }

        /**
         * Ignores the URI and grouping and queries the single table with the caller's projection,
         * selection and order.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return mCalls.query("calls", p, s, a, null, null, o); }
    }

    /** Name, type (1 in, 2 out, 3 missed), date, duration. */
    void call(Object... values) { mCallLog.mCalls.execSQL("INSERT INTO calls VALUES(0, 555, ?, ?, ?, ?)", values); }

    /** Events so far, then toasts/notifications shown. */
    String endCall() throws Exception {
        // Commits the settings queued since the previous run so the service reads them.
        mSettings.commit();
        mApp.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
        ShadowLooper.idleMainLooper();
        // The broadcast only records the started intent. This builds the service from that intent
        // and runs one command.
        Robolectric.buildService(LogCallsService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 500 × 10 ms, about 5 s, running main-looper posts until the service releases
        // the wake lock.
        for (int i = 0; i < 500 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String events = "";
        for (ShadowContentResolver.InsertStatement insert : shadowOf(mApp.getContentResolver()).getInsertStatements()) {
            ContentValues v = insert.getContentValues();
            events += v.get("title") + " " + v.get("calendar_id") + " " + v.get("dtstart") + "-" + v.get("dtend") + " " + v.get("eventLocation") + ", ";
        }
        return events + ShadowToast.shownToastCount() + "/" + shadowOf(mApp.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void savesTheEnabledCallsSinceTheLastOne() throws Exception {
        mSettings.putBoolean("save_missed_call", false);
        // A null name makes the title fall back to the number 555, which every inserted row
        // carries.
        call(null, 2, 1000, 0);
        call(null, 2, 2000, 60);
        // Expects no event, toast or notification while no destination calendar is set.
        assertEquals("0/0", endCall());
        mSettings.putLong("destination_default_calendar", 7);
        endCall();
        call("Bob", 1, 3000, 5);
        call(null, 3, 3500, 0);
        call(null, 2, 4000, 0);
        // Insert statements add up over the whole test, so every event from all three runs is
        // listed here. The 1000 call never appears. The missed 3500 call is left out because
        // missed calls are off. The expected counts are 2 toasts and no notification.
        assertEquals("Outgoing call: 555 7 2000-62000 null, Incoming call: Bob 7 3000-8000 null, "
                + "Outgoing call: 555 7 4000-4000 null, 2/0", endCall());
    }

    @Test
    public void savesTheLocationOfRecentCalls() throws Exception {
        mSettings.putLong("destination_default_calendar", 7).putBoolean("save_locations", true)
                .putBoolean("notification_bar", true);
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(new Location("gps"));
        call(null, 1, System.currentTimeMillis() - 3600000, 60);
        endCall();
        call(null, 1, System.currentTimeMillis() - 540000, 300);
        // The hour-old call gets a null location. The call that ended 4 minutes ago (540000 ms
        // back, minus 300 s) gets the simulated fix 0.0,0.0. The notification bar setting brings
        // one notification.
        assertTrue(endCall().matches(".* null, .* 0.0,0.0, 2/1"));
    }
}
