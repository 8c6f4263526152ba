/*
 * Builds one AlertDialog per instance, chosen by the "id" argument, with all content read from
 * CongregationManager's settings. The form picker opens a second instance of this fragment for the
 * chosen type. That instance builds its fields with FormController and hands the same form back to
 * it on Send. The Quick Contact dialog compares the typed password with the settings. On a match
 * it shows pickList, whose choice goes to the hosting activity as a CongregationDialogListener.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationDialogListener;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationQuickContact;
import app.torlenix.congregation.controllers.FormController;

import java.util.ArrayList;

/**
 * Dialogs chosen by the "id" argument: 100 service times, 101 pick a form type, 102 the form of the
 * "formType" argument, 103 the Quick Contact password and list.
 */
public class CongregationDialogFragment extends DialogFragment {
	/**
	 * The other dialog ids are defined on HomeFragment; this one is defined here.
	 */
	public static final int DIALOG_QUICK_CONTACT = 103;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// An id that matches no case leaves the builder untouched, giving a dialog with no title,
		// message or buttons.
		switch (getArguments().getInt("id")) {
			case HomeFragment.DIALOG_SERVICE_TIMES:
				builder.setTitle(R.string.serviceTimesButton)
					.setMessage(CongregationManager.get().getServiceTimes())
					.setPositiveButton(android.R.string.ok, null);
				break;
			case HomeFragment.DIALOG_PICK_FORM:
				// Declared final so the click handler can map the clicked index back to its type
				// name.
				final ArrayList<String> types = CongregationManager.get().getFormTypes();
				builder.setTitle(R.string.contact)
					.setItems(types.toArray(new String[types.size()]), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Bundle args = new Bundle();
							args.putInt("id", HomeFragment.DIALOG_FORM);
							args.putString("formType", types.get(which));
							CongregationDialogFragment form = new CongregationDialogFragment();
							form.setArguments(args);
							// Shown as a separate fragment; picking a list item closes the picker
							// itself.
							form.show(getFragmentManager(), "Form");
						}
					});
				break;
			case HomeFragment.DIALOG_FORM:
				String type = getArguments().getString("formType");
				final FormController controller = FormController.getInstance(getActivity());
				// Declared final so the Send handler passes these same filled-in views to
				// processForm.
				final FormController.Form form = controller.buildForm(CongregationManager.get().getFormFields(type), getActivity());
				// Wrapping in a ScrollView keeps the lower fields of a long form reachable inside
				// the dialog.
				ScrollView scroll = new ScrollView(getActivity());
				scroll.addView(form.view);
				builder.setTitle(type)
					.setView(scroll)
					.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							controller.processForm(getActivity(), form);
						}
					})
					.setNegativeButton(android.R.string.cancel, null);
				break;
			case DIALOG_QUICK_CONTACT:
				final EditText input = new EditText(getActivity());
				// The password variation masks the typed characters.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				builder.setTitle(R.string.unlockPassword)
					.setView(input)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CongregationQuickContact details = CongregationManager.get().getQuickContactDetails();
							// Exact string comparison. A mismatch only shows a toast, and the
							// dialog closes either way.
							if (input.getText().toString().equals(details.password)) {
								// The host activity must implement CongregationDialogListener, or
								// this cast throws ClassCastException.
								pickList(getActivity(), details, (CongregationDialogListener) getActivity()).show();
							} else {
								Toast.makeText(getActivity(), R.string.badUnlockPassword, Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, null);
				break;
		}
		return builder.create();
	}

	/**
	 * Lists the Quick Contact lists by name and hands the address of the picked one to the
	 * listener.
	 */
	public static AlertDialog pickList(Activity activity, final CongregationQuickContact details,
			final CongregationDialogListener listener) {
		// The names are copied into an array once, so a clicked index always maps back to the name
		// shown at that position.
		final String[] names = details.availableLists.keySet().toArray(new String[0]);
		return new AlertDialog.Builder(activity)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onDone(details.availableLists.get(names[which]));
				}
			}).create();
	}
}
