// Stand-in for Google Play services' Place: a picked place's name and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
