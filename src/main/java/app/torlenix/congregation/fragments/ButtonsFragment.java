/*
 * Shows one button tab. The tab index comes from the fragment's arguments, and CongregationManager
 * supplies that tab's image resource and its button views. The image is set on genImage and each
 * button is added to genGridLayout.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationButtonsTab;
import app.torlenix.congregation.controllers.CongregationManager;

public class ButtonsFragment extends Fragment {

	// debug
    private static final String TAG = ButtonsFragment.class.getSimpleName();
	
    protected Integer mWhichTab;				// the tab this belongs to

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.fragment_buttons, container, false);
		Activity activity = getActivity();
		// The arguments must hold "whichTab" before onCreateView runs, and this assignment must
		// come before initFields, which reads mWhichTab.
		mWhichTab = getArguments().getInt("whichTab");
		initFields(view);
        
        // we need *some* view to manage the context menu. Just make an empty one
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);
        
		return view;
	}
	
	private void initFields(View view)
	{
		ImageView imgView = (ImageView) view.findViewById(R.id.genImage);
		GridLayout layout = (GridLayout) view.findViewById(R.id.genGridLayout);

		CongregationButtonsTab tab = CongregationManager.get().getViewsForButtonTab(mWhichTab, getActivity());
		imgView.setImageDrawable(getResources().getDrawable(tab.mainDrawable));
	    // A view can have only one parent, so the button views returned for the tab must not
	    // already be attached elsewhere when they are added here.
	    for (int i = 0; i < tab.buttons.size(); ++i)
	    	layout.addView(tab.buttons.get(i));
	}
}
