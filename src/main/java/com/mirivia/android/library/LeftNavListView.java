/*
 * Builds the left navigation menu as a ListView. initialize resolves the selection and text colors
 * once into static fields that every instance shares, then calls loadData. loadData opens a
 * DataSource and fills listItems through getLeftNavLinks, either from configured home-screen
 * buttons or from a fixed sequence of allowed modules. It puts those items behind a header row in
 * a MenuAdapter and highlights the row that matches the stored leftnav preferences. Taps on
 * non-header rows reach the activity's leftNavSelected, so initialize must run before loadData
 * because loadData relies on baseActivity.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfHSButtonsDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>Custom ListView for the left navigation menu.</p>
 */
public class LeftNavListView extends ListView {

    /**
     * Replaced by a new adapter on every loadData call, so rows are never appended to an old
     * adapter.
     */
    private MenuAdapter adapter;
    private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();

    /**
     * Static, so initialize resolves these only while bgColor still holds the -1 marker, and every
     * later instance reuses the values.
     */
    private static int bgColor = -1, fgColor = -1, defaultFgColor = -1;
    /**
     * addAlpha stays true unless the selection color comes from the app resource; supportMessages
     * is reread on every initialize.
     */
    private static boolean addAlpha = true, supportMessages = false;

    protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    private AppTreeBaseActivity baseActivity = null;

    public LeftNavListView(Context context) {
        super(context);
    }

    public LeftNavListView(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public LeftNavListView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
    }

    /**
     * <p>Initialize the list view.</p>
     */
    public void initialize(AppTreeBaseActivity thisActivity) {

        // Set the module (activity) instance
        baseActivity = thisActivity;

        // Get settings the first time
        if(bgColor == -1) {
            // A length of 7 accepts only the "#RRGGBB" form; a resource color wins over the config
            // and is drawn fully opaque.
            if(getResources().getString(R.string.ATL_NAV_SELECT_COLOR).length() == 7) {
                bgColor = Color.parseColor(getResources().getString(R.string.ATL_NAV_SELECT_COLOR));
                addAlpha = false;
            }
            else if(globalStorage.getConfig("BGCOLOR_TITLE") != null && globalStorage.getConfig("BGCOLOR_TITLE").length() == 7) {
                // The title background color from the config is the fallback, and it is later
                // drawn with alpha 230.
                bgColor = Color.parseColor(globalStorage.getConfig("BGCOLOR_TITLE"));
            }
            else {
                bgColor = Color.GRAY;
            }

            if(globalStorage.getConfig("FGCOLOR_TITLE") != null && globalStorage.getConfig("FGCOLOR_TITLE").length() == 7) {
                fgColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_TITLE"));
            }
            else {
                fgColor = Color.WHITE;
            }

            // Used both for the dividers and for the text of unselected rows.
            defaultFgColor = getResources().getColor(R.color.leftSwipeMenuFontColor);
        }

        // Unlike the colors, this flag is refreshed on each call and controls whether message rows
        // are kept.
        supportMessages = getResources().getBoolean(R.bool.ALLOW_MESSAGES);

        // Style the dividers between the list items
        setDivider(new ColorDrawable(defaultFgColor));
        // One-pixel divider in the default font color.
        setDividerHeight(1);

        // Load the data
        loadData();
    }


