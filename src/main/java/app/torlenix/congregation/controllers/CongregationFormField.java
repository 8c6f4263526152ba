/*
 * Describes one form field that FormController.buildForm turns into a labelled input row;
 * fieldType picks the widget, validationType becomes its input type and required colours the label
 * red.
 */
package app.torlenix.congregation.controllers;

import java.util.HashMap;

public class CongregationFormField {
	public CongregationFieldTypes fieldType;
	public String fieldName;
	public int validationType;
	public String defaultValue;
	public HashMap<String, String> listValues;
	public boolean required;
	
	public enum CongregationFieldTypes { TEXT, TEXTAREA, CHECKBOX, SELECT, RECEIVERS };
	
	public CongregationFormField(CongregationFieldTypes type, String name, int validation, boolean req) {
		fieldType = type;
		fieldName = name;
		validationType = validation;
		// Empty rather than null, since addTextField passes it straight to EditText.setText.
		defaultValue = "";
		listValues = null;
		required = req;
	}
	public CongregationFormField(CongregationFieldTypes type, String name, int validation, String defaultVal, HashMap<String, String> values, boolean req) {
		fieldType = type;
		fieldName = name;
		validationType = validation;
		defaultValue = defaultVal;
		listValues = values;
		required = req;
	}
}
