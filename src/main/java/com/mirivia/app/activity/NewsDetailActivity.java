/*
 * Shows one news item in detail. onCreate reads the item id from the launching intent's extras and
 * loads the record through a database helper. It then fills the title, date, brief, thumbnail and
 * a web view with the content, colored by the item's priority. Labels from globalStorage can hide
 * the thumbnail or the brief. Tapping the header or the forward action passes the stored item back
 * to newsSelected.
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
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsDetailActivity extends AppTreeBaseActivity {

    private NewsDataHelper dataHelper;
    /**
     * Loaded once in onCreate and read later by the header click listener and by forwardClicked.
     */
    private NewsModel newsItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class runs its
        // setup.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();

        setTitle(globalStorage.getLabel("APP_NEWS_LIST_PAGE_TITLE"));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String newsId = extras.getString("id");
            // The data source stays open only while this block runs and is closed at its end,
            // after every database read.
            dataSource = new DataSource(this);
            dataSource.open();
            dataHelper = new NewsDataHelper(dataSource.getDatabase());
            newsItem = dataHelper.getNews(newsId);
            setBgAndFgColors(newsItem.getPriority(), this);
            RelativeLayout headerSection = (RelativeLayout) findViewById(R.id.newsHeaderSecId);
            if (headerSection != null) {
                Helper.setRoundedCornerBackground(this, headerSection, bgColor);
                headerSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field when clicked, so it uses whatever item onCreate stored.
                        newsSelected(view.getContext(), newsItem, true);
                    }
                });
            }

            // Only advertisement requests apply a page background, taken from the "news" page
            // config with mode "D".
            if(isAdvRequest) {
                ConfPageDataHelper confDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
                ConfPage pageConf = confDataHelper.getPageConfig("news", "D", "");
                setAdvPageBackground(pageConf);
            }

            if(newsItem != null && newsItem.getTitle() != null) {
                // A label value of "1" always hides the thumbnail; any other value leaves the
                // choice to the HIDE_DETAIL_THUMBNAIL resource.
                boolean isImageHidden = globalStorage.getLabel("APP_USE_SIMPLEVIEW_NEWS").equals("1") ?
                        true : getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL);
                boolean isDescHidden = globalStorage.getLabel("APP_HIDE_VD_NEWS").equals("1");

                TextView textView = (TextView) findViewById(R.id.newsDetailTitleId);
                textView.setText(newsItem.getTitle());
                textView.setTextColor(fontColor);

                textView = (TextView) findViewById(R.id.newsDetailDateId);
                textView.setText(getFormattedDate(newsItem.getNewsDate()));
                textView.setTextColor(fontColor);

                textView = (TextView) findViewById(R.id.newsDetailBriefId);
                if(!isDescHidden) {
                    textView.setText(Html.fromHtml(newsItem.getBrief()));
                    textView.setTextColor(fontColor);
                } else {
                    textView.setVisibility(View.GONE);
                }

                // Views are looked up again here because textView was reassigned above; fonts are
                // applied even when the brief is hidden.
                if (customFonts.isEnabled()) {
                    textView = (TextView) findViewById(R.id.newsDetailTitleId);
                    textView.setTypeface(customFonts.getBoldFont());
                    textView = (TextView) findViewById(R.id.newsDetailDateId);
                    textView.setTypeface(customFonts.getNormalFont());
                    textView = (TextView) findViewById(R.id.newsDetailBriefId);
                    textView.setTypeface(customFonts.getNormalFont());
                }

                ImageView imageView = (ImageView) findViewById(R.id.newsDetailImgId);
                if(!isImageHidden) {
                    imageCache = new ImageCacheManager(this);
                    // On a cache miss the view keeps the image set in its layout.
                    Bitmap image = imageCache.getImage(newsItem.getImgUrl());
                    if (image != null) {
                        imageView.setImageBitmap(image);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }

                // The full description goes to the web view, while the brief above is shown as
                // HTML text.
                loadWebView(R.id.newsDetailWebViewId, newsItem.getDescription());
            }

            dataSource.close();
        }
    }

    private String getFormattedDate(String startDate) {
        try {
            // The input must start with year-month-day in digits. Extra text after the date, such
            // as a time, is ignored by parse.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = formatter.parse(startDate);
            // Has no explicit locale, so the weekday and month names follow the device's default
            // locale. The output is the full weekday name, short month, two-digit day and
            // four-digit year.
            formatter = new SimpleDateFormat("EEEE MMM dd, yyyy");
            return formatter.format(date);
        } catch (Exception ex) {
        }
        // If parsing throws, for example on an unparsable string, the raw input is returned
        // unchanged.
        return startDate;
    }

    @Override
    public void forwardClicked() {
        // Uses the same guard as the detail fields, so forwarding happens only for an item that
        // was loaded with a title.
        if(newsItem != null && newsItem.getTitle() != null) {
            newsSelected(this, newsItem, true);
        }
    }
}
