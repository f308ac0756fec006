/*
 * Reads and writes two single-row settings tables, init_view and todays_view, in
 * view_database.sqlite on external storage. It opens an existing file and creates neither the file
 * nor its tables, so both tables with an id column must already be there. Journaling is turned off
 * right after opening. getInstance and initDB share and reset one instance.
 */
package com.calnobex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class ViewManagerDB {
	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static final String LOCAL_VIEW_DB_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kstartweet/db/";
	public static final String DB_FILENAME = "view_database.sqlite";
	
	private static ViewManagerDB instance;
	
	private SQLiteDatabase db = null;
	
	public ViewManagerDB() {
		// Without a create flag, opening fails when the file is absent. NO_LOCALIZED_COLLATORS
		// skips setting up the LOCALIZED collator.
		db = SQLiteDatabase.openDatabase(LOCAL_VIEW_DB_FOLDER + DB_FILENAME, null,  SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		offJournalFile();
	}
	
	private void offJournalFile() {
		// With no rollback journal, neither a rollback nor an interrupted write can restore the
		// earlier file content.
		Cursor cursor = db.rawQuery("PRAGMA journal_mode=OFF" , null);
		// The pragma runs only when its result row is read.
		cursor.moveToFirst();
        cursor.close();
	}
	
	public static ViewManagerDB getInstance() {
		if(instance == null) {
			instance = new ViewManagerDB();
		}
		
		return instance;
	}
	
	public void initDB() {
		if(db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		
		if(instance != null) {
			instance = null;
		}
	}
	
	public int getInitView() {
		// -1 means row id 1 is missing.
		int ret = -1;

        Cursor cursor = db.rawQuery("select view from init_view where id = 1", null);

        if(cursor.moveToFirst()) {
        	ret = cursor.getInt(0);
        }
   
        // Release Cursor
        cursor.close();
        
		return ret;
	}
	
	/**
	 * Touches only row id 1 and never creates it, so it is false when that row is absent.
	 */
	public boolean updateInitView(int view) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("view", view);
		
		return db.update("init_view" , contentvalues , "id = 1" , null) > 0;
	}
	
    public int getTodaysLength() {
    		int count = 0;
     	
        // Counts all rows, not only id 1; 0 is the case where updateTodaysView returns false.
        Cursor cursor = db.rawQuery("select count(*) from todays_view", null);
        
        cursor.moveToFirst();
        count = cursor.getInt(0);	
        cursor.close();
        
        return count;
    }
    
	public String getTodaysToday() {
		// Stays null when row id 1 is absent.
		String ret = null;

        Cursor cursor = db.rawQuery("select today from todays_view where id = 1", null);

        if(cursor.moveToFirst()) {
        	ret = cursor.getString(0);
        }
   
        // Release Cursor
        cursor.close();
        
		return ret;
	}
	
	public int getTodaysView() {
		// -1 means row id 1 is missing.
		int ret = -1;

        Cursor cursor = db.rawQuery("select view from todays_view where id = 1", null);

        if(cursor.moveToFirst()) {
        	ret = cursor.getInt(0);
        }
   
        // Release Cursor
        cursor.close();
        
		return ret;
	}
	
	public boolean insertTodaysView(String today, int view) {
		ContentValues contentvalues = new ContentValues();
		// Always writes id 1, the row that the getters and updateTodaysView use.
		contentvalues.put("id", 1);
		contentvalues.put("today", today);
		contentvalues.put("view", view);
		
		return db.insert("todays_view", null, contentvalues) != -1;
	}
	
	public boolean updateTodaysView(String today, int view) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("today", today);
		contentvalues.put("view", view);
		
		// False when row id 1 does not exist yet.
		return db.update("todays_view", contentvalues , "id = 1" , null) > 0;
	}

}
