package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_App_Modules;

import java.util.ArrayList;

/**
 * Data Manager class for the modules the app may show.
 */
public class AllowedModuleDataHelper extends DataHelper {

    /**
     * Creates a helper working on the given database.
     */
    public AllowedModuleDataHelper(SQLiteDatabase db) {
        super(db);
        database = db;
    }

    /**
     * This method deletes all allowed modules.
     */
    public void deleteAppModules() {

        database.delete("app_modules", null, null);
    }

    /**
     * This method adds an allowed module in the table.
     *
     * @param module - module name.
     */
    public void addAppModule(String module) {

        ContentValues values = new ContentValues();
        values.put("module", module);

        database.insert("app_modules", null, values);
    }

    /**
     * This method returns the allowed modules.
     *
     * @return - list of module names.
     */
    public ArrayList<String> getAllowedModules() {

        ArrayList<String> modules = new ArrayList<String>();

        Cursor cursor = database.query("app_modules", Tbl_App_Modules.allColumn(), null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            modules.add(cursor.getString(0));
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return modules;
    }

}
