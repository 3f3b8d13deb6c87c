/*
 * Holds the child views of one inflated feed row so that each is looked up by id at most once per
 * holder and then reused when the row is recycled. Each getter calls findViewById on the base view
 * the first time it is asked and keeps the result. The text getters also apply the cell
 * configuration's font, style, alignment, size and default colour at that moment, so this styling
 * runs once per holder, not on every bind. Setters replace a cached view directly and skip that
 * styling. SocialFeedRowAdapter creates one holder per inflated row and stores it as that row's
 * tag.
 */
package com.mirivia.android.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.utils.Helper;
import com.mirivia.app.AppTreeGlobalStorage;

public class SocialFeedListViewCache {

    private TextView postTitle;
    private TextView postCreatedDate;
    private TextView postDesc;
    private TextView postMediumDesc;
    private RelativeLayout postHeaderLayout;
    private LinearLayout postMsgLayout;
    private RelativeLayout postMediumLayout;
    private ImageView postThumbnail;
    private ImageView postImage;
    private ImageView postMediumImg;
    private Button popupButton;
    /**
     * Root view that every lookup searches; replacing it with setBaseView does not clear views
     * already cached from the previous root.
     */
    private View baseView;
    private TextView sectionHeading;    
    private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    /**
     * Cell styling configuration; when null, the text getters return their views without changing
     * fonts or colours.
     */
    private ConfModuleCells moduleCell = null;

    public View getBaseView() {
        return baseView;
    }

    public SocialFeedListViewCache(View baseView, ConfModuleCells moduleCell) {
        this.baseView = baseView;
        this.moduleCell = moduleCell;
    }

    public RelativeLayout getPostHeaderLayout() {
        // The lookup happens once; later calls return the cached layout even if the row's content
        // changes.
        if(postHeaderLayout == null){
            postHeaderLayout = (RelativeLayout) baseView.findViewById(R.id.socialFeedHeaderLayoutId);
        }
        return postHeaderLayout;
    }

    public void setPostHeaderLayout(RelativeLayout headerLayout) {
        this.postHeaderLayout = headerLayout;
    }
    
    public LinearLayout getPostMsgLayout() {
        if(postMsgLayout == null){
            postMsgLayout = (LinearLayout) baseView.findViewById(R.id.socialFeedPostLayoutId);
        }
        return postMsgLayout;
    }
    
    public void setPostMsgLayout(LinearLayout postMsgLayout) {
        this.postMsgLayout = postMsgLayout;
    }
    
    public RelativeLayout getPostMediumLayout() {
        if(postMediumLayout == null){
            postMediumLayout = (RelativeLayout) baseView.findViewById(R.id.AppFeedMediumLayoutId);
        }
        return postMediumLayout;
    }
    
    public void setPostMediumLayout(RelativeLayout postMsgLayout) {
        this.postMediumLayout = postMsgLayout;
    }

