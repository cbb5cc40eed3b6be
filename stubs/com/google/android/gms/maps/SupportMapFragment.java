// Stand-in for Google Maps (a map renderer and its tile server): a blank map view whose
// getMapAsync hands a MapController, which keeps the markers and camera it is given.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MapController;
import com.MapReadyCallback;

public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** Calls callback.onMapReady with a new MapController, later on the main thread. */
    public void getMapAsync(final MapReadyCallback callback) {
        // Each call hands a new controller; Google Maps reuses one map per fragment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(new MapController());
            }
        });
    }
}
