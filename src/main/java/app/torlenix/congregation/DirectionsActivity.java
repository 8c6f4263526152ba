/*
 * Hosts DirectionsFragment in main_content. When GoogleDirectionsController calls back through
 * directionsReady, it fills the feedList ListView with the route steps held by that controller's
 * shared instance. The steps are read at callback time, so the list shows whatever the controller
 * holds then.
 */
package app.torlenix.congregation;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import app.torlenix.congregation.adapters.DirectionsAdapter;
import app.torlenix.congregation.fragments.DirectionsFragment;
import app.torlenix.utils.controllers.GoogleDirectionsController;
import app.torlenix.utils.models.GoogleDirectionsInterface;

/**
 * The map to a place (extras address, lat, lng) and, once the route is ready, its steps.
 */
public class DirectionsActivity extends ActionBarActivity implements GoogleDirectionsInterface {
	protected static final String TAG = DirectionsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));

		setContentView(R.layout.activity_directions);
		// Adds the fragment only on a fresh start. After recreation the fragment manager restores
		// it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, new DirectionsFragment()).commit();
		}
	}

	@Override
	public void directionsReady() {
		// The activity_directions layout must contain a feedList ListView, or this call returns
		// null.
		ListView steps = (ListView) findViewById(R.id.feedList);
		steps.setAdapter(new DirectionsAdapter(this, GoogleDirectionsController.getInstance(this).getSteps()));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