    public TextView getPostTitle() {
        if(postTitle == null){
            postTitle = (TextView) baseView.findViewById(R.id.socialFeedItemTitleId);
            if (moduleCell != null) {
                // The default-state title colour is used only when it has exactly six characters,
                // read as RRGGBB with '#' prefixed (for example "1A2B3C" becomes "#1A2B3C"). Any
                // other length, including empty, falls back to the app-wide FGCOLOR_DEFAULT
                // setting.
                Helper.setFont(postTitle, moduleCell.getTitleFont(), moduleCell.getTitleStyle(), moduleCell.getTitleAlign(), moduleCell.getTitleSize(), moduleCell.getTitleColorD().length() == 6 ? "#" + moduleCell.getTitleColorD() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
            }
        }
        return postTitle;
    }

    /**
     * A view injected here bypasses the lazy lookup, and so also the font styling that
     * getPostTitle would otherwise apply.
     */
    public void setPostTitle(TextView postTitle) {
        this.postTitle = postTitle;
    }

    public TextView getPostCreatedDate() {
        if(postCreatedDate == null){
            postCreatedDate = (TextView) baseView.findViewById(R.id.socialFeedItemDateId);
            if (moduleCell != null) {
                // The date uses the cell's desc1 settings, with the same six-character colour rule
                // as the title.
                Helper.setFont(postCreatedDate, moduleCell.getDesc1Font(), moduleCell.getDesc1Style(), moduleCell.getDesc1Align(), moduleCell.getDesc1Size(), moduleCell.getDesc1ColorD().length() == 6 ? "#" + moduleCell.getDesc1ColorD() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
            }
        }
        return postCreatedDate;
    }

    public void setPostCreatedDate(TextView postCreatedDate) {
        this.postCreatedDate = postCreatedDate;
    }

    public ImageView getPostThumbnail() {
        if(postThumbnail == null){
            postThumbnail = (ImageView) baseView.findViewById(R.id.socialFeedItemImgId);
        }
        return postThumbnail;
    }

    public void setPostThumbnail(ImageView postThumbnail) {
        this.postThumbnail = postThumbnail;
    }

    public TextView getPostDesc() {
        if(postDesc == null){
            postDesc = (TextView) baseView.findViewById(R.id.socialFeedMsgId);
            if (moduleCell != null) {
                // Body text uses the cell's desc2 settings.
                Helper.setFont(postDesc, moduleCell.getDesc2Font(), moduleCell.getDesc2Style(), moduleCell.getDesc2Align(), moduleCell.getDesc2Size(), moduleCell.getDesc2ColorD().length() == 6 ? "#" + moduleCell.getDesc2ColorD() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
            }
        }
        return postDesc;
    }

    public void setPostDesc(TextView postDesc) {
        this.postDesc = postDesc;
    }
    
    public ImageView getPostImage() {
        if(postImage == null){
            postImage = (ImageView) baseView.findViewById(R.id.socialFeedPostImgId);
        }
        return postImage;
    }

    public void setPostImage(ImageView postImage) {
        this.postImage = postImage;
    }
    
    public TextView getPostMediumDesc() {
        if(postMediumDesc == null){
            postMediumDesc = (TextView) baseView.findViewById(R.id.appFeedMediumMsgId);
            if (moduleCell != null) {
                // Uses the same desc2 settings as getPostDesc, so the normal and medium message
                // texts are styled alike.
                Helper.setFont(postMediumDesc, moduleCell.getDesc2Font(), moduleCell.getDesc2Style(), moduleCell.getDesc2Align(), moduleCell.getDesc2Size(), moduleCell.getDesc2ColorD().length() == 6 ? "#" + moduleCell.getDesc2ColorD() : globalStorage.getConfig("FGCOLOR_DEFAULT"));
            }
        }
        return postMediumDesc;
    }

    public void setPostMediumDesc(TextView postMediumDesc) {
        this.postMediumDesc = postMediumDesc;
    }
    
    public ImageView getPostMediumImg() {
        if(postMediumImg == null){
            postMediumImg = (ImageView) baseView.findViewById(R.id.appFeedMediumImgId);
        }
        return postMediumImg;
    }

    public void setPostMediumImg(ImageView postImage) {
        this.postMediumImg = postImage;
    }
    
    public Button getPopupButton() {
        if(popupButton == null){
            popupButton = (Button) baseView.findViewById(R.id.showShareBtn_NF);     
        }
        return popupButton;
    }

    public void setPopupButton(Button popupButton) {
        this.popupButton = popupButton;
    }

    /**
     * Changing the root does not reset views already cached, so callers must also replace those
     * through the setters if they should come from the new root.
     */
    public void setBaseView(View baseView) {
        this.baseView = baseView;
    }


    public TextView getSectionHeading() {
        if(sectionHeading == null){
            // Not styled here; the adapter sets the section colours once, when a row is first
            // inflated.
            sectionHeading = (TextView)baseView.findViewById(R.id.sectionHeadingTitleId);
        }
        return sectionHeading;
    }

    public void setSectionHeading(TextView sectionHeading) {
        this.sectionHeading = sectionHeading;
    }

}
