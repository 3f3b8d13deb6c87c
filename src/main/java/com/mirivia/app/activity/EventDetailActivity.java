/*
 * Shows one stored event in detail. The id from the launching intent selects the row through
 * EventsDataHelper, and the row's priority is applied before the header and text views are
 * coloured. The title, date with time, location, brief, thumbnail and description web view are
 * then filled from that row. Two labels and a resource flag decide whether the brief and thumbnail
 * are shown. Tapping the header and the toolbar forward action both pass the same event to
 * eventSelected with true.
 */
package com.mirivia.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventDetailActivity extends AppTreeBaseActivity {

    private EventsDataHelper dataHelper;
    /**
     * Loaded once in onCreate. It is a field because the header click listener and forwardClicked
     * read it later.
     */
    private EventModel eventItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base activity runs
        // its own setup.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();

        setTitle(globalStorage.getLabel("APP_EVENTS_LIST_PAGE_TITLE"));
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is read and no data source is opened, so the screen shows only
        // its title.
        if (extras != null) {
            String eventId = extras.getString("id");
            dataSource = new DataSource(this);
            dataSource.open();
            dataHelper = new EventsDataHelper(dataSource.getDatabase());
            eventItem = dataHelper.getEvent(eventId);
            // Runs before any view below is styled with bgColor and fontColor.
            setBgAndFgColors(eventItem.getPriority(), this);
            RelativeLayout headerSection = (RelativeLayout) findViewById(R.id.eventHeaderSecId);
            if (headerSection != null) {
                Helper.setRoundedCornerBackground(this, headerSection, bgColor);
                headerSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eventSelected(view.getContext(), eventItem, true);
                    }
                });
            }

            if(isAdvRequest) {
                ConfPageDataHelper confDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
                ConfPage pageConf = confDataHelper.getPageConfig("event", "D", "");
                setAdvPageBackground(pageConf);
            }

            if(eventItem != null && eventItem.getTitle() != null) {
                // A simple-view label of exactly "1" forces the thumbnail off. Any other value
                // leaves the choice to the HIDE_DETAIL_THUMBNAIL resource.
                boolean isImageHidden = globalStorage.getLabel("APP_USE_SIMPLEVIEW_EVENTS").equals("1") ?
                        true : getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL);
                boolean isDescHidden = globalStorage.getLabel("APP_HIDE_VD_EVENTS").equals("1");

                TextView textView = (TextView) findViewById(R.id.eventDetailTitleId);
                textView.setText(eventItem.getTitle());
                textView.setTextColor(fontColor);

                textView = (TextView) findViewById(R.id.eventDetailDateId);
                // Date and time are joined by two spaces, and getTime is given the all-day label
                // text.
                textView.setText(getFormattedDate(eventItem.getDateStart()) + "  " + eventItem.getTime(globalStorage.getLabel("APP_EVENTS_ALL_DAY")));
                textView.setTextColor(fontColor);

                textView = (TextView) findViewById(R.id.eventDetailLocId);
                textView.setText(eventItem.getLocation());
                textView.setTextColor(fontColor);

                textView = (TextView) findViewById(R.id.eventDetailBriefId);
                if(!isDescHidden) {
                    // The brief is read as HTML, so its tags are rendered rather than shown as
                    // text.
                    textView.setText(Html.fromHtml(eventItem.getBrief()));
                    textView.setTextColor(fontColor);
                } else {
                    textView.setVisibility(View.GONE);
                }

                // The views are looked up again because textView now points at the brief. The
                // title gets the bold face and the other three get the normal face.
                if (customFonts.isEnabled()) {
                    textView = (TextView) findViewById(R.id.eventDetailTitleId);
                    textView.setTypeface(customFonts.getBoldFont());
                    textView = (TextView) findViewById(R.id.eventDetailDateId);
                    textView.setTypeface(customFonts.getNormalFont());
                    textView = (TextView) findViewById(R.id.eventDetailLocId);
                    textView.setTypeface(customFonts.getNormalFont());
                    textView = (TextView) findViewById(R.id.eventDetailBriefId);
                    textView.setTypeface(customFonts.getNormalFont());
                }

                ImageView imageView = (ImageView) findViewById(R.id.eventDetailImgId);
                if(!isImageHidden) {
                    imageCache = new ImageCacheManager(this);
                    // When the cache has no bitmap for this URL, the view keeps whatever its
                    // layout sets.
                    Bitmap image = imageCache.getImage(eventItem.getImgUrl());
                    if (image != null) {
                        imageView.setImageBitmap(image);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }

                loadWebView(R.id.eventDetailWebViewId, eventItem.getDescription());
            }

            // Closed inside the same block that opened it, after every read above has finished.
            dataSource.close();
        }
    }

    /**
     * Parses with an English locale but formats with the device's default locale, so weekday and
     * month names follow the device language. Since parse reads only a leading match, a start
     * value with a trailing time still parses and the time is dropped. Any failure, including null
     * input, returns the input unchanged.
     */
    private String getFormattedDate(String startDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = formatter.parse(startDate);
            formatter = new SimpleDateFormat("EEEE MMM dd, yyyy");
            return formatter.format(date);
        } catch (Exception ex) {
        }
        return startDate;
    }

    @Override
    public void forwardClicked() {
        // Uses the same guard as the view filling in onCreate, so forward does nothing when no
        // event with a title was loaded.
        if(eventItem != null && eventItem.getTitle() != null) {
            eventSelected(this, eventItem, true);
        }
    }
}
