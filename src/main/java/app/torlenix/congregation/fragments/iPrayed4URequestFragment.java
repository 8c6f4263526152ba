/*
 * Dialog that collects a prayer request and posts it to the address passed in the "url" argument.
 * onCreateDialog inflates the form and keeps references to its fields. Send calls sendRequest,
 * which copies the fields into an iPrayedRequest and hands it to iPrayed4UController with this
 * fragment as the RunScriptInterface callback, and onScriptDone reports the result with a toast.
 * Cancel only dismisses.
 */
package app.torlenix.congregation.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.iPrayed4UController;
import app.torlenix.congregation.controllers.iPrayedRequest;
import app.torlenix.netlib.tasks.RunScriptInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class iPrayed4URequestFragment extends DialogFragment implements RunScriptInterface {
    public static final String TAG = iPrayed4URequestFragment.class.getSimpleName();

    private EditText etFirstName = null;
    private EditText etLastName = null;
    private EditText etLocation = null;
    private EditText etTitle = null;
    private EditText etDescription = null;
    private CheckBox cbAnonymous = null;
    private String mUrl = null;
    // The dialog is gone by the time the request is answered, so the answer is shown through this.
    private Context mAppContext = null;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // sendRequest posts to this address, so the argument must be set before the dialog is
        // shown.
        mUrl = getArguments().getString("url");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_iprayed4u_request, null, false);
        etFirstName = (EditText) view.findViewById(R.id.firstName);
        etLastName = (EditText) view.findViewById(R.id.lastName);
        etLocation = (EditText) view.findViewById(R.id.location);
        etTitle = (EditText) view.findViewById(R.id.title);
        etDescription = (EditText) view.findViewById(R.id.description);
        cbAnonymous = (CheckBox) view.findViewById(R.id.anonymous);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.iPrayedRequestText)
            .setView(view)
            .setPositiveButton(R.string.send, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // sendRequest runs before the dismiss so the fields and the activity are
                        // still available when it reads them.
                        sendRequest();
                        dialog.dismiss();
                    }
                })
            .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
            .create();
    }
    
    private void sendRequest() {
        // Locale.US keeps day and month abbreviations in English whatever the device language,
        // with the time zone written as a numeric offset such as -0800.
        SimpleDateFormat sdf = new SimpleDateFormat(
            "E, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String pubDate = sdf.format(new Date());
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String location = etLocation.getText().toString();
        String title = etTitle.getText().toString();
        String description = etDescription.getText().toString();
        boolean anonymous = cbAnonymous.isChecked();

        iPrayedRequest request = new iPrayedRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.pubDate = pubDate;
        request.location = location;
        request.anonymous = anonymous;
        request.description = description;
        // The form's title field is sent as the request's request member.
        request.request = title;

        // send the request
        mAppContext = getActivity().getApplicationContext();
        iPrayed4UController controller = 
                iPrayed4UController.getInstance(getActivity());
        controller.sendRequest(mUrl, "Android", request, this);
    }
    
    @Override
    public void onScriptDone(String url, String results) {
        // The callback comes after the dialog has been detached, so the application context shows
        // the message.
        if (mAppContext != null) {
            Toast.makeText(mAppContext, "Request sent", Toast.LENGTH_SHORT).show();
        } else {
            // mAppContext is set only in sendRequest; if it is still null, the message goes only
            // to the log.
            Log.d(TAG, "Request sent");
        }
    }
}
