/*
 * Stores confPage rows by _id and picks the page configuration that best fits a module, page type
 * and optional module key. Candidate rows range from exact matches down to generic defaults (empty
 * module, page_type 'A'). ORDER BY puts the most specific candidate first, and only that first row
 * is returned. The result is null when nothing matches.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfPage;
import com.mirivia.app.AppConfig;

public class ConfPageDataHelper extends DataHelper {
    public ConfPageDataHelper(SQLiteDatabase db) {
        super(db);
        this.database = db;
    }

    //*****  [CONF_PAGE]
    public void add(ConfPage object) {
        database.insert("confPage", null, object.getContentValues());
    }

    public void update(ConfPage object) {
        database.update("confPage", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    public void insertOrUpdate(ConfPage object) {
        if(exists("confPage", "_id", ""+object.getId()))
            update(object);
        else
            add(object);
    }

    public void delete(int id) {
        database.delete("confPage", "_id = " + id, null);
    }

    public int getKey() {
        return getCount("confPage");
    }

    /**
     * module must be non-null; module_key must be non-null when module is the articles module.
     */
    public ConfPage getPageConfig(String module, String page_type, String module_key) {
        ConfPage result = null;

        String q = "";
        Cursor cursor = null;
	    boolean aboutUs = module.equals(AppConfig.MODULE_ABOUT_US);

	    // For about-us, page_type and module_key are ignored. Module DESC ranks 'about_us' rows
	    // above generic '' rows, then page_type ASC picks among them.
	    if (aboutUs) {
		    q = "SELECT * FROM confPage";
            q += " where (" +
                "module = '' OR " +
                "module = 'about_us' )";
            q += " ORDER BY module DESC" +  ",  " +
                "page_type ASC ";

		    cursor = database.rawQuery(q, null);
	    }
	    else {
		    // Six bound values match the placeholders in order: module, page_type, module_key,
		    // module, page_type, page_type. module_key DESC ranks the keyed row first, and module
		    // DESC ranks article rows above generic ones. page_type DESC ranks the requested type
		    // above 'A' when that type sorts after 'A'.
		    if (module.equals(AppConfig.MODULE_ARTICLES) && module_key.length() > 0) {
			    q = "SELECT * FROM confPage";
                q += " where ((module = ? AND page_type = ? AND module_key = ?) OR " +
                     "(module = ? AND page_type = ? AND module_key = '') OR " +
                     "(module = '' AND page_type = ? ) OR " +
                     "(module = '' AND page_type = 'A') )";
                q += " ORDER BY " + "module_key DESC,  module DESC,  " +
                               "page_type DESC ";

                cursor = database.rawQuery(q, new String[]{ module, page_type, module_key, module, page_type, page_type});
            }
            else {
			    // Four bound values: module, page_type, module, page_type. Module-specific rows
			    // sort before generic ones, and within each the requested type is ranked by
			    // page_type DESC.
			    q = "SELECT * FROM confPage";
                //Get special module rules in favorite of default
                q += " where ((module = ? AND page_type = ? ) OR " +
                     "(module = ? AND page_type = 'A') OR " +
                     "(module = '' AND page_type = ? ) OR " +
                     "(module = '' AND page_type = 'A') ) ";
                q += " ORDER BY module DESC,  " +
                               "page_type DESC ";

                cursor = database.rawQuery(q, new String[]{module, page_type, module, page_type});
            }
        }

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            result = cursorToConfPage(cursor);
        }
        cursor.close();

        return result;
    }
}
