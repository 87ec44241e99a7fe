// Stand-in for Google Play services' place-search screen: a plain picker. Android's own Geocoder
// looks up the typed text (inside the bounds bias when one is given); tapping a result returns
// its name and position.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacePickerActivity extends Activity {

    private final List<Address> addresses = new ArrayList<>();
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
                search(query.getText().toString());
                return true;
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = addresses.get(position);
                Intent data = new Intent();
                data.putExtra(PlaceAutocomplete.EXTRA_NAME, adapter.getItem(position));
                data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, address.getLatitude());
                data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, address.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    void search(String text) {
        addresses.clear();
        adapter.clear();
        double[] bounds = getIntent().getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS);
        try {
            Geocoder geocoder = new Geocoder(this);
            addresses.addAll(bounds == null ? geocoder.getFromLocationName(text, 5)
                    : geocoder.getFromLocationName(text, 5, bounds[0], bounds[1], bounds[2], bounds[3]));
        } catch (IOException e) {
            // No geocoder answer: the list stays empty.
        }
        for (Address address : addresses) {
            adapter.add(address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0));
        }
    }
}
