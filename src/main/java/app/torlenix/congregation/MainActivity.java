/*
 * Sets up the app's main screen from the configuration held by CongregationManager, building
 * either action-bar tabs or a navigation drawer whose entries open fragments for feeds, web pages,
 * PDFs, WordPress sites, directories, prayer feeds or weather. Both builders walk the same list of
 * available tabs, register a per-feed user mapping with Feed before any fragment exists, and pack
 * each tab's URL and settings into a Bundle that becomes the fragment's arguments. Push
 * notifications are started only when push values are configured, and their receivers then follow
 * resume and pause. The options menu offers a quick contact action that sends an email intent,
 * either at once, after a list-picking dialog, or after a password is entered and a contact list
 * is downloaded and split into BCC addresses.
 */
package app.torlenix.congregation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.torlenix.congregation.adapters.AudioFeedItemAdapter;
import app.torlenix.congregation.adapters.DirectoryAdapter;
import app.torlenix.congregation.adapters.DrawerAdapter;
import app.torlenix.congregation.adapters.DrawerEntry;
import app.torlenix.congregation.adapters.VideoFeedItemAdapter;
import app.torlenix.congregation.controllers.CongregationDialogListener;
import app.torlenix.congregation.controllers.CongregationInterface;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationQuickContact;
import app.torlenix.congregation.controllers.MainController;
import app.torlenix.congregation.fragments.ButtonsFragment;
import app.torlenix.congregation.fragments.CongregationDialogFragment;
import app.torlenix.congregation.fragments.DirectoryFeedFragment;
import app.torlenix.congregation.fragments.FeedFragment;
import app.torlenix.congregation.fragments.HomeFragment;
import app.torlenix.congregation.fragments.WebFragment;
import app.torlenix.congregation.fragments.iPrayed4UFragment;
import app.torlenix.congregation.providers.iPrayed4UFeed;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.controllers.NotificationsController;
import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.GetUrlContentTask;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.utils.WordPressFragment;
import app.torlenix.utils.WorldWeatherFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * Main controller for the Congregation App.
 * 
 * Supports navigation modes: 
 * <ul>
   <li>ActionBar.NAVIGATION_MODE_STANDARD: sets a navigation drawer for different sections </li>
   <li>ActionBar.NAVIGATION_MODE_TABS: sets tabs for different sections </li>
 </ul>
 * 
 */
