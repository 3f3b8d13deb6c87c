/*
 * Runs an in-app browser that loads the url extra with JavaScript and pinch zoom enabled, and
 * titles the screen with the title extra. When a download_url extra is given, the screen is a
 * detail view and the forward action opens that address in another app through ACTION_VIEW. The
 * back key walks back through the page history before leaving.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.mirivia.android.R;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * The in-app browser. A document shown through an online viewer can be opened in its original
 * form with the FORWARD button.
 */
public class WebViewer extends AppTreeBaseActivity {

    private String downloadUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("download_url") != null) {
            downloadUrl = extras.getString("download_url");
        }
        // This is decided before super.onCreate so the flag is set while the base activity does
        // its own setup. downloadUrl stays "" when the extra is missing, so the flag is false
        // then.
        isDetailView = downloadUrl.length() > 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();

        String title = "";
        String url = null;
        if (extras != null) {
            if (extras.getString("title") != null) {
                title = extras.getString("title");
            }
            url = extras.getString("url");
        }
        setTitle(title);

        webview = findViewById(R.id.webViewerId);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // keep the pages the user follows inside the viewer
        webview.setWebViewClient(new WebViewClient());
        // Without a url extra the viewer stays blank.
        if (url != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void forwardClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(downloadUrl));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the viewed pages first; the activity closes only when there is no
        // earlier page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
