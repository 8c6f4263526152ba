/*
 * Shows a single web page or PDF in an embedded WebView, driven by the "url" and "isPDF" fragment
 * arguments. onCreateView reads those arguments into mLink, mIsPDF and mUrl and configures the
 * WebView. It loads mUrl only when the network is available, and otherwise asks the activity for
 * its no-network dialog. For PDFs the page loaded is the Google Drive viewer wrapping the link,
 * and the options menu adds an item that hands the raw link to another installed app instead.
 */
package app.torlenix.congregation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.netlib.controllers.NetLibController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class WebFragment extends Fragment {
    public static final String TAG = WebFragment.class.getSimpleName();

    private WebView mWebView = null;
    private NetLibController mNetController = null;
    private String mLink = null;
    private String mUrl = null;
    private boolean mIsPDF = false;
    /**
     * Menu item id for the external PDF action; onOptionsItemSelected matches on it.
     */
    private static final int ITEM_PDF = 100;

    public WebFragment() {
    }
    
    public static WebFragment newInstance() {
        WebFragment fragment = new WebFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        Activity activity = getActivity();

        // Must run before the load below, since it is what sets mUrl.
        getWebArguments();

        mWebView = (WebView) view.findViewById(R.id.webView);
        initWebView();
        // validate url has network connection
        mNetController = NetLibController.getInstance(activity);
        if (mNetController.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.loadingContent, Toast.LENGTH_SHORT)
                .show();
            Log.d(TAG, "Loading url: " + mUrl);
            mWebView.loadUrl(mUrl);
        } else {
            getActivity().showDialog(MainController.DIALOG_NO_NETWORK);
        }

        // create a dumb view for the Context menu.  We need something to show the context menu from
        View viewMenu = new View(activity);
        registerForContextMenu(viewMenu);

        return view;
    }

    /**
     * Derives mUrl from the arguments. The link is trimmed, then for PDFs URL-encoded, so
     * characters such as ':' and '/' become %3A and %2F and the whole link travels as one value of
     * the viewer's url parameter. Non-PDF links are loaded as given. mLink keeps the trimmed,
     * unencoded form for the external viewer.
     */
    private void getWebArguments() {
        mLink = getArguments().getString("url");
        mIsPDF = getArguments().getBoolean("isPDF", false);
        if (!TextUtils.isEmpty(mLink)) {
            mLink = mLink.trim();
        }
        // Starts as the raw link so that, if encoding throws, the PDF branch still builds a viewer
        // URL from the unencoded text.
        String encodedUrl = mLink;
        try {
            encodedUrl = URLEncoder.encode(mLink, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Link: " + mLink);
        if (mIsPDF) {
            mUrl = "https://drive.google.com/viewer?url=" + encodedUrl;
        } else {
            mUrl = mLink;
        }
        Log.d(TAG, "Url: " + mUrl);
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initWebView() {
        // setLayerType exists only from Honeycomb on, hence the version check; below that the view
        // keeps its default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // enable JavaScript support.  Default is false
        WebSettings ws = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // honeycomb only
            ws.setDisplayZoomControls(true);
        }
        ws.setJavaScriptEnabled(true);
        // this setting allows Flash to load
        // valid values:  on, off, on_demand
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setBuiltInZoomControls(true);

        // With a WebViewClient set, clicked links load inside this WebView rather than being
        // handed to a browser, and the WebChromeClient lets pages use features such as JavaScript
        // dialogs.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setPadding(0, 0, 0, 0);   // make sure the padding renders as 0
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, so the PDF item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only PDF tabs get the item; the flag comes from the arguments read in getWebArguments.
        if (mIsPDF) {
            menu.add(Menu.NONE, ITEM_PDF, Menu.NONE, "View PDF Externally");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the PDF action counts as handled even when no viewer could be opened;
        // other ids fall through to the superclass result.
        boolean returnVal = true;
        switch(item.getItemId()) {
            case ITEM_PDF:
                if (!TextUtils.isEmpty(mLink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uses mLink, not mUrl, so the external app receives the PDF address itself
                    // rather than the web viewer page, and the MIME type limits matching to PDF
                    // handlers.
                    intent.setDataAndType(Uri.parse(mLink), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The query only logs which activities can take the intent; it does not pick
                    // one or stop the launch when the list is empty.
                    List<ResolveInfo> list = getActivity()
                        .getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo thisAppInfo : list) {
                        if (thisAppInfo.activityInfo != null) {
                            Log.d(TAG, thisAppInfo.activityInfo.name + " -> "
                                    + thisAppInfo.activityInfo.packageName);
                        }
                    }
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "Could not start app for PDF viewing...");
                        Toast.makeText(getActivity(), R.string.cantShowLink, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.cantShowLink, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
