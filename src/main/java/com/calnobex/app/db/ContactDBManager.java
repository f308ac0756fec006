/*
 * Keeps one lazily opened SQLite connection to contact_db.sqlite and offers row-level reads and
 * writes on its contact_list table. getInstance creates the connection and the table on first use.
 * initialDB closes the connection and clears the instance, so the next getInstance reopens it.
 * Inserts made between beginTransaction and endTransaction share one transaction.
 */
package com.calnobex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnobex.app.config.Config;
import com.calnobex.app.data.Contact;

import java.util.ArrayList;

public class ContactDBManager {
	private static ContactDBManager instance = null;
	private SQLiteDatabase db = null;
	
	private ContactDBManager() {
		db = SQLiteDatabase.openOrCreateDatabase(Config.CONTACT_LOCAL_DB_FILE_DIR+ "contact_db.sqlite", null);
		
		// _id has only a plain index, not a unique key, so several rows may share one _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS contact_list" +
    			" (_id INTEGER not null," +
    			" name TEXT not null," +
    			"number TEXT not null" +
    			")");
		
		db.execSQL("create index if not exists idx_contact_list_id on contact_list(_id)");
	}
	
	public static ContactDBManager getInstance() {
		if(instance == null) {
			instance = new ContactDBManager();
		}
		
		return instance;
	}

	/**
	 * The instance a caller still holds keeps a null db afterwards, so fetch a fresh one through
	 * getInstance instead of reusing a kept reference.
	 */
	public void initialDB() {
		
		if(db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		
		if(instance != null) {
			instance = null;
		}
	}
	
	public boolean deleteSelectContactRowWithId(int id) {
		int result = db.delete("contact_list", "_id" + " = ?", new String[] { String.valueOf(id) });
		return (result >= 0);
	}
	
	public boolean deleteSelectContactRowWithWidgetId(int widget_id) {
		int result = db.delete("contact_list", "widget_id" + " = ?", new String[] { String.valueOf(widget_id) });
		return (result >= 0);
	}
	
	public boolean deleteContactTableList() {
		int result = db.delete("contact_list", null, null);
		return (result >= 0);
	}
	
	public int getCountContactList() {
		int count = 0;
		
        // count(*) always yields exactly one row, so moveToFirst finds a row even on an empty
        // table.
        Cursor cursor = db.rawQuery("select count(*) from contact_list", null);
        
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        
        return count;
	}
	  
	public ArrayList<Contact> getListContactAllData() {
		ArrayList<Contact> listContact = new ArrayList<Contact>();
		 
         Cursor cursor = db.rawQuery("select * from contact_list", null);

        // Columns are read by position in CREATE TABLE order: _id, name, number.
        if(cursor.moveToFirst()) {
       	 do {
       		Contact tmpContact = new Contact(
       				cursor.getInt(0), 
       				cursor.getString(1),  
       				cursor.getString(2)
       		 );
       		 
       		listContact.add(tmpContact);
       		 
       	 } while(cursor.moveToNext());
        }
   
        // Release Cursor
        cursor.close();
         
        return listContact;
	}
	
	public void beginTransaction() {
		if(db != null && db.isOpen()) {
			db.beginTransaction();
		}
	}
	
	public void endTransaction() {
		if(db != null && db.isOpen()) {
			// Marks success unconditionally, so all work since beginTransaction commits; nothing
			// here rolls back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	public boolean insertContactItem(int _id, String name, String number) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("_id", _id);
		contentvalues.put("name", name);
		contentvalues.put("number", number);
		
		// insert returns -1 on failure, for example when a null name or number meets a not null
		// column.
		return db.insert("contact_list", null, contentvalues) != -1;
	}
	
	public boolean updateContactItemWithId(int _id, String name, String number) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("_id", _id);
		contentvalues.put("name", name);
		contentvalues.put("number", number);
		
		// Matches every row with this _id and is true when at least one changed.
		return db.update("contact_list", contentvalues, "_id" + " = ?", new String[] { String.valueOf(_id) }) > 0;
	}

}
