package app.torlenix.congregation.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list of e-mail addresses; tapping one starts a mail to it.
 */
public class EmailListFragment extends ListFragment {

	/**
	 * A plain list: its adapter is set before it shows, so no progress spinner is needed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String address = (String) getListAdapter().getItem(position);
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}
}
