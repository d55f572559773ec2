/*
 * Reads the system call log into Call objects. list returns at most count calls in the provider's
 * default order. listSince returns every call strictly after a date, oldest first. Both share one
 * loop that closes the cursor when it is done.
 */
package jp.torsato.android.CallLogCalendar.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import jp.torsato.android.CallLogCalendar.model.Call;

public class CallsHelper {

    /**
     * query reads columns by index, so this order must match the Call constructor arguments.
     */
    private static final String[] PROJECTION = {Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, Calls.DURATION};

    private final Context mContext;

    @Inject
    public CallsHelper(Context context) { mContext = context; }

    public List<Call> list(int count) { return query(null, null, Calls.DEFAULT_SORT_ORDER, count); }

    public List<Call> listSince(long date) {
        return query(Calls.DATE + " > ?", new String[]{"" + date}, Calls.DATE + " ASC", Integer.MAX_VALUE);
    }

    private List<Call> query(String selection, String[] args, String order, int count) {
        List<Call> calls = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(Calls.CONTENT_URI, PROJECTION, selection, args, order)) {
            // Stops at count or at the end of the cursor; Integer.MAX_VALUE from listSince means
            // no cap.
            while (calls.size() < count && cursor.moveToNext()) {
                calls.add(new Call(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getLong(4), cursor.getLong(5)));
            }
        }
        return calls;
    }
}
