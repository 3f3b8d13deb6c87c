/*
 * Shows a list of FilterItem objects as heading, subheading or checkbox rows, chosen by each
 * item's key type. getView inflates a row once, stores its views in a FilterViewCache tag, and on
 * later binds refills the same views from the current item. A click on a checkbox updates the
 * FilterItem held in the checkbox's tag and stores it right away through updateFlag, which writes
 * it with FiltersDataHelper.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.List;

public class FilterRowAdapter extends ArrayAdapter<FilterItem> {


    private Context context;
    private int resource;
    private LayoutInflater inflater;

    private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    private static CustomFonts customFonts = CustomFonts.getInstance();

    public FilterRowAdapter(Context _context, int _resource, List<FilterItem> objects) {
        super(_context, _resource, objects);

        context = _context;
        resource = _resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //convertView = null: no item of this type in cache
        FilterViewCache cache;
        TextView rowHeadingView;
        TextView rowSubHeadingView;
        RelativeLayout rl;
        TextView titleView;
        CheckBox checkBox;

        FilterItem filterItem = getItem(position);

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up and styled once.
        if (convertView == null) {

            // Inflated with no parent, so the row is not attached to the list here.
            convertView = inflater.inflate(resource, null);

            rowHeadingView = (TextView) convertView.findViewById(R.id.filterTitle);
            // Heading, subheading and checkbox title all take their text color from the
            // FGCOLOR_APP config string.
            rowHeadingView.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_APP")));
            rowSubHeadingView = (TextView) convertView.findViewById(R.id.filterSubTitle);
            rowSubHeadingView.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_APP")));

            rl = (RelativeLayout) convertView.findViewById(R.id.checkboxHolderItemId);

            titleView = (TextView) convertView.findViewById(R.id.checkTitle);
            titleView.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_APP")));

            if (customFonts.isEnabled()) {
                rowHeadingView.setTypeface(customFonts.getBoldFont());
                rowSubHeadingView.setTypeface(customFonts.getBoldFont());
                titleView.setTypeface(customFonts.getNormalFont());
            }


            checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            cache = new FilterViewCache(rl, titleView, checkBox, rowHeadingView, rowSubHeadingView);
            convertView.setTag(cache);

            // The listener is attached once per inflated row. It finds the item through the
            // checkbox's tag at click time, so it acts on whatever item the recycled row shows at
            // that moment.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    FilterItem filterItem = (FilterItem) checkBox.getTag();
                    filterItem.setChecked(checkBox.isChecked());
                    filterItem.setHasChanged(true);
                    updateFlag(filterItem);
                }
            });


        } else {
            cache = (FilterViewCache) convertView.getTag();
            rowHeadingView = cache.getRowHeadingView();
            rowSubHeadingView = cache.getRowSubHeadingView();
            rl = cache.getRl();
            titleView = cache.getTitleView();
            checkBox = cache.getCheckBox();
        }

        // The tag is set again on every bind; without this, a recycled row's clicks would change
        // the item it showed before.
        checkBox.setTag(filterItem);

        // Key type "T" shows only the heading and "ST" only the subheading. Any other key type
        // shows the checkbox block with the title.
        if (filterItem.getKeyType().equals("T")) {
            rowHeadingView.setVisibility(View.VISIBLE);
            rowSubHeadingView.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            rowHeadingView.setText(filterItem.getTitle());

        }  else if (filterItem.getKeyType().equals("ST")) {
            rowSubHeadingView.setVisibility(View.VISIBLE);
            rowHeadingView.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            rowSubHeadingView.setText(filterItem.getTitle());
        }else {
            rowHeadingView.setVisibility(View.GONE);
            rowSubHeadingView.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            titleView.setText(filterItem.getTitle());
            // The checked state is set in both directions, because a recycled checkbox still holds
            // the state of its previous item.
            if (filterItem.isChecked()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }


        return convertView;
    }

    /**
     * Each click opens a new DataSource, stores the item's FiltersModel through addFilter, and
     * closes the source again.
     */
    private void updateFlag(FilterItem filterItem) {
        DataSource dataSource = new DataSource(context);
        dataSource.open();
        FiltersDataHelper filtersDataHelper = new FiltersDataHelper(dataSource.getDatabase());
        filtersDataHelper.addFilter(filterItem.getFilterModel());
        dataSource.close();
    }
}
