/*
 * Home screen of buttons, each optional in the layout and wired only when found. News and calendar
 * open BaseItemActivity with a feed name, URL and format from CongregationManager. Sermons open
 * SpawnActivity with a FragmentInfo describing an audio feed tab. Contact and service times show a
 * CongregationDialogFragment chosen by its "id" argument; invite shares text through ACTION_SEND;
 * directions pass the congregation's address and coordinates to DirectionsActivity. An empty feed
 * URL or empty service-times text shows a toast and opens nothing.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.torlenix.congregation.BaseItemActivity;
import app.torlenix.congregation.DirectionsActivity;
import app.torlenix.congregation.R;
import app.torlenix.congregation.SpawnActivity;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.FragmentInfo;
import app.torlenix.netlib.controllers.NetLibController;

import com.google.android.gms.maps.model.LatLng;

public class HomeFragment extends Fragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * These are values for the "id" argument given to CongregationDialogFragment.
     */
    public static final int DIALOG_SERVICE_TIMES = 100;
    public static final int DIALOG_PICK_FORM = 101;
    public static final int DIALOG_FORM = 102;
    
    private Button mNews;
    private Button mCalendar;
    private Button mInvite;
    private Button mContact;
    private Button mSermons;
    private Button mServiceTimes;
    private Button mDirections;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.fragment_main, container, false);
		Activity activity = getActivity();
		initFields(view);

        // we need *some* view to manage the context menu. Just make an empty one
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

		return view;
	}
	
	private void initFields(View view)
	{
        mNews = (Button) view.findViewById(R.id.mainNews);
        mCalendar = (Button) view.findViewById(R.id.mainCalendar);
        mInvite = (Button) view.findViewById(R.id.mainInvite);
        mContact = (Button) view.findViewById(R.id.mainContact);
        mSermons = (Button) view.findViewById(R.id.mainSermons);
        mServiceTimes = (Button) view.findViewById(R.id.mainServiceTimes);
        mDirections = (Button) view.findViewById(R.id.mainDirections);
        
        // Each button is null-checked because findViewById returns null when the inflated layout
        // lacks that id, so a layout may leave out any button.
        if (mNews != null)
        {
	        mNews.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //open the news feed
                    Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.NEWS);

                    // TextUtils.isEmpty treats both null and the empty string as empty, so either
                    // one leads to the toast.
                    if (!TextUtils.isEmpty(feedData.first))
                    {
                        // The calendar button below follows the same path. Only the
                        // CongregationFeeds key, the "feedName" value and the toast text differ.
                        Intent i = new Intent(getActivity(), BaseItemActivity.class);
                        i.putExtra("feedName", "news");
                        i.putExtra("url", feedData.first);
                        i.putExtra("feedFormat", feedData.second);
                        startActivity(i);
                    }
                    else
                    {
                        //toast that no news feed was entered
                        Toast.makeText(getActivity(), R.string.noNewsFeed, Toast.LENGTH_SHORT).show();
                    }
	            }
	        });
        }
        
        if (mCalendar != null)
        {
            mCalendar.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //open the calendar feed
	            	Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.CALENDAR);

	            	if (!TextUtils.isEmpty(feedData.first))
                    {
                        Intent i = new Intent(getActivity(), BaseItemActivity.class);
                        i.putExtra("feedName", "calendar");
                        i.putExtra("url", feedData.first);
                        i.putExtra("feedFormat", feedData.second);
                        startActivity(i);
                    }
                    else
                    {
                        //toast that no calendar was entered
                        Toast.makeText(getActivity(), R.string.noCalendarFeed, Toast.LENGTH_SHORT).show();
                    }
	            }
	        });
        }
        
        if (mInvite != null)
        {
            mInvite.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //share an invite message
                    String message = CongregationManager.get().getInvite();
                    
                    // Falls back to the bundled invite text when none is configured, so the share
                    // always carries a message.
                    if (TextUtils.isEmpty(message))
                    	message = getActivity().getResources().getString(R.string.inviteMessage);

                    String subject = getActivity().getResources().getString(R.string.inviteTitle);

                    // An implicit ACTION_SEND intent with type text/plain lets any app that
                    // accepts shared text handle it; no chooser is forced here.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(sendIntent);
	            }
	        });
        }
        
        if (mContact != null)
        {
            mContact.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //show the dialog for picking a contact form
                    Bundle b = new Bundle();
                    // Tells CongregationDialogFragment which dialog to build; DIALOG_PICK_FORM is
                    // the contact-form picker.
                    b.putInt("id", HomeFragment.DIALOG_PICK_FORM);

                    CongregationDialogFragment frag = new CongregationDialogFragment();
                    frag.setArguments(b);
                    // Retaining the instance keeps the same dialog fragment object across
                    // configuration changes such as rotation.
                    frag.setRetainInstance(true);
                    // getFragmentManager is the manager that holds this fragment. The
                    // service-times dialog below goes to the activity's support manager instead.
                    frag.show(getFragmentManager(), "Pick Form");
	            }
	        });
        }
        
        if (mSermons != null)
        {
            mSermons.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //open the sermon audio feed
	            	Pair<String, NetLibController.FeedFormat> feedData = CongregationManager.get().getFeedUrl(CongregationInterface.CongregationFeeds.SERMON);

	            	if (!TextUtils.isEmpty(feedData.first))
                    {
                        // The same three values the news button sends as extras are packed into
                        // the FragmentInfo bundle here. That whole object travels as the single
                        // "info" extra, so SpawnActivity receives the tab type and its arguments
                        // together.
                        FragmentInfo info = new FragmentInfo();
                        info.tabType = CongregationInterface.TabType.AUDIO_FEED;
                        info.bundle = new Bundle();
                        info.bundle.putString("feedName", "sermons");
                        info.bundle.putString("url", feedData.first);
                        info.bundle.putSerializable("feedFormat", feedData.second);

                        Intent i = new Intent(getActivity(), SpawnActivity.class);
                        i.putExtra("info", info);
                        startActivity(i);
                    }
                    else
                    {
                        //toast that no sermon feed was entered
                        Toast.makeText(getActivity(), R.string.noSermonFeed, Toast.LENGTH_SHORT).show();
                    }
	            }
	        });
        }
        
        if (mServiceTimes != null)
        {
            mServiceTimes.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //create the fragment to show service times
                	String serviceTimes = CongregationManager.get().getServiceTimes();
                    
                    // The text is only checked for emptiness here; the dialog fragment gets just
                    // the id, not the text.
                    if (!TextUtils.isEmpty(serviceTimes))
                    {
                        Bundle b = new Bundle();
                        b.putInt("id", HomeFragment.DIALOG_SERVICE_TIMES);

                        CongregationDialogFragment frag = new CongregationDialogFragment();
                        frag.setArguments(b);
                        frag.setRetainInstance(true);
                        frag.show(getActivity().getSupportFragmentManager(), "Service Times");
                    }
                    else
                        Toast.makeText(getActivity(), R.string.noServiceTimes, Toast.LENGTH_SHORT).show();
	            }
	        });
        }
        
        if (mDirections != null)
        {
            mDirections.setOnClickListener
	        (new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    //create the location intent
	            	Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();
                    // These keys match the extras DirectionsFragment reads from its activity's
                    // intent. For example, a LatLng of (40.0, -75.0) arrives there as lat 40.0 and
                    // lng -75.0.
                    Intent intent = new Intent(getActivity(), DirectionsActivity.class);
                    intent.putExtra("address", location.first);
                    intent.putExtra("lat", location.second.latitude);
                    intent.putExtra("lng", location.second.longitude);
                    startActivity(intent);
	            }
	        });
        }
	}
}
