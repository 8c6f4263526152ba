/*
 * One-method callback interface that hands a single String item to whoever implements it.
 */
package app.torlenix.congregation.controllers;

public interface CongregationDialogListener {
	void onDone(String item);
}
