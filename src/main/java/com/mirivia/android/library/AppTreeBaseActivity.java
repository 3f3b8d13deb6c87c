/*
 * Supplies the shared behaviour of the app's screens. onCreate prepares fonts, preferences, the
 * image cache and the global configuration store, rebuilding the store from the database when the
 * process was restarted after a first load. onResume locks orientation and may hand control to
 * LauncherActivity when the replication interval has passed or the app version changed. The
 * toolbar, options menu and swipe drawers follow string resources such as SWIPE_MENU, where "0"
 * means no drawers and "2" adds the left navigation list. Menu clicks are routed by item title.
 * Row-selection helpers choose between detail screens, a contact dialog and web links, and
 * openLink downloads PDF links through the DownloadFile task before falling back to an in-app
 * viewer or the external browser.
 */
package com.mirivia.android.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.CustomTypefaceSpan;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.activity.AboutUsActivity;
import com.mirivia.app.activity.CategoryListActivity;
import com.mirivia.app.activity.ContactDialogActivity;
import com.mirivia.app.activity.ContactUs;
import com.mirivia.app.activity.DirectoryDetailActivity;
import com.mirivia.app.activity.DirectoryListActivity;
import com.mirivia.app.activity.EventDateListActivity;
import com.mirivia.app.activity.EventDetailActivity;
import com.mirivia.app.activity.EventListActivity;
import com.mirivia.app.activity.FiltersActivity;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.app.activity.MessagesListActivity;
import com.mirivia.app.activity.NewsDetailActivity;
import com.mirivia.app.activity.NewsListActivity;
import com.mirivia.app.activity.NotificationActivity;
import com.mirivia.app.activity.SecurityLoginActivity;
import com.mirivia.app.activity.SecurityRegisterActivity;
import com.mirivia.app.activity.SecurityResetActivity;
import com.mirivia.app.activity.ServiceDetailActivity;
import com.mirivia.app.activity.ServiceListActivity;
import com.mirivia.app.activity.SettingsActivity;
import com.mirivia.app.activity.SocialFeedActivity;
import com.mirivia.app.activity.WebViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the base activity for all the modules/activities within the app.
 **/
public class AppTreeBaseActivity extends AppCompatActivity {

    /**
     * Log tag for every message written through sop().
     */
    protected static final String TAG = "APPTREE LIBRARY";

    /**
     * Gates sop(): when false, debug messages are dropped instead of being logged as warnings.
     */
    protected boolean isDebugEnabled = true;
    /**
     * Background colour chosen by setBgAndFgColors from the global storage for a priority; 0 until
     * that method runs.
     */
    protected int bgColor;
    /**
     * Text colour paired with bgColor and filled by the same setBgAndFgColors call.
     */
    protected int fontColor;

    /**
     * True only when REQUEST_METHOD is "ADV". In handleNavigationClick it makes rows whose target
     * is not "A" pass their desc on as a category filter.
     */
    protected boolean isAdvRequest = false;

    /**
     * Assigned in onCreate from PreferenceData, so every method that reads it assumes onCreate has
     * already run.
     */
    protected SharedPreferences pref;
    /**
     * Created in onCreate. It supplies cached background bitmaps and the image folder passed to
     * web views.
     */
    protected ImageCacheManager imageCache;

    private boolean updateSuccessfull = false;
    /**
     * Opened and closed around each database read in this class. getBackButtonDrawable closes it
     * only when it opened it itself, so an instance a subclass left open stays open.
     */
    protected DataSource dataSource = null;

    // Action Bar
    private boolean hasActionBar = true;
    /**
     * Read by initialiseToolbar and onCreateOptionsMenu to show or hide the Up arrow; change it
     * through enableUpNavigation() before either runs.
     */
    private boolean enableUpNavigation = true;
    /**
     * Adds the HOME action in onCreateOptionsMenu, but only when SWIPE_MENU is "0"; with drawers
     * the flag has no effect.
     */
    protected boolean hasHomeButton = true;
    /**
     * Adds the REFRESH action. The action also appears without this flag while isInitialLoad is
     * true or unset.
     */
    protected boolean hasRefreshButton = false;
    private boolean enableSearchAction = false;
    /**
     * When true, onOptionsItemSelected skips the built-in Up handling, so a subclass can handle
     * android.R.id.home itself; title-based actions still run.
     */
    protected boolean ignoreUpNavigation = false;
    /**
     * Checked on every onResume, so a subclass must clear it before super.onResume() for the
     * screen to rotate.
     */
    protected boolean lockToPortrait = true;

    /**
     * Holds the view found by loadWebView so subclasses can reach it afterwards.
     */
    protected WebView webview = null;
    /**
     * Singleton fetched in onCreate; styleButton and styleTextView use its normal font when custom
     * fonts are enabled.
     */
    protected CustomFonts customFonts = null;

    // store the global object
    protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();

    // store the current font colour within the app
    protected String fontColorStr = "#000000";

    // current activity is loading screen?
    protected boolean isLoadingScreen = false;

    // Support for swipe menus
    protected String swipeMenuConfig = "0";
    /**
     * Stays null until setupSwipeMenu runs with SWIPE_MENU other than "0". The drawer toggles and
     * onBackPressed treat null as "no drawers".
     */
    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;
    /**
     * Copied from ALLOW_MULTI_CAT; decides whether storeDefaultCategory saves every selected
     * category or only the first.
     */
    protected boolean allowMultiCategory = false;
    /**
     * Replaced wholesale by setSelectedCategories; storeDefaultCategory persists its contents.
     */
    protected ArrayList<String> selectedCategories = new ArrayList<>();
    protected ArrayList<String> clearCategories = new ArrayList<>();

    /**
     * When true, onCreateOptionsMenu adds the FORWARD share action and onOptionsItemSelected
     * passes its click to forwardClicked.
     */
    protected boolean isDetailView = false;

    /**
     * Lazy cache for supportsTelephony; null means the telephony service has not been queried yet.
     */
    private Boolean hasVoiceSupport;

    /**
     * Spinner that showProgressBar adds while a PDF downloads; hideProgressBar hides it and
     * restores touch input.
     */
    private ProgressBar downloadingProgressBar = null;
    /**
     * Becomes true after the first storage-permission refusal handled by openLink or
     * checkWriteExternalPermission. After that, no further system prompts are raised and PDF links
     * open online.
     */
    protected boolean storageAccessRequested = false;