    /**
     * <p>Load the list view.</p>
     */
    public void loadData() {

        // Set List Adapter
        adapter = new MenuAdapter(baseActivity);

        // Look for preference (if any) that keeps track of which item should be highlighted
        SharedPreferences prefs = this.baseActivity.getPref();
        // Empty defaults mean nothing was stored, so normally no row matches and none is
        // highlighted.
        String prefModule = prefs.getString("leftnav_module","");
        String prefTarget = prefs.getString("leftnav_target","");
        String prefDesc = prefs.getString("leftnav_doc","");

        // Add a header to the list
        SimpleRowItem headerItem = new SimpleRowItem();
        headerItem.setTitle("HEADER");
        headerItem.setHeader(true);
        adapter.add(headerItem);
        // Starts at 1 because the header takes adapter position 0; for example the third entry of
        // listItems lands at position 3.
        int i = 1;

        // Get the links for the left navigation tab
        DataSource ds = new DataSource(baseActivity);
        ds.open();
        // Rebuilds listItems from scratch before the loop reads it.
        getLeftNavLinks(ds);
        int highLightedIndex = -1;
        for(SimpleRowItem item : listItems) {

            // Check for the item to hightlight
            if(item.getModule().equals(prefModule) && item.getTarget().equals(prefTarget) && ((item.getDesc() != null && item.getDesc().equals(prefDesc)) || (item.getDesc() == null && prefDesc.equals("")))) {
                highLightedIndex = i;
            }

            adapter.add(item);
            i++;
        }

        ds.close();

        // A value of -1 leaves every row drawn unselected.
        adapter.setSelectedIndex(highLightedIndex);

        setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    /**
     * <p>An item was selected from the left navigation tab so notify the activity.</p>
     *
     * @param rowItem - information about which menu option was selected
     */
    private void itemSelected(SimpleRowItem rowItem) {

        // Header rows never reach the activity.
        if(!rowItem.isHeader()) {
            baseActivity.leftNavSelected(rowItem);
        }

    }

    // Determine badges to display for each menu item
    private String getBadge(String module, String target, List<String> newData, AppNewDataHelper newdataRep) {

        // Only the "message" module can get a badge; calls for any other module return "".
        String badge = "";
        if(module.equals("message")) {

            // A missing target is treated as "ALL", so the lookup key becomes "message#~#ALL".
            if(target == null || target.equals("")) {
                target = "ALL";
            }

            // The new-data repository is queried only when that exact key is in the list of new
            // data.
            if(newData.size() > 0 && newData.contains(module+"#~#"+target)) {
                badge = newdataRep.getBadgesForModule(module, target, newData);
            }
        }

        return badge;
    }

    /**
     * <p>Enable option for the barcode if a barcode is stored without an error.</p>
     */
    private boolean isBarcodeAllowed() {
        // Requires a non-empty barcode symbol label, then a stored barcode with an empty
        // "barcode_error" value.
        if(globalStorage.getLabel("APP_BARCODE_SYMBOL") != null && globalStorage.getLabel("APP_BARCODE_SYMBOL").length() > 0) {
            SharedPreferences settings = this.baseActivity.getPref();
            String barcode = settings.getString("barcode", "");
            String barcodeErr = settings.getString("barcode_error", "");
            if (barcode.length() > 0 && barcodeErr.length() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Get links to display in the left navigation.</p>
     * @param ds - the datasource
     */
    private void getLeftNavLinks(DataSource ds) {

        AppNewDataHelper newdataRep = new AppNewDataHelper(ds.getDatabase());
        List<String> newData = newdataRep.getAllNewData();
        // Each call starts from an empty list, so earlier items are dropped.
        listItems = new ArrayList<SimpleRowItem>();

        boolean isADV = false;
        // With "ADV" the menu comes from the stored home-screen buttons; with any other value it
        // comes from the fixed module list below.
        if(getResources().getString(R.string.REQUEST_METHOD) != null && getResources().getString(R.string.REQUEST_METHOD).equals("ADV")) {
            isADV = true;
        }

        if(isADV) {
            ConfHSButtonsDataHelper buttonRep = new ConfHSButtonsDataHelper(ds.getDatabase());

            UserGroupDataHelper userGroupRep = new UserGroupDataHelper(ds.getDatabase());
            // Buttons are read for the user groups returned by the helper.
            ArrayList<ConfHSButtons> buttons = buttonRep.getAllHSButtons(userGroupRep.getUserGroups());

            // Create a list of all IDs for searching for articles in a single query
            String moduleKeys = null;
            ArrayList<Integer> linkCellIds = new ArrayList<>();
            for(ConfHSButtons button : buttons) {
                // Article keys are joined with commas; for example keys 12 and 40 give "12,40",
                // which is passed on as "(12,40)".
                if(button.getModule().equals("article") && button.getModuleKey().length() > 0) {
                    if(moduleKeys != null) {
                        moduleKeys += ","+button.getModuleKey();
                    }
                    else {
                        moduleKeys = button.getModuleKey();
                    }
                }

                // Collects each positive link cell id only once.
                if(button.getLinkCellId() > 0 && !linkCellIds.contains(button.getLinkCellId())) {
                    linkCellIds.add(button.getLinkCellId());
                }
            }

            // Get all articles associated with the buttons
            Map<String,ArticleModel> articles = null;
            // With no article buttons, articles stays null, which the check in the second loop
            // handles.
            if(moduleKeys != null) {
                articles = buttonRep.getArticlesForId("("+moduleKeys+")");
            }

            // Determine if the barcode option is available for selection
            boolean isBarcodeAllowed = isBarcodeAllowed();

            for(ConfHSButtons button : buttons) {

                // Skip the messages selection if no message service and the barcode selection if not allowed
                if( (button.getModule().equals("message") && !supportMessages) || (button.getModule().equals("barcode") && !isBarcodeAllowed) ) {
                    // Skipped buttons produce no row, so they can never be highlighted.
                    continue;
                }

                // Add item to list of items for display
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(button.getTitle());
                item.setViewDesc(button.getDesc());
                item.setModule(button.getModule());
                // The key type goes into target and the module key into desc; these are the fields
                // loadData compares with "leftnav_target" and "leftnav_doc".
                item.setTarget(button.getKeyType());
                item.setDesc(button.getModuleKey());

                if(button.getModule().equals("article") && button.getModuleKey().length() > 0 && articles != null && articles.size() > 0) {
                    // Articles are keyed by module key, and a missing entry leaves the link type
                    // unset.
                    ArticleModel article = articles.get(button.getModuleKey());
                    if(article != null) {
                        item.setLinkType(article.getDocType());
                    }
                }

                // The module key serves as the badge target, which becomes "ALL" when it is empty.
                item.setBadge(getBadge(button.getModule(), button.getModuleKey(), newData, newdataRep));
                listItems.add(item);
            }

        }
        else {

            // Add each item in the left nav tab to the listItems array
            if(globalStorage.isModuleAllowed("about_us")) {
                // Items are added in a fixed order, and that order is the order of the menu.
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_ABOUT_US_LINK"));
                item.setModule("about_us");
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("alerts")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_NOTIFICATIONS_LINK"));
                item.setModule("alerts");
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("nf")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_NEWS_FEED_LINK"));
                item.setModule("nf");
                // Non-message modules pass "ALL", but getBadge returns "" for them.
                item.setBadge(getBadge("nf", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("news")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_NEWS_LINK"));
                item.setModule("news");
                item.setBadge(getBadge("news", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("event")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_EVENTS_LINK"));
                item.setModule("event");
                item.setBadge(getBadge("event", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("directory")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_DIRECTORY_LINK"));
                item.setModule("directory");
                item.setBadge(getBadge("directory", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("service")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_SERVICE_LINK"));
                item.setModule("service");
                item.setBadge(getBadge("service", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            // Disable the messages selection if no message service
            if( supportMessages && globalStorage.isModuleAllowed("message")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_MESSAGES_LINK"));
                item.setModule("message");
                item.setBadge(getBadge("message", "ALL", newData, newdataRep));
                listItems.add(item);
            }

            if(globalStorage.isModuleAllowed("article")) {
                // Root articles are appended as stored in global storage, after the message row
                // and before the filter row.
                listItems.addAll( globalStorage.getRootArticlesList() );
            }

            if(globalStorage.isModuleAllowed("filter")) {
                SimpleRowItem item = new SimpleRowItem();
                item.setTitle(globalStorage.getLabel("APP_HOME_FILTER_LINK"));
                item.setModule("filter");
                listItems.add(item);
            }
        }
    }

    /**
     * Inner adapter that reads the outer view's static colors and sends clicks to itemSelected.
     */
    public class MenuAdapter extends ArrayAdapter<SimpleRowItem>  {

        private Context context;
        private Typeface customFont = null;
        private int selectedIndex = -1;

        public MenuAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout.
            super(context, 0);
            this.context = context;
            // Get standard custom font
            CustomFonts customFonts = CustomFonts.getInstance();
            // A non-empty setting picks a style by its code X, I, B or N, and any other value
            // leaves customFont null; an empty setting falls back to the normal font only if
            // custom fonts are enabled.
            if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0) {
                if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X")) {
                    customFont = customFonts.getBoldItalicFont();
                }
                else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I")) {
                    customFont = customFonts.getItalicFont();
                }
                else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B")) {
                    customFont = customFonts.getBoldFont();
                }
                else if(getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N")) {
                    customFont = customFonts.getNormalFont();
                }
            }
            else if(customFonts.isEnabled()) { // Check to see if there is a default custom font?
                customFont = customFonts.getNormalFont(); // Get default custom font
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_row_left, null);
            }

            // Style the views based on the row item type
            if (!getItem(position).isHeader()) {
                // Header rows skip all styling and only receive their tag below.
                TextView titleView = (TextView) convertView.findViewById(R.id.row_title);

                // Set the custom font (if any)
                if(customFont != null) {
                    titleView.setTypeface(customFont);
                }

                titleView.setText(getItem(position).getTitle());

                // Change the background and text color if row is selected
                if(selectedIndex == position) {
                    titleView.setBackgroundColor(bgColor);
                    if(addAlpha) {
                        // Alpha 230 of 255 makes the config or gray background slightly
                        // translucent.
                        titleView.getBackground().setAlpha(230);
                    }
                    titleView.setTextColor(fgColor);
                }
                else {
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                    titleView.setTextColor(defaultFgColor);
                }

                // Display badges (a recycled row holds the badge it showed before after its title)
                ViewGroup titleParent = (ViewGroup) titleView.getParent();
                // The badge from an earlier use of this row is found as the last child of the
                // title's parent and reused, so recycled rows do not stack badges.
                View lastChild = titleParent.getChildAt(titleParent.getChildCount() - 1);
                BadgeView badge = (lastChild instanceof BadgeView) ? (BadgeView) lastChild : null;
                // A badge of "" or "0" hides any existing badge instead of showing it.
                if(!getItem(position).getBadge().equals("") && !getItem(position).getBadge().equals("0")) {
                    if(badge == null) {
                        badge = new BadgeView(context, titleView);
                    }
                    badge.setText(getItem(position).getBadge());
                    badge.show();
                }
                else if(badge != null) {
                    badge.setVisibility(View.GONE);
                }

                // Add click event to list item
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read from the tag rather than a captured position, so it
                        // reflects the tag set at the end of getView.
                        SimpleRowItem item = (SimpleRowItem) v.getTag();
                        itemSelected(item);
                    }
                });
            }

            // Every row, header included, is tagged with its current item.
            convertView.setTag(getItem(position));

            return convertView;
        }

        /**
         * Takes effect on the next redraw; loadData sets it before setAdapter and
         * notifyDataSetChanged.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }
}
