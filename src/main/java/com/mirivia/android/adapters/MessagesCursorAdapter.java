/*
 * Binds message rows from a cursor to list_item_message views and shows the title, date text, body
 * and a read or unread icon. bindView caches the row's views in a ViewHolder tag on the first bind
 * and reads each row through cursorToMessage. Every message is colored as priority "4", either
 * through the inherited configure methods or through a plain rounded background.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.utils.Helper;

public class MessagesCursorAdapter extends BaseCursorAdapter {

    public MessagesCursorAdapter(Context context, Cursor c, ConfModuleCells cells) {
        super(context, c, cells);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed only for layout parameters; with false as the last argument the row
        // is not attached to it here.
        return inflater.inflate(R.layout.list_item_message, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // This setup runs once per inflated view; later binds reuse the holder kept in the tag.
        if(holder == null) {
            holder = new ViewHolder();
            holder.itemTitle = (TextView) view.findViewById(R.id.itemTitleTextViewId);
            holder.itemSubDescRight = (TextView) view.findViewById(R.id.itemSubDescRightTextViewId);
            holder.itemViewDesc = (TextView) view.findViewById(R.id.itemViewDescTextViewId);
            holder.itemImageView = (ImageView) view.findViewById(R.id.itemImageViewId);

            if (customFonts.isEnabled()) {
                holder.itemTitle.setTypeface(customFonts.getNormalFont());
                holder.itemSubDescRight.setTypeface(customFonts.getNormalFont());
                holder.itemViewDesc.setTypeface(customFonts.getNormalFont());
            }

            // The left sub-text is hidden once and kept out of the holder, since nothing in
            // bindView changes it again.
            TextView itemSubTitle = (TextView) view.findViewById(R.id.itemSubDescLeftTextViewId);
            itemSubTitle.setVisibility(View.GONE);

            view.setTag(holder);
        }

        MessageModel messageModel =  cursorToMessage(cursor);
        // The fixed priority "4" gives every message the same foreground color and background,
        // whatever the row holds.
        int fgColor = globalStorage.getFgColorForPriority("4");
        if (useAdvConfig) {
            setAdvViewBackground(view, "4");
            configureTitleForPriority(holder.itemTitle, "4", fgColor);
            configureSubDescRightForPriority(holder.itemSubDescRight, "4", fgColor);
            configureViewDescForPriority(holder.itemViewDesc, "4", fgColor);
        } else {
            Helper.setRoundedCornerBackground(context, view, globalStorage.getBgColorForPriority("4"));
            holder.itemTitle.setTextColor(fgColor);
            holder.itemSubDescRight.setTextColor(fgColor);
            holder.itemViewDesc.setTextColor(fgColor);
        }

        // A has_updates value of "1" shows the unread icon; any other value shows the read icon.
        if(messageModel.getItemUpdated().equals("1"))
            holder.itemImageView.setImageResource(R.drawable.ic_unread);
        else
            holder.itemImageView.setImageResource(R.drawable.ic_read);

        holder.itemTitle.setText(messageModel.getTitle());

        holder.itemSubDescRight.setText(messageModel.getMsgDateStr());

        String description = messageModel.getMessage();

        // The body starts empty, so a null or blank message clears the text a recycled view held
        // before.
        String modifiedDesc = "";
        if(description != null && description.length() > 0) {
            // The HTML body becomes plain text, and each run of newlines collapses into one:
            // "a\n\nb" becomes "a\nb".
            modifiedDesc = Html.fromHtml(description).toString().replaceAll("\\n+","\n");
        }
        holder.itemViewDesc.setText(modifiedDesc);
    }

    /**
     * Reads only the title, msg, msg_date_str and has_updates columns, by name, from the row the
     * cursor is on.
     */
    private MessageModel cursorToMessage(Cursor cursor) {
        MessageModel message = new MessageModel();
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
        message.setMsgDateStr(cursor.getString(cursor.getColumnIndex("msg_date_str")));
        message.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
        return message;
    }
}
