package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.utils.Helper;

/**
 * Binds directory rows from a cursor, reading each row into a DirectoryModel. It sets the title,
 * an address-based description and a cached thumbnail, with colours and background chosen by the
 * row's priority. Two global labels, read once in the constructor, can hide the thumbnail or the
 * description. The first bind of a freshly inflated row builds and tags a ViewHolder, hides both
 * sub-description views, and computes imgViewWidth for large cell types.
 */
public class DirectoryCursorAdapter extends BaseCursorAdapter {

	public DirectoryCursorAdapter(Context context, Cursor cursor, ConfModuleCells moduleCell) {
		super(context, cursor, moduleCell);
		
		// Only the exact label value "1" switches these options on; any other value leaves them
		// false.
		if (globalStorage.getLabel("APP_USE_SIMPLEVIEW_DIRECTORY").equals("1")) {
			useSimpleView = true;
		}
		
		if (globalStorage.getLabel("APP_HIDE_VD_DIRECTORY").equals("1")) {
			hideViewDesc = true;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// A null tag means this view came straight from newView and has not been bound yet, so the
		// one-time setup runs only here.
		if (holder == null) {
			holder = new ViewHolder();
			holder.itemTitle = (TextView) view.findViewById(R.id.itemTitleTextViewId);
			holder.itemViewDesc = (TextView) view.findViewById(R.id.itemViewDescTextViewId);
			holder.itemImageView = (ImageView) view.findViewById(R.id.itemImageViewId);
			if (customFonts.isEnabled()) {
				holder.itemTitle.setTypeface(customFonts.getNormalFont());
				holder.itemViewDesc.setTypeface(customFonts.getNormalFont());
			}
			
			// These views are hidden once and never shown again by this adapter, so a recycled row
			// keeps them hidden.
			TextView subDescLeft = (TextView) view.findViewById(R.id.itemSubDescLeftTextViewId);
			subDescLeft.setVisibility(View.GONE);
			
			TextView subDescRight = (TextView) view .findViewById(R.id.itemSubDescRightTextViewId);
			subDescRight.setVisibility(View.GONE);
			
			// requireImageResize was already set by getAdvView in newView, before this first bind.
			if (useAdvConfig && requireImageResize) {
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				float density = metrics.density;
				if (moduleCell.getCellType().equals("L")) {
					// Full screen width minus a dp margin: at 1080 px width and density 2, "L"
					// gives 1080 - 40 = 1040 and "3" gives 1080 - 20 = 1060.
					imgViewWidth = (int)((metrics.widthPixels - 20 * density));
				} else if (moduleCell.getCellType().equals("3")) {
					imgViewWidth = (int)((metrics.widthPixels - 10 * density));
				}
			}
			
			view.setTag(holder);
		}
		
		DirectoryModel model = cursorToDirectory(cursor);

		String priority = model.getPriority();
		// The global priority colour serves as the plain text colour and as the fallback for the
		// advanced cascade.
		int defaultTextColor = globalStorage.getFgColorForPriority(priority);
		
		if (useAdvConfig) {
			setAdvViewBackground(view, priority);
			configureTitleForPriority(holder.itemTitle, priority, defaultTextColor);
		} else {
			holder.itemTitle.setTextColor(defaultTextColor);
			Helper.setRoundedCornerBackground(context, view, globalStorage.getBgColorForPriority(priority));
		}
		
		// Rows flagged "1" get the APP_DOC_NEW_DATA label put in front of the full title.
		if (model.getItemUpdated().equals("1")) holder.itemTitle.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + model.getFullTitle());
		else holder.itemTitle.setText(model.getFullTitle());

		if (hideViewDesc) {
			holder.itemViewDesc.setVisibility(View.GONE);
		} else {
			String viewDesc = "";
			String address = model.getAddress();
			if (address != null && address.length() > 0) {
				// The HTML is rendered to plain text. Addresses shorter than 5 characters lose all
				// newlines, while longer ones only have runs of newlines collapsed to one, so
				// "a\n\nb" becomes "a\nb".
				if (address.length() < 5) {
					viewDesc = Html.fromHtml(address).toString().replaceAll("\\n", "");
				} else {
					viewDesc = Html.fromHtml(address).toString().replaceAll("\\n+", "\n");
				}
			}
			
			if (useAdvConfig) {
				configureViewDescForPriority(holder.itemViewDesc, priority, defaultTextColor);
			} else {
				holder.itemViewDesc.setTextColor(defaultTextColor);
			}
			
			holder.itemViewDesc.setText(viewDesc);
		}
		
		if (useSimpleView) {
			holder.itemImageView.setVisibility(View.GONE);
		} else {
			// The image is fetched on every bind; setThumbnail clears the view when the bitmap is
			// null.
			Bitmap image = imageCache.getImage(model.getImgUrl());
			setThumbnail(holder.itemImageView, image);
		}
	}
	
	/**
	 * Copies the row's columns into a new DirectoryModel by column name, then calls setFullTitle
	 * once all fields have been filled.
	 */
	public DirectoryModel cursorToDirectory(Cursor cursor) {
		DirectoryModel model = new DirectoryModel();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		model.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
		model.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		model.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
		model.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
		model.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
		model.setItemUpdated(cursor.getString(cursor.getColumnIndex("has_updates")));
		model.setFullTitle();
		return model;
	}
}
