// Stand-in for an unserved library: a Dagger 1 module of a Service.
package com.anprosit.android.dagger;

import android.app.Service;

import dagger.Module;
import dagger.Provides;

@Module(library = true)
public class ServiceModule {

    private final Service mService;

    public ServiceModule(Service service) { mService = service; }

    @Provides
    Service provideService() { return mService; }
}
