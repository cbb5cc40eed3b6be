/*
 * Background task that geocodes a text address and hands the result to DetailActivity. It writes
 * latitude, longitude, address and bounds directly into the activity's fields and then posts
 * message 2 to the activity's handler. It posts message 1 when nothing is found or when any step
 * throws.
 */
package id.loc.caller.detail;

import com.PhoneUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * 地址信息获取
 */
final class LocationLoader implements Runnable {

    final String address;
    final DetailActivity detailActivity;

    LocationLoader(DetailActivity detailActivity, String address) {
        this.detailActivity = detailActivity;
        this.address = address;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // The fields are cleared first so that a miss leaves zero coordinates and an empty
        // address, which the handler then shows as common_unknown.
        try {

            // 初始化数据
            detailActivity.latitude = 0.0;
            detailActivity.longitude = 0.0;
            detailActivity.address = "";

            PhoneUtils.GeoResult geoResult = PhoneUtils.geocodeAddress(address);

            // Message 1 means no coordinates, also when the lookup throws.
            if (geoResult == null) {
                // 没有获得相应坐标
                detailActivity.messageHandler.sendEmptyMessage(1);
                return;
            }
            detailActivity.latitude = geoResult.lat;
            detailActivity.longitude = geoResult.lng;
            detailActivity.address = geoResult.address;

            LatLng northEast = new LatLng(geoResult.northEastLat, geoResult.northEastLng);
            LatLng southWest = new LatLng(geoResult.southWestLat, geoResult.southWestLng);

            // The bounds built from the result's north-east and south-west corners frame the map
            // camera.
            detailActivity.bounds = LatLngBounds.builder().include(northEast).include(southWest).build();

            detailActivity.messageHandler.sendEmptyMessage(2);
        } catch (Exception ex) {
            ex.printStackTrace();
            detailActivity.messageHandler.sendEmptyMessage(1);
        }
    }

}