    /**
     * Needs a layout containing R.id.toolbar, so call it after setContentView. The toolbar always
     * becomes the support action bar; hasActionBar only governs the Up indicator. The indicator
     * comes from getBackButtonDrawable, which reads swipeMenuConfig. If setupSwipeMenu has not run
     * yet, that value is still "0" and the plain back icon is used.
     */
    protected void initialiseToolbar() {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.mainTitleFontColor));
            setSupportActionBar(toolbar);
        if (hasActionBar) {
            if (enableUpNavigation) {
                getSupportActionBar().setHomeAsUpIndicator(getBackButtonDrawable());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty regular-font or default-font string loads the full custom font set.
        // Otherwise CUSTOM_FONT_FOR_TITLE picks a single style: "X" bold italic, "I" italic, "B"
        // bold, "N" normal. Any other letter loads nothing.
        if(getResources().getString(R.string.CUSTOM_FONT_REGULAR).length() > 0 || getResources().getString(R.string.USE_DEFAULT_FONT).length() > 0){
            CustomFonts.setupCustomFonts(getResources(), getAssets());
        } else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0) {
            if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X")) {
                CustomFonts.setupCustomBoldItalicFont(getResources(), getAssets());
            } else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I")) {
                CustomFonts.setupCustomItalicFont(getResources(), getAssets());
            } else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B")) {
                CustomFonts.setupCustomBoldFont(getResources(), getAssets());
            } else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N")) {
                CustomFonts.setupCustomNormalFont(getResources(), getAssets());
            }
        }

        // Must be set before the isInitialLoad check below and before any helper in this class
        // that reads preferences.
        pref = PreferenceData.getSharedPreferences(this);

        // populate the globalStorage object, in case of the app had been killed by OS.
        if (globalStorage == null || !globalStorage.isSet())
        {
            // The store is rebuilt from the database only when isInitialLoad is stored as false. A
            // missing key reads as true, so on a fresh install the store is left empty.
            if (!pref.getBoolean("isInitialLoad", true)) {
                dataSource = new DataSource(this);
                dataSource.open();
                ServiceRequest.populateGlobalStorage(dataSource);
                dataSource.close();
                globalStorage = AppTreeGlobalStorage.getInstance();  // need to get again, since it's cleared by OS, therefore will lose connection with the singleton
            }
        }

        // Taken after the font setup above, so the singleton already holds whatever fonts were
        // loaded.
        customFonts = CustomFonts.getInstance();
        imageCache = new ImageCacheManager(this);

        // Any REQUEST_METHOD other than "ADV" leaves isAdvRequest at its default of false.
        if (getResources().getString(R.string.REQUEST_METHOD) != null && getResources().getString(R.string.REQUEST_METHOD).equals("ADV")) {
            isAdvRequest = true;
        }

        // The flag only turns on here; a subclass can still clear allowMultiCategory afterwards.
        if (getResources().getBoolean(R.bool.ALLOW_MULTI_CAT)) {
            allowMultiCategory = true;
        }
    }

    private void displayFirebaseRegId() {
        String uid = pref.getString("firebase_reg_id", null);
        sop("-- NOTIFICATION -- Firebase reg id: (From Apptree Library)" + uid);
    }

    // Stores the name of the activity in the shared preferences
    protected void storeCurrentActivityName(boolean start) {
        SharedPreferences.Editor editor = pref.edit();
        if (start) {
            // The full class name is what handleNavigationClick compares against
            // MessagesListActivity to avoid stacking a second messages list.
            editor.putString("CURRENT_ACTIVITY", this.getClass().getName());
        } else {
            editor.putString("CURRENT_ACTIVITY", "");
        }
        // commit() writes synchronously, so a navigation click straight afterwards already sees
        // the new value.
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; onStop does not clear it, so the value names the screen that
        // started most recently.
        storeCurrentActivityName(true);

        // Check if the Swipe Menu is configured to use the Nav drawer. If so, need to reload the menu.
        if ((swipeMenuConfig != null) && (swipeMenuConfig.equals("2"))) {
            // Refreshes the menu list and the badge on the menu icon each time the screen returns
            // to the foreground, since counts may have changed meanwhile.
            reloadLeftNavMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The custom typeface is applied only when USE_CUSTOM_TITLE_BAR is "Y". The font choice
        // mirrors onCreate: a CUSTOM_FONT_FOR_TITLE letter wins, otherwise the normal font is used
        // if custom fonts are enabled.
        if (getResources().getString(R.string.USE_CUSTOM_TITLE_BAR).equals("Y")) {
            // We need to change the default title typeface on the actionbar.
            // To do that we need to do some "span" magic.
            Typeface tf = null;
            CustomFonts customFonts = CustomFonts.getInstance();
            if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0){
                if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X")){
                    tf = customFonts.getBoldItalicFont();
                }else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I")) {
                    tf = customFonts.getItalicFont();
                } else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B")) {
                    tf = customFonts.getBoldFont();
                } else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N")) {
                    tf = customFonts.getNormalFont();
                }
            } else if(customFonts.isEnabled()){
                tf = customFonts.getNormalFont();
            }

            // No font found, for example a title letter other than X, I, B or N with fonts
            // disabled, falls back to the platform title.
            if(tf == null) {
                super.setTitle(title);
            } else {
                // The span covers the whole title, from 0 to its length. It is set on the support
                // action bar directly, so initialiseToolbar must have installed the toolbar first.
                SpannableString s = new SpannableString(title);
                s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                getSupportActionBar().setTitle(s);
            }
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Without a key, the overload below skips the right drawer, so only the left menu can be
     * added.
     */
    protected void setupSwipeMenu(boolean hasRightMenu) {
        setupSwipeMenu(hasRightMenu, null);
    }

    protected void setupSwipeMenu(boolean hasRightMenu, String rightMenuKey) {
        // The value is stored in swipeMenuConfig, which back handling, the options menu and the
        // badge icon all read later.
        swipeMenuConfig = getResources().getString(R.string.SWIPE_MENU);
        // "0" means no drawers at all: drawerLayout stays null and nothing is inflated.
        if (swipeMenuConfig.equals("0")) {
            return;
        }

        // The layout must contain mainDrawerLayout whenever SWIPE_MENU is not "0", because the
        // code below uses it without a null check.
        drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
        // Deal with left menu first
        if (swipeMenuConfig.equals("2")) {
            // The menu is inflated as a child of the drawer layout, so the list exists only after
            // this call and can be looked up by id.
            getLayoutInflater().inflate(R.layout.swipe_menu_left, drawerLayout);
            LeftNavListView leftMenuView = (LeftNavListView) findViewById(R.id.menu_left_list);
            // Passes this activity to the list, which is how leftNavSelected and the other
            // callbacks reach this screen.
            leftMenuView.initialize(this);

            // Set the background drawable
            RelativeLayout leftMenu = (RelativeLayout) findViewById(R.id.leftNavView);
            // The background image is used only when the swipe_menu_has_bg_img flag is set;
            // otherwise the layout's own background stays.
            if ((leftMenu != null) && (getResources().getBoolean(R.bool.swipe_menu_has_bg_img))) {
                Drawable leftMenuBgImage = getResources().getDrawable(R.drawable.left_menu_bg);
                leftMenu.setBackground(leftMenuBgImage);
            }
        }

        // Then the right hand menu
        if (hasRightMenu && (rightMenuKey != null)) {
            getLayoutInflater().inflate(R.layout.swipe_menu_right, drawerLayout);
            RightNavListView rightMenuView = (RightNavListView) findViewById(R.id.menu_right_list);
            rightMenuView.initialize(this, rightMenuKey);
            // Only the close event is used. DrawerLayout reports closes for any of its drawers, so
            // rightMenuClosed also runs when the left menu closes.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                public void onDrawerClosed(View view) {
                    rightMenuClosed();
                }
                public void onDrawerOpened(View view) {
                }
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }
                public void onDrawerStateChanged(int newState) {
                }
            });

            // Set the background drawable
            RelativeLayout rightMenu = (RelativeLayout) findViewById(R.id.rightNavView);
            // Same optional background handling as the left menu, using the right-menu drawable.
            if ((rightMenu != null) && (getResources().getBoolean(R.bool.swipe_menu_has_bg_img))) {
                Drawable rightMenuBgImage = getResources().getDrawable(R.drawable.right_menu_bg);
                rightMenu.setBackground(rightMenuBgImage);
            }
        } else {
            drawerLayout.addDrawerListener(null);
        }
    }

    /**
     * Each list is found by id and reloaded only if it was inflated, so screens without drawers
     * pass through without effect.
     */
    protected void reloadLeftRightNavMenu() {
        reloadLeftNavMenu();

        RightNavListView rightMenuView = (RightNavListView) findViewById(R.id.menu_right_list);
        if (rightMenuView != null) {
            rightMenuView.loadData();
        }
    }

    /**
     * The badge on the menu icon is refreshed before the list data, and only when a left menu
     * exists.
     */
    protected void reloadLeftNavMenu() {
        // Get hold of the left hand menu view
        LeftNavListView leftMenuView = (LeftNavListView) findViewById(R.id.menu_left_list);
        if (leftMenuView != null) {
            reloadBackButton();

            leftMenuView.loadData();
        }
    }

    /**
     * Toggles the left drawer. It returns without action when there is no drawer layout or no left
     * panel.
     */
    protected void leftSwipeButtonPressed() {
        if (drawerLayout == null) {
            return;
        }

        RelativeLayout leftMenu = (RelativeLayout) findViewById(R.id.leftNavView);
        if (leftMenu == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(leftMenu)) {
            drawerLayout.closeDrawer(leftMenu);
        } else {
            drawerLayout.openDrawer(leftMenu);
        }
    }

    /**
     * Mirror of leftSwipeButtonPressed for the right panel. It is reached through a menu item
     * titled RIGHT_MENU.
     */
    protected void rightSwipeButtonPressed() {
        if (drawerLayout == null) {
            return;
        }

        RelativeLayout rightMenu = (RelativeLayout) findViewById(R.id.rightNavView);
        if (rightMenu == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            drawerLayout.openDrawer(rightMenu);
        }
    }

    /**
     * Colours are accepted only as 7-character strings such as "#1A2B3C". Any other length is
     * ignored and the current background and fontColorStr stay.
     */
    protected void setAppBgColor() {
        String colorStr = globalStorage.getConfig("BGCOLOR_APP");
        if ((colorStr != null) && (colorStr.length() == 7)) {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(colorStr));
        }

        colorStr = globalStorage.getConfig("FGCOLOR_APP");
        if ((colorStr != null) && (colorStr.length() == 7)) {
            // fontColorStr is later handed to Helper.loadWebView, so this sets the text colour of
            // web content.
            fontColorStr = globalStorage.getConfig("FGCOLOR_APP");
        }
    }

    /**
     * A cached background image takes precedence over the page colour. A null page leaves the
     * window as it is.
     */
    protected void setAdvPageBackground(ConfPage page) {
        if (page == null) {
            return;
        }

        Bitmap bgBitmap = null;
        // An empty image name skips the cache lookup. A null result from the cache also falls
        // through to the colour branch.
        if (page.getBgimage().length() > 0) {
            bgBitmap = imageCache.getImage(page.getBgimage());
        }
        if (bgBitmap != null) {
            BitmapDrawable background = new BitmapDrawable(getResources(), bgBitmap);
            // The bitmap is anchored at the top left and stretched to fill both directions of the
            // window.
            background.setGravity(Gravity.TOP | Gravity.LEFT | Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
            getWindow().getDecorView().setBackgroundDrawable(background);
        } else {
            // Page colours come as six hex digits without '#': "FFFFFF" becomes "#FFFFFF". Other
            // lengths leave the background unchanged.
            if (page.getBgcolor().length() == 6) {
                if (swipeMenuConfig.equals("0")) {
                    getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + page.getBgcolor()));
                } else {
                    getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + page.getBgcolor()));
                }
            }
        }

        // The text colour is taken from the page whether or not a background image was found.
        if (page.getFgcolor().length() == 6) {
            fontColorStr = "#" + page.getFgcolor();
        }
    }

    /**
     * All debug output of this class goes through here as warnings, so clearing isDebugEnabled
     * silences it.
     */
    protected void sop(String str) {
        if (isDebugEnabled) {
            Log.w(TAG, str);
        }
    }

    /**
     * Measures from the newer of the last successful and last failed replication. Example:
     * APP_REPLICATION_FREQ "24" gives 86400 seconds, so a success 25 hours ago (90000 s) returns
     * true. With a changed version and a failure 5 minutes ago (300 s), it returns false until 600
     * s have passed.
     */
    protected boolean checkLastReplicationTime() {
        // need to check
        // whether it is the first time lunch (if yes, no replication as yet..)
        // whether the APP version has been changed.
        long newDate;
        boolean useFailDate = false;
        boolean shouldReplicate = false;

        boolean hasAppVersionChanged = false;
        // The version check runs only when DO_FULL_RELOAD is set; any exception leaves
        // hasAppVersionChanged false. Nothing in this method stores CURRENT_APP_VERSION, so the
        // change keeps being reported until that key is written.
        if (getResources().getBoolean(R.bool.DO_FULL_RELOAD)) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Reads the same preferences as the field pref, through a local of the same name.
                SharedPreferences pref = PreferenceData.getSharedPreferences(this);
                String localVersion = pInfo.versionName;
                String oldVersion = pref.getString("CURRENT_APP_VERSION", "");
                // On a first run the stored value is "", so any non-null version name counts as
                // changed.
                if ((localVersion != null) && !localVersion.equals(oldVersion)) {
                    hasAppVersionChanged = true;
                }
            } catch (Exception e) {

            }
        }

        // Missing timestamps read as 0, which means "never happened".
        long lastReplicationDate = pref.getLong("lastReplicatedDate", 0);
        long lastReplicationFailDate = pref.getLong("lastReplicationFailDate", 0);

        if ((lastReplicationDate > 0) || (lastReplicationFailDate > 0) ) {
            // When both dates are equal, the failure date is used, so the 10-minute retry wait
            // applies.
            if (lastReplicationDate > lastReplicationFailDate) {
                newDate = lastReplicationDate;
                useFailDate = false;
            } else {
                newDate = lastReplicationFailDate;
                useFailDate = true;
            }

            Date lastRepDate = new Date(newDate);
            String replicationFreqStr = globalStorage.getConfig("APP_REPLICATION_FREQ");
            // A missing, empty or zero frequency yields false in this branch, even when the app
            // version has changed.
            if ((replicationFreqStr != null) && (replicationFreqStr.length() > 0)) {
                int replicationFreq = Integer.parseInt(replicationFreqStr);
                if (replicationFreq > 0) {
                    // the difference is in milliseconds, convert it to seconds
                    Date currentDate = new Date();
                    long diff = (currentDate.getTime() - lastRepDate.getTime()) / 1000;
                    // The frequency is in hours and diff in seconds, so frequency is multiplied by
                    // 3600.
                    if (diff  > replicationFreq * 3600) {
                        shouldReplicate = true;
                    } else {
                        if (hasAppVersionChanged) {
                            if ( !(useFailDate) || (diff >= 600) ) { //If it failed to update the data before, need to wait at least 10 minutes to retry from the latest failed time
                                shouldReplicate = true;
                            }
                        }
                    }
                }
            }
        } else {
            // Nothing has replicated yet, so only a version change asks for a reload here.
            if (hasAppVersionChanged) {
                // this is new version, need to call replication to refresh data
                shouldReplicate = true;
            }
        }

        return shouldReplicate;
    }

    /**
     * Skipped on the loading screen itself and before the first load completes. When a reload is
     * due, _reloadData hands control to LauncherActivity.
     */
    private void checkShouldReplicate() {
        // check whether there's a need to re-replicate/update the data.
        if (!isLoadingScreen) {
            if (!pref.getBoolean("isInitialLoad", true)) {
                boolean shouldReplicate = checkLastReplicationTime();

                if (shouldReplicate) {
                    _reloadData();
                    return;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if( lockToPortrait ) {
            // Applied on each resume, so the orientation is reset to portrait whenever this screen
            // returns.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs after the orientation lock, so a due replication is checked every time any screen
        // comes back to the foreground.
        checkShouldReplicate();

    }

    /**
     * Root screens of an app with the left nav drawer ("2" plus IS_ROOT) get the menu icon with an
     * unread-messages badge instead of a back arrow. All other screens get ic_back.
     */
    private Drawable getBackButtonDrawable() {

        Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);

        if ((swipeMenuConfig.equals("2")) &&
                (getIntent().getBooleanExtra("IS_ROOT", false))) {

            // Opens its own connection only if none is open, and closes only what it opened, so a
            // subclass's open dataSource survives.
            boolean openedHere = (dataSource == null) || (!dataSource.isOpen());
            if (openedHere) {
                dataSource = new DataSource(this);
                dataSource.open();
            }

            AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
            int newNotifications = appNewDataHelper.getBadgesForMessagesModule();
            if (openedHere) {
                dataSource.close();
            }

            // The count comes from AppNewDataHelper's message badges. A count of 0 yields the
            // plain menu icon.
            backButtonDrawable = setBadgeCount(this, R.drawable.ic_menu, newNotifications);
        }

        return backButtonDrawable;
    }

    /**
     * Same condition as getBackButtonDrawable. Screens that show a plain back arrow are left
     * untouched.
     */
    protected void reloadBackButton() {
        if ((swipeMenuConfig.equals("2")) &&
                (getIntent().getBooleanExtra("IS_ROOT", false))) {

            getSupportActionBar().setHomeAsUpIndicator(getBackButtonDrawable());
        }
    }

    /**
     * Returns the bare icon for a count of 0. Otherwise it layers the icon under a BadgeDrawable
     * showing the count, so 3 becomes the text "3".
     */
    private Drawable setBadgeCount(Context context, int iconId, int newNotifications) {

        Drawable icon = getResources().getDrawable(iconId);

        if (newNotifications == 0) {
            return icon;
        }

        LayerDrawable badgedIcon = (LayerDrawable) getResources().getDrawable(R.drawable.ic_badge_drawable);

        BadgeDrawable badge = new BadgeDrawable(context);
        badge.setCount(String.valueOf(newNotifications));

        // mutate badgedIcon and set badge icon
        badgedIcon.mutate();
        // The layer ids ic_badge and ic_main_icon must exist in ic_badge_drawable for these
        // replacements to take effect.
        badgedIcon.setDrawableByLayerId(R.id.ic_badge, badge);
        // set icon from segment
        badgedIcon.setDrawableByLayerId(R.id.ic_main_icon, icon);

        return badgedIcon;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (hasActionBar) {
            // Only add the home button IF the configured value is 0
            swipeMenuConfig = getResources().getString(R.string.SWIPE_MENU);

            if (enableUpNavigation) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // Every action uses id 0 and order 10, so onOptionsItemSelected tells them apart by
            // title rather than id.
            if (swipeMenuConfig.equals("0") && hasHomeButton) {
                MenuItem item = menu.add(0, 0, 10, "HOME");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_home);
            }
            // REFRESH is also shown while isInitialLoad is true or unset, so a screen reached
            // before the first load can still start one.
            if (hasRefreshButton || pref.getBoolean("isInitialLoad", true)) {
                MenuItem item = menu.add(0, 0, 10, "REFRESH");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_refresh);
            }

            // Only detail views get the share action; its click reaches forwardClicked.
            if (isDetailView) {
                MenuItem item = menu.add(0, 0, 10, "FORWARD");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.ic_share);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While the initial load is pending, this screen is replaced by LauncherActivity. Afterwards
     * this screen stays and LauncherActivity receives KILLSELF=true instead.
     */
    protected void _reloadData()
    {
        Intent launcherIntent = new Intent(this, LauncherActivity.class);

        if (pref.getBoolean("isInitialLoad", true))
        {
            startActivity(launcherIntent);
            finish();
        }
        else
        {
            launcherIntent.putExtra("KILLSELF", true);
            startActivity(launcherIntent);
        }
    }

    /**
     * With the left nav drawer, a root screen toggles the drawer instead of closing, and other
     * screens just finish. Without it, a screen that is the task's only activity first starts
     * HomeActivity, so finishing does not leave the app.
     */
    protected void backButtonPressed() {
        if (swipeMenuConfig.equals("2")) {
            // if it's the root screen, display the nav menu.
            boolean isRoot = getIntent().getBooleanExtra("IS_ROOT", false);
            if (isRoot) {
                leftSwipeButtonPressed();
            } else {
                finish();
            }
        } else {
            if (isTaskRoot()) {
                homeButtonPressed();
            }
            finish();
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought forward and
     * the activities above it are finished.
     */
    protected void homeButtonPressed() {
        // Need to go back to the main activity screen
        Intent mainActivityIntent = new Intent(this, HomeActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Allow back button to be turned off.
        if (!ignoreUpNavigation) {
            // The Up item is handled here and then still passes through the title checks and super
            // below.
            int itemId = menuItem.getItemId();

            if (itemId == android.R.id.home) {
                backButtonPressed();
            }
        }

        // HOME, REFRESH and FORWARD are added in onCreateOptionsMenu. SEARCH_VIEW and RIGHT_MENU
        // are not added in this class; items with those titles from subclasses reach searchView
        // and the right drawer toggle.
        if (menuItem.getTitleCondensed() != null)
        {
            if (menuItem.getTitleCondensed().equals("HOME"))
            {
                homeButtonPressed();
            }
            else if (menuItem.getTitleCondensed().equals("REFRESH"))
            {
                _reloadData();
            }
            else if (menuItem.getTitleCondensed().equals("SEARCH_VIEW"))
            {
                searchView();
            }
            else if (menuItem.getTitleCondensed().equals("RIGHT_MENU"))
            {
                rightSwipeButtonPressed();
            }
            else if (isDetailView && menuItem.getTitleCondensed().equals("FORWARD"))
            {
                forwardClicked();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Returns false when there is no active network, as well as when the active one is not yet
     * available and connected.
     */
    public boolean isConnectedToNetwork(){
        ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Must be called before initialiseToolbar and onCreateOptionsMenu read the flag; false skips
     * both Up setup and every added action.
     */
    protected void enableActionButtons(boolean hasActionButtons) {
        hasActionBar = hasActionButtons;
    }

    /**
     * Takes effect the next time initialiseToolbar or onCreateOptionsMenu runs.
     */
    protected void enableUpNavigation(boolean enable) {
        enableUpNavigation = enable;
    }

    protected void enableSearchActionButton(boolean enabled) {
        enableSearchAction = enabled;
    }

    /**
     * The priority string is looked up in the global storage. styleButton passes null for the
     * default colours.
     */
    protected void setBgAndFgColors(String priority, Context context) {

        bgColor = globalStorage.getBgColorForPriority(priority);
        fontColor = globalStorage.getFgColorForPriority(priority);
    }

    /**
     * When enableRowSpacing is "Y", the divider becomes transparent (0x00000000) and 15 pixels
     * tall, so rows appear separated by gaps.
     */
    protected ListView getListViewWithId(int listViewId) {
        ListView listView = (ListView) findViewById(listViewId);

        if ((getString(R.string.enableRowSpacing) != null) && (getString(R.string.enableRowSpacing).equals("Y"))) {
            listView.setDivider(new ColorDrawable(0x00000000));
            listView.setDividerHeight(15);
        }

        return listView;
    }

    public void resizeImageView(ImageView mainImage, Bitmap bitmap) {

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // keep the aspect ratio while filling 96% of the screen width
        int height = (int) Math.round(bitmap.getHeight() * 1.0 / bitmap.getWidth() * (display.getWidth() * 0.96));

        // Example: a 400x300 bitmap on a 1080-pixel-wide display gives 300/400 × 1036.8 = 777.6,
        // rounded to 778. Only the height is set; the width stays whatever the layout gives.
        mainImage.setVisibility(View.VISIBLE);
        mainImage.getLayoutParams().height = height;

        mainImage.setImageBitmap(bitmap);
    }

    /**
     * The image cache folder lets templates refer to cached images, and fontColorStr sets the text
     * colour, so call setAppBgColor or setAdvPageBackground first to use the page's colour.
     */
    protected void loadWebView(int webViewId, String template) {
        webview = (WebView) findViewById(webViewId);
        String imageCacheFolder = imageCache.getImageDirectory();

        Helper.loadWebView(webview, imageCacheFolder, template, fontColorStr);
    }

    /**
     * Each model overload passes the same five contact fields to the private check below.
     */
    protected boolean hasAdditionalDetails(ArticleModel article) {
        return hasAdditionalDetails(article.getPhone(), article.getMobile(),
                article.getEmail(), article.getWebsite(), article.getMapLocation());
    }

    protected boolean hasAdditionalDetails(NewsModel news) {
        return hasAdditionalDetails(news.getPhone(), news.getMobile(),
                news.getEmail(), news.getWebsite(), news.getMapLocation());
    }
    protected boolean hasAdditionalDetails(EventModel event) {
        return hasAdditionalDetails(event.getPhone(), event.getMobile(),
                event.getEmail(), event.getWebsite(), event.getMapLocation());
    }
    protected boolean hasAdditionalDetails(DirectoryModel directory) {
        return hasAdditionalDetails(directory.getPhone(), directory.getMobile(),
                directory.getEmail(), directory.getWebsite(), directory.getMapLocation());
    }
    protected boolean hasAdditionalDetails(ServiceModel service) {
        return hasAdditionalDetails(service.getPhone(), service.getMobile(),
                service.getEmail(), service.getWebsite(), service.getMapLocation());
    }

    /**
     * True when any contact channel is non-empty. Phone and mobile count only on devices with
     * telephony, so on a tablet an item with only a phone number returns false.
     */
    private boolean hasAdditionalDetails(String phone, String mobile, String email, String website, String map) {
        return (((supportsTelephony()) &&
                (phone != null) && (phone.length() > 0)) ||
                ((supportsTelephony()) &&
                (mobile != null) && (mobile.length() > 0)) ||
                ((email != null) && (email.length() > 0)) ||
                ((website != null) && (website.length() > 0)) ||
                ((map != null) && (map.length() > 0)));

    }

    /**
     * Queries the telephony service once and caches the answer. A missing service or
     * PHONE_TYPE_NONE means no voice support.
     */
    protected boolean supportsTelephony() {
        if (hasVoiceSupport == null) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if ((telephonyManager != null) &&
                    (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
                hasVoiceSupport = new Boolean(true);
            } else {
                hasVoiceSupport = new Boolean(false);
            }
        }

        return hasVoiceSupport;
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    protected boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The button's background must be a GradientDrawable, since it is cast to recolour it with the
     * default priority colours.
     */
    protected void styleButton(final int theButtonId, final String textLabel) {
        Button theButton = (Button) findViewById(theButtonId);
        theButton.setTextColor(globalStorage.getFgColorForPriority(null));
        ((GradientDrawable) theButton.getBackground()).setColor(globalStorage.getBgColorForPriority(null));

        theButton.setText(textLabel);

        if (customFonts.isEnabled()) {
            theButton.setTypeface(customFonts.getNormalFont());
        }
    }

    /**
     * Null or whitespace-only text hides the view with GONE, so it takes no space; the font is
     * applied either way.
     */
    protected void styleTextView(final int theTextViewId, final String text, final int color) {
        TextView theTextView = (TextView) findViewById(theTextViewId);

        if ((text != null) && (text.trim().length() > 0)) {
            theTextView.setText(text);
            theTextView.setTextColor(color);
            theTextView.setVisibility(View.VISIBLE);
        } else {
            theTextView.setVisibility(View.GONE);
        }

        if (customFonts.isEnabled()) {
            theTextView.setTypeface(customFonts.getNormalFont());
        }
    }

    /**
     * Marks the call as the main link, so PDF links are downloaded first.
     */
    protected void openLink(final String rawURL, final String moduleName, final boolean isSecureLink, final boolean isRootActivity) {
        openLink(rawURL, moduleName, isSecureLink, isRootActivity, true);
    }

    /**
     * Needs a RelativeLayout with id parentRelativeLayout; without it, no spinner appears and
     * touches are not blocked. The 100x100-pixel spinner sits centred, and FLAG_NOT_TOUCHABLE
     * blocks input until hideProgressBar clears it.
     */
    protected void showProgressBar() {
        RelativeLayout parentView = (RelativeLayout) findViewById(R.id.parentRelativeLayout);

        if (parentView != null) {
            downloadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentView.addView(downloadingProgressBar, params);

            downloadingProgressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Does nothing if showProgressBar never created a spinner.
     */
    protected void hideProgressBar() {
        if (downloadingProgressBar != null) {
            downloadingProgressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Asks the media scanner to index the downloaded file so it shows up in other apps.
     */
    protected void scanMedia(File file) {
        Uri contentUri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
     */
    protected boolean isExternalStorageWritable() {
        boolean sdCardOk = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdCardOk = true;
        }

        return sdCardOk;
    }

    /**
     * Below API 23 the permission is granted at install, so the result is true. Otherwise it
     * returns false until granted, and asks with request code 2 only while storageAccessRequested
     * is false. The requestedStoragePermission preference marks that at least one request was
     * made, across launches.
     */
    protected boolean checkWriteExternalPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (!storageAccessRequested) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
                // No rationale after an earlier request is taken as a lasting refusal, so
                // storageAccessRequested is set and no further prompts are raised.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (pref.getBoolean("requestedStoragePermission", false)) {
                        storageAccessRequested = true;
                    }
                }
                if (!pref.getBoolean("requestedStoragePermission", false)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("requestedStoragePermission", true);
                    editor.commit();
                }

                return false;
            }
        } else {
            return true;
        }
    }

    protected void openLink(final String rawURL, final String moduleName, final boolean isSecureLink,
                            final boolean isRootActivity, boolean isMainLink) {

        String url = rawURL;
        // Form-host links that contain CUST_ID gain u (the stored user_email, or empty) and d (the
        // device UID). They are joined with "?" or "&" depending on whether a query already
        // exists. indexOf > 0 ignores matches at position 0.
        if ((url != null) && (url.toLowerCase().indexOf("formhost.example/w/form/") > 0) &&
                (url.indexOf(getResources().getString(R.string.CUST_ID)) > 0)) {
            String uid = Helper.getDeviceUID(this);

            String pUid = "";
            if (pref.getString("user_email", "").length() > 0) {
                pUid = pref.getString("user_email", "");
            }
            url = url + (url.indexOf("?") < 0 ? "?" : "&") + "u=" + Uri.encode(pUid) + "&d=" + Uri.encode(uid);
        }

        // A secure link always opens in the external app; the domain list below can also force
        // this.
        boolean openInExternal = isSecureLink;

        // Find out if we need to open the content in a web viewer or the device browser.
        // PDF links are downloaded and opened with a PDF viewer first.
        if (isMainLink && (url != null) && (url.toLowerCase().endsWith(".pdf"))) {
            if (checkWriteExternalPermission()) {
                if (isExternalStorageWritable()) {

                    String fileName = getFileNameFromUrl(url);

                    if ((fileName != null) && (fileName.length() > 0)) {

                        // Need to set the progress bar first.
                        showProgressBar();
                        // AsyncTask takes only strings, so the two flags travel as "1" or "0" and
                        // are decoded in doInBackground.
                        new DownloadFile().execute(url, fileName, moduleName, (isSecureLink ? "1" : "0"),
                                (isRootActivity ? "1" : "0"));
                        return;
                    }
                }
            } else {
                // On the first refusal, the click is consumed and the flag set. On the next click
                // with the flag true, the code falls through and opens the PDF online. The same
                // fall-through happens when storage is not writable or no file name is found.
                if (!storageAccessRequested) {
                    storageAccessRequested = true;
                    return;
                }
            }
        }

        if ((url != null) && (!isSecureLink)) {
            // Look for secured domains
            final String secureDomains = globalStorage.getLabel("APP_ANDROID_SECURE_DOMAINS");
            // The label is a "#"-separated list of domain fragments and must be longer than 5
            // characters. A URL containing any fragment after its first character opens
            // externally.
            if ((secureDomains != null) && (secureDomains.length() > 5)) {
                if (secureDomains.indexOf("#") > 0) {
                    String[] secureArray = secureDomains.split("#");
                    for (String secureUrl : secureArray) {
                        if (url.indexOf(secureUrl) > 0) {
                            openInExternal = true;
                        }
                    }
                } else if (url.indexOf(secureDomains) > 0) {
                    openInExternal = true;
                }
            }
        }

        // PDF links and "/i/docs/" links are wrapped in an online document viewer. Encoding keeps
        // ':' and '/' readable. The unwrapped address is kept so WebViewer can offer it as
        // download_url.
        String originalUrl = url;
        String actualOldUrl = "";
        if ((url != null) && (url.toLowerCase().endsWith(".pdf"))) {
            actualOldUrl = url;
            url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");
        } else if ((url != null) && (url.toLowerCase().indexOf("/i/docs/") > 0)) {

            actualOldUrl = url;
            url = "https://view.officeapps.live.com/op/embed.aspx?src=" + Uri.encode(originalUrl, ":/");
        }

        // The external app receives the viewer address, not the raw document link.
        if (openInExternal) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            String finalMainUrl = "";
            // download_url stays empty unless the URL was rewritten for a viewer above.
            if (actualOldUrl.length() > 0) {
                finalMainUrl = actualOldUrl;
            }

            Intent launchWebViewerIntent = new Intent(this, WebViewer.class);
            if (moduleName != null) {
                launchWebViewerIntent.putExtra("title", moduleName);
            }
            if (url != null) {
                launchWebViewerIntent.putExtra("url", url);
                launchWebViewerIntent.putExtra("download_url", finalMainUrl);
            }
            if (isRootActivity) {
                launchWebViewerIntent.putExtra("IS_ROOT", true);
            }
            // Started for result with request code 0, as every launch in this class is.
            startActivityForResult(launchWebViewerIntent, 0);
        }
    }

    /**
     * Three outcomes. A disabled popup ("1") on a non-local item opens the detail screen. A
     * non-local item with a description and no contact channels also opens it. Everything else,
     * including every local item, opens the contact dialog with type "event".
     */
    public void eventSelected(Context context, EventModel eventModel, boolean isLocal) {
        if ((eventModel.getDisableViewPopup() != null) && (eventModel.getDisableViewPopup().equals("1")) && !isLocal) {

            Intent detailsIntent = new Intent(context, EventDetailActivity.class);
            detailsIntent.putExtra("id", "" + eventModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else if (!hasAdditionalDetails(eventModel) && !isLocal &&
                ((eventModel.getDescription() != null) &&
                eventModel.getDescription().length() > 0)) {

            Intent detailsIntent = new Intent(context, EventDetailActivity.class);
            detailsIntent.putExtra("id", "" + eventModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else {
            Intent launchContactDialogIntent = new Intent(context, ContactDialogActivity.class);
            // The type and id let ContactDialogActivity load the right record; "local" marks items
            // that are not from the regular data set.
            launchContactDialogIntent.putExtra("type", "event");
            if (isLocal) {
                launchContactDialogIntent.putExtra("local", "YES");
            }

            launchContactDialogIntent.putExtra("id", "" + eventModel.getId());
            startActivityForResult(launchContactDialogIntent, 0);
        }
    }

    /**
     * Same three-way choice as eventSelected, with DirectoryDetailActivity and type "dir".
     */
    public void directorySelected(Context context, DirectoryModel directoryModel, boolean isLocal) {
        if ((directoryModel.getDisableViewPopup() != null) && (directoryModel.getDisableViewPopup().equals("1"))  && !isLocal) {

            Intent detailsIntent = new Intent(context, DirectoryDetailActivity.class);
            detailsIntent.putExtra("id", "" + directoryModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else if (!hasAdditionalDetails(directoryModel) && !isLocal &&
                ((directoryModel.getDescription() != null) &&
                        directoryModel.getDescription().length() > 0)) {

            Intent detailsIntent = new Intent(context, DirectoryDetailActivity.class);
            detailsIntent.putExtra("id", "" + directoryModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else {
            Intent launchContactDialogIntent = new Intent(context, ContactDialogActivity.class);
            launchContactDialogIntent.putExtra("type", "dir");
            if (isLocal) {
                launchContactDialogIntent.putExtra("local", "YES");
            }
            launchContactDialogIntent.putExtra("id", "" + directoryModel.getId());
            startActivityForResult(launchContactDialogIntent, 0);
        }
    }

    /**
     * The contact-us flag is checked first, so it wins even for local items. Then come the same
     * three cases as the other helpers, with AboutUsActivity in ARTICLE mode as the detail screen.
     * isRoot is forwarded as IS_ROOT to the screen opened.
     */
    public void articleSelected(Context context, ArticleModel article, boolean isLocal, boolean isRoot) {
        if ((article.getIsContactUs() != null) && (article.getIsContactUs().equals("1"))) {

            Intent launchContactUs = new Intent(context, ContactUs.class);
            launchContactUs.putExtra("id", "" + article.getId());
            if (isRoot) {
                launchContactUs.putExtra("IS_ROOT", true);
            }
            startActivityForResult(launchContactUs, 0);

        } else if (!isLocal && (article.getDisableViewPopup() != null) &&
                (article.getDisableViewPopup().equals("1"))) {

            Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
            aboutUsIntent.putExtra("ARTICLE", true);
            aboutUsIntent.putExtra("id", "" + article.getId());
            if (isRoot) {
                aboutUsIntent.putExtra("IS_ROOT", true);
            }
            startActivityForResult(aboutUsIntent, 0);

        } else if (!hasAdditionalDetails(article) && !isLocal &&
                ((article.getDescription() != null) &&
                article.getDescription().length() > 0)) {

            Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
            aboutUsIntent.putExtra("ARTICLE", true);
            aboutUsIntent.putExtra("id", "" + article.getId());
            if (isRoot) {
                aboutUsIntent.putExtra("IS_ROOT", true);
            }
            startActivityForResult(aboutUsIntent, 0);

        } else {

            Intent launchContactDialogIntent = new Intent(context, ContactDialogActivity.class);
            launchContactDialogIntent.putExtra("type", "article");
            if (isLocal) {
                launchContactDialogIntent.putExtra("local", "YES");
            }
            launchContactDialogIntent.putExtra("id", "" + article.getId());
            startActivityForResult(launchContactDialogIntent, 0);
        }
    }

    /**
     * Same three-way choice as eventSelected, with NewsDetailActivity and type "news".
     */
    public void newsSelected(Context context, NewsModel newsModel, boolean isLocal) {
        if ((newsModel.getDisableViewPopup() != null) && (newsModel.getDisableViewPopup().equals("1")) && !isLocal) {

            Intent detailsIntent = new Intent(context, NewsDetailActivity.class);
            detailsIntent.putExtra("id", "" + newsModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else if (!hasAdditionalDetails(newsModel) && !isLocal &&
                ((newsModel.getDescription() != null) &&
                newsModel.getDescription().length() > 0)) {

            Intent detailsIntent = new Intent(context, NewsDetailActivity.class);
            detailsIntent.putExtra("id", "" + newsModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else {
            Intent launchContactDialogIntent = new Intent(context, ContactDialogActivity.class);
            launchContactDialogIntent.putExtra("type", "news");
            if (isLocal) {
                launchContactDialogIntent.putExtra("local", "YES");
            }
            launchContactDialogIntent.putExtra("id", "" + newsModel.getId());
            startActivityForResult(launchContactDialogIntent, 0);
        }
    }

    /**
     * Same three-way choice as eventSelected, with ServiceDetailActivity and type "service".
     */
    public void serviceSelected(Context context, ServiceModel serviceModel, boolean isLocal) {
        if ((serviceModel.getDisableViewPopup() != null) && (serviceModel.getDisableViewPopup().equals("1")) && !isLocal) {

            Intent detailsIntent = new Intent(context, ServiceDetailActivity.class);
            detailsIntent.putExtra("id", "" + serviceModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else if (!hasAdditionalDetails(serviceModel) && !isLocal &&
                ((serviceModel.getDescription() != null) &&
                serviceModel.getDescription().length() > 0)) {

            Intent detailsIntent = new Intent(context, ServiceDetailActivity.class);
            detailsIntent.putExtra("id", "" + serviceModel.getId());
            startActivityForResult(detailsIntent, 0);

        } else {

            Intent launchContactDialogIntent = new Intent(context, ContactDialogActivity.class);
            launchContactDialogIntent.putExtra("type", "service");
            if (isLocal) {
                launchContactDialogIntent.putExtra("local", "YES");
            }
            launchContactDialogIntent.putExtra("id", "" + serviceModel.getId());
            startActivityForResult(launchContactDialogIntent, 0);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setSelectedCategories(ArrayList<String> newCategories) {
        selectedCategories = newCategories;
    }

    /**
     * A null key saves nothing. Several categories with multi-select are joined with "#~#", so [a,
     * b] becomes "a#~#b". Single mode saves only the first category, and an empty selection saves
     * "".
     */
    protected void storeDefaultCategory(ArrayList<String> clearCategories, String key) {
        if (key != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (selectedCategories.size() > 0) {
                if (allowMultiCategory) {
                    editor.putString(key, TextUtils.join( "#~#", selectedCategories));
                } else {
                    editor.putString(key, selectedCategories.get(0));
                }
            } else {
                editor.putString(key, "");
            }

            editor.commit();
        }
    }

    public SharedPreferences getPref() {
        return pref;
    }

    /**
     * Maps a row's module to a screen. Header and footer rows do nothing. preventHome marks the
     * new screen as a root through IS_ROOT.
     */
    protected void handleNavigationClick(Context context, SimpleRowItem row, boolean preventHome) {

        // Read fresh from resources into a local that shadows the field, so the choice does not
        // depend on setupSwipeMenu having run.
        String swipeMenuConfig = getResources().getString(R.string.SWIPE_MENU);

        Intent launchIntent = null;
        if (!row.isHeader() && !row.isFooter()) {

            if (row.getModule().equals("about_us")) {

                launchIntent = new Intent(context, AboutUsActivity.class);

            } else if (row.getModule().equals("alerts")) {

                launchIntent = new Intent(context, NotificationActivity.class);

            } else if (row.getModule().equals("nf")) {

                // With drawers, or an ADV request whose target is not "A", the social feed opens
                // for the row's category. Otherwise the category list opens when
                // APP_ENABLE_NEWSFEED_CB is "Y", and the unfiltered feed when it is not.
                if (!(swipeMenuConfig.equals("0")) || ((isAdvRequest) && (!row.getTarget().equals("A")))) {
                    launchIntent = new Intent(context, SocialFeedActivity.class);
                    launchIntent.putExtra("category", row.getDesc());
                } else {
                    if ((globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB") != null) &&
                            (globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB").equals("Y"))) {
                        launchIntent = new Intent(context, CategoryListActivity.class);
                        launchIntent.putExtra("module", row.getModule());
                    } else {
                        launchIntent = new Intent(context, SocialFeedActivity.class);
                    }
                }

            } else if (row.getModule().equals("article")) {

                // Article module
                if (row.getLinkType() != null) {
                    // Opens the database just long enough to load the article named by the row's
                    // desc; a null link type loads nothing.
                    dataSource = new DataSource(this);
                    dataSource.open();
                    ArticleDataHelper articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
                    ArticleModel article = articleDataHelper.getArticle(row.getDesc());
                    dataSource.close();
                    // Link types: "D" shows the article through articleSelected, "G" opens its
                    // category list, and "L" opens the article's website. Other values do nothing.
                    if (row.getLinkType().equals("D")) {
                        articleSelected(context, article, false, preventHome);
                    } else if (row.getLinkType().equals("G")) {
                        launchIntent = new Intent(context, CategoryListActivity.class);
                        launchIntent.putExtra("module", row.getModule());
                        launchIntent.putExtra("id", row.getDesc());
                    } else if (row.getLinkType().equals("L")) {
                        String secureLink = "0";
                        if ((article != null) && (article.getSecuredLink() != null) && (article.getSecuredLink().equals("1"))) {
                            secureLink = "1";
                        }
                        openLink(article.getWebsite(), article.getTitle(), ((secureLink.equals("1")?true:false)), preventHome);
                    }
                }

            } else if (row.getModule().equals("setting")) {

                launchIntent = new Intent(context, SettingsActivity.class);

            } else if (row.getModule().equals("filter")) {

                launchIntent = new Intent(context, FiltersActivity.class);

            } else if (row.getModule().equals("barcode")) {

                launchIntent = new Intent(context, AboutUsActivity.class);
                launchIntent.putExtra("BARCODE", true);

            } else if (row.getModule().equals("security")) {
                // "R" opens registration and "S" opens login; any other desc opens reset.
                if (row.getDesc().equals("R")) {
                    launchIntent = new Intent(context, SecurityRegisterActivity.class);
                } else if (row.getDesc().equals("S")) {
                    launchIntent = new Intent(context, SecurityLoginActivity.class);
                } else {
                    launchIntent = new Intent(context, SecurityResetActivity.class);
                }

            } else if ((swipeMenuConfig.equals("0")) && (globalStorage.getCategoryMap(row.getModule()).size() > 0) &&
                    (row.getTarget().equals("A"))) {

                // Reached only by modules not matched above. With no drawers, categories for the
                // module and target "A", the category picker is shown before the list.
                launchIntent = new Intent(context, CategoryListActivity.class);
                launchIntent.putExtra("module", row.getModule());

            } else {

                // Each list below receives the row's desc as its category only for ADV requests
                // whose target is not "A"; otherwise the category is "".
                if (row.getModule().equals("news")) {

                    launchIntent = new Intent(context, NewsListActivity.class);
                    if ((isAdvRequest) && (!row.getTarget().equals("A"))) {
                        launchIntent.putExtra("category", row.getDesc());
                    } else {
                        launchIntent.putExtra("category", "");
                    }

                } else if (row.getModule().equals("event")) {

                    // APP_DISABLE_CALENDAR "1" selects the plain event list; any other value
                    // selects the date-based list.
                    if ((globalStorage.getConfig("APP_DISABLE_CALENDAR") != null) &&
                            (globalStorage.getConfig("APP_DISABLE_CALENDAR").equals("1"))) {
                        launchIntent = new Intent(context, EventListActivity.class);
                    } else {
                        launchIntent = new Intent(context, EventDateListActivity.class);
                    }

                    if ((isAdvRequest) && (!row.getTarget().equals("A"))) {
                        launchIntent.putExtra("category", row.getDesc());
                    } else {
                        launchIntent.putExtra("category", "");
                    }


                } else if (row.getModule().equals("directory")) {

                    launchIntent = new Intent(context, DirectoryListActivity.class);
                    if ((isAdvRequest) && (!row.getTarget().equals("A"))) {
                        launchIntent.putExtra("category", row.getDesc());
                    } else {
                        launchIntent.putExtra("category", "");
                    }

                } else if (row.getModule().equals("service")) {

                    launchIntent = new Intent(context, ServiceListActivity.class);
                    if ((isAdvRequest) && (!row.getTarget().equals("A"))) {
                        launchIntent.putExtra("category", row.getDesc());
                    } else {
                        launchIntent.putExtra("category", "");
                    }

                } else if (row.getModule().equals("message")) {

                    // Don't open the messages list again if it is already the current activity
                    if (isTaskRoot() || pref.getString("CURRENT_ACTIVITY", "").length() <= 0 || !pref.getString("CURRENT_ACTIVITY", "").equals(MessagesListActivity.class.getName())) {
                        // The list opens when this is the task root, when no current activity is
                        // recorded, or when the recorded one is another class. Only a non-root
                        // call while MessagesListActivity is current is skipped.
                        launchIntent = new Intent(context, MessagesListActivity.class);
                    }
                }
            }
        }

        // Unknown modules, and branches that opened something themselves, leave launchIntent null,
        // so nothing more starts.
        if (launchIntent != null) {
            if (preventHome) {
                launchIntent.putExtra("IS_ROOT", true);
            }
            startActivityForResult(launchIntent, 0);
        }
    }

    /**
     * The category argument is not read here. update only refreshes the left menu before the
     * rightMenuClosed hook runs.
     */
    public void rightNavCategorySelected(String category, boolean update) {
        if (update) {
            reloadLeftNavMenu();
        }

        // close the nav window
        rightMenuClosed();
    }

    public void leftNavSelected(SimpleRowItem row) {
        // Need to store the setting
        SharedPreferences.Editor editor = pref.edit();
        // The row's module, target, desc and link type are kept under leftnav_* keys for later
        // reads.
        editor.putString("leftnav_module", row.getModule());
        editor.putString("leftnav_target", row.getTarget());
        editor.putString("leftnav_doc", row.getDesc());
        editor.putString("leftnav_doc_type", row.getLinkType());
        editor.commit();

        // Opened as a root screen, so it gets the menu icon and drawer behaviour.
        handleNavigationClick(this, row, true);

        // Don't store it as root anymore
        finish();
    }

    // Closes an open nav menu before leaving the screen on Back press.
    @Override
    public void onBackPressed() {

        // Never calls super, so Back either closes a drawer or finishes this screen directly.
        if (swipeMenuConfig.equals("0")) {
            finish();
        } else {
            if (drawerLayout == null) {
                finish();
            } else {
                RelativeLayout leftMenu = (RelativeLayout) findViewById(R.id.leftNavView);
                RelativeLayout rightMenu = (RelativeLayout) findViewById(R.id.rightNavView);

                // if the right menu is open, close it, rather than the left menu.
                if ((rightMenu != null) && (drawerLayout.isDrawerOpen(rightMenu))) {
                    drawerLayout.closeDrawer(rightMenu);
                } else if ((leftMenu != null) && (drawerLayout.isDrawerOpen(leftMenu))) {
                    drawerLayout.closeDrawer(leftMenu);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The authority, the package name plus ".com.mirivia.android.provider", must match a
     * FileProvider declared for the app. Returns false when startActivity throws, for example when
     * no PDF viewer is installed. In that case fileDownloaded falls back to opening the link
     * online.
     */
    protected boolean openPdfFile(File cacheFile) {
        Uri pdfUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".com.mirivia.android.provider",
                cacheFile);
        Intent intentView = new Intent(Intent.ACTION_VIEW);
        intentView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentView.setDataAndType(pdfUri, "application/pdf");
        intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        boolean fileOpened = true;
        try {
            startActivity(intentView);
        } catch(Exception e) {
            fileOpened = false;
            e.printStackTrace();
        }

        return fileOpened;
    }

    /**
     * Empty hooks for subclasses: rightMenuClosed runs when a drawer closes or a right-menu
     * category is chosen, searchView and forwardClicked run from menu titles, and
     * getDefaultCategory returns "".
     */
    public void rightMenuClosed() {}
    protected void checkIfReplicationRequired() {}
    public void searchView() {}
    public void forwardClicked() {}
    public String getDefaultCategory() {
        return "";
    }

    /**
     * Example: ".../i/docs/abc/view" gives "abc.pdf", and ".../files/report.pdf" gives
     * "report.pdf". A URL matching neither form gives null, which makes openLink skip the
     * download.
     */
    protected String getFileNameFromUrl(String url) {
        String result = null;

        if (url.toLowerCase().indexOf("/i/docs/") > 0) {

            String docString = url.substring(url.toLowerCase().indexOf("/i/docs/") + "/i/docs/".length());
            if (docString.indexOf("/") >= 0) {
                docString = docString.substring(0, docString.toLowerCase().indexOf("/"));
                result = docString + ".pdf";
            } else {
                result = docString;     // no document folder: the link ends with the file's name
            }

        } else if (url.toLowerCase().endsWith(".pdf")) {
            int index = url.toLowerCase().lastIndexOf("/");
            result = url.substring(index + 1);
        }

        return result;
    }

    /**
     * A saved file that cannot be opened is treated like a failed download.
     */
    private void fileDownloaded(File downloadedFile, String rawURL, String moduleName,
                                boolean isSecureLink, boolean isRootActivity) {
        hideProgressBar();

        if (!openPdfFile(downloadedFile)) {
            fileDownloadFailed(rawURL, moduleName, isSecureLink, isRootActivity);
        }
    }

    /**
     * isMainLink false sends the link straight to the viewer or browser, with no second download.
     */
    private void fileDownloadFailed(String rawURL, String moduleName, boolean isSecureLink,
                                    boolean isRootActivity) {
        hideProgressBar();

        openLink(rawURL, moduleName, isSecureLink, isRootActivity, false);
    }

    /**
     * doInBackground runs on a worker thread and writes the fields that onPostExecute then reads
     * on the main thread. A Long result means the file was saved; null means it was not.
     */
    private class DownloadFile extends AsyncTask<String, Void, Long> {
        private File pdfFile;
        private String fileUrl;
        private String title;
        private boolean isSecure;
        private boolean isRootActivity;

        @Override
        protected void onPostExecute(Long result) {
            // Every failure, including a missing storage folder, ends in the online fallback and
            // hides the spinner.
            if (result == null) {
                fileDownloadFailed(fileUrl, title, isSecure, isRootActivity);
            } else {
                fileDownloaded(pdfFile, fileUrl, title, isSecure, isRootActivity);
            }
        }

        @Override
        protected Long doInBackground(String... strings) {

            fileUrl = strings[0];
            String fileName = strings[1];
            title = strings[2];
            isSecure = (strings[3] != null) && (strings[3].equals("1"));
            isRootActivity = (strings[4] != null) && (strings[4].equals("1"));

            // Prefers the public Documents folder and falls back to the storage root; if neither
            // exists, the download is abandoned.
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!folder.exists()) {
                folder = Environment.getExternalStorageDirectory();
            }

            if (!folder.exists()) {
                return null;
            }

            // Files are grouped under a folder named after app_name.
            File dir = new File(folder, getResources().getString(R.string.app_name));
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Downloading a link whose name matches an earlier file replaces that file's contents.
            pdfFile = new File(dir, fileName);
            try
            {
                pdfFile.createNewFile();
                downloadTheFile(fileUrl, pdfFile);

                // Indexing runs only after the whole file has been written.
                scanMedia(pdfFile);

                return (new Long(1));
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        // a failed download (no connection, an HTTP error) throws, so that the link opens on the web instead
        private void downloadTheFile(String fileUrl, File outputFile) throws IOException {
            URL url = new URL(fileUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.connect();
            // Both streams are closed by try-with-resources, and the connection is released in
            // finally even when the copy throws.
            try (InputStream input = httpConnection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(outputFile))
            {
                int fileLength = httpConnection.getContentLength();
                // 1048576 bytes is 1024 × 1024.
                byte data[] = new byte[1048576];   // buffer of 1MB
                int count;
                // read() returns -1 at the end of the stream, which stops the copy loop.
                while ((count = input.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }
            } finally {
                httpConnection.disconnect();
            }
        }
    }
}
