/*
 * Maps rows of the category table to Category objects and back, using a SQLiteDatabase that the
 * caller supplies. Reads append to the category list of the shared ApplicationData instance.
 * Writes touch one row at a time, keyed by the Category's ID.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;

import java.util.ArrayList;

public class CategorySQLiteReader 
{	String tableName="category";
	
	public ArrayList<Category> readRecords(SQLiteDatabase dataBase)
	{
		// Rows are appended to the shared list, which is also the return value. Nothing is cleared
		// beforehand.
		ArrayList<Category> categoryList=ApplicationData.getSharedInstance().getCategories();
		
		Cursor cursor=dataBase.query(tableName, null, null, null, null, null,null);
		AppDebugLog.println("Total Records in CategorySQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				Category tmpObj = new Category();	
				// Read by position, so the table order must be id, name, type.
				tmpObj.setID(cursor.getInt(0));
				tmpObj.setName(cursor.getString(1));
				tmpObj.setType(cursor.getInt(2));
				categoryList.add(tmpObj);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return categoryList;
	}
	
	public boolean insertRecord(SQLiteDatabase dataBase, Category objToInsert)
	{		
		// Only Name and Type are written, so SQLite assigns the row ID.
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("Name",objToInsert.getName());
		updateSet.put("Type",objToInsert.getType());
		// A failed insert yields -1, which becomes the category's ID and is reported as false.
		long theId = dataBase.insert(tableName, null, updateSet);
		objToInsert.setID(theId);
		return theId != -1;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, Category objToUpdate)
	{
		long rowIndex=objToUpdate.getID();
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("Name", objToUpdate.getName());
		updateSet.put("Type",objToUpdate.getType());
	
		// Rewrites Name and Type of the row whose id equals the Category's ID. It returns nothing,
		// so a missing row is silent.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, Category objToDelete)
	{		
		long rowIndex=objToDelete.getID();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when a row with that ID was removed.
	    return noRows>0;
	}
}
