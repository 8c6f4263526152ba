/*
 * Value returned by getViewsForButtonTab: an int drawable id plus the list of views for one
 * buttons tab.
 */
package app.torlenix.congregation.controllers;

import android.view.View;

import java.util.List;

public class CongregationButtonsTab {
	public int mainDrawable;
	public List<View> buttons;
}
