/*
 * Manages the confHSButtons table and its confHSButtons_groups link table, which lists the group
 * ids allowed to see each button. getAllHSButtons loads every button's group list through
 * getAllButtonGroups. It then walks the buttons in sort_order and keeps those that the caller's
 * target groups may see. Insert, update and delete work by row _id, and the group rows are added
 * and removed separately per button id.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.app.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfHSButtonsDataHelper extends DataHelper {
    public ConfHSButtonsDataHelper(SQLiteDatabase db) {
        super(db);
        this.database = db;
    }

    //*****  [CONF_HOME_BUTTONS]
    public void add(ConfHSButtons object) {
        database.insert("confHSButtons", null, object.getContentValues());
    }

    public void update(ConfHSButtons object) {
        database.update("confHSButtons", object.getContentValues(),
                "_id=" + object.getId(), null);
    }

    public void insertOrUpdate(ConfHSButtons object) {
        if(exists("confHSButtons", "_id", ""+object.getId()))
            update(object);
        else
            add(object);
    }

    public void delete(int id) {
        database.delete("confHSButtons", "_id = " + id, null);
    }

    public int getKey() {
        return getCount("confHSButtons");
    }

    /**
     * targetGroups holds group ids as strings, including the "VU" marker; null means no groups,
     * and it hides every type-2 button.
     */
    public ArrayList<ConfHSButtons> getAllHSButtons(ArrayList<String> targetGroups) {
        boolean isVU = targetGroups != null && targetGroups.contains("VU");

        ArrayList<ConfHSButtons> result = new ArrayList<ConfHSButtons>();

        //1. Get all button groups;
        Map<Integer, ArrayList<String>> allTargetGroups = getAllButtonGroups();

        //2. Run buttons query
        String query = "SELECT * FROM confHSButtons ORDER BY sort_order ASC";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ConfHSButtons butt = cursorToConfHSButtons(cursor);
            boolean goodButt = false;
            ArrayList<String> goodTargets;

            // Visibility by secType: 0 is always shown, 1 only for VU, 2 when any of the button's
            // groups is in targetGroups, and 4 only when not VU. Any other value is hidden.
            if(butt.getSecType() == 0 || (butt.getSecType() == 1 && isVU))
                goodButt = true;
            else if(butt.getSecType() == 2) {
                int buttID = butt.getId();

                // A type-2 button with no rows in confHSButtons_groups is hidden.
                if(targetGroups != null && allTargetGroups.containsKey(buttID)) {
                    goodTargets = allTargetGroups.get(buttID);

                    for(String target : goodTargets) {
                        if(targetGroups.contains(target)) {
                            goodButt = true;
                            break;
                        }
                    }
                }
            }
            else if(butt.getSecType() == 4 && !isVU)
                goodButt = true;

            // barcode and module is good only type is VUMARK
            if(butt.getModule().equals(AppConfig.MODULE_BARCODE) && !isVU)
                goodButt = false;

            if(goodButt)
                result.add(butt);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    //----------------- [ HS_BOTTONS GROUPS ] ----------------------------------
    private Map<Integer, ArrayList<String>> getAllButtonGroups() {
        Map<Integer, ArrayList<String>> groups = new LinkedHashMap<Integer, ArrayList<String>>();

        // Ordering by _id keeps each button's rows adjacent, which lets the loop flush a list
        // whenever the id changes.
        String query = "SELECT * FROM confHSButtons_groups ORDER BY _id ASC";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        ArrayList<String> target_groups = new ArrayList<String> ();
        // 0 marks that no id has been seen yet, so nothing is flushed on the first row. Example:
        // rows (3,10),(3,11),(5,10) give {3:["10","11"], 5:["10"]}.
        int old_id = 0;

        while (!cursor.isAfterLast()) {
            int cur_id = cursor.getInt(cursor.getColumnIndex("_id"));
            String group_id = ""+cursor.getInt(cursor.getColumnIndex("group_id"));

            if(cur_id != old_id) {
                if(old_id > 0) {
                    groups.put(old_id, target_groups);
                    target_groups = new ArrayList<String>();
                }
                old_id = cur_id;
            }

            target_groups.add(group_id);
            cursor.moveToNext();
        }
        cursor.close();
        // Flushes the last button's list, which the loop never stores itself.
        if(old_id > 0)
            groups.put(old_id, target_groups);

        return groups;
    }

    /**
     * ids is appended as raw SQL after IN, so it must be a parenthesised list such as "(1,2,3)".
     * Results are keyed by _id text.
     */
    public Map<String, ArticleModel> getArticlesForId(String ids) {
        Map<String, ArticleModel> result = new LinkedHashMap<>();

        String query = "SELECT * FROM articles where _id IN " + ids;

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ArticleModel art = cursorToArticle(cursor);
            result.put(""+cursor.getInt(cursor.getColumnIndex("_id")), art);

            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Removes every group row of one button, typically before adding its groups again.
     */
    public void deleteButtonGroups(int id) {
        database.delete("confHSButtons_groups", "_id = " + id, null);
    }

    /**
     * Adds one (button id, group id) pair; a button with several groups needs one call per group.
     */
    public void addButtonGroup(int id, int group) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("group_id", group);
        database.insert("confHSButtons_groups", null, values);
    }
}
