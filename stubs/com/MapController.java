// Stand-in for Google Maps (a map renderer and its tile server): the map of a
// SupportMapFragment. Nothing is drawn; it keeps the markers and the camera bounds it is given.
package com;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class MapController {

    /** The markers added since the last clear(), in order. */
    public final List<MarkerBuilder> markers = new ArrayList<>();

    /** The bounds of the last moveCamera, null before. */
    public LatLngBounds cameraBounds;

    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerBuilder marker) {
        markers.add(marker);
    }

    public void moveCamera(CameraHelper update) {
        cameraBounds = update.bounds;
    }
}
