/*
 * Stand-in for Google Places' AutocompleteSupportFragment (see api/Places.java for why): a search box
 * whose text is looked up with the platform's Geocoder when the user presses search; the first match is
 * handed to the listener as a Place, no match is an error.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import java.io.IOException;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    // Made with the view; from Android 13 it answers through a listener (and Robolectric's
    // ShadowGeocoder answers only that form, per instance).
    private Geocoder geocoder;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        // The requested fields are ignored, so every Place carries both address and coordinates;
        // the library fills only the fields that were asked for.
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener placeSelectionListener) {
        listener = placeSelectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        geocoder = new Geocoder(inflater.getContext());
        EditText search = new EditText(inflater.getContext());
        search.setHint("Search");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A lookup starts only when the keyboard's search action is pressed, and only the first
        // geocoder match is used; the library shows live suggestions as the user types.
        search.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        return search;
    }

    private void search(String query) {
        if (listener == null) return;
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    requireActivity().runOnUiThread(() -> found(query, found));
                }

                @Override
                public void onError(String message) {
                    requireActivity().runOnUiThread(() -> listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                }
            });
            return;
        }
        try {
            found(query, geocoder.getFromLocationName(query, 1));
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }

    private void found(String query, List<Address> found) {
        if (found != null && !found.isEmpty()) {
            Address a = found.get(0);
            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : query;
            listener.onPlaceSelected(new Place(line, new LatLng(a.getLatitude(), a.getLongitude())));
            return;
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + query));
    }
}
