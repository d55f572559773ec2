/*
 * Reads new call-log entries, optionally stamps recent ones with the current location, writes the
 * call types the user picked into a calendar, and then tells the user. onHandleIntent chains four
 * tasks through Promise: fetching runs on a background thread, location and saving follow it, and
 * notification runs on the main thread. The call list passes from task to task, and each task
 * either hands its result on with next.run or ends the chain with next.fail. Preferences decide
 * whether anything runs, which types are saved, and whether location and notifications are used.
 */
package jp.torsato.android.CallLogCalendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog;
import android.widget.Toast;

import com.anprosit.android.dagger.ServiceModule;
import com.anprosit.android.promise.Callback;
import com.anprosit.android.promise.NextTask;
import com.anprosit.android.promise.Promise;
import com.anprosit.android.promise.Task;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import jp.torsato.android.CallLogCalendar.R;
import jp.torsato.android.CallLogCalendar.helper.CalendarHelper;
import jp.torsato.android.CallLogCalendar.helper.CallsHelper;
import jp.torsato.android.CallLogCalendar.helper.PreferencesHelper;
import jp.torsato.android.CallLogCalendar.location.model.LocationFacade;
import jp.torsato.android.CallLogCalendar.model.Call;
import jp.torsato.android.CallLogCalendar.receiver.LogCallsServiceTrigger;

import timber.log.Timber;

public class LogCallsService extends BaseIntentService {

    public LogCallsService() {
        super(LogCallsService.class.getSimpleName());
    }

    /**
     * The injected helpers are filled from the modules returned by getModules, so every task below
     * relies on them being set before onHandleIntent runs.
     */
    @Inject
    CallsHelper mCallsHelper;

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Inject
    CalendarHelper calendarHelper;

    @Inject
    LocationFacade mLocationFacade;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @DebugLog
    protected void onHandleIntent(final Intent intent) {
        Timber.d("onHandleIntent: %s", intent);

        // The order matters: location must be attached before saving so it reaches the calendar
        // entry, and notification only sees the calls that were actually saved.
        Promise.with(this, Intent.class)
                .thenOnAsyncThread(createTaskGetCalls())
                .then(createTaskSetLocation())
                .then(createTaskSaveLog())
                .thenOnMainThread(createTaskNotification())
                .setCallback(new Callback<Void>() {
                    @Override
                    public void onSuccess(final Void value) {
                        Timber.d("save calls service: onSuccess");
                        // on success, release the wake lock.
                        LogCallsServiceTrigger.completeWakefulIntent(intent);
                    }

                    @Override
                    public void onFailure(final Bundle bundle, final Exception e) {
                        Timber.e("save calls failure: onFailure %s %s", bundle, e.getMessage());
                        Timber.e(e, "Error saving calls.");
                        // on failure, release the wake lock too.
                        LogCallsServiceTrigger.completeWakefulIntent(intent);
                    }
                })
                .create()
                .execute(intent);
    }

