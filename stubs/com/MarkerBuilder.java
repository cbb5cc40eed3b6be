// Stand-in for Google Maps (a map renderer and its tile server): a marker's position and title.
package com;

import com.google.android.gms.maps.model.LatLng;

public class MarkerBuilder {

    public LatLng position;
    public String title;

    public MarkerBuilder position(LatLng position) {
        this.position = position;
        return this;
    }
}
