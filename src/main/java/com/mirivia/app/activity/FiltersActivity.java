package com.mirivia.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.FilterItem;
import com.mirivia.android.adapters.FilterRowAdapter;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.library.AppTreeBaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filters the user can turn on and off (key_value 'filter_cat', by group when advanced
 * filtering is on). Each change is stored by the row adapter; on leaving the screen the items are
 * enabled anew and the next import sends the filters to the server.
 */
public class FiltersActivity extends AppTreeBaseActivity {

    private ArrayList<FilterItem> listItems = new ArrayList<FilterItem>();
    private boolean useAdvFiltering = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        setTitle(globalStorage.getLabel("APP_HOME_FILTER_LINK"));

        useAdvFiltering = getResources().getString(R.string.USE_ADV_FILTERING).equals("Y");

        dataSource = new DataSource(this);
        dataSource.open();
        FiltersDataHelper filtersDataHelper = new FiltersDataHelper(dataSource.getDatabase());
        Map<String, Integer> existingFilters = filtersDataHelper.getExistingFilters();

        // filter code -> title, or title#~#group; collected per group (a single one without groups)
        Map<String, ArrayList<FilterItem>> groups = new LinkedHashMap<String, ArrayList<FilterItem>>();
        for (Map.Entry<String, String> filter : filtersDataHelper.getBaseFilters(useAdvFiltering).entrySet()) {
            String[] titleAndGroup = filter.getValue().split("#~#", -1);
            String group = titleAndGroup.length > 1 ? titleAndGroup[1] : "";
            Integer flag = existingFilters.get("G#~#" + filter.getKey());
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<FilterItem>());
            }
            groups.get(group).add(new FilterItem("G", titleAndGroup[0], filter.getKey(), flag == null || flag == 1));
        }
        dataSource.close();

        for (Map.Entry<String, ArrayList<FilterItem>> group : groups.entrySet()) {
            if (group.getKey().length() > 0) {
                listItems.add(new FilterItem("ST", group.getKey(), ""));
            }
            listItems.addAll(group.getValue());
        }

        ListView lv = getListViewWithId(R.id.filters_list);
        lv.setAdapter(new FilterRowAdapter(this, R.layout.filter_list_item, listItems));
    }

    @Override
    public void onPause() {
        super.onPause();

        boolean hasChanged = false;
        for (FilterItem item : listItems) {
            if (item.isHasChanged()) {
                hasChanged = true;
                item.setHasChanged(false);
            }
        }

        // enable the stored items anew and have the next import send the filters
        if (hasChanged) {
            dataSource = new DataSource(this);
            dataSource.open();
            new FiltersDataHelper(dataSource.getDatabase()).updateEnabledForFilter(useAdvFiltering);
            dataSource.close();

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasFilterChanged", true);
            editor.commit();
        }
    }
}
