/*
 * Keeps reminders in the reminder table. The reminder time is stored as milliseconds in a TEXT
 * column, and reading parses it back to a long and turns it into a date through ApplicationData.
 * Reads fill the shared reminder list, while insert, update and delete work on one row by ID.
 * createTable builds the same schema that DataBaseHelper.onUpgrade creates.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.TestReminder;

import java.util.ArrayList;

public class TestReminderSQLiteReader 
{	String tableName="reminder";
	
	public ArrayList<TestReminder> readRecords(SQLiteDatabase dataBase)
	{
		ApplicationData appData=ApplicationData.getSharedInstance();
		// Reminders are appended to the shared list from application data.
		ArrayList<TestReminder> reminderList=appData.getAllReminders();
		
		Cursor cursor=dataBase.query(tableName, null, null, null, null, null,null);
		AppDebugLog.println("Total Records in TestReminderSQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				TestReminder tmpObj = new TestReminder();	
				tmpObj.setId(cursor.getInt(0));
				// Column 1 must hold decimal milliseconds, so text "12345" becomes 12345L. Null or
				// non-numeric text makes Long.parseLong throw NumberFormatException and stops the
				// read.
				long timeInMS=Long.parseLong(cursor.getString(1));
				tmpObj.setReminderDate(appData.getDateFromMilliSeconds(timeInMS));
				// Both the derived date and the raw milliseconds are kept on the reminder.
				tmpObj.setReminderTime(timeInMS);
				tmpObj.setReminderMsg(cursor.getString(2));
				tmpObj.setReminderType(cursor.getInt(3));
				tmpObj.setUserId(cursor.getInt(4));
				tmpObj.setNotificationId(cursor.getInt(5));
				reminderList.add(tmpObj);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return reminderList;
	}
	
	public long insertRecord(SQLiteDatabase dataBase, TestReminder objToInsert)
	{
		AppDebugLog.println("New TestReminder : "+objToInsert.getReminderDate()+" : "+objToInsert.getReminderTime()+" : "+objToInsert.getReminderMsg()+" : "+objToInsert.getReminderType());
	
		ContentValues updateSet=new ContentValues();
	    // The time is put as a number, and SQLite's TEXT affinity stores it as its decimal text,
	    // which readRecords later parses back.
	    updateSet.put("reminderTime",objToInsert.getReminderTime());
	    updateSet.put("message",objToInsert.getReminderMsg());
	    updateSet.put("type",objToInsert.getReminderType());
	    updateSet.put("userId",objToInsert.getUserId());
	    updateSet.put("notificationId",objToInsert.getNotificationId());
	    
		// The ID is left out, so SQLite assigns it.
		long theId = dataBase.insert(tableName, null, updateSet);
		objToInsert.setId(theId);
		// Returns the new row ID, or -1 on failure. The same value is also stored on the reminder.
		return theId;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, TestReminder objToUpdate)
	{
		long rowIndex=objToUpdate.getId();
		ContentValues updateSet=new ContentValues();
		
		 updateSet.put("reminderTime",objToUpdate.getReminderTime());
		 updateSet.put("message",objToUpdate.getReminderMsg());
		 updateSet.put("type",objToUpdate.getReminderType());
		 updateSet.put("userId",objToUpdate.getUserId());
		 updateSet.put("notificationId",objToUpdate.getNotificationId());
		   
		// Rewrites the five data columns of the row with this ID and returns nothing.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, TestReminder objToDelete)
	{	
		long rowIndex=objToDelete.getId();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when a row with that ID was deleted.
	    return noRows>0;
	}
	
	public void createTable(SQLiteDatabase db)
	{
		// type defaults to 1 when it is not given. CREATE TABLE throws if reminder already exists,
		// for example after onUpgrade has created it.
		db.execSQL("CREATE TABLE "+tableName+" (id INTEGER PRIMARY KEY  NOT NULL,reminderTime TEXT DEFAULT (null) ,message TEXT,type INTEGER NOT NULL  DEFAULT (1) ,userId INTEGER,notificationId INTEGER)");
	}
	
}
