/*
 * Declares a single no-argument callback, directionsReady, for implementers.
 */
package app.torlenix.utils.models;

public interface GoogleDirectionsInterface {
	public void directionsReady();
}
