/*
 * Binds event rows like EventCursorAdapter, with a date heading added to the row wherever an
 * event's start date differs from the row before it. bindView caches the row's views in a
 * ViewHolder tag on the first bind and reads the row through cursorToEvent. To decide on the
 * heading it briefly moves the cursor back to read the previous row, then moves it forward again,
 * so the cursor ends on the row it started on. Priority-based colors, the brief, time, location
 * and thumbnail are then filled from the model, and getFormattedDate turns the date part into the
 * heading text.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventListCursorAdapter extends BaseCursorAdapter {

    public EventListCursorAdapter(Context context, Cursor c, ConfModuleCells cells) {
        super(context, c, cells);
        // A label equal to "1" switches on the simple view (no thumbnail) or hides the brief; any
        // other value leaves the inherited flags untouched.
        if(globalStorage.getLabel("APP_USE_SIMPLEVIEW_EVENTS").equals("1")) {
            useSimpleView = true;
        }
        if(globalStorage.getLabel("APP_HIDE_VD_EVENTS").equals("1")) {
            hideViewDesc = true;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // Runs only on the first bind of an inflated view, so heading colors, fonts and the image
        // width are set once per view, not on every bind.
        if(holder == null) {
            holder = new ViewHolder();
            holder.itemTitle = (TextView) view.findViewById(R.id.itemTitleTextViewId);
            holder.itemSubDescRight = (TextView) view.findViewById(R.id.itemSubDescRightTextViewId);
            holder.itemViewDesc = (TextView) view.findViewById(R.id.itemViewDescTextViewId);
            holder.itemImageView = (ImageView) view.findViewById(R.id.itemImageViewId);
            holder.itemSubDescLeft = (TextView) view.findViewById(R.id.itemSubDescLeftTextViewId);
            holder.itemHeading = (TextView) view.findViewById(R.id.itemHeadingTextViewId);



            // Heading colors are parsed from the BGCOLOR_SECTION and FGCOLOR_SECTION config
            // strings through Color.parseColor.
            holder.itemHeading.setBackgroundColor(Color.parseColor(globalStorage.getConfig("BGCOLOR_SECTION")));
            holder.itemHeading.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_SECTION")));



            if (customFonts.isEnabled()) {
                holder.itemTitle.setTypeface(customFonts.getNormalFont());
                holder.itemSubDescLeft.setTypeface(customFonts.getNormalFont());
                holder.itemViewDesc.setTypeface(customFonts.getNormalFont());
                holder.itemSubDescRight.setTypeface(customFonts.getNormalFont());
                holder.itemHeading.setTypeface(customFonts.getNormalFont());
            }

            // The width is the screen width minus 20 dp for cell type "L" or 10 dp for type "3".
            // For example, 1080 px at density 2.0 gives 1040 px or 1060 px.
            if(useAdvConfig && requireImageResize) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                float dp = dm.density;
                if (moduleCell.getCellType().equals("L"))
                    imgViewWidth = (int) ((dm.widthPixels - (20.0f * dp)));
                else if (moduleCell.getCellType().equals("3"))
                    imgViewWidth = (int) ((dm.widthPixels - (10.0f * dp)));
            }

            view.setTag(holder);
        }

        EventModel eventModel =  cursorToEvent(cursor);

        String priority = eventModel.getPriority();
        int fgColor = globalStorage.getFgColorForPriority(priority);
        if (useAdvConfig) {
            setAdvViewBackground(view, priority);
            configureTitleForPriority(holder.itemTitle, priority, fgColor);
            configureSubDescRightForPriority(holder.itemSubDescRight, priority, fgColor);
            configureSubDescLeftForPriority(holder.itemSubDescLeft, priority, fgColor);
        } else {
            Helper.setRoundedCornerBackground(context, view, globalStorage.getBgColorForPriority(priority));
            holder.itemTitle.setTextColor(fgColor);
            holder.itemSubDescRight.setTextColor(fgColor);
            holder.itemSubDescLeft.setTextColor(fgColor);
        }

        // The heading depends on the start date alone. A row with no datetime_start never gets a
        // heading.
        String dateString = eventModel.getDateStart();
        if(dateString != null) {

            // The first ten characters are taken as the "yyyy-MM-dd" date part, so a start value
            // must be at least ten characters long or substring throws.
            String strCurrentDate = dateString.substring(0,10);

            // The first row always shows its heading, since there is no row before it to compare
            // with.
            if(cursor.isFirst()) {
                holder.itemHeading.setText(getFormattedDate(strCurrentDate));
                holder.itemHeading.setVisibility(View.VISIBLE);
            } else {
                // The cursor steps back to read the previous row, and moveToNext below must bring
                // it back. Without that step the cursor would be left one row behind the row being
                // bound.
                cursor.moveToPrevious();
                EventModel previousEvent =  cursorToEvent(cursor);
                String previousDateString = previousEvent.getDateStart();
                if(previousDateString != null) {
                    String strPreviousDate =previousDateString.substring(0,10);
                    // Only neighbouring rows are compared, so the heading marks each change of
                    // date from the row before. It groups by day only if the cursor is ordered by
                    // start date.
                    if (strPreviousDate.equals(strCurrentDate)) {
                        holder.itemHeading.setVisibility(View.GONE);
                    } else {
                        holder.itemHeading.setText(getFormattedDate(strCurrentDate));
                        holder.itemHeading.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the previous row has no start date, the current row gets no heading
                    // either.
                    holder.itemHeading.setVisibility(View.GONE);
                }
                cursor.moveToNext();
            }
        } else {
            holder.itemHeading.setVisibility(View.GONE);
        }

        // The title gets the APP_DOC_NEW_DATA label in front when has_updates is "1".
        if (eventModel.getItemUpdated().equals("1"))
            holder.itemTitle.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + eventModel.getTitle());
        else
            holder.itemTitle.setText(eventModel.getTitle());

        if(hideViewDesc) {
            holder.itemViewDesc.setVisibility(View.GONE);
        } else {
            String description = eventModel.getBrief();
            if(description != null && description.length() > 0) {
                String modifiedDesc;
                // Briefs under five characters lose every newline. Longer ones collapse each run
                // of newlines into one, so "x\n\ny" becomes "x\ny".
                if(description.length() < 5)
                    modifiedDesc = Html.fromHtml(description).toString().replaceAll("\\n","");
                else
                    modifiedDesc = Html.fromHtml(description).toString().replaceAll("\\n+","\n");
                if(useAdvConfig) {
                    configureViewDescForPriority(holder.itemViewDesc, priority, fgColor);
                } else {
                    holder.itemViewDesc.setTextColor(fgColor);
                }
                holder.itemViewDesc.setText(modifiedDesc);
                holder.itemViewDesc.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared as well as hidden, so a recycled view shows nothing left
                // over from an earlier row.
                holder.itemViewDesc.setText("");
                holder.itemViewDesc.setVisibility(View.GONE);
            }
        }

        holder.itemSubDescLeft.setText(eventModel.getTime(globalStorage.getLabel("APP_EVENTS_ALL_DAY")));
        holder.itemSubDescRight.setText(eventModel.getLocation());

        if(useSimpleView) {
            holder.itemImageView.setVisibility(View.GONE);
        } else {
            // The thumbnail comes from the inherited image cache, keyed by img_url.
            Bitmap bitmap = imageCache.getImage(eventModel.getImgUrl());
            setThumbnail(holder.itemImageView, bitmap);
        }
    }

    /**
     * Turns "yyyy-MM-dd" into weekday, month, day and year text in the default locale. If parsing
     * throws, the input date part is returned as the heading unchanged.
     */
    private String getFormattedDate(String strDate) {
        String formattedDate = strDate;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = inputFormat.parse(strDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE MMM dd, yyyy");
            formattedDate = outputFormat.format(date);

        }catch(Exception e) {}

        return formattedDate;
    }

    /**
     * Reads one row by column name. It is called twice when a row is not the first: once for the
     * current row and once for the one before it.
     */
    private EventModel cursorToEvent(Cursor cursor) {
        EventModel event = new EventModel();
        event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        event.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        event.setAllDay(cursor.getString(cursor.getColumnIndex("allday")));
        event.setNoEndTime(cursor.getString(cursor.getColumnIndex("noendtime")));
        event.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        event.setDateStart(cursor.getString(cursor.getColumnIndex("datetime_start")));
        event.setDateEnd(cursor.getString(cursor.getColumnIndex("datetime_end")));
        event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        event.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        event.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
        return event;
    }

}
