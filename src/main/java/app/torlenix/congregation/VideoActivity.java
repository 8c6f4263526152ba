/*
 * Plays one video in a VideoView with standard media controls. The "url" extra, parsed as a Uri,
 * takes priority, and the "file" extra is used as a local path only when no url is given.
 */
package app.torlenix.congregation;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends ActionBarActivity {
	protected static final String TAG = VideoActivity.class.getSimpleName();
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));

		setContentView(R.layout.activity_web);

		final String url = this.getIntent().getStringExtra("url");
		final String filename = this.getIntent().getStringExtra("file");

		setContentView(R.layout.activity_video);

		mVideoView = (VideoView)findViewById(R.id.videoView);

		// A non-null url wins even if a file name was also passed.
		if (url != null)
			mVideoView.setVideoURI(Uri.parse(url));
		else
			mVideoView.setVideoPath(filename);

		// MediaController supplies play, pause and seek controls for the view, and requestFocus
		// lets the view take key input.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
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
}
