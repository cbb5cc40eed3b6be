// Stand-in for Google Maps (a map renderer and its tile server): a camera move that frames
// the given bounds, for MapController.moveCamera.
package com;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraHelper {

    final LatLngBounds bounds;

    private CameraHelper(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static CameraHelper forBounds(LatLngBounds bounds) {
        return new CameraHelper(bounds);
    }
}
