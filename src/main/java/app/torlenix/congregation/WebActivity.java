/*
 * Shows a feed item's HTML, or opens a plain link, in a WebView. onCreate reads the extras,
 * restores saved content, configures the WebView and calls loadWebView. With a feed name, the
 * current content is displayed at once. If a link exists and the network is up, NetLibController
 * also fetches it, and onDoneDownloadingUrlContent swaps in the fetched text and redraws.
 * onSaveInstanceState stores the latest content so a recreated activity shows it instead of the
 * intent's copy.
 */
package app.torlenix.congregation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.UrlContentInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebActivity extends ActionBarActivity implements UrlContentInterface {
	private static final int ITEM_SHARE = Menu.FIRST;
	protected static final String TAG = WebActivity.class.getSimpleName();
	private WebView mWebView;
	private String mGuid;
	private String mFeedName;
	private String mPubDate;
	private String mLink;
	private String mContent;
	private NetLibController mNetLib;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bar_background));

		setContentView(R.layout.activity_web);

		mGuid = getIntent().getStringExtra("guid");
		mFeedName = getIntent().getStringExtra("feedname");
		mPubDate = getIntent().getStringExtra("pubDate");
		mLink = getIntent().getStringExtra("link");
		mContent = getIntent().getStringExtra("content");
		// Trimmed so leading or trailing whitespace does not reach loadUrl or the fetch.
		if (!TextUtils.isEmpty(mLink))
			mLink = mLink.trim();

		// Restore content saved before recreation
		if (savedInstanceState != null) 
			mContent = savedInstanceState.getString("web_content", null);

		// Null or empty content, including a missing saved value, is replaced by a placeholder
		// message that stays until a download replaces it.
		if (TextUtils.isEmpty(mContent))
			mContent = "<b>Loading content.  Content will refresh automatically...</b>";

		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setBackgroundResource(R.drawable.background);
		
		WebSettings ws = mWebView.getSettings();
		
	    // setDisplayZoomControls needs API 11; the version check and the NewApi suppression keep
	    // older devices from calling it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        ws.setDisplayZoomControls(true);
	    }

		ws.setJavaScriptEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setBuiltInZoomControls(true);

		// These setters exist from API 16; they stop pages loaded from file URLs from reading
		// other files or other origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ws.setAllowFileAccessFromFileURLs(false);
			ws.setAllowUniversalAccessFromFileURLs(false);
		}

		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setPadding(0, 0, 0, 0);
		if (!TextUtils.isEmpty(mContent))
			mWebView.setBackgroundColor(Color.WHITE);

		mNetLib = NetLibController.getInstance(this);
		loadWebView();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("web_content", mContent);
        super.onSaveInstanceState(outState);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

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

	
	private void loadWebView() {
		String url = mLink;
		// Without a feed name the link is loaded as a page, and no content is injected and no
		// download starts.
		if (mFeedName == null) { 
			mWebView.loadUrl(mLink);
		} else {
			if (url != null) {
				if (mNetLib.isNetworkAvailable()) {
					// The current content is drawn before the request starts, so the view is not
					// blank while waiting.
					setContent();
					String ua = CongregationManager.get().getUserAgent();
					mNetLib.getUrlContent(url, ua, this);
				} else
					setContent();
				
			} else
				setContent();
		}
	}

	private void setContent() {
		// The asset base URL lets relative references in the HTML resolve to files under assets.
		mWebView.loadDataWithBaseURL("file:///android_asset/", mContent, "text/html", "utf-8", "null");
	}
	
	/**
	 * Reads assets/template.txt line by line and joins the lines with no separator, so line breaks
	 * are lost. On IOException the text read so far, possibly empty, is returned.
	 */
	public String getTemplate() {
		String template = "";
		try {
			InputStream is = getAssets().open("template.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				template = template + line;
			}
			reader.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return template;
	}

	@Override
	public void onUrlContentProgressUpdate(double percent) {
	}
	@Override
	public void onDoneDownloadingUrlContent(String url, String content) {
		mContent = content;
		setContent();
	}
}
