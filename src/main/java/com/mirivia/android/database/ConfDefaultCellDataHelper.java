/*
 * Reads and writes rows of the confDefaultButtons table through the database held by DataHelper.
 * Writes use the row _id: insertOrUpdate checks existence first and then updates or inserts.
 * getDefaultConfig builds a map from slot letters ("D", "A", "G") to the button configuration each
 * slot should use. SQL ordering puts the most specific rows first, and the code takes the first
 * match per slot.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.app.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfDefaultCellDataHelper extends DataHelper {
    public ConfDefaultCellDataHelper(SQLiteDatabase db) {
        super(db);
        // Sets the inherited database field that every method here queries.
        this.database = db;
    }

    //*****  [CONF_DEFAULT_BUTTONS]
    public void add(ConfDefaultCells object) {
        database.insert("confDefaultButtons", null, object.getContentValues());
    }

    public void update(ConfDefaultCells object) {
        database.update("confDefaultButtons", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    /**
     * Decides between update and insert by looking up the row's _id, so an object with an existing
     * id overwrites that row.
     */
    public void insertOrUpdate(ConfDefaultCells object) {
        if(exists("confDefaultButtons", "_id", ""+object.getId()))
            update(object);
        else
            add(object);
    }

    public void delete(int id) {
        database.delete("confDefaultButtons", "_id = " + id, null);
    }

    /**
     * Returns the row count of the table, not a key value.
     */
    public int getKey() {
        return getCount("confDefaultButtons");
    }

    /**
     * module must be non-null; target must be non-null when module is the articles module. An
     * empty map comes back when no row matches.
     */
    public Map<String, ConfDefaultCells> getDefaultConfig(String module, String target) {
        Map<String, ConfDefaultCells> result = new LinkedHashMap<String, ConfDefaultCells>();

	    Cursor cursor = null;
	    String query = "SELECT * FROM confDefaultButtons";

	    // For an article with a target, ORDER BY target DESC puts the target-specific article row
	    // before rows with an empty target, and module DESC puts 'article' before ''. Only that
	    // first row is used, stored under "D".
	    if(module.equals(AppConfig.MODULE_ARTICLES) && target.length() > 0) {
		    query += " where ((module = 'article' " +
			             "AND target = '' ) " +
			        		 "OR (module = 'article' " +
				             "AND target = ? ) " +
			             "OR (module = '' " +
					     "AND target = '' ) )" ;
		    query += " ORDER BY target DESC" +  ",  " +
				     "module DESC ";

		    cursor = database.rawQuery(query, new String[] {target});
        }
	    else {
		    // For other modules, target ASC puts empty-target rows first, and module DESC ranks
		    // the module's own rows above generic ones. Example for module 'news': rows (news,''),
		    // ('',''), (news,'A') give D = (news,''), then A is replaced by (news,'A').
		    query += " where module = ? OR module = '' ";
		    query += " ORDER BY target ASC" +  ",  " +
				     "module DESC ";
		    cursor = database.rawQuery(query, new String[] {module});
        }

	    if(cursor != null && cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    boolean goodDefault = false;
		    boolean goodArticle = false;
		    boolean goodGroup = false;

		    if (module.equals(AppConfig.MODULE_ARTICLES) && target.length() > 0)
			    result.put("D", cursorToConfDefaultCells(cursor));
		    else {
			    while (!cursor.isAfterLast()) {
				    ConfDefaultCells butt = cursorToConfDefaultCells(cursor);

				    // The first empty-target row fills D and A, and also G for the newsfeed
				    // module. Later rows only override A or G once each, through goodArticle and
				    // goodGroup.
				    if (!goodDefault && butt.getTarget().equals("")) {
					    result.put("D", butt);
					    result.put("A", butt);

					    if(module.equals(AppConfig.MODULE_NEWSFEED))
						    result.put("G", butt);
					    goodDefault = true;
				    }
				    if (!goodArticle && butt.getTarget().equals("A")) {
					    result.put("A", butt);
					    goodArticle = true;
				    }

				    if (module.equals(AppConfig.MODULE_NEWSFEED) && !goodGroup && butt.getTarget().equals("G")) {
					    result.put("G", butt);
					    goodGroup = true;
				    }

				    cursor.moveToNext();
			    }
		    }
	    }
	    cursor.close();

        return result;
    }
}
