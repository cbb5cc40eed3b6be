// Stand-in for Google Maps (a map renderer and its tile server): told when the map is ready.
package com;

public interface MapReadyCallback {
    void onMapReady(MapController map);
}
