/*
 * Opens the app's single SQLite database file through Android's SQLiteOpenHelper and hands all
 * schema work to one static class per table. When the database is first created, onCreate passes
 * the open handle to each table class's onCreate in a fixed order. When the stored schema version
 * is below DATABASE_VERSION, onUpgrade passes the handle and both version numbers to each class's
 * onUpgrade, in that same order. The helper keeps no state beyond its name and version constants,
 * and each table class decides what its own create or upgrade step does.
 */
package com.mirivia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirivia.android.database.table.TBL_Conf_HSButtons;
import com.mirivia.android.database.table.TBL_Conf_HSButtons_Groups;
import com.mirivia.android.database.table.TBL_Conf_Page;
import com.mirivia.android.database.table.Tbl_Alerts;
import com.mirivia.android.database.table.Tbl_App_Config;
import com.mirivia.android.database.table.Tbl_App_Modules;
import com.mirivia.android.database.table.Tbl_App_New_Data;
import com.mirivia.android.database.table.Tbl_Article_Articles;
import com.mirivia.android.database.table.Tbl_Article_Directory;
import com.mirivia.android.database.table.Tbl_Article_Events;
import com.mirivia.android.database.table.Tbl_Article_Filters;
import com.mirivia.android.database.table.Tbl_Article_News;
import com.mirivia.android.database.table.Tbl_Article_Services;
import com.mirivia.android.database.table.Tbl_Articles;
import com.mirivia.android.database.table.Tbl_Conf_DefaultBtns;
import com.mirivia.android.database.table.Tbl_Conf_ModuleCells;
import com.mirivia.android.database.table.Tbl_Conf_SimpleCells;
import com.mirivia.android.database.table.Tbl_Directory;
import com.mirivia.android.database.table.Tbl_Directory_Category;
import com.mirivia.android.database.table.Tbl_Directory_Directory;
import com.mirivia.android.database.table.Tbl_Directory_Filters;
import com.mirivia.android.database.table.Tbl_Event_Filters;
import com.mirivia.android.database.table.Tbl_Events;
import com.mirivia.android.database.table.Tbl_Events_Category;
import com.mirivia.android.database.table.Tbl_Events_Directory;
import com.mirivia.android.database.table.Tbl_Events_Events;
import com.mirivia.android.database.table.Tbl_Events_Services;
import com.mirivia.android.database.table.Tbl_Filters;
import com.mirivia.android.database.table.Tbl_Key_Value;
import com.mirivia.android.database.table.Tbl_Lang_Labels;
import com.mirivia.android.database.table.Tbl_Messages;
import com.mirivia.android.database.table.Tbl_Messages_Filters;
import com.mirivia.android.database.table.Tbl_Messages_Groups;
import com.mirivia.android.database.table.Tbl_News;
import com.mirivia.android.database.table.Tbl_News_Category;
import com.mirivia.android.database.table.Tbl_News_Directory;
import com.mirivia.android.database.table.Tbl_News_Events;
import com.mirivia.android.database.table.Tbl_News_Filters;
import com.mirivia.android.database.table.Tbl_News_News;
import com.mirivia.android.database.table.Tbl_News_Services;
import com.mirivia.android.database.table.Tbl_Service_Filters;
import com.mirivia.android.database.table.Tbl_Services;
import com.mirivia.android.database.table.Tbl_Services_Category;
import com.mirivia.android.database.table.Tbl_Services_Directory;
import com.mirivia.android.database.table.Tbl_Services_Services;
import com.mirivia.android.database.table.Tbl_SocialFeed;
import com.mirivia.android.database.table.Tbl_SocialFeedData;
import com.mirivia.android.database.table.Tbl_User_Groups;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade on the first getWritableDatabase or
 * getReadableDatabase call that finds no file or an older version. It runs that callback inside
 * one transaction, so an exception from any table class rolls back the whole step and leaves the
 * stored version unchanged.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
   /**
    * File name under the app's database directory; changing it makes the helper open a separate,
    * empty database that goes through onCreate instead of onUpgrade.
    */
   private static final String DATABASE_NAME = "apptree.db";
   /**
    * Schema version stored in the file. Raising it, for example from 17 to 18, makes the next open
    * call onUpgrade with oldVersion 17 and newVersion 18. Lowering it makes SQLiteOpenHelper's
    * default onDowngrade throw, because this class does not override it.
    */
   private static final int    DATABASE_VERSION = 17;

   public DatabaseHelper(Context context)
   {
      // A null cursor factory gives the framework's default cursors. The constructor does not open
      // the file; that happens lazily on the first database request.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   // Method is called during creation of the database
   @Override
   public void onCreate(SQLiteDatabase database)
   {
      // Each call gets the same handle inside the creation transaction. A table class added to the
      // schema needs a line here and a matching line in onUpgrade, otherwise it runs only for
      // fresh installs or only for upgrades.
      Tbl_News.onCreate(database);
      Tbl_News_Category.onCreate(database);
      Tbl_Events.onCreate(database);
      Tbl_Events_Category.onCreate(database);
      Tbl_Directory.onCreate(database);
      Tbl_Directory_Category.onCreate(database);
      Tbl_Services.onCreate(database);
      Tbl_Services_Category.onCreate(database);
      Tbl_Key_Value.onCreate(database);
      Tbl_Alerts.onCreate(database);
      Tbl_Articles.onCreate(database);
      Tbl_Article_Articles.onCreate(database);
      Tbl_Article_News.onCreate(database);
      Tbl_Article_Events.onCreate(database);
      Tbl_Article_Directory.onCreate(database);
      Tbl_Article_Services.onCreate(database);
      Tbl_News_News.onCreate(database);
      Tbl_News_Events.onCreate(database);
      Tbl_News_Directory.onCreate(database);
      Tbl_News_Services.onCreate(database);
      Tbl_Events_Events.onCreate(database);
      Tbl_Events_Directory.onCreate(database);
      Tbl_Events_Services.onCreate(database);
      Tbl_Services_Services.onCreate(database);
      Tbl_Services_Directory.onCreate(database);
      Tbl_Directory_Directory.onCreate(database);
      Tbl_Lang_Labels.onCreate(database);
      Tbl_App_Modules.onCreate(database);
      Tbl_App_Config.onCreate(database);
      Tbl_SocialFeed.onCreate(database);
      Tbl_SocialFeedData.onCreate(database);
      TBL_Conf_Page.onCreate(database);
      Tbl_Conf_ModuleCells.onCreate(database);
      Tbl_Conf_DefaultBtns.onCreate(database);
      Tbl_Conf_SimpleCells.onCreate(database);
      TBL_Conf_HSButtons.onCreate(database);
      TBL_Conf_HSButtons_Groups.onCreate(database);
      Tbl_User_Groups.onCreate(database);
      Tbl_Filters.onCreate(database);
      Tbl_Article_Filters.onCreate(database);
      Tbl_News_Filters.onCreate(database);
      Tbl_Event_Filters.onCreate(database);
      Tbl_Directory_Filters.onCreate(database);
      Tbl_Service_Filters.onCreate(database);
      Tbl_App_New_Data.onCreate(database);
      Tbl_Messages.onCreate(database);
      Tbl_Messages_Filters.onCreate(database);
      Tbl_Messages_Groups.onCreate(database);
   }

   // Method is called during an upgrade of the database,
   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
   {
      // Every table class is called on every upgrade, whatever the two versions are, in the same
      // order as onCreate. Each class has to check oldVersion itself, and a class with no change
      // for that range has to do nothing. A jump from version 12 to 17 arrives as one call with 12
      // and 17, not as five single steps.
      Tbl_News.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_Category.onUpgrade(database, oldVersion, newVersion);
      Tbl_Events.onUpgrade(database, oldVersion, newVersion);
      Tbl_Events_Category.onUpgrade(database, oldVersion, newVersion);
      Tbl_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_Directory_Category.onUpgrade(database, oldVersion, newVersion);
      Tbl_Services.onUpgrade(database, oldVersion, newVersion);
      Tbl_Services_Category.onUpgrade(database, oldVersion, newVersion);
      Tbl_Key_Value.onUpgrade(database, oldVersion, newVersion);
      Tbl_Alerts.onUpgrade(database, oldVersion, newVersion);
      Tbl_Articles.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_Articles.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_News.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_Events.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_Services.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_News.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_Events.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_Services.onUpgrade(database, oldVersion, newVersion);
      Tbl_Events_Events.onUpgrade(database, oldVersion, newVersion);
      Tbl_Events_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_Events_Services.onUpgrade(database, oldVersion, newVersion);
      Tbl_Services_Services.onUpgrade(database, oldVersion, newVersion);
      Tbl_Services_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_Directory_Directory.onUpgrade(database, oldVersion, newVersion);
      Tbl_Lang_Labels.onUpgrade(database, oldVersion, newVersion);
      Tbl_App_Modules.onUpgrade(database, oldVersion, newVersion);
      Tbl_App_Config.onUpgrade(database, oldVersion, newVersion);
      Tbl_SocialFeed.onUpgrade(database, oldVersion, newVersion);
      Tbl_SocialFeedData.onUpgrade(database, oldVersion, newVersion);
      TBL_Conf_Page.onUpgrade(database, oldVersion, newVersion);
      Tbl_Conf_ModuleCells.onUpgrade(database, oldVersion, newVersion);
      Tbl_Conf_DefaultBtns.onUpgrade(database, oldVersion, newVersion);
      Tbl_Conf_SimpleCells.onUpgrade(database, oldVersion, newVersion);
      TBL_Conf_HSButtons.onUpgrade(database, oldVersion, newVersion);
      TBL_Conf_HSButtons_Groups.onUpgrade(database, oldVersion, newVersion);
      Tbl_User_Groups.onUpgrade(database, oldVersion, newVersion);
      Tbl_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_Article_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_News_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_Event_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_Directory_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_Service_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_App_New_Data.onUpgrade(database, oldVersion, newVersion);
      Tbl_Messages.onUpgrade(database, oldVersion, newVersion);
      Tbl_Messages_Filters.onUpgrade(database, oldVersion, newVersion);
      Tbl_Messages_Groups.onUpgrade(database, oldVersion, newVersion);
   }
}
