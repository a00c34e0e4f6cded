/*
 * Dialog that, when created, reads the device's last known location, stores its coordinates in the
 * shared Preferences lat and lng, and tells the user what it set. GPS is asked first; the network
 * provider is asked only when GPS has no fix.
 */
package mibelio.chatapplib.fragment;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Preferences;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Sets the user's location to the device's last known one and says what it set. It is opened
 * once the location permission is granted.
 */
public class MapFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // If neither provider has a fix, lat and lng keep their earlier values, which start at -1,
        // and only this message shows.
        String message = getString(R.string.no_location);
        if (location != null) {
            Preferences.lat = location.getLatitude();
            Preferences.lng = location.getLongitude();
            // The two doubles are passed as format arguments to the location_set string.
            message = getString(R.string.location_set, Preferences.lat, Preferences.lng);
        }
        // The button has no listener; it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(R.string.ok, null).create();
    }
}
