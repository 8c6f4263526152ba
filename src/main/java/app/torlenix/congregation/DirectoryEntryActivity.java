/*
 * Shows one directory entry passed in through Intent extras and turns its fields into actions.
 * onCreate starts a geocoding request for the address, fills labelled text views and hides every
 * row whose value is empty. It also wires clicks to calls, texts or directions through
 * MainController. The geocode result arrives later in onGeocoded, which caches the first match in
 * mAddrLocation. The address click reads that cache, so directions open only after a lookup has
 * returned at least one match.
 */
package app.torlenix.congregation;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.congregation.controllers.MainController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.GeocodeListener;

import java.util.List;

public class DirectoryEntryActivity extends ActionBarActivity implements GeocodeListener {
	protected static final String TAG = DirectoryEntryActivity.class.getSimpleName();
	private TextView mName;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mCell;
	private TextView mHerCell;
	private ImageButton mCellSMS;
	private ImageButton mHerCellSMS;
	private TextView mChildren;
	private ImageView mPhoto;
	/**
	 * Geocoded location of the entry's address. It stays null until onGeocoded receives at least
	 * one match, and the address click handler checks it before starting directions.
	 */
	private Address mAddrLocation;
	private NetLibController mNetController;
	private MainController mController;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));
		
		mNetController = NetLibController.getInstance(this);
		mController = MainController.getInstance(this);

		// Any of these extras may be absent; TextUtils.isEmpty below treats null and "" alike, so
		// a missing extra hides its row. They are final so the click listeners can capture them.
		final String address = this.getIntent().getStringExtra("address");
		final String phone = this.getIntent().getStringExtra("phone");
		final String cell = this.getIntent().getStringExtra("cell");
		final String herCell = this.getIntent().getStringExtra("herCell");
		final String children = this.getIntent().getStringExtra("children");
		
		// get location of address
		mNetController.getAddressLocation(address, this);

		// onGeocoded only stores the Address and touches no view, so the lookup started above does
		// not depend on the views found below being set.
		setContentView(R.layout.activity_direntry);

		mName = (TextView)findViewById(R.id.dirName);
		mAddress = (TextView)findViewById(R.id.dirAddress);
		mPhone = (TextView)findViewById(R.id.dirPhone);
		mCell = (TextView)findViewById(R.id.dirCell);
		mHerCell = (TextView)findViewById(R.id.dirHerCell);
		mCellSMS = (ImageButton)findViewById(R.id.dirCellSMS);
		mHerCellSMS = (ImageButton)findViewById(R.id.dirHerCellSMS);
		mChildren = (TextView)findViewById(R.id.dirChildren);
		mPhoto = (ImageView)findViewById(R.id.dirPhoto);

		mName.setText(this.getIntent().getStringExtra("name"));
		
		// Each shown field becomes the string resource label, a space, then the value; an empty
		// value sets the view to GONE so the layout closes the gap.
		if (!TextUtils.isEmpty(address)) {
			mAddress.setText(getResources().getString(R.string.addressLabel) + " " + address);
		} else
			mAddress.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(phone)) {
			mPhone.setText(getResources().getString(R.string.phoneLabel) + " " + phone);
		} else
			mPhone.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(cell)) {
			mCell.setText(getResources().getString(R.string.cellLabel) + " " + cell);
		} else {
			// Without a cell number the matching SMS button is hidden as well, since it would text
			// the same missing number.
			mCell.setVisibility(View.GONE);
			mCellSMS.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(herCell)) {
			mHerCell.setText(getResources().getString(R.string.herCellLabel) + " " + herCell);
		} else {
			mHerCell.setVisibility(View.GONE);
			mHerCellSMS.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(children)) {
			mChildren.setText(getResources().getString(R.string.childrenLabel) + " " + children);
		} else
			mChildren.setVisibility(View.GONE);

		// set up OnClick Listeners
		mAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAddrLocation != null) {
					// The raw address string travels together with latitude and longitude as
					// double extras to DirectionsActivity.
					Intent i = new Intent(DirectoryEntryActivity.this, DirectionsActivity.class);
					i.putExtra("address", address);
					i.putExtra("lat", mAddrLocation.getLatitude());
					i.putExtra("lng", mAddrLocation.getLongitude());
					startActivity(i);
				} else {
					// refresh coordinates and notify user
					mNetController.getAddressLocation(address, DirectoryEntryActivity.this);
					// The toast is shown at once whatever the new lookup returns; a later tap uses
					// the cached location if onGeocoded has stored one by then.
					Toast.makeText(DirectoryEntryActivity.this, R.string.addrNotAvail, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each phone row hands its own captured number to MainController; the SMS buttons
				// below pass the same cell numbers to textPhone.
				mController.callPhone(phone);
			}
		});
		
		mCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.callPhone(cell);
			}
		});

		mHerCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.callPhone(herCell);
			}
		});

		mCellSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.textPhone(cell);
			}
		});

		mHerCellSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.textPhone(herCell);
			}
		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Up in the action bar, enabled in onCreate, returns to the parent activity through NavUtils;
	 * any other item goes to the superclass and its result is returned.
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

	/**
	 * Receives the lookup results from the net library; the isAddress flag is not read. A null or
	 * empty list leaves any earlier cached location in place, and with several matches only the
	 * first is kept.
	 */
	@Override
	public void onGeocoded(List<Address> addresses, boolean isAddress) {
		// cache the address information
		if ((addresses != null) && (addresses.size() > 0)) {
			mAddrLocation = addresses.get(0);
		}
	}
}
