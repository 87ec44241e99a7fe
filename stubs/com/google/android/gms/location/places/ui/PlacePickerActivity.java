// Stand-in for Google Play services' place-search screen: a plain picker over a small seeded set
// of named places (a few in Berlin, near the stand-in merchant, and a few far from it). The typed
// text is matched case-insensitively against their names, inside the bounds bias when one is
// given; tapping a result returns its name and position.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacePickerActivity extends Activity {

    // Name, latitude, longitude.
    static final Object[][] PLACES = {
            {"Alexanderplatz, Berlin", 52.5219, 13.4132},
            {"Brandenburger Tor, Berlin", 52.5163, 13.3777},
            {"Potsdamer Platz, Berlin", 52.5096, 13.3759},
            {"Marienplatz, München", 48.1374, 11.5755},
            {"Times Square, New York", 40.7580, -73.9855},
    };

    private final List<Object[]> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        layout.addView(query);
        ListView results = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        results.setAdapter(adapter);
        layout.addView(results);
        setContentView(layout);

        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Results refresh only when the editor action fires, not while typing as in Play
                // services' autocomplete.
                search(query.getText().toString());
                return true;
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object[] place = matches.get(position);
                Intent data = new Intent();
                data.putExtra(PlaceAutocomplete.EXTRA_NAME, (String) place[0]);
                data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, (double) place[1]);
                data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, (double) place[2]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    void search(String text) {
        matches.clear();
        adapter.clear();
        double[] bounds = getIntent().getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS);
        String typed = text.trim().toLowerCase(Locale.ROOT);
        for (Object[] place : PLACES) {
            double latitude = (double) place[1], longitude = (double) place[2];
            if (!((String) place[0]).toLowerCase(Locale.ROOT).contains(typed)) continue;
            // Places outside the bounds are dropped here, unlike Play services, where bounds only
            // bias results; with bounds around Berlin, "platz" keeps Alexanderplatz and Potsdamer
            // Platz but drops Marienplatz.
            if (bounds != null && (latitude < bounds[0] || longitude < bounds[1] || latitude > bounds[2] || longitude > bounds[3])) continue;
            matches.add(place);
            adapter.add((String) place[0]);
        }
    }
}
