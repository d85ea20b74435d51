/*
 * Stores per-test result rows in the statics table: test date, question and time totals, answered,
 * right, skipped and wrong counts, score, result and user ID. Reads append to the shared
 * ApplicationData list. Insert returns the new row ID as an int, and update and delete match by
 * ID. alterTable adds the same four columns that DataBaseHelper.onUpgrade adds, and reads depend
 * on those columns being present.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Statics;

import java.util.ArrayList;

public class StaticsSQLiteReader 
{	String tableName="statics";
	
	public ArrayList<Statics> readRecords(SQLiteDatabase dataBase)
	{
		Cursor cursor = dataBase.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("Total Records in StaticsSQLiteReader : "+cursor.getCount());
		// Rows are appended to the shared list and that list is returned. Nothing clears it first.
		ArrayList<Statics> staticsList = ApplicationData.getSharedInstance().getStatics();

		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				Statics tmpObj=new Statics();	
				// Positions: 0 id, 1 test date, 2 total questions, 3 total time, 4 answered, 5
				// right, 6 taken time, 7 user ID, 8 skipped, 9 wrong, 10 score, 11 result.
				// Positions 8 to 11 are the columns alterTable adds, so the table must have them
				// for these reads.
				tmpObj.setID(cursor.getInt(0));
				tmpObj.setTestDate(cursor.getString(1));
				tmpObj.setTotalQuestions(cursor.getInt(2));
				tmpObj.setTotalTime(cursor.getInt(3));
				tmpObj.setUserAnsweredCount(cursor.getInt(4));
				tmpObj.setUserRightCount(cursor.getInt(5));
				// The user ID comes from position 7 and the taken time from position 6, matching
				// the order above even though the setters run in a different order.
				tmpObj.setUserId(cursor.getInt(7));
				tmpObj.setTakenTime(cursor.getInt(6));
				tmpObj.setUserSkippedCount(cursor.getInt(8));
				tmpObj.setUserWrongCount(cursor.getInt(9));

				tmpObj.setScore(cursor.getString(10));
				
				tmpObj.setResult(cursor.getString(11));
				
				AppDebugLog.println("Statics : "+tmpObj.getID()+" : "+tmpObj.getUserId());
				staticsList.add(tmpObj);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		return staticsList;
	}
	
	public int insertRecord(SQLiteDatabase dataBase, Statics objToInsert)
	{
	    ContentValues updateSet=new ContentValues();  
		  
	    updateSet.put("testDate",objToInsert.getTestDate());
	    updateSet.put("totalQuestions",objToInsert.getTotalQuestions());
	    updateSet.put("totalTime",objToInsert.getTotalTime());
	    updateSet.put("userAnsweredCount",objToInsert.getUserAnsweredCount());
	    updateSet.put("userRightCount",objToInsert.getUserRightCount());
	    updateSet.put("takenTime",objToInsert.getTakenTime());
	    updateSet.put("userID",objToInsert.getUserId());
	    
	    updateSet.put("skippedCount",objToInsert.getUserSkippedCount());
	    updateSet.put("wrongCount",objToInsert.getUserWrongCount());
	    updateSet.put("score",objToInsert.getScore());
	    updateSet.put("result",objToInsert.getResult());
	    
	    // A failed insert returns -1, which is stored as the Statics ID.
	    long theId = dataBase.insert(tableName, null, updateSet);
	    objToInsert.setID(theId);
	    AppDebugLog.println("Inserted Statics : "+theId+" : "+objToInsert.getUserId());
		// The long ID is narrowed to int. -1 stays -1, but an ID of 2147483648 would become
		// -2147483648.
		return (int)theId;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, Statics objToUpdate)
	{
		long rowIndex=objToUpdate.getID();
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("testDate",objToUpdate.getTestDate());
		updateSet.put("totalQuestions",objToUpdate.getTotalQuestions());
		updateSet.put("totalTime",objToUpdate.getTotalTime());
		updateSet.put("userAnsweredCount",objToUpdate.getUserAnsweredCount());
		updateSet.put("userRightCount",objToUpdate.getUserRightCount());
		updateSet.put("takenTime",objToUpdate.getTakenTime());
		updateSet.put("userID",objToUpdate.getUserId());
		updateSet.put("skippedCount",objToUpdate.getUserSkippedCount());
	    updateSet.put("wrongCount",objToUpdate.getUserWrongCount());
	    updateSet.put("score",objToUpdate.getScore());
	    updateSet.put("result",objToUpdate.getResult());
		
		// Rewrites every data column of the row with this ID and returns nothing.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, Statics objToDelete)
	{		
		long rowIndex=objToDelete.getID();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when a row with that ID was removed.
	    return noRows>0;
	}
	
	public void alterTable(SQLiteDatabase dataBase)
	{
		// Each statement adds one column. On a table that already has skippedCount, the first
		// ALTER throws SQLiteException and the rest never run.
		dataBase.execSQL("ALTER TABLE "+tableName+" ADD COLUMN  skippedCount INTEGER");
		dataBase.execSQL("ALTER TABLE "+tableName+" ADD COLUMN  wrongCount INTEGER");
		dataBase.execSQL("ALTER TABLE "+tableName+" ADD COLUMN  score TEXT");
		dataBase.execSQL("ALTER TABLE "+tableName+" ADD COLUMN  result TEXT");

	}
}
