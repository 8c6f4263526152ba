/*
 * Callback for geocode results; isAddress is true for place-name lookups.
 */
package app.torlenix.netlib.tasks;

import android.location.Address;

import java.util.List;

public interface GeocodeListener {
	public void onGeocoded(List<Address> result, boolean isAddress);
}
