// Stand-in for Google Play services' CameraUpdateFactory, on the Web Mercator tiling (256 px
// world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centers on the bounds at the largest zoom that shows them inside the map minus the padding;
     * a map not laid out yet keeps its zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                float zoom = current.zoom;
                int width = widthPx - 2 * padding;
                int height = heightPx - 2 * padding;
                // Here a map too small for the padding keeps its zoom, unlike Play services, which
                // throws IllegalStateException when such an update is applied before layout.
                if (width > 0 && height > 0) {
                    double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                    double latFraction = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
                    double zoomLng = lngFraction > 0 ? log2(width / 256.0 / lngFraction) : 21;
                    double zoomLat = latFraction > 0 ? log2(height / 256.0 / latFraction) : 21;
                    zoom = (float) Math.max(2, Math.min(21, Math.min(zoomLng, zoomLat)));
                }
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(current.target, Math.max(2, current.zoom - 1));
            }
        });
    }

    /** Web Mercator y of a latitude, as a fraction of the world's height. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
