/*
 * Returns the last fix known to the best enabled provider, or null when none is enabled. It asks
 * for no new fix, so the result may be old or null.
 */
package jp.torsato.android.CallLogCalendar.location.model;

import android.content.Context;
import android.location.*;

import javax.inject.Inject;

public class LocationFacade {

    private final LocationManager mLocationManager;

    @Inject
    public LocationFacade(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location blockingGetCurrentLocation() {
        String provider = mLocationManager.getBestProvider(new Criteria(), true);
        return provider == null ? null : mLocationManager.getLastKnownLocation(provider);
    }
}