    @Override
    protected List<Object> getModules() {
        final ArrayList<Object> modules = new ArrayList<>();
        // ServiceModule built with this service is the only module supplied here, so the @Inject
        // fields must be resolvable from it or from the base class.
        modules.add(new ServiceModule(this));
        return modules;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Task<Intent, List<Call>> createTaskGetCalls() {
        return new Task<Intent, List<Call>>() {
            @Override
            public void run(final Intent intent, final NextTask<List<Call>> next) {
                Timber.d("createTaskGetCalls:run");
                Timber.d("createTaskGetCalls:thread %s", Thread.currentThread());

                // Automatic saving is pointless unless at least one call type is enabled, so both
                // checks must pass before the call log is read.
                final boolean typesOfCallsEnabled =
                        mPreferencesHelper.isEnabledSaveIncomingCall() ||
                                mPreferencesHelper.isEnabledSaveOutgoingCall() ||
                                mPreferencesHelper.isEnabledSaveMissedCall();
                if (mPreferencesHelper.isEnabledAutomaticSaveCalls() && typesOfCallsEnabled) {
                    // A calendar id of zero or below means none was chosen; failing here with a
                    // null bundle skips every later task and goes straight to onFailure.
                    if (mPreferencesHelper.getDestinationDefaultCalendar() <= 0) {
                        //default calendar not set
                        next.fail(null, new Exception("no calendar selected"));
                    } else {
                        final long lastSavedDate = mPreferencesHelper.getLastSavedCallDate();
                        Timber.d("createTaskGetCalls: lastSavedDate = %d", lastSavedDate);
                        final List<Call> calls;
                        // A last saved date of 0 is treated as no previous save, so
                        // mCallsHelper.list(1) is used instead of listSince.
                        if (lastSavedDate == 0) {
                            calls = mCallsHelper.list(1);
                        } else {
                            calls = mCallsHelper.listSince(lastSavedDate);
                        }
                        Timber.d("createTaskGetCalls: done = %s", calls);
                        next.run(calls);
                    }
                } else {
                    next.fail(null, new Exception("not enabled"));
                }
            }
        };
    }

    private Task<List<Call>, List<Call>> createTaskSetLocation() {
        return new Task<List<Call>, List<Call>>() {
            @Override
            public void run(final List<Call> calls, final NextTask<List<Call>> next) {
                Timber.d("createTaskSetLocation:run");
                Timber.d("createTaskSetLocation:thread %s", Thread.currentThread());

                if (!mPreferencesHelper.isEnabledSaveLocations()) {
                    Timber.d("createTaskSetLocation: skip saving location");
                    next.run(calls);
                } else {
                    // The location is fetched lazily on the first call that qualifies, and later
                    // qualifying calls reuse it unless that fetch returned null, so calls in one
                    // run share one blocking lookup.
                    Location location = null;
                    for (Call call : calls) {
                        if (shouldSaveLocation(call)) {
                            if (location == null) {
                                location = mLocationFacade.blockingGetCurrentLocation();
                            }
                            call.setLocation(location);
                        }
                    }
                    Timber.d("createTaskSetLocation: got location %s, going next with calls: %s", location, calls);
                    next.run(calls);
                }
            }
        };
    }

    private Task<List<Call>, List<Call>> createTaskSaveLog() {
        return new Task<List<Call>, List<Call>>() {
            @Override
            public void run(final List<Call> calls, final NextTask<List<Call>> next) {
                Timber.d("createTaskSaveLog:run");
                Timber.d("createTaskSaveLog:thread %s", Thread.currentThread());
                // Only calls that pass isSaveType are collected, so the next task receives an
                // empty list when nothing was written.
                final List<Call> savedCalls = new ArrayList<>();
                for (final Call call : calls) {
                    if (!isSaveType(call)) {
                        Timber.d("createTaskSaveLog: skip saving call: %s", call);
                        continue;
                    }
                    // The value returned by saveCall is stored as the call's id before the call is
                    // passed on.
                    final long result = calendarHelper.saveCall(call);
                    Timber.d("createTaskSaveLog: saved call result id : %d", result);
                    call.setId(result);
                    savedCalls.add(call);
                }
                Timber.d("createTaskSaveLog: saved calls!");
                next.run(savedCalls);
            }
        };
    }

    private Task<List<Call>, Void> createTaskNotification() {
        return new Task<List<Call>, Void>() {
            @Override
            public void run(List<Call> calls, NextTask<Void> next) {
                Timber.d("createTaskNotification:run");
                // With an empty list no toast or notification appears, but next.run(null) still
                // runs so the chain reaches onSuccess.
                if (calls.size() > 0) {
                    if (mPreferencesHelper.isNotificationsEnabled()) {
                        showToastNotification();
                        // The notification bar entry is nested under the general notifications
                        // switch, so it never shows when notifications are off, even if
                        // canNotifyOnNotificationBar is true.
                        if (mPreferencesHelper.canNotifyOnNotificationBar()) {
                            showNotificationBarNotification();
                        }
                    }
                }
                Timber.d("createTaskNotification:done");
                next.run(null);
            }
        };
    }

    private void showToastNotification() {
        Toast.makeText(this, R.string.toast_calendar_event_added,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The fixed notification id 1 means a new notice replaces an earlier one rather than stacking.
     */
    private void showNotificationBarNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_menu_my_calendar)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.toast_calendar_event_added)).build());
    }

    /**
     * A call is saved only when its CallLog type matches a type whose preference is enabled; any
     * other type, such as rejected or voicemail, always returns false.
     */
    private boolean isSaveType(final Call call) {
        return ((call.getType() == CallLog.Calls.INCOMING_TYPE) &&
                mPreferencesHelper.isEnabledSaveIncomingCall()) ||
                ((call.getType() == CallLog.Calls.OUTGOING_TYPE) &&
                        mPreferencesHelper.isEnabledSaveOutgoingCall()) ||
                ((call.getType() == CallLog.Calls.MISSED_TYPE) &&
                        mPreferencesHelper.isEnabledSaveMissedCall());
    }

    /**
     * The end time is date in milliseconds plus duration in seconds times 1000. For example, a
     * call that started 700000 ms ago and lasted 120 s ended 580000 ms ago, and 580000 < 600000,
     * so it gets a location.
     */
    private boolean shouldSaveLocation(Call call) {
        // True when the call ended less than 600000 ms (10 minutes) ago.
        return ((System.currentTimeMillis() - call.getDate() - call.getDuration() * 1000L) < (10 * 1000 * 60));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not requested when clients bind again.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only used through started
        // intents.
        return null;
    }
}
