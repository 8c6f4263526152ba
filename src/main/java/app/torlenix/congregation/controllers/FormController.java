/*
 * Builds a table of labelled input rows from a list of CongregationFormField descriptions, and
 * later reads those inputs back into a plain-text message sent through an ACTION_SEND intent.
 * buildForm returns a Form whose fields list holds the input views, each tagged with its
 * CongregationFormField. processForm relies on that tag for the label and on the view class to
 * read the value, so a form must come from buildForm before it is processed.
 */
package app.torlenix.congregation.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class FormController {
	private static final String TAG = "FormController";

	private Context mContext = null;
	private static FormController mInstance = null;
	/**
	 * The stored context is kept from the first getInstance call; buildForm and processForm use
	 * the context passed to them instead.
	 */
	private FormController(Context context) {
		mContext = context;
	}
	public static FormController getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new FormController(context);
		}
		return mInstance;
	}
	
	/**
	 * Inner class, so each Form is created through an existing FormController; view is the
	 * TableLayout to display, and fields keeps one input view per row in the order given.
	 */
	public class Form {
		public View view;
		public ArrayList<View> fields;
		
		public Form() {
			fields = new ArrayList<View>();
		}
	}

	public Form buildForm(ArrayList<CongregationFormField> formFields, Context ctx) {
		
		TableLayout table = new TableLayout(ctx);
		
		TableLayout.LayoutParams tableLP = new TableLayout.LayoutParams();
		tableLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		tableLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Shrinking and stretching every column lets the label and input columns share the full
		// width.
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);
		table.setLayoutParams(tableLP);
		
		Form finalForm = this.new Form();
		finalForm.view = table;
		
		for(CongregationFormField field : formFields) {
			TableRow row = new TableRow(ctx);
			
			TableRow.LayoutParams rowLP = new TableRow.LayoutParams();
			rowLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
			rowLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			row.setLayoutParams(rowLP);
			
			switch(field.fieldType) {
				case TEXT:
				case TEXTAREA:
					finalForm.fields.add(addTextField(ctx, field, row));
					break;
					
				case CHECKBOX:
					finalForm.fields.add(addCheckboxField(ctx, field, row));
					break;
					
				case SELECT:
					finalForm.fields.add(addSelectField(ctx, field, row));
					break;
					
				// RECEIVERS shares the spinner path with SELECT, so it also needs a non-null
				// listValues map.
				case RECEIVERS:
					finalForm.fields.add(addSelectField(ctx, field, row));
					break;
			}
			
			table.addView(row);
		}
		
		return(finalForm);
	}

	private View addTextField(Context ctx, CongregationFormField field, ViewGroup container) {
		TextView tv = new TextView(ctx);
		tv.setText(field.fieldName);
		tv.setTextSize(18.0f);
		if(field.required) {
			tv.setTextColor(Color.RED);
		}

		EditText et = new EditText(ctx);
		et.setText(field.defaultValue);
		et.setInputType(field.validationType);
		et.setTextSize(18.0f);
		et.setTag(field);
		// TEXT keeps one line and TEXTAREA shows five, since both types reach this shared builder
		// from buildForm.
		if(field.fieldType == CongregationFormField.CongregationFieldTypes.TEXT) {
			et.setMaxLines(1);
		} else if(field.fieldType == CongregationFormField.CongregationFieldTypes.TEXTAREA) {
			et.setLines(5);
		}
		
		container.addView(tv);
		container.addView(et);
		
		return(et);
	}

	private View addCheckboxField(Context ctx, CongregationFormField field, ViewGroup container) {
		TextView tv = new TextView(ctx);
		tv.setText(field.fieldName);
		tv.setTextSize(18.0f);
		if(field.required) {
			tv.setTextColor(Color.RED);
		}

		CheckBox checkBox = new CheckBox(ctx);
		checkBox.setText("");
		checkBox.setInputType(field.validationType);
		checkBox.setMaxLines(5);
		checkBox.setTag(field);
		
		container.addView(tv);
		container.addView(checkBox);

		return(checkBox);
	}
	
	private View addSelectField(Context ctx, CongregationFormField field, ViewGroup container) {
		TextView tv = new TextView(ctx);
		tv.setText(field.fieldName);
		tv.setTextSize(18.0f);
		if(field.required) {
			tv.setTextColor(Color.RED);
		}

		Spinner spinner = new Spinner(ctx);
		// listValues must be non-null; its keys, in HashMap iteration order, become the spinner
		// items, and the map values are not shown.
		Set<String> keys = field.listValues.keySet();
		List<String> keysList = new ArrayList<String>();
		keysList.addAll(keys);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, keysList);
		spinner.setAdapter(adapter);
		spinner.setTag(field);
		
		container.addView(tv);
		container.addView(spinner);
		
		return(spinner);
	}
	
	public boolean processForm(Context ctx, Form form) {
		boolean result = false;
		
		String message = "";
		// Example: a TEXT field Name holding Ann and an unchecked CHECKBOX field Member give the
		// message Name = Ann followed by Member = No, one per line.
		for(View field : form.fields) {
			if(field != null) {
				// Views without a CongregationFormField tag are skipped and add nothing to the
				// message.
				if(field.getTag() == null || !(field.getTag() instanceof CongregationFormField)) {
					continue;
				}
				CongregationFormField formField = (CongregationFormField)field.getTag();
				message += formField.fieldName + " = ";
				
				if(field instanceof EditText) {
					EditText editText = (EditText)field;
					message += editText.getText().toString();
				} else if(field instanceof CheckBox) {
					CheckBox checkBox = (CheckBox)field;
					message += (checkBox.isChecked() ? "Yes" : "No");
				} else if(field instanceof Spinner) {
					Spinner spinner = (Spinner)field;
					// getSelectedItem returns the chosen key string, appended through string
					// concatenation.
					message += spinner.getSelectedItem();
				}
				message += "\n";
			}
		}
		
		// The message stays empty only when no tagged view was found; then nothing is sent and
		// false is returned.
		if(!TextUtils.isEmpty(message)) {
			result = true;
			// Hand the collected values to a sending app
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Form Submission");
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			ctx.startActivity(emailIntent);
		}
		
		return result;
	}
}
