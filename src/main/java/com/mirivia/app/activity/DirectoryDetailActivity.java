/*
 * Shows one directory entry, chosen by the "id" extra: a colored header, the title, a cleaned-up
 * address, an optional thumbnail and an HTML description. The database stays open from the entry
 * lookup until the related-item queries finish, then closes. Tapping the header and the forward
 * action both pass the same entry to directorySelected. Without extras, nothing is loaded and the
 * layout stays empty.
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
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

public class DirectoryDetailActivity extends AppTreeBaseActivity {
    private DirectoryDataHelper dataHelper;
    private String docId;
    private DirectoryModel dirItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so any read of this flag during that call already
        // sees true.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_detail);
        setupSwipeMenu(false);

        setAppBgColor();

        initialiseToolbar();

        setTitle(globalStorage.getLabel("APP_DIR_LIST_PAGE_TITLE"));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            docId = extras.getString("id");
            dataSource = new DataSource(this);
            dataSource.open();

            dataHelper = new DirectoryDataHelper(dataSource.getDatabase());

            dirItem = dataHelper.getDirectory(docId);

            // The header background and the text colors below use the colors set here from the
            // entry's priority.
            setBgAndFgColors(dirItem.getPriority(), this);

            RelativeLayout headerBandRLayout = (RelativeLayout) findViewById(R.id.DirHeaderSecId);
            if (headerBandRLayout != null) {
                Helper.setRoundedCornerBackground(this, headerBandRLayout, bgColor);
                headerBandRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        directorySelected(v.getContext(), dirItem, true);
                    }
                });
            }

            if(isAdvRequest) {
                ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
                setAdvPageBackground(configPageDataHelper.getPageConfig("directory", "D", ""));
            }

            if (dirItem != null && dirItem.getTitle() != null) {
                // The thumbnail is hidden when the app label is "1" or the resource flag is true.
                // The address is hidden only by its own label.
                boolean hideThumb = globalStorage.getLabel("APP_USE_SIMPLEVIEW_DIRECTORY").equals("1") || getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL);
                boolean hideVD = globalStorage.getLabel("APP_HIDE_VD_DIRECTORY").equals("1");
                TextView titleView = (TextView) findViewById(R.id.dirDetailTitleId);
                titleView.setText(dirItem.getListTitle());
                titleView.setTextColor(fontColor);

                if (customFonts.isEnabled()) {
                    titleView.setTypeface(customFonts.getBoldFont());
                }

                TextView addressView = (TextView) findViewById(R.id.dirDetailAddId);

                if (hideVD) {
                    addressView.setVisibility(View.GONE);
                } else {
                    String address = dirItem.getAddress();
                    if (address != null && address.length() > 0) {
                        // Addresses under five characters lose every newline. Longer ones keep
                        // single breaks, with runs collapsed, so "A\n\n\nB" becomes "A\nB".
                        if (address.length() < 5){
                            addressView.setText(Html.fromHtml(address).toString().replaceAll("\\n", ""));
                        } else {
                            addressView.setText(Html.fromHtml(address).toString().replaceAll("\\n+", "\n"));
                        }
                        addressView.setTextColor(fontColor);
                    }
                }

                if (customFonts.isEnabled()) {
                    addressView.setTypeface(customFonts.getNormalFont());
                }

                ImageView imageView = (ImageView) findViewById(R.id.dirDetailImgId);
                if (hideThumb) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageCache = new ImageCacheManager(this);
                    Bitmap img = imageCache.getImage(dirItem.getImgUrl());
                    if (img != null) {
                        imageView.setImageBitmap(img);
                    }
                }

                // Runs while the database is still open, because populateRelated queries through
                // the same helper.
                loadWebView(R.id.dirDetailWebViewId, dirItem.getDescription());
                populateRelated(docId);
            }

            if(isAdvRequest) {
                ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
                setAdvPageBackground(configPageDataHelper.getPageConfig("directory", "D", ""));
            }

            dataSource.close();
        }
    }

    private void populateRelated(String docId) {
        dataHelper.getRelatedEvents(docId);
        dataHelper.getRelatedServices(docId);
        dataHelper.getRelatedDirectory(docId);
        dataHelper.getRelatedNews(docId);
    }

    @Override
    public void forwardClicked() {
        if (dirItem!= null && dirItem.getTitle()!=null) {
            directorySelected(this, dirItem, true);
        }
    }
}
