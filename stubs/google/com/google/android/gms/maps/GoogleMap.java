/*
 * Stand-in for Google Maps' GoogleMap, which needs Google Play services and a key: no tiles are
 * drawn; its placeholder view lists the markers and the camera target as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map (stand-in)");
        for (Marker marker : markers) {
            text.append("\nMarker: ").append(marker);
        }
        if (cameraTarget != null) {
            text.append("\nCamera: ").append(cameraTarget);
        }
        view.setText(text);
    }
}
