/*
 * Application subclass that, on start, plants a debug Timber tree and builds the Dagger 1 object
 * graph, where AppModule hands out the application itself for every injected Context.
 */
package jp.torsato.android.CallLogCalendar;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import jp.torsato.android.CallLogCalendar.service.LogCallsService;

import timber.log.Timber;

public class App extends Application {

    private ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        mObjectGraph = ObjectGraph.create(new AppModule());
    }

    /**
     * Returns null before onCreate has run, because the graph is only built there.
     */
    public ObjectGraph getObjectGraph() { return mObjectGraph; }

    @Module(injects = LogCallsService.class)
    class AppModule {
        @Provides
        Context provideContext() { return App.this; }
    }
}
