package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.torlenix.congregation.R;

public class PagerFragment extends Fragment {

    private static final String TAG = PagerFragment.class.getSimpleName();

    protected ViewPager mPager = null;
    protected FragmentPagerAdapter mAdapter = null;


	/**
	 * The no-argument constructor lets the framework recreate the fragment; mAdapter is then null.
	 */
	public PagerFragment()
	{
		
	}

	/**
	 * The adapter is held only in this field, so a recreated fragment loses it unless setAdapter
	 * is called again.
	 */
	public PagerFragment(FragmentPagerAdapter adapter)
	{
		mAdapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.fragment_pager, container, false);
		Activity activity = getActivity();
		initFields(view);

        // we need *some* view to manage the context menu. Just make an empty one
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

		return view;
	}
	
	private void initFields(View view)
	{
        mPager = (ViewPager) view.findViewById(R.id.pager);
		// A null adapter leaves the pager empty.
		mPager.setAdapter(mAdapter);
	}

	public void setAdapter(FragmentPagerAdapter adapter)
	{
		// Stored for onCreateView, which may run later or again; a pager already shown takes it now.
		mAdapter = adapter;
		if (mPager != null)
			mPager.setAdapter(adapter);
	}
}
