/*
 * Plain public-field holder for one drawer row's label, icon resource, image file path and
 * optional activity, runnable and arguments.
 */
package app.torlenix.congregation.adapters;

import android.os.Bundle;

public class DrawerEntry 
{
	public boolean enabled;
	public String imagePath;
	public String title;
	public Integer icon;

	public Class<?> activity = null;
	public Runnable runnable = null;
	public Bundle args = null;
}
