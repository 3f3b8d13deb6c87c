/*
 * Shows one page made of a title, an optional banner image and HTML content in a web view. The
 * content source is picked from boolean intent extras, checked in this order: APPTREE, ARTICLE,
 * BARCODE, and otherwise the about-us page. The ARTICLE mode reads the article from the local
 * database and keeps it in a field so a header tap or forwardClicked can open it again. After the
 * branch, the shared tail places the banner, sets the title and loads the content.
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
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;

public class AboutUsActivity extends AppTreeBaseActivity {
	/**
	 * Set only in the ARTICLE branch; in every other mode it stays null, so the header listener
	 * and forwardClicked do nothing.
	 */
	private ArticleModel article=null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setupSwipeMenu(false);	
		setAppBgColor();
		initialiseToolbar();
		String title="";
		String content="";
		String imgUrl="";
		
		
		// Only the first matching flag is used, so an intent carrying both APPTREE and ARTICLE
		// shows the APPTREE page.
		if(getIntent().getBooleanExtra("APPTREE", false)){
			//loads the apptree page
			title= globalStorage.getLabel("APPLICATION_FOOTER_APPTREE_LINK");
			content= globalStorage.getLabel("APPLICATION_FOOTER_APPTREE_DETAIL_RT");
		}
		else if(getIntent().getBooleanExtra("ARTICLE", false)){
			//loads the article page
			isDetailView= true;
			dataSource=new DataSource(this);
			// The database stays open for the article lookup and the optional page-background
			// lookup, and is closed before any view work.
			dataSource.open();
			ArticleDataHelper helper= new ArticleDataHelper(dataSource.getDatabase());
			article=helper.getArticle(getIntent().getStringExtra("id"));
			if(isAdvRequest){
				ConfPageDataHelper pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
				setAdvPageBackground(pageDataHelper.getPageConfig("article", "D", ""));
			}
			dataSource.close();
			// An unknown id ends the screen before any view is touched, so neither the banner nor
			// the web view gets set up.
			if(article==null){
				finish();
				return;
			}
			title= article.getTitle();
			imgUrl=article.getImgUrl();
			content= article.getDescription();
			String docThumbImage= article.getThumbImg();
			// The header card needs a thumbnail name longer than 3 characters, but the image is
			// only fetched when it is longer than 5. A 4-character name therefore shows the card
			// with no picture.
			if(docThumbImage!=null && docThumbImage.length()>3){
				// Runs before the header is styled, because the lines below read bgColor and
				// fontColor.
				setBgAndFgColors(article.getPriority(), this);
				final RelativeLayout docHeader=(RelativeLayout)findViewById(R.id.docHeaderId);
				if(docHeader!=null){
					docHeader.setVisibility(View.VISIBLE);
					Helper.setRoundedCornerBackground(this, docHeader, bgColor);
					docHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(article!=null){
								articleSelected(v.getContext(), article, true, false);
							}
							
						}
					});
					
					TextView docTitle= (TextView)findViewById(R.id.docTitleId);
					docTitle.setText(title);
					docTitle.setTextColor(fontColor);
					TextView docBrief= (TextView)findViewById(R.id.docBriefId);
					String briefStr= article.getBrief();
					docBrief.setText(Html.fromHtml(briefStr));
					docBrief.setTextColor(fontColor);
					ImageView thumbnailImgView= (ImageView)findViewById(R.id.thumbnailImgId);
					if(docThumbImage!=null && docThumbImage.length() > 5){
						// A cache miss leaves the layout's default image in place.
						Bitmap thumbImg= imageCache.getImage(docThumbImage);
						if(thumbImg!=null){
							thumbnailImgView.setImageBitmap(thumbImg);
						}
					}
				}
			}
		}
		else if(getIntent().getBooleanExtra("BARCODE",false)){
			//Loads the barcode page
			title=globalStorage.getLabel("APP_MEMBER_TITLE");
			String barcode=pref.getString("barcode", "");
			String barcodeError=pref.getString("barcode_error", "");
			// The page is only built when a barcode is stored and no barcode error is recorded.
			// Otherwise content stays empty and only the title shows.
			if(barcode.length()!=0 && barcodeError.length()<=0){
				// The local file name for the cached barcode image is embedded as an img tag so
				// the web view renders it inline.
				String barcodeImagePath= imageCache.getImgFileLocalName("/i/barcode/"+barcode);
				String imgTag="<img src=\""+barcodeImagePath+"\" width=\"100%\"style=\"margin-bottom:0px;\" />";
				String userPreText = globalStorage.getLabel("APP_MEMBER_USER_PRETEXT");						
				String userPostText = globalStorage.getLabel("APP_MEMBER_USER_POSTTEXT");						
				String barcodeText = globalStorage.getLabel("APP_MEMBER_BARCODE_PRETEXT");
				String barcodePostText = globalStorage.getLabel("APP_MEMBER_BARCODE_POSTTEXT");
				String barcodeAfterImage = globalStorage.getLabel("APP_MEMBER_BARCODE_AFTER_IMAGE");
	            String name=pref.getString("user_firstname", "");
	            String header=globalStorage.getLabel("APP_MEMBER_HEADER");
	            String footer=globalStorage.getLabel("APP_MEMBER_FOOTER");
	            content= header +"<br/>"+ userPreText +" "+ name+" "+userPostText+"<br/>"+
	            			barcodeText+imgTag+barcodeAfterImage+barcode+barcodePostText+"<br/>"+footer;
	            
			}
		}
		else{
			dataSource=new DataSource(this);
			dataSource.open();
			if(isAdvRequest){
				ConfPageDataHelper pageDataHelper= new ConfPageDataHelper(dataSource.getDatabase());
				setAdvPageBackground(pageDataHelper.getPageConfig("about_us", null, null));				
			}
			dataSource.close();
			title= globalStorage.getLabel("APP_ABOUT_US_TITLE");
			imgUrl= globalStorage.getLabel("APP_ABOUT_US_BANNER_IMG");
			content= globalStorage.getLabel("APP_CUST_ABOUT_US");
		}

				
		ImageView banner= (ImageView)findViewById(R.id.banner_icon);
		// Any URL of 5 characters or fewer, null included, or an image missing from the cache,
		// hides the banner.
		if(imgUrl!=null && imgUrl.length()>5){					
			Bitmap bannerImg= imageCache.getImage(imgUrl);
			if(bannerImg!=null){
				resizeImageView(banner, bannerImg);
			}else{
				banner.setVisibility(View.GONE);
			}
		}else{
			banner.setVisibility(View.GONE);					
		}
		setTitle(title);
		loadWebView(R.id.aboutUsWebViewId, content);		
	}

	/**
	 * Does nothing unless an article was loaded in ARTICLE mode.
	 */
	public void forwardClicked() {
		//Opens the currently shown article
		if(article!=null){
			articleSelected(this, article, true, false);
		}
	}
}
