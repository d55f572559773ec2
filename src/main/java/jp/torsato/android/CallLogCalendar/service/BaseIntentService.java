/*
 * In onCreate, extends the application's object graph with the subclass's modules and injects the
 * service, so its fields are set before any intent is handled.
 */
package jp.torsato.android.CallLogCalendar.service;

import android.app.IntentService;

import java.util.List;

import jp.torsato.android.CallLogCalendar.App;

public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) { super(name); }

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplication()).getObjectGraph().plus(getModules().toArray()).inject(this);
    }

    protected abstract List<Object> getModules();
}
