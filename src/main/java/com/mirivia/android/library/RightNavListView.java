/*
 * Shows a module's categories in a drawer list. initialize records the activity and module and
 * calls loadData, which builds a CategoryAdapter with a header row, an "All" row and one row per
 * category. The selection is kept in the local selected list: loadData copies it from the
 * activity's selectedCategories, and each tap copies it back; an empty list means "All". Rows call
 * itemSelected on a tap, which updates the list, tells the activity and redraws the highlights.
 * initialize must run before loadData, which relies on baseActivity and module.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>Custom ListView for the right navigation menu: the categories of a module.</p>
 */
public class RightNavListView extends ListView {

    private CategoryAdapter adapter;
    /**
     * This view's own copy of the selected category keys. The activity never holds this list and
     * always receives a new copy of it.
     */
    private ArrayList<String> selected = new ArrayList<String>();

    protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    private AppTreeBaseActivity baseActivity = null;
    /**
     * The module key from initialize. The value "nf" switches loadData to the news feed
     * categories.
     */
    private String module = null;

    public RightNavListView(Context context) {
        super(context);
    }

    public RightNavListView(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public RightNavListView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
    }

    /**
     * <p>Initialize the list view with the module whose categories it lists.</p>
     */
    public void initialize(AppTreeBaseActivity thisActivity, String rightMenuKey) {
        baseActivity = thisActivity;
        module = rightMenuKey;

        // Style the dividers between the list items
        setDivider(new ColorDrawable(getResources().getColor(R.color.leftSwipeMenuFontColor)));
        setDividerHeight(1);

        loadData();
    }

    /**
     * <p>Load the list view: a header, "All" and the categories of the module.</p>
     */
    public void loadData() {
        // Each call builds a new adapter and takes a fresh copy of the activity's selection.
        adapter = new CategoryAdapter(baseActivity);
        selected = new ArrayList<String>(baseActivity.selectedCategories);

        // The header row sits at position 0; getView gives it no title text and no click handler.
        SimpleRowItem headerItem = new SimpleRowItem();
        headerItem.setTitle("HEADER");
        headerItem.setHeader(true);
        adapter.add(headerItem);

        // "All" has no key: no category selected
        SimpleRowItem allItem = new SimpleRowItem();
        // The empty module key is what getView and itemSelected treat as "All".
        allItem.setTitle(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"));
        allItem.setModule("");
        adapter.add(allItem);

        Map<String, String> categories = globalStorage.getCategoryMap(module);
        // For "nf", the map from getCategoryMap is replaced, not merged.
        if (module.equals("nf")) {
            // the news feed's categories: "General" and the feeds not disabled by a filter
            categories = new LinkedHashMap<String, String>();
            if (globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY").length() > 0) {
                categories.put("GENERAL", globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY"));
            }
            // The database is opened and closed within this call, only to read the disabled "S"
            // filters and the feed categories.
            DataSource dataSource = new DataSource(baseActivity);
            dataSource.open();
            ArrayList<String> disabledFeeds = new FiltersDataHelper(dataSource.getDatabase()).getDisabledFiltersArray("S");
            for (Map.Entry<String, String> feed : new SocialFeedDataHelper(dataSource.getDatabase()).getCategoryList().entrySet()) {
                // A feed whose key is among the disabled filters is left out. For example, feeds A
                // and B with B disabled yield General, then A.
                if (!disabledFeeds.contains(feed.getKey())) {
                    categories.put(feed.getKey(), feed.getValue());
                }
            }
            dataSource.close();
        }

        for (Map.Entry<String, String> category : categories.entrySet()) {
            SimpleRowItem item = new SimpleRowItem();
            item.setTitle(category.getValue());
            item.setModule(category.getKey());
            adapter.add(item);
        }

        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * <p>A category was tapped: one category replaces the selection, several are toggled.</p>
     */
    private void itemSelected(SimpleRowItem rowItem) {
        // An empty key is the "All" row.
        String key = rowItem.getModule();

        // With allowMultiCategory true and selected [A]: tapping B gives [A, B], then tapping A
        // gives [B], and tapping All gives []. With it false, tapping B gives [B] whatever was
        // selected, and tapping the selected category again keeps it selected.
        if (key.equals("")) {
            selected = new ArrayList<String>();
        } else if (!baseActivity.allowMultiCategory) {
            selected = new ArrayList<String>();
            selected.add(key);
        } else if (selected.contains(key)) {
            selected.remove(key);
        } else {
            selected.add(key);
        }

        // The activity gets a copy, so later toggles here do not change the list it holds.
        baseActivity.setSelectedCategories(new ArrayList<String>(selected));
        adapter.notifyDataSetChanged();

        // Called with the tapped key even when that tap removed the key from the selection.
        baseActivity.rightNavCategorySelected(key, true);

        // a single choice closes the menu
        View menu = (View) getParent();
        // The list's parent is taken to be the drawer panel. It is closed only in single-choice
        // mode, and only when that panel's parent is a DrawerLayout.
        if (!baseActivity.allowMultiCategory && (menu.getParent() instanceof DrawerLayout)) {
            ((DrawerLayout) menu.getParent()).closeDrawer(menu);
        }
    }

    public class CategoryAdapter extends ArrayAdapter<SimpleRowItem> {

        public CategoryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with no parent, and recycled views are reused as they are, so
                // each bind below resets the highlight and the click listener.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_row_left, null);
            }

            final SimpleRowItem item = getItem(position);
            if (!item.isHeader()) {
                TextView titleView = (TextView) convertView.findViewById(R.id.row_title);
                CustomFonts customFonts = CustomFonts.getInstance();
                if (customFonts.isEnabled()) {
                    titleView.setTypeface(customFonts.getNormalFont());
                }
                titleView.setText(item.getTitle());

                // Highlight the selected categories, or "All" when none is selected
                boolean isSelected = item.getModule().equals("") ? selected.isEmpty() : selected.contains(item.getModule());
                if (isSelected) {
                    titleView.setBackgroundColor(Color.parseColor(globalStorage.getConfig("BGCOLOR_TITLE")));
                    titleView.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_TITLE")));
                } else {
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                    titleView.setTextColor(getResources().getColor(R.color.leftSwipeMenuFontColor));
                }

                // The listener is set on every bind; otherwise a recycled view would keep the
                // handler of the item it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemSelected(item);
                    }
                });
            } else {
                // Clears any listener left over from when this recycled view showed a category.
                convertView.setOnClickListener(null);
            }

            return convertView;
        }
    }
}
