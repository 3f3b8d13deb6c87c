package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_User_Groups;

import java.util.ArrayList;

/**
 * Data Manager class for Group Info Data.
 */
public class UserGroupDataHelper extends DataHelper {

    /**
     * Creates a helper working on the given database.
     */
    public UserGroupDataHelper(SQLiteDatabase db) {
        super(db);
        database = db;
    }

    /**
     * This method delete all user groups.
     */
    public void deleteAllGroups() {

        // A null where clause removes every row in the table.
        database.delete("user_groups", null, null);
    }

    /**
     * This method adds user group in the table.
     *
     * @param group - group name.
     */
    public void addGroup(String group) {

        ContentValues values = new ContentValues();
        // Nothing here checks for duplicates, so adding the same name twice stores it twice.
        values.put("user_group", group);

        database.insert("user_groups", null, values);
    }
    
    
    /**
     * This method returns the user groups.
     *
     * @return - user's list of group names.
     */
    public ArrayList<String> getUserGroups() {
        
        ArrayList<String> userGroups = new ArrayList<String>();
        
        // All rows are returned in no guaranteed order.
        Cursor cursor = database.query("user_groups", Tbl_User_Groups.allColumn(), null, null, null, null, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Only the first column is read, so allColumn() has to list the group name first.
            userGroups.add(cursor.getString(0));
            cursor.moveToNext();
        }
        
        // make sure to close the cursor
        cursor.close();
        
        return userGroups;
    }    
    
}
