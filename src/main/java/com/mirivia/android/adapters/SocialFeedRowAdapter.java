/*
 * Binds feed items to list rows by choosing a layout, per-row colours, visible sections, text and
 * images for each item. The constructor picks the row layout, using a fixed alternative layout
 * when the cell type is "B". When a resource flag is "Y", it also works out a target image width
 * from the screen. getView inflates a row only when no recycled view is given and keeps that row's
 * view lookups in a SocialFeedListViewCache stored as the row tag. It then resets and refills
 * every part, because a recycled row still shows the previous item. Images come from an
 * ImageCacheManager, and the share button carries the row position as its tag.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.app.AppTreeGlobalStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SocialFeedRowAdapter extends ArrayAdapter<SocialFeedDataModel> {

    private LayoutInflater inflater;
    private int resource;
    private ImageCacheManager imageCache;
    /**
     * Set only when the cell type is "B"; it turns on the desc3 background colour for the message
     * layouts.
     */
    private boolean isBbcStyle = false;
    /**
     * This and imgViewWidth are set only when the consistent-padding resource flag is "Y";
     * otherwise setThumbnail leaves image heights alone.
     */
    private boolean requireImageResize = false;
    private int imgViewWidth = 0;
    /**
     * Replacement thumbnail URL; null or empty disables the substitution in getView.
     */
    private String defaultImage = null;
    
    private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    private ConfModuleCells moduleCell = null;
    
    public SocialFeedRowAdapter(Context context, int resource, List<SocialFeedDataModel> socialFeedItems, ConfModuleCells celModel, String defImg) {
        super(context, resource, socialFeedItems);
        imageCache = new ImageCacheManager(context);
        inflater = LayoutInflater.from(context);
        moduleCell = celModel;
        defaultImage = defImg;
        
        // When a cell configuration is given and its type is "B", the twitter_bbc_style layout
        // replaces whatever resource the caller passed.
        if(moduleCell != null && moduleCell.getCellType().equals("B"))
        {
            this.resource = R.layout.twitter_bbc_style;
            isBbcStyle = true;   
        }
        else
        {
            this.resource = resource;            
        }
        
        Resources resources = context.getResources();
        String consistentImagePadding = resources.getString(R.string.enableConsistentImagePaddingNF);
        
        if(consistentImagePadding.equals("Y"))
        {
            requireImageResize = true;
            DisplayMetrics displayMetrics = context.getResources ().getDisplayMetrics ();
            // 30dp converted to pixels. For example, at density 2.0 px is 60, so on a
            // 1080-pixel-wide screen imgViewWidth is 1020.
            float px = 30 * (displayMetrics.density);
            imgViewWidth = (int)(displayMetrics.widthPixels - px);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        SocialFeedListViewCache viewHolder = null;
        
        SocialFeedDataModel socialFeedRowItem = getItem(position);
        
        // A null convertView means nothing can be recycled, so a fresh row is inflated with a new
        // holder.
        if (convertView == null) {
            rowView = inflater.inflate(resource, null);
            
            viewHolder = new SocialFeedListViewCache(rowView, moduleCell);
            TextView lblSection = viewHolder.getSectionHeading();
            // Section colours do not depend on the item, so they are set only once per inflated
            // row. Color.parseColor throws if the configured strings are not valid colours.
            lblSection.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_SECTION")));
            lblSection.setBackgroundColor(Color.parseColor(globalStorage.getConfig("BGCOLOR_SECTION")));
            
            // The holder travels with the row view, so a recycled row reuses its cached lookups
            // through getTag.
            rowView.setTag(viewHolder);
        }
        else
        {
            rowView = convertView;
            viewHolder = (SocialFeedListViewCache)convertView.getTag();           
        }
        
        // When the thumbnail URL equals the message image URL and a non-empty default image is
        // configured, items whose type is not "S" get the default as their thumbnail. This changes
        // the item itself, so the replacement persists for later binds.
        if(socialFeedRowItem.getImgUrl() != null && socialFeedRowItem.getFeedImgUrl() != null && socialFeedRowItem.getFeedImgUrl().equals(socialFeedRowItem.getImgUrl()))
        {
            if(defaultImage != null && defaultImage.length() > 0)
            {
                if((socialFeedRowItem.getType()==null || !(socialFeedRowItem.getType().equals("S")))){
                    socialFeedRowItem.setFeedImgUrl(defaultImage);
                }
            }
        }
        
        String priority = socialFeedRowItem.getPriority();
        String type = socialFeedRowItem.getFeedType();
        
        TextView title = viewHolder.getPostTitle();
        TextView date = viewHolder.getPostCreatedDate();
        TextView textMsg=null;
        // Type "M" items use the medium layout's text view and all others use the normal message
        // view. Every colour set below goes to whichever view was chosen here.
        if(socialFeedRowItem.getType() != null && socialFeedRowItem.getType().equals("M"))
        {
            textMsg = viewHolder.getPostMediumDesc();
        }
        else
        {
            textMsg = viewHolder.getPostDesc();            
        }
        RelativeLayout postHeaderLayout = viewHolder.getPostHeaderLayout();
        LinearLayout postMsgLayout = viewHolder.getPostMsgLayout();
        RelativeLayout postMediumLayout = viewHolder.getPostMediumLayout();
        TextView lblSection = viewHolder.getSectionHeading();
        
        // Priority colours are used only when there is no cell configuration; otherwise the
        // branches below decide the colours.
        int fgColor = globalStorage.getFgColorForPriority(priority);
        
        if(moduleCell == null)
        {
            int bgColor = globalStorage.getBgColorForPriority(priority);
            rowView.setBackgroundColor(bgColor);
        }
        else
        {
            // The colour set depends on the feed type: "F" uses the P colours, "T" with sub-type
            // "D" the G colours, any other "T" the S colours, and everything else the D colours.
            // Each branch applies only if its background colour has six characters, and otherwise
            // falls through to the later tests. For example, an "F" item with an empty P
            // background is styled with the D set.
            if (type.equals("F")  && moduleCell.getBgColorP().length() == 6) {
                rowView.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorP()));              
                if(moduleCell.getTitleColorP().length() == 6) {
                    title.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorP()));
                }
                if(moduleCell.getDesc1ColorP().length() == 6) {
                    date.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorP()));
                }
                if(moduleCell.getDesc2ColorP().length() == 6) {
                    textMsg.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorP()));
                }
                if(isBbcStyle && moduleCell.getDesc3ColorP().length() == 6)
                {
                    // Only the "B" layout gets the desc3 colour as the message block background.
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorP()));
                }
            }else if (type.equals("T") && socialFeedRowItem.getFeedSubType().equals("D")  && moduleCell.getBgColorG().length() == 6) {
                rowView.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorG()));
                if(moduleCell.getTitleColorG().length() == 6) {
                    title.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorG()));
                }
                if(moduleCell.getDesc1ColorG().length() == 6) {
                    date.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorG()));
                }
                if(moduleCell.getDesc2ColorG().length() == 6) {
                    textMsg.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorG()));
                }
                if(isBbcStyle && moduleCell.getDesc3ColorG().length() == 6)
                {
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorG()));
                }
            }else if (type.equals("T") && !socialFeedRowItem.getFeedSubType().equals("D")  && moduleCell.getBgColorS().length() == 6) {
                rowView.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorS()));
                if(moduleCell.getTitleColorS().length() == 6) {
                    title.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorS()));
                }
                if(moduleCell.getDesc1ColorS().length() == 6) {
                    date.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorS()));
                }
                if(moduleCell.getDesc2ColorS().length() == 6) {
                    textMsg.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorS()));
                }
                if(isBbcStyle && moduleCell.getDesc3ColorS().length() == 6)
                {
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorS()));
                }
            } else {            
                if(moduleCell.getBgColorD().length() == 6)
                {
                    rowView.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
                    if(moduleCell.getTitleColorD().length() == 6) {
                        title.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
                    }
                    if(moduleCell.getDesc1ColorD().length() == 6) {
                        date.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
                    }
                    if(moduleCell.getDesc2ColorD().length() == 6) {
                        textMsg.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
                    }
                    if(isBbcStyle && moduleCell.getDesc3ColorD().length() == 6)
                    {
                        postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
                        // The medium layout receives the desc3 background only in this default
                        // branch.
                        postMediumLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
                    }
                }
                else
                {
                    // Without a usable D background, the row takes global storage's background
                    // colour for an empty priority, and text colours are not changed here.
                    int bgColor = globalStorage.getBgColorForPriority("");
                    rowView.setBackgroundColor(bgColor);
                }
            }
        }
        
        // Visibility is reset on every bind, since a recycled row may still carry the settings of
        // a medium-layout item.
        postHeaderLayout.setVisibility(View.VISIBLE);        
        postMsgLayout.setVisibility(View.VISIBLE);
        postMediumLayout.setVisibility(View.GONE);
        
        //SECTION
        if (socialFeedRowItem.getFeedType().equals("E"))
        {
            // Type "E" items show their heading in the section bar above the row content.
            lblSection.setText(socialFeedRowItem.getHeading());
            lblSection.setVisibility(View.VISIBLE);
        } else
        {
            lblSection.setVisibility(View.GONE);
        }
        
        //TITLE
        if (socialFeedRowItem.getItemUpdated().equals("1"))
        {
            // Items whose updated flag is "1" get the APP_DOC_NEW_DATA label prefixed to the
            // title.
            title.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + socialFeedRowItem.getTitle());
        } else
        {
            title.setText(socialFeedRowItem.getTitle());   
        }
        // With a cell configuration, the title colour was already set by the holder or the colour
        // branches above.
        if(moduleCell == null)
        {
            title.setTextColor(fgColor);           
        }

        //DATE
        date.setText(getFormattedDate(socialFeedRowItem.getCreatedOn()));
        if(moduleCell == null)
        {
            date.setTextColor(fgColor);        
        }
        date.setVisibility(View.VISIBLE);

        // THUMBNAIL
        Bitmap feedImage = imageCache.getImage(socialFeedRowItem.getFeedImgUrl());
        // A null bitmap means the image is not available from the cache, and the thumbnail view is
        // then hidden.
        if (feedImage != null) {
            ImageView feedThumb = viewHolder.getPostThumbnail();
            feedThumb.setImageBitmap(feedImage);
            feedThumb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.getPostThumbnail().setVisibility(View.GONE);  // hides the image of the item a recycled row showed before
        }
        
        // MESSAGE
        if (socialFeedRowItem.getType() != null && socialFeedRowItem.getType().equals("M"))
        {
            //Medium Layout
            postMsgLayout.setVisibility(View.GONE);
            // Medium items swap the normal message block for the medium layout, which has its own
            // text and image views.
            postMediumLayout.setVisibility(View.VISIBLE);
            
            ImageView messageImg = viewHolder.getPostMediumImg();
            // Hidden first, so that a recycled row does not keep the previous image when this
            // item's image is not available.
            messageImg.setVisibility(View.GONE);
            
            textMsg.setText(socialFeedRowItem.getDesc());
            if(moduleCell == null)
            {
                textMsg.setTextColor(fgColor);
            }
            
            //Retrieve Image
            Bitmap img = imageCache.getImage(socialFeedRowItem.getImgUrl());

            // The medium image is shown at its own size, without the height adjustment of
            // setThumbnail.
            if(img != null){
                messageImg.setImageBitmap(img);
                messageImg.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            //Normal Layout            
            ImageView messageImg = viewHolder.getPostImage();
            // Hidden before the checks below, for the same reason as the medium image.
            messageImg.setVisibility(View.GONE);
    
            // Null, blank or whitespace-only descriptions hide the text view; all others are shown
            // trimmed.
            if (socialFeedRowItem.getDesc() != null && socialFeedRowItem.getDesc().trim().length() > 0) {
                textMsg.setText(socialFeedRowItem.getDesc().trim());
                textMsg.setVisibility(View.VISIBLE);           
            } else {
                textMsg.setVisibility(View.GONE);
            }
    
            if(moduleCell == null)
            {
                textMsg.setTextColor(fgColor);
            }
            
            // Only feed types "F" or "T", or item type "L", get a message image, fetched through
            // getScaledImage with 600 as its size argument.
            if(type.equals("F") || type.equals("T") || "L".equals(socialFeedRowItem.getType())){
                Bitmap img = imageCache.getScaledImage(socialFeedRowItem.getImgUrl(), 600);
                if(img != null){
                    setThumbnail(messageImg, img);
                    messageImg.setVisibility(View.VISIBLE);
                }
            }
        }
        
        Button popupButton = viewHolder.getPopupButton();
        // Re-tagged on every bind, since a recycled row can show a different position from the one
        // it was inflated for.
        popupButton.setTag(position);
        return rowView;
    }
    
    /**
     * When resizing is on, the view height is set to keep the bitmap's aspect ratio at
     * imgViewWidth. For example, a 600x400 bitmap with imgViewWidth 1020 gives a height of
     * 400*1020/600 = 680. A null bitmap collapses the height to 0 when resizing is on. getView
     * only calls this with a non-null bitmap.
     */
    private void setThumbnail(ImageView imageView, Bitmap img)
    {
        if(img != null)
        {
            if(requireImageResize && imgViewWidth > 0)
            {                    
                imageView.getLayoutParams().height = (img.getHeight() * imgViewWidth) / img.getWidth();
            }
            
            imageView.setImageBitmap(img);    
        }
        else
        {
            if(requireImageResize && imgViewWidth > 0)
            {                    
                imageView.getLayoutParams().height = 0;
            }            
        }
    }
    
    /**
     * Turns a timestamp into a display string; if parsing fails for any reason, including null
     * input, the input is returned unchanged.
     */
    private String getFormattedDate(String dateInput)
    {
        String formattedDate = dateInput;
        
        try
        {
            // The English locale fixes how the input is read, whatever the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date parsedDate = inputFormat.parse(dateInput);
            
            // No locale is given, so day and month names follow the device's default locale.
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE MMM dd, yyyy h:mm a");
            formattedDate = outputFormat.format(parsedDate);            
        }
        catch(Exception e)
        {            
            // unparseable input is shown as it came
        }
        
        return formattedDate;
    }
}