public class MainActivity extends ActionBarActivity 
    implements DownloadInterface, XmlRpcResultInterface, UrlContentInterface,
               CongregationDialogListener
{
    protected static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * Bundle key under which onSaveInstanceState stores the selected navigation index; onCreate
     * reads it back only when the action bar is in tab mode.
     */
    public static String ACTIVE_TAB = "activeTab";
    
    private NetLibController mNetController;
    private MainController mController;
    private NotificationsController mNotifController;
    /**
     * Push configuration read in onCreate; null means push is off, and every notification call in
     * the lifecycle methods below is then skipped.
     */
    private HashMap<String, String> pushWooshMap = null;
    /**
     * Kept so the refresh item can be reached after the menu is built; it is added hidden and
     * selecting it does nothing.
     */
    private MenuItem mRefresh;
    // quick contact details
    private CongregationQuickContact quickContactDetails = null;
    
    /**
     * Options menu ids, matched in onOptionsItemSelected alongside android.R.id.home.
     */
    private static final int ITEM_REFRESH = 0;
    private static final int ITEM_QUICK_CONTACT = 1;
    /**
     * The drawer views and toggle are assigned only in standard (drawer) mode and stay null in tab
     * mode, which is why onPostCreate and onConfigurationChanged check the toggle for null.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Drawer entries in display order; an entry's index is the position that selectItem receives,
     * and Home is added first so it is position 0.
     */
    private ArrayList<DrawerEntry> mDrawerList;
    private int mPosition = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Read before the options menu is created, because onCreateOptionsMenu decides from it
        // whether to add the Quick Contact item.
        quickContactDetails = CongregationManager.get().getQuickContactDetails();
        
        super.onCreate( savedInstanceState );
        
        // The configured navigation mode decides below whether tabs or a drawer are built, and it
        // is read again in onOptionsItemSelected.
        int navMode = CongregationManager.get().getNavigationMode();
        ActionBar actionBar = getSupportActionBar();
        
        actionBar.setBackgroundDrawable( getResources().getDrawable( R.drawable.bar_background ) );
        actionBar.setDisplayShowHomeEnabled( true );
        actionBar.setNavigationMode( navMode );
        
        // network controller
        mNetController = NetLibController.getInstance( this );
        
        // main controller and loader
        mController = MainController.getInstance( this );
        
        // notifications/push notifications
        mNotifController = new NotificationsController( this, mController );
        pushWooshMap = CongregationManager.get().getPushWooshValues();
    
        // Push starts only when a push map exists; its APP_ID and SENDER_ID entries are handed to
        // the notifications controller.
        if (pushWooshMap != null) {
            mNotifController.registerReceivers();
            mNotifController.start( pushWooshMap.get("APP_ID"), pushWooshMap.get("SENDER_ID") );
        }
        // main view
        setContentView( R.layout.activity_main );
        
        // The content layout is set before either builder runs, because setupDrawer looks up the
        // list view and drawer layout inside it.
        if (navMode == ActionBar.NAVIGATION_MODE_TABS) {
            createTabs(getSupportActionBar());
        } else if (navMode == ActionBar.NAVIGATION_MODE_STANDARD) {
            // The list has to exist before createDrawerList appends to it and before setupDrawer
            // hands it to the adapter.
            mDrawerList = new ArrayList<DrawerEntry>();
            
            createDrawerList(actionBar);
            // the home button opens and closes the drawer (onOptionsItemSelected)
            actionBar.setDisplayHomeAsUpEnabled(true);
            // setupDrawer must run before selectItem(0) below, which reads the entry through the
            // list view's adapter and closes the drawer layout.
            setupDrawer();
        }

        // set active tab/item from last save state
        if ( savedInstanceState != null ) {
            // Only the tab selection is restored. In drawer mode the saved index is ignored.
            if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                // Restores the tab index written by onSaveInstanceState, so a rotation keeps the
                // same tab showing.
                actionBar.setSelectedNavigationItem(savedInstanceState.getInt( ACTIVE_TAB ));
            }
        } else if (navMode == ActionBar.NAVIGATION_MODE_STANDARD) {
            // a fresh start in drawer mode shows the first entry, Home
            selectItem(0);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the activity state is restored makes the toggle icon match whether the
        // drawer is open or closed.
        super.onPostCreate(savedInstanceState);
        
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            // Lets the toggle refresh its indicator for the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        
        if (pushWooshMap != null) {
            // While push is configured, receivers are registered on each resume and unregistered
            // on each pause.
            mNotifController.registerReceivers();
        }
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
        if (pushWooshMap != null) {
            mNotifController.unregisterReceivers();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        
        if (pushWooshMap != null) {
            // Intents delivered to the running activity reach the notifications controller only
            // when push is configured.
            mNotifController.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) 
    {
        // Saves the current navigation index under ACTIVE_TAB before the superclass saves the rest
        // of the state.
        outState.putInt( ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex() );
        
        super.onSaveInstanceState( outState );
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // add refresh button
        mRefresh = menu.add(0, ITEM_REFRESH, 0, "Refresh");
        
        // add quick contact option?
        if (quickContactDetails != null) {
            // Quick Contact is offered only when CongregationManager supplied contact details.
            menu.add(0, ITEM_QUICK_CONTACT, 0, "Quick Contact");
        }
        
        // hide the refresh item
        mRefresh.setVisible( false );
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = true;
        
        switch (item.getItemId()) {
            // Without a password, the list picker is shown when contact lists are available,
            // otherwise the email intent starts at once with no BCC list; with a password, a
            // dialog fragment asks for it first.
            case ITEM_QUICK_CONTACT:
                if (quickContactDetails != null) {
                    if (TextUtils.isEmpty(quickContactDetails.password)) {
                        if (quickContactDetails.availableLists != null &&
                                quickContactDetails.availableLists.size() > 0) {
                            showDialog(MainController.DIALOG_PICK_QUICK_CONTACT_LIST);
                        } else {
                            startQuickContactIntent(null);
                        }       
                    } else {
                        // show dialog to input password
                        Bundle args = new Bundle();
                        // The id tells the dialog fragment which dialog to build; retaining the
                        // instance keeps the fragment alive across configuration changes such as
                        // rotation.
                        args.putInt("id", CongregationDialogFragment.DIALOG_QUICK_CONTACT);
                        
                        CongregationDialogFragment frag = new CongregationDialogFragment();
                        frag.setArguments(args);
                        frag.setRetainInstance(true);

                        frag.show(getSupportFragmentManager(), "quick-contact");
                    }
                }
                
                break;
            case ITEM_REFRESH:
                break;
            // In drawer mode the home button opens or closes the drawer; in tab mode nothing is
            // toggled.
            case android.R.id.home:
                //open or close the drawerContent
                int navMode = CongregationManager.get().getNavigationMode();
                
                if (navMode == ActionBar.NAVIGATION_MODE_STANDARD) {
                    if (drawerLayout.isDrawerOpen(drawerList)) {
                        drawerLayout.closeDrawer(drawerList);
                    } else {
                        drawerLayout.openDrawer(drawerList);
                    }
                }
                
                // The superclass result is still returned for home, even after the drawer has been
                // toggled.
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        
        return result;
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent from the contact details' subject and message, with
     * the configured address as recipient and an optional BCC list; passing null means no BCC.
     * When neither an address nor a BCC list exists it logs an error but still starts the send
     * activity with no recipients.
     */
    private void startQuickContactIntent( String[] BCCList )
    {
        Intent i = new Intent( Intent.ACTION_SEND );  
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, quickContactDetails.subject);
        i.putExtra(Intent.EXTRA_TEXT   , quickContactDetails.message);
        
        // set the email address
        if (!TextUtils.isEmpty( quickContactDetails.email )) {
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {quickContactDetails.email});
        } else if (BCCList == null) {
            Log.e(TAG, "No email or bcc list specified for quick contact option!");
        }
        
        // if a list of bcc exist, use that
        if (BCCList != null) {
            // BCC addresses are added on top of the direct address when both exist.
            i.putExtra(Intent.EXTRA_BCC, BCCList );
        }
        
        startActivity(i);        
    }
    
    @Override
    protected Dialog onCreateDialog( int id, Bundle args ) 
    {
        Dialog dlog = null;
        
        // Only these two managed dialog ids are handled; any other id returns null.
        switch (id) {
        case MainController.DIALOG_NO_NETWORK:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.noNetworkTitle)
                   .setMessage(R.string.noNetworkMessage)
                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.dismiss();  
                       }
                   })
                   .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                       // Retry closes the dialog only once the network is available again;
                       // otherwise the dialog stays up.
                       public void onClick(DialogInterface dialog, int id) {
                           if (mNetController.isNetworkAvailable()) {
                               dialog.dismiss();
                           }
                       }
                   });
        
            dlog = builder.create();
            break;
        case MainController.DIALOG_PICK_QUICK_CONTACT_LIST:
            // The activity serves as both context and listener for the list-picking dialog.
            dlog = CongregationDialogFragment.pickList(this, quickContactDetails, this);
            break;
        }
        
        return dlog;
    }
    
    @Override
    protected void onPrepareDialog( int id, Dialog dialog, Bundle args ) 
    {
        switch (id) {
        case MainController.DIALOG_NO_NETWORK:
            // Removing the managed dialog drops its cached instance, so the next showDialog for
            // this id builds a new one through onCreateDialog.
            removeDialog(MainController.DIALOG_NO_NETWORK);
            break;
        }
    }
 
    private void createDrawerList(ActionBar actionBar) {
        // Home goes in first so it sits at position 0, the entry onCreate selects on a fresh
        // start.
        mDrawerList.add(makeDrawerEntry(R.string.mainHome, R.drawable.drawer_home, 
            HomeFragment.class, null, true));
        
        // add the actual tabs
        ArrayList<Integer> tabList = CongregationManager.get().getAvailableTabs();
        
        // Each available tab number is a string resource id that also keys getTabContent, which
        // pairs the tab's content string (the URL for most types) with its type.
        for (Integer tabNum : tabList) {
            Pair<String,CongregationInterface.TabType> tabInfo = CongregationManager.get().getTabContent( tabNum );
            // getString resolves the number as a string resource; the fallback only covers empty
            // text, so an empty resource with id 42 becomes "Tab 42", while an unknown id throws
            // Resources.NotFoundException.
            String tabName = getResources().getString( tabNum );
            
            if (TextUtils.isEmpty(tabName)) {
                tabName = "Tab " + tabNum.toString();
            }
            
            Bundle bundle = new Bundle();            
            
            // Tabs with no content are logged and skipped, so they leave no gap in the drawer
            // positions.
            if (tabInfo == null) {
                Log.d(TAG, "Tab is null for " + tabNum);
                continue;
            }
            
            String feedName;
            
            switch (tabInfo.second) {
            case FEED_URL:
            case AUDIO_FEED:
            case VIDEO_FEED:
                // set the user mapping for the feed/cache
                feedName = tabInfo.second.toString() + "_" + tabName;  
                
                // The same feed name is registered with Feed.setUserMapping and passed as the
                // "feed" argument, so the mapping is in place before the fragment loads; FEED_URL
                // tabs get a name but no mapping.
                if (tabInfo.second == CongregationInterface.TabType.AUDIO_FEED) {
                    Feed.setUserMapping(feedName, AudioFeedItemAdapter.getUserMapping());
                } else if (tabInfo.second == CongregationInterface.TabType.VIDEO_FEED) {
                    Feed.setUserMapping(feedName, VideoFeedItemAdapter.getUserMapping());
                }
                    
                // All three feed kinds share FeedFragment, which receives the tab type to tell
                // them apart.
                bundle.putSerializable("tabType", tabInfo.second);
                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);
             
                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_av, 
                        FeedFragment.class, bundle, true));
                break;
            case WEB_URL:
                bundle.putString("url", tabInfo.first);
                
                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_web, 
                        WebFragment.class, bundle, true));
                break;
            case WORDPRESS:
                bundle.putString("url", tabInfo.first);
                
                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_web, 
                        WordPressFragment.class, bundle, true));
                break;
            case PDF:
                bundle.putString("url", tabInfo.first);
                // PDFs reuse WebFragment, marked through the isPDF argument.
                bundle.putBoolean("isPDF", true);
                
                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_document, 
                        WebFragment.class, bundle, true));
                break;
            case DIRECTORY_FEED:
                // set the user mapping for the feed/cache
                feedName = "dir_" + tabName;
                // Directory feeds use a fixed prefix instead of the type name, so a tab named
                // Staff maps to dir_Staff.
                Feed.setUserMapping(feedName, DirectoryAdapter.getUserMapping());

                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);

                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_directory, 
                        DirectoryFeedFragment.class, bundle, true));
                break;
            case IPRAYED4U:
                // set the user mapping for the feed/cache
                feedName = tabInfo.second.toString() + "_" + tabName;  
                Feed.setUserMapping(feedName, iPrayed4UFeed.getUserMapping());
                
                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);
            
                mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_av, 
                        iPrayed4UFragment.class, bundle, true));
                break;
            case WEATHER:
                // Weather appears only when the WEATHER feature is enabled; otherwise the tab is
                // dropped without any log line.
                if (CongregationManager.get().hasFeature(CongregationInterface.CongregationFeatures.WEATHER)) {
                    Pair<String, LatLng> location = CongregationManager.get().getCongregationLocation();
                    Pair<String, String> wwData = CongregationManager.get().getWorldWeatherData();
                    
                    // Coordinates and the weather query and key are added only when present, so
                    // the fragment may receive a bundle holding just the user agent.
                    if (location != null) {
                        bundle.putDouble("lat", location.second.latitude);
                        bundle.putDouble("lng", location.second.longitude);
                    }
                    
                    if (wwData != null) {
                        bundle.putString("query", wwData.first);
                        bundle.putString("key", wwData.second);
                    }
                   
                    bundle.putString("userAgent", CongregationManager.get().getUserAgent());
                    
                    mDrawerList.add(makeDrawerEntry(tabName, R.drawable.drawer_weather,
                            WorldWeatherFragment.class, bundle, true ));
                }
                break;
                
            default:
                // Drawer mode has no BUTTONS case, so such tabs are logged as unsupported here and
                // show up only in tab mode.
                Log.d(TAG, "Tab " + tabNum + ": " + tabInfo.second.toString() + " is not supported");
                break;
            }
        }
    }
    
    /**
     * Create the tabs from our tab file
     */
    private void createTabs( ActionBar actionBar ) 
    {
        // default to tab style
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // add the Home
        actionBar.addTab( actionBar.newTab()
            .setText( "Home" )
            .setTabListener( new TabListener<HomeFragment>(
                this, "Home", HomeFragment.class ) ) );  
        
        // add the actual tabs
        ArrayList<Integer> tabList = CongregationManager.get().getAvailableTabs();
        
        // Mirrors createDrawerList case for case, but each entry becomes an action-bar tab whose
        // TabListener creates the fragment on first selection; Home was added first, and the first
        // tab added becomes the selected one.
        for (Integer tabNum : tabList) {
            Pair<String,CongregationInterface.TabType> tabInfo = CongregationManager.get().getTabContent( tabNum );
            String tabName = getResources().getString( tabNum );
            
            if (TextUtils.isEmpty(tabName)) {
                tabName = "Tab " + tabNum.toString();
            }
            
            Bundle bundle = new Bundle();            
            
            if (tabInfo == null) {
                Log.d(TAG, "Tab is null for " + tabNum);
                continue;
            }
            
            String feedName;
            
            switch (tabInfo.second) {
            case FEED_URL:
            case AUDIO_FEED:
            case VIDEO_FEED:
                // set the user mapping for the feed/cache
                feedName = tabInfo.second.toString() + "_" + tabName;  
                
                if (tabInfo.second == CongregationInterface.TabType.AUDIO_FEED) {
                    Feed.setUserMapping(feedName, AudioFeedItemAdapter.getUserMapping());
                } else if (tabInfo.second == CongregationInterface.TabType.VIDEO_FEED) {
                    Feed.setUserMapping(feedName, VideoFeedItemAdapter.getUserMapping());
                }
                    
                bundle.putSerializable("tabType", tabInfo.second);
                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);
             
                // Tab names double as fragment tags in TabListener, so each name needs to be
                // unique for a listener to find only its own fragment after a restore.
                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<FeedFragment>(
                         this, tabName, FeedFragment.class, bundle ) ) );
                break;
            case WEB_URL:
                bundle.putString("url", tabInfo.first);
             
                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<WebFragment>(
                         this, tabName, WebFragment.class, bundle ) ) );
                break;
            case WORDPRESS:
                bundle.putString("url", tabInfo.first);
             
                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<WordPressFragment>(
                         this, tabName, WordPressFragment.class, bundle ) ) );
                break;
            case PDF:
                bundle.putString("url", tabInfo.first);
                bundle.putBoolean("isPDF", true);
             
                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<WebFragment>(
                         this, tabName, WebFragment.class, bundle ) ) );
                break;
            case DIRECTORY_FEED:
                // set the user mapping for the feed/cache
                feedName = "dir_" + tabName;
                Feed.setUserMapping(feedName, DirectoryAdapter.getUserMapping());

                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);

                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<DirectoryFeedFragment>(
                         this, tabName, DirectoryFeedFragment.class, bundle ) ) );
                break;
            case IPRAYED4U:
                // set the user mapping for the feed/cache
                feedName = tabInfo.second.toString() + "_" + tabName;  
                Feed.setUserMapping(feedName, iPrayed4UFeed.getUserMapping());
                
                bundle.putString("feed", feedName);
                bundle.putString("url", tabInfo.first);
            
                actionBar.addTab( actionBar.newTab().setText( tabName )
                     .setTabListener( new TabListener<iPrayed4UFragment>(
                         this, tabName, iPrayed4UFragment.class, bundle ) ) );
                break;
            case WEATHER:
                if (CongregationManager.get().hasFeature(CongregationInterface.CongregationFeatures.WEATHER)) {
                    Pair<String,LatLng> location = CongregationManager.get().getCongregationLocation();
                    Pair<String,String> wwData = CongregationManager.get().getWorldWeatherData();
                    
                    if (location != null) {
                        bundle.putDouble("lat", location.second.latitude);
                        bundle.putDouble("lng", location.second.longitude);
                    }
                    
                    if (wwData != null) {
                        bundle.putString("query", wwData.first);
                        bundle.putString("key", wwData.second);
                    }
                   
                    bundle.putString("userAgent", CongregationManager.get().getUserAgent());
                    
                    actionBar.addTab( actionBar.newTab().setText( tabName )
                        .setTabListener( new TabListener<WorldWeatherFragment>(
                             this, tabName, WorldWeatherFragment.class, bundle ) ) );
                }
                break;
            case BUTTONS:
                // BUTTONS tabs carry a number as their content string; Integer.valueOf throws
                // NumberFormatException when that string is not numeric.
                bundle.putInt( "whichTab", Integer.valueOf(tabInfo.first) );
 
                actionBar.addTab( actionBar.newTab().setText( tabName )
                    .setTabListener( new TabListener<ButtonsFragment>(
                        this, tabName, ButtonsFragment.class, bundle ) ) );
                break;
            default:
                Log.d(TAG, "Tab " + tabNum + ": " + tabInfo.second.toString() + " is not supported");
                break;
            }
        }
    }
    
    private void setupDrawer() {
        // set up the drawer's list view with items and click listener
        DrawerAdapter adapter = new DrawerAdapter(this, R.layout.drawer_list_item, mDrawerList);
        // The list view comes from the layout set in onCreate and is filled from mDrawerList
        // through DrawerAdapter.
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(adapter);
        // A tap shows the chosen entry and closes the drawer; drawerLayout is assigned just below,
        // before any tap can arrive.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);

                drawerLayout.closeDrawer(drawerList);
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the drawerContent and the action bar app icon
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle drives the action-bar drawer icon and, once passed to setDrawerListener,
        // hears every open and close of the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, // nav
                                                                     // drawerContent
                                                                     // object
                R.drawable.ic_drawer, // nav drawerContent image to replace
                                      // 'Up' caret
                R.string.drawer_open, // "open drawerContent"
                                      // description for
                                      // accessibility
                R.string.drawer_close // "close drawerContent"
                                      // description for
                                      // accessibility
        ) {
            public void onDrawerClosed(View view) {
                // Invalidating on open and close makes the support library call
                // onCreateOptionsMenu again, rebuilding the menu items.
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void selectItem(int position) {
        // An entry's runnable, when set, takes priority over its class. A class extending Activity
        // is started with a plain intent, so the entry's args are not passed; any other class is
        // created by reflection as a support Fragment and shown in the main content area, and a
        // null class only shows a toast.
        DrawerEntry entry = (DrawerEntry) drawerList.getAdapter().getItem(position);
        
        if (entry != null) {
            if (entry.runnable != null) {
                entry.runnable.run();
                mPosition = position;
            } else {
                Class<?> clazz = entry.activity;
                
                if (clazz == null) {
                    Toast.makeText(this, R.string.cannotStartFragment, Toast.LENGTH_SHORT).show();
                } else {
                    if (Activity.class.isAssignableFrom(clazz)) {
                        Intent i = new Intent(this, clazz);
                        startActivity(i);
                    } else {
                        Fragment fragment = null;
                        try {
                            // newInstance needs an accessible no-argument constructor; when
                            // creation fails the stack trace is printed and the current screen
                            // stays as it is.
                            fragment = (Fragment) clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        
                        if (fragment != null) {
                            mPosition = position;
                            setFragment(position, entry, fragment);
                        }
                    }
                }
            }
        }
    }
    
    private void setFragment(int position, DrawerEntry entry, Fragment fragment) {
        // Arguments are set before the transaction, with an empty bundle when the entry has none,
        // so getArguments is never null for these fragments.
        fragment.setArguments(entry.args != null ? entry.args : new Bundle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment was in main_content, so each selection builds a new
        // fragment rather than reusing one; tab mode uses android.R.id.content instead.
        fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
        // Checking the row and setting the subtitle keep the drawer highlight and action-bar
        // subtitle in step with the shown entry.
        drawerList.setItemChecked(position, true);
        getSupportActionBar().setSubtitle(entry.title);        
        drawerLayout.closeDrawer(drawerList);
    }
    
    /**
     * Four overloads build entries: an int title is resolved with getString while a String is used
     * as is, and a Runnable entry has no class while a class entry has no runnable, which is how
     * selectItem tells them apart. Runnable entries leave args unset.
     */
    private DrawerEntry makeDrawerEntry(int id, Integer icon, Runnable runnable, 
            boolean enabled) {
        DrawerEntry entry = new DrawerEntry();
        
        entry.imagePath = null;
        entry.title = getString(id);
        entry.icon = icon;
        entry.activity = null;
        entry.runnable = runnable;
        entry.enabled = enabled;

        return entry;
    }
    
    /**
     * Class entry with a resource title; args may be null, which setFragment turns into an empty
     * bundle.
     */
    private DrawerEntry makeDrawerEntry(int id, Integer icon, Class activity, 
            Bundle args, boolean enabled) {
        DrawerEntry entry = new DrawerEntry();
        
        entry.imagePath = null;
        entry.title = getString(id);
        entry.icon = icon;
        entry.activity = activity;
        entry.runnable = null;
        entry.enabled = enabled;
        entry.args = args;

        return entry;
    }
    
    /**
     * Runnable entry whose title string is used without lookup.
     */
    private DrawerEntry makeDrawerEntry(String title, Integer icon, Runnable runnable, 
            boolean enabled) {
        DrawerEntry entry = new DrawerEntry();
        
        entry.imagePath = null;
        entry.title = title;
        entry.icon = icon;
        entry.activity = null;
        entry.runnable = runnable;
        entry.enabled = enabled;

        return entry;
    }
    
    /**
     * Class entry with a literal title, the form both builders use for configured tabs.
     */
    private DrawerEntry makeDrawerEntry(String title, Integer icon, Class activity, 
            Bundle args, boolean enabled) {
        DrawerEntry entry = new DrawerEntry();
        
        entry.imagePath = null;
        entry.title = title;
        entry.icon = icon;
        entry.activity = activity;
        entry.runnable = null;
        entry.enabled = enabled;
        entry.args = args;

        return entry;
    }
    
    //
    // DownloadInterface
    //
    
    @Override
    public void onDownloadProgressUpdate( double percent )
    {}

    /**
     * Download callbacks are accepted for the interface but ignored.
     */
    @Override
    public void onDoneDownloadingFeed( String feed, Boolean result, int itemSaved ) 
    {}
    
    @Override
    public void onDoneDownloading( String url, Boolean result ) 
    {}
    
    //
    // XmlRpcResultInterface
    //
    @Override
    public void onRpcDone( String method, int status, XmlRpcResponseObject response )
    {
        // RPC results are only logged together with their status.
        Log.d(TAG, "XmlRpc " + method + " gave status: " + status);
    }
    
    //
    // UrlContentInterface
    //
    @Override
    public void onUrlContentProgressUpdate( double percent )
    {
        
    }
    /**
     * Receives the downloaded contact list; each line becomes one BCC address, so three lines
     * ending in a newline give three entries because split drops trailing empty strings. Null or
     * empty content shows a toast and no intent is started.
     */
    @Override
    public void onDoneDownloadingUrlContent( String url, String content )
    {
        if (!TextUtils.isEmpty(content)) {
            String[] BCCList = content.split("\n");
            
            startQuickContactIntent(BCCList);
        } else {
            Toast.makeText(this, R.string.cannotGetContactList, Toast.LENGTH_SHORT).show();
        }
    }

    //
    // Tab listener attaching and detaching the tab fragments

    public class TabListener<T extends Fragment> implements ActionBar.TabListener
    {
        protected final ActionBarActivity mActivity;
        protected final String mTag;
        protected final Class<T> mClass;
        protected final Bundle mArgs;
        /**
         * Created on first selection or found by tag after a restore; it is kept across unselect
         * so reselecting reattaches the same instance.
         */
        protected Fragment mFragment;
    
        public TabListener(ActionBarActivity activity, String tag, Class<T> clz) 
        {
            // Tabs without arguments, such as Home, pass null args.
            this(activity, tag, clz, null);
        }
    
        public TabListener(ActionBarActivity activity, String tag, Class<T> clz, Bundle args) 
        {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            mArgs = args;
    
            // check to see if we already have a fragment for this tab, probably
            // from a previously saved state.  If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
            // A fragment restored under this tag starts out detached, matching a tab that is not
            // yet shown; onTabSelected reattaches it.
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.detach(mFragment);
                ft.commit();
            }
        }
    
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
        {
            if (mFragment == null) 
            {
                // Fragment.instantiate needs the class name and a public no-argument constructor;
                // the fragment is added under its tag so a later listener can find it by that tag.
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
                if (ft != null) {
                    ft.add(android.R.id.content, mFragment, mTag);
                }
            } 
            else 
            {
                if (ft != null) {
                    ft.attach(mFragment);
                }
            }
        }
    
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
        {
            // Detaching keeps the fragment instance but tears down its view; the action bar
            // supplies and commits the transaction.
            if (mFragment != null && ft != null) {
                ft.detach(mFragment);
            }
        }
    
        /**
         * Reselecting the tab already shown does nothing.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
        {
        }
    }

    /**
     * Receives a password through CongregationDialogListener and, only when the network is up,
     * starts GetUrlContentTask with it, passing this activity, whose onDoneDownloadingUrlContent
     * turns the text into a BCC list; without a network it only shows a toast.
     */
    @Override
    public void onDone( String password ) 
    {
        NetLibController nlc = NetLibController.getInstance(this);
        
        if (nlc.isNetworkAvailable()) {
            Toast.makeText(this, R.string.gettingList, Toast.LENGTH_LONG).show();
            GetUrlContentTask contentTask = new GetUrlContentTask(this, password, this);
            contentTask.execute();
        } else {
            Toast.makeText(this, R.string.noNetworkForQuickList, Toast.LENGTH_SHORT).show();
        }
    }
}
