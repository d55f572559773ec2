/*
 * When a phone-state broadcast reports the idle state, starts LogCallsService under a wake lock;
 * other states are ignored.
 */
package jp.torsato.android.CallLogCalendar.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import jp.torsato.android.CallLogCalendar.service.LogCallsService;

public class LogCallsServiceTrigger extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // The wake lock is held until completeWakefulIntent is called with this intent or its
            // timeout passes.
            startWakefulService(context, new Intent(context, LogCallsService.class));
        }
    }
}
