/*
 * Keeps one process-wide holder of the telephony and location services, built from the application
 * context on the first getInstance call. When location permission is granted and a geocoder
 * exists, construction also registers passive location updates, at most every 12 hours or 5 km.
 * These arrive as broadcasts to LocationReceiver, which hands each new location to CachedCountry.
 * PhoneUtils.getDefaultRegion reads the telephony manager and context stored here.
 */
package com;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

public final class CountryDetector{

    private static CountryDetector   instance;


    final TelephonyManager telephonyManager;
    private final LocationManager locationManager;


    private final Marker                marker;

    /**
     * Application context, package-visible so PhoneUtils can check the location permission and
     * open shared preferences with it.
     */
    final Context           appContext;

    private final String    defaultRegion   = "US";

    private CountryDetector(final Context context){
        this(context,
                (TelephonyManager)	 context.getSystemService(
					 Context.TELEPHONY_SERVICE 	),
				(LocationManager)    context.getSystemService(
                                         Context.LOCATION_SERVICE 	),
                                new Marker()                                );
    }

    private CountryDetector( final Context              appContext,
                             final TelephonyManager	 telephony,
                             final LocationManager	 locationMgr,
                             final Marker			 marker        )
        {
            this.locationManager    = locationMgr;
            this.telephonyManager   = telephony;
            this.marker		    = marker;
            this.appContext	    = appContext;

            // Without permission or a geocoder no updates are registered, but the detector is
            // still built and still serves telephony lookups.
            if(  !PhoneUtils.hasLocationPermission( appContext )   ||
                            !Geocoder.isPresent()         )
                return;

            // passive updates at most every 12 hours or 5 km
            long	TIME_INTERVAL   = 43200000L;
            float	DISTANCE_INTERVAL = 5000.0F;

            Intent	intent	= new Intent(appContext, 
						LocationReceiver.class );

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras instead of creating a second one.
            PendingIntent	pendingIntent 	  	  =
                PendingIntent.getBroadcast(
                    appContext, 0 ,
                    intent, 		  PendingIntent.FLAG_UPDATE_CURRENT  );

            locationManager.requestLocationUpdates(
                LocationManager.PASSIVE_PROVIDER,
                TIME_INTERVAL,
                DISTANCE_INTERVAL,
                pendingIntent              );
        }

    public static synchronized CountryDetector 
                                getInstance( Context context )
        {
            // The method is synchronized so concurrent first calls build only one detector.
            // Storing the application context keeps no activity alive.
            if( instance == null )
                instance   =  new CountryDetector(context.getApplicationContext());

            return instance;
        }

    public static final class Marker{}

    public static class LocationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts that carry no new location are dropped before the extras are read, so the
            // cast below always sees a location key.
            if(  !intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)  )
            {
                return;
            }

            Location location    =    (Location) intent.getExtras().get(
                LocationManager.KEY_LOCATION_CHANGED);

            CachedCountry.cacheCountryCode( context,location );
        }
    }







}
