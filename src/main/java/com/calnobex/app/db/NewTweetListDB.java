/*
 * Holds a loaded tweet list in the newtweetlist table, in the same kstartweet.sqlite file as
 * mykstarlist but through a separate lazily opened connection. getInstance opens the file and
 * creates the table and its indexes on first use. initDB closes the connection and drops the
 * instance. Inserts made between beginTransaction and endTransaction commit together.
 */
package com.calnobex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnobex.app.data.TweetDataItem;

import java.util.ArrayList;

public class NewTweetListDB {
	private static NewTweetListDB instance = null;
	private SQLiteDatabase db = null;
	
	private NewTweetListDB() {
		db = SQLiteDatabase.openOrCreateDatabase(ConfigDB.LOCAL_DB_FILE_DIR+ ConfigDB.LOCAL_DB_FILENAME, null);
		
		// Same nine columns in the same order as mykstarlist, so rows map into TweetDataItem the
		// same way.
		db.execSQL("CREATE TABLE IF NOT EXISTS newtweetlist" +
    			" (tweet_user_table_id INTEGER not null," +
    			" tweet_list_table_id INTEGER not null," +
    			"tweet_id TEXT not null," +
    			"tweet_text TEXT not null," + 
    			"tweet_text_eng TEXT not null," + 
    			"post_date TEXT not null," + 
    			"tweet_user_id INTEGER not null," + 
    			"tweet_star_image_url TEXT not null," + 
    			"media_url TEXT default null" +
    			")");
		
		// Each column gets its own index, so every insert also updates nine indexes.
		db.execSQL("create index if not exists idx_newtweetlist_1 on newtweetlist(tweet_user_table_id)");
		db.execSQL("create index if not exists idx_newtweetlist_2 on newtweetlist(tweet_list_table_id)");
		db.execSQL("create index if not exists idx_newtweetlist_3 on newtweetlist(tweet_id)");
		db.execSQL("create index if not exists idx_newtweetlist_4 on newtweetlist(tweet_text)");
		db.execSQL("create index if not exists idx_newtweetlist_5 on newtweetlist(tweet_text_eng)");
		db.execSQL("create index if not exists idx_newtweetlist_6 on newtweetlist(post_date)");
		db.execSQL("create index if not exists idx_newtweetlist_7 on newtweetlist(tweet_user_id)");
		db.execSQL("create index if not exists idx_newtweetlist_8 on newtweetlist(tweet_star_image_url)");
		db.execSQL("create index if not exists idx_newtweetlist_9 on newtweetlist(media_url)");
	}
	
	public static NewTweetListDB getInstance() {
		if(instance == null) {
			instance = new NewTweetListDB();
		}
		
		return instance;
	}
	
	/**
	 * The instance a caller still holds keeps a null db afterwards; use getInstance again.
	 */
	public void initDB() {
		if(db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		
		if(instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Needs at least one row, because on an empty table the cursor has no row and getInt fails.
	 * Without ORDER BY, SQL does not fix which row is chosen.
	 */
	public int getFirstRowTweetListTableId() {
		Cursor cursor =  db.rawQuery("select tweet_list_table_id from newtweetlist limit 1", null);
    	cursor.moveToFirst();
    	
    	int rowId = cursor.getInt(0);	
    
    	return rowId;	
	}
	
	/**
	 * Only reads: each row becomes a TweetDataItem built from columns 0 to 8, and an empty table
	 * gives an empty list.
	 */
	public ArrayList<TweetDataItem> setNewStarListFromDB() {
   		 ArrayList<TweetDataItem> listNewStar = new ArrayList<TweetDataItem>();
   		 
         Cursor cursor = db.rawQuery("select * from newtweetlist", null);

         if(cursor.moveToFirst()) {
        	 do {
        		 TweetDataItem tmpTweetDataItem = new TweetDataItem(
        				 cursor.getInt(0), 
        				 cursor.getInt(1),  
        				 cursor.getString(2),
        				 cursor.getString(3),
        				 cursor.getString(4), 
        				 cursor.getString(5), 
        				 cursor.getInt(6),	
        				 cursor.getString(7),
        				 cursor.getString(8)
        		 );
        		 
        		 listNewStar.add(tmpTweetDataItem);
        		 
        	 } while(cursor.moveToNext());
         }
    
         // Release Cursor
         cursor.close();
          
         return listNewStar;
	}
	
	public int getCountNewStarListFromDB() {
		int loadCount = 0;
		
		Cursor cursor = db.rawQuery("select count(*) from newtweetlist", null);
		
		cursor.moveToFirst();		
		loadCount = cursor.getInt(0);
		cursor.close();
		
		return loadCount;
	}
	
	public void beginTransaction() {
		if(db != null && db.isOpen()) {
			db.beginTransaction();
		}
	}
	
	public void endTransaction() {
		if(db != null && db.isOpen()) {
			// Marks success unconditionally, so all inserts since beginTransaction commit.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Argument order matches the table columns; a null in any argument but media_url makes insert
	 * return -1 and this false.
	 */
	public boolean insertNewStarListItem(int tweet_user_table_id, int tweet_list_table_id, String tweet_id, String tweet_text, String tweet_text_eng, String post_date, int tweet_user_id, String tweet_star_image_url, String media_url) {
		ContentValues contentvalues = new ContentValues();
		
		contentvalues.put("tweet_user_table_id", tweet_user_table_id);
		contentvalues.put("tweet_list_table_id", tweet_list_table_id);
		contentvalues.put("tweet_id", tweet_id);
		contentvalues.put("tweet_text", tweet_text);
		contentvalues.put("tweet_text_eng", tweet_text_eng);
		contentvalues.put("post_date", post_date);
		contentvalues.put("tweet_user_id", tweet_user_id);
		contentvalues.put("tweet_star_image_url", tweet_star_image_url);
		contentvalues.put("media_url", media_url);
		
		return db.insert("newtweetlist", null, contentvalues) != -1;
	}
	
	public boolean deleteNewStarListDB() {
		int result = db.delete("newtweetlist", null, null);
		// result counts the removed rows, so this is true even when the table was already empty.
		return (result >= 0);
	}
}
