/*
 * Builds a data-entry form from field definitions chosen by the "formType" extra.
 * CongregationManager supplies the field list, FormController turns it into a Form, and the form's
 * view is appended to the activity's content.
 */
package app.torlenix.congregation;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import app.torlenix.congregation.controllers.CongregationFormField;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.FormController;

import java.util.ArrayList;

public class FormActivity extends ActionBarActivity  {
	protected static final String TAG = FormActivity.class.getSimpleName();
	private ArrayList<CongregationFormField> mFields;
	private FormController mFormController;
	private FormController.Form mForm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));

		String formType = getIntent().getStringExtra("formType");

		setContentView(R.layout.activity_form);

		// The field list is kept in mFields alongside the Form built from it.
		mFields = CongregationManager.get().getFormFields(formType);
		mFormController = FormController.getInstance(this);
		mForm = mFormController.buildForm(mFields, this);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// addContentView adds the form view next to the layout set above instead of replacing it,
		// filling the width and taking only the height the form needs.
		addContentView(mForm.view,  params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home navigates up to the parent activity; other items are left to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			rc = true;
			break;
		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}

		return rc;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
}
