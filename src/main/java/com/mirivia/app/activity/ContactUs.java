/*
 * Shows one contact article, read by the "id" intent extra, as a page with a banner, an intro
 * text, call, email and website buttons, an optional map preview and an HTML description. The
 * article is loaded once while the database is open, and the database is closed before any view is
 * filled. All click handlers then read only the in-memory article. Button backgrounds take a fixed
 * color from resources when one is set, or else the color tied to the article's priority. Link
 * opening, colors, fonts and the web view come from the base activity.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.ImageCacheManager;

public class ContactUs extends AppTreeBaseActivity {
    /**
     * Filled once in onCreate and read later by every click handler, so it must stay set for the
     * activity's lifetime.
     */
    private ArticleModel     article = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);
        setupSwipeMenu(false);

        setAppBgColor();

        initialiseToolbar();

        // The database is opened only for these lookups and closed just below, so later code must
        // not use the helpers.
        dataSource = new DataSource(this);
        dataSource.open();
        ArticleDataHelper articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
        String id = getIntent().getStringExtra("id");
        article = articleDataHelper.getArticle(id);

        if(isAdvRequest) {
            ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
            // The page config is keyed by the article id, which is joined with an empty string to
            // turn it into text.
            setAdvPageBackground(configPageDataHelper.getPageConfig("article", "D", article.getId() + ""));
        }

        dataSource.close();

        setTitle(article.getTitle());

        int btnImgBgColor = 0;
        // A value of exactly seven characters, such as "#RRGGBB", is parsed as the button color.
        // Any other length falls back to the priority color, so an empty resource disables the
        // override.
        if (getResources().getString(R.string.CONTACTUS_ICON_BG_COLOR).length() == 7) {
            btnImgBgColor = Color.parseColor(getResources().getString(R.string.CONTACTUS_ICON_BG_COLOR));
        } else {
            btnImgBgColor = globalStorage.getBgColorForPriority(article.getPriority());
        }
        imageCache = new ImageCacheManager(this);

        // Sets the colors the base class exposes, including fontColorStr, which the labels and map
        // border below rely on.
        setBgAndFgColors(article.getPriority(), this);

        ImageView imageView = (ImageView) findViewById(R.id.banner_icon);
        // Image URLs of five characters or fewer count as absent. A missing cache entry also hides
        // the banner instead of leaving an empty slot.
        if (article.getImgUrl() != null && article.getImgUrl().length() > 5) {
            Bitmap img = imageCache.getImage(article.getImgUrl());
            if (img != null) {
                resizeImageView(imageView, img);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }


        TextView tv = (TextView) findViewById(R.id.preTextLabelId);
        // The label stays in its layout visibility unless there is pretext. The font is still
        // applied either way.
        if (article.getPretext() != null && article.getPretext().length() > 0) {
            tv.setText(article.getPretext());
            tv.setVisibility(View.VISIBLE);
        }
        if (customFonts.isEnabled()) {
            tv.setTypeface(customFonts.getBoldFont());
        }

        ImageView phoneBtn = (ImageView) findViewById(R.id.callBtnImgId);
        phoneBtn.setBackgroundColor(btnImgBgColor);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is stripped and a leading "44" gains a plus, so "44 20 1234" dials
                // "+44201234". ACTION_DIAL only fills in the dialer and does not place the call.
                String s = article.getPhone().replaceAll("\\s", "");
                if (s.startsWith("44")) {
                    s = '+' + s;
                }
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        });

        ImageView emailBtn = (ImageView) findViewById(R.id.emailBtnImgId);
        emailBtn.setBackgroundColor(btnImgBgColor);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // EXTRA_EMAIL takes an array of addresses, so the single article address is
                // wrapped in a one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{article.getEmail()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, globalStorage.getLabel("APPLICATION_EMAIL_DEFAULT_SUBJECT"));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        ImageView webBtn = (ImageView) findViewById(R.id.globeBtnImgId);
        webBtn.setBackgroundColor(btnImgBgColor);
        webBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = article.getWebsite();
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                boolean isSecuredLink = false;
                // Only the exact string "1" marks the link as secured. Null or any other value
                // leaves it false.
                if (article != null && article.getSecuredLink() != null && article.getSecuredLink().equals("1"))
                    isSecuredLink = true;

                openLink(url, article.getTitle(), isSecuredLink, false);
            }
        });


        TextView callLabel = (TextView) findViewById(R.id.callBtnLabelId);
        callLabel.setTextColor(Color.parseColor(fontColorStr));
        // Each button label prefers the article's own text and falls back to an app-wide label
        // when the article's text is null or empty.
        if (article.getPhoneLbl() != null && article.getPhoneLbl().length() > 0) {
            callLabel.setText(article.getPhoneLbl());
        } else {
            callLabel.setText(globalStorage.getLabel("APPLICATION_CALL_PHONE_BUTTON"));
        }
        if (customFonts.isEnabled()) {
            callLabel.setTypeface(customFonts.getBoldFont());
        }

        TextView mailLabel = (TextView) findViewById(R.id.emailBtnLabelId);
        mailLabel.setTextColor(Color.parseColor(fontColorStr));
        if (article.getEmailLbl() != null && article.getEmailLbl().length() > 0) {
            mailLabel.setText(article.getEmailLbl());
        } else {
            mailLabel.setText(globalStorage.getLabel("APPLICATION_EMAIL_BUTTON"));
        }
        if (customFonts.isEnabled()) {
            mailLabel.setTypeface(customFonts.getBoldFont());
        }

        TextView webLabel = (TextView) findViewById(R.id.globeBtnLabelId);
        webLabel.setTextColor(Color.parseColor(fontColorStr));
        if (article.getWebsiteLbl() != null && article.getWebsiteLbl().length() > 0) {
            webLabel.setText(article.getWebsiteLbl());
        } else {
            webLabel.setText(globalStorage.getLabel("APPLICATION_VISIT_WEBSITE_BUTTON"));
        }
        if (customFonts.isEnabled()) {
            webLabel.setTypeface(customFonts.getBoldFont());
        }

        LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapLayoutId);
        // Not every layout holds the map section, so both the click handler and the preview are
        // skipped when it is absent.
        if(mapLayout != null) {
            mapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mapLocation = article.getMapLocation();

                    if (!mapLocation.startsWith("https://") && !mapLocation.startsWith("http://")) {
                        mapLocation = "http://" + mapLocation;
                    }
                    openLink(mapLocation, article.getTitle(), false, false);
                }
            });

            Bitmap mapImg = imageCache.getImage(article.getMapImg());
            if (mapImg != null) {
                ImageView mapImgView = (ImageView) findViewById(R.id.mapImgViewId);
                // Only when the no-border resource is empty does the image get a background in the
                // font color, which shows around the bitmap.
                if (getResources().getString(R.string.CONTACTUS_NO_BORDER).length() <= 0) {
                    mapImgView.setBackgroundColor(Color.parseColor(fontColorStr));
                }
                mapResizeImageView(mapImgView, mapImg);
            }
        }

        String description = article.getDescription();
        if (description != null && description.length() > 0) {
            loadWebView(R.id.addressFldId, description);
        } else {
            // With no description, the web view is looked up only to hide it, so no empty area is
            // left on the page.
            webview = (WebView) findViewById(R.id.addressFldId);
            if(webview != null){
                webview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the layout height to the screen width minus 70 dp and leaves the width alone. For
     * example, 1080 px at density 3 gives 1080 − 210 = 870 px. The params object is changed in
     * place.
     */
    public void mapResizeImageView(ImageView imgView, Bitmap img) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int newHeight = (int)(metrics.widthPixels - 70 * metrics.density);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
        params.height = newHeight;
        imgView.setImageBitmap(img);
    }
}
