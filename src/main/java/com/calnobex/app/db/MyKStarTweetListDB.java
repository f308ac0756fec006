/*
 * Stores saved tweets in the mykstarlist table of kstartweet.sqlite through one lazily opened
 * connection. The first getInstance opens the file and creates the table and its indexes. initDB
 * closes the connection and drops the instance, so the next getInstance reopens it. Reads map each
 * row into a TweetDataItem, and writes take the nine column values as separate arguments.
 * NewTweetListDB opens the same file through its own connection, so closing one leaves the other
 * open.
 */
package com.calnobex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnobex.app.data.TweetDataItem;

import java.util.ArrayList;

public class MyKStarTweetListDB {
	private static MyKStarTweetListDB instance = null;
	private SQLiteDatabase db = null;
	
	private MyKStarTweetListDB() {
		db = SQLiteDatabase.openOrCreateDatabase(ConfigDB.LOCAL_DB_FILE_DIR+ ConfigDB.LOCAL_DB_FILENAME, null);
		
		// No column is unique, so inserting the same tweet_id twice stores two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS mykstarlist" +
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
		
		// Every column, the text ones included, gets its own index, so each insert also updates
		// nine indexes.
		db.execSQL("create index if not exists idx_mykstarlist_1 on mykstarlist(tweet_user_table_id)");
		db.execSQL("create index if not exists idx_mykstarlist_2 on mykstarlist(tweet_list_table_id)");
		db.execSQL("create index if not exists idx_mykstarlist_3 on mykstarlist(tweet_id)");
		db.execSQL("create index if not exists idx_mykstarlist_4 on mykstarlist(tweet_text)");
		db.execSQL("create index if not exists idx_mykstarlist_5 on mykstarlist(tweet_text_eng)");
		db.execSQL("create index if not exists idx_mykstarlist_6 on mykstarlist(post_date)");
		db.execSQL("create index if not exists idx_mykstarlist_7 on mykstarlist(tweet_user_id)");
		db.execSQL("create index if not exists idx_mykstarlist_8 on mykstarlist(tweet_star_image_url)");
		db.execSQL("create index if not exists idx_mykstarlist_9 on mykstarlist(media_url)");
	}
	
	public static MyKStarTweetListDB getInstance() {
		if(instance == null) {
			instance = new MyKStarTweetListDB();
		}
		
		return instance;
	}

	/**
	 * The instance left behind has a null db; get a new one through getInstance afterwards.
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
	 * True when at least one row has this tweet_id. count stays -1, giving false, if reading the
	 * cursor throws. Example: two saved copies of one tweet give a count of 2 and true.
	 */
	public boolean getExistMyTweet(String twitID) {
		int count = -1;
        Cursor cursor = db.rawQuery("select tweet_id from mykstarlist where tweet_id = ?", new String[] { twitID });
        
        try {
        	cursor.moveToFirst();
        	count = cursor.getCount();
        	
        } catch (Exception e) {
        	cursor.close();
        }
        
    
        cursor.close();
        
        // if count.. = 0
        if(count <= 0) {
        	return false;
        	
        // count > 0
        } else {
        	return true;
        }
	}
	
	public int getFirstRowTweetListTableId() {
		// There is no ORDER BY, so SQL does not fix which row comes back. On an empty table getInt
		// fails because the cursor has no row, and finally still closes it.
		Cursor cursor =  db.rawQuery("select tweet_list_table_id from mykstarlist limit 1", null);
		try {
	    	cursor.moveToFirst();
	    	
	    	int rowId = cursor.getInt(0);	
	    
	    	return rowId;	
		} finally {
			cursor.close();
		}
	}
	
	public ArrayList<TweetDataItem> getMyKStarListFromDB() {
   		 ArrayList<TweetDataItem> listNewStar = new ArrayList<TweetDataItem>();
   		 
         Cursor cursor = db.rawQuery("select * from mykstarlist", null);

         // moveToFirst is false on an empty table, so the result is then an empty list, never
         // null.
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
	
	public int getCountMyKStarListFromDB() {
		int loadCount = 0;
		
		Cursor cursor = db.rawQuery("select count(*) from mykstarlist", null);
		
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
		// Commits everything since beginTransaction; there is no path here that rolls back.
		if(db != null && db.isOpen()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Argument order matches the table columns and the TweetDataItem constructor; media_url may be
	 * null.
	 */
	public boolean insertMyKStarListItem(int tweet_user_table_id, int tweet_list_table_id, String tweet_id, String tweet_text, String tweet_text_eng, String post_date, int tweet_user_id, String tweet_star_image_url, String media_url) {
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
		
		return db.insert("mykstarlist", null, contentvalues) != -1;
	}
	
	public boolean deleteMykStarListDBWithTweetId(String twitID) {
		// String.valueOf turns a null twitID into the text null, which is what gets matched.
		int result = db.delete("mykstarlist", "tweet_id" + " = ?", new String[] { String.valueOf(twitID) });
		return (result >= 0);
	}
	
	public boolean deleteMyKStarListDB() {
		int result = db.delete("mykstarlist", null, null);
		return (result >= 0);
	}

}
