// Stand-in for Google Play services' MapView. Its view tree has the real one's shape where the
// screens reach into it: a view with id 1 whose parent (a RelativeLayout) holds the my-location
// button with id 2.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {

    final FrameLayout markerLayer;
    final Button myLocationButton;
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerLayer = new FrameLayout(context);
        addView(markerLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout controls = new RelativeLayout(context);
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The anchor of the controls (id 1): the compass's place.
        View compass = new View(context);
        compass.setId(1);
        RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controls.addView(compass, compassParams);

        // The my-location button (id 2), top right until a screen moves it.
        myLocationButton = new Button(context);
        myLocationButton.setId(2);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(myLocationButton, buttonParams);

        map = new GoogleMap(this);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.moveToMyLocation();
            }
        });
    }

    /**
     * Empty here, unlike Google Play services' MapView, whose onCreate and other lifecycle calls
     * must be forwarded to it before its map loads and draws.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map is handed over on the next main-looper turn, as the real one does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
