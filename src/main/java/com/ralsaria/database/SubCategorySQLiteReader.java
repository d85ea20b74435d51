/*
 * Maps rows of the subcategory table to SubCategory objects and back, using a SQLiteDatabase that
 * the caller passes in. Reads append to the shared ApplicationData sub-category list. Insert,
 * update and delete each affect one row, chosen by the object's ID.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.SubCategory;

import java.util.ArrayList;

public class SubCategorySQLiteReader 
{	String tableName="subcategory";
	
	public ArrayList<SubCategory> readRecords(SQLiteDatabase dataBase)
	{
		// Rows are appended to the shared list, which is returned. It is not cleared here.
		ArrayList<SubCategory> subCategoryList=ApplicationData.getSharedInstance().getSubCategories();
		
		Cursor cursor=dataBase.query(tableName, null, null, null, null, null,null);
		AppDebugLog.println("Total Records in SubCategorySQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				SubCategory tmpObj = new SubCategory();	
				// Positional read, so the table order must be id, name, category ID.
				tmpObj.setID(cursor.getInt(0));
				tmpObj.setName(cursor.getString(1));
				tmpObj.setCatId(cursor.getInt(2));
				subCategoryList.add(tmpObj);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return subCategoryList;
	}
	
	public boolean insertRecord(SQLiteDatabase dataBase, SubCategory objToInsert)
	{		
		ContentValues updateSet=new ContentValues();
		updateSet.put("Name",objToInsert.getName());
		// The parent category ID goes into CategoryId, and SQLite assigns the row's own ID.
		updateSet.put("CategoryId",objToInsert.getCatId());
		// A failed insert returns -1, which is stored as the ID and reported as false.
		long theId = dataBase.insert(tableName, null, updateSet);
		objToInsert.setID(theId);
		return theId != -1;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, SubCategory objToUpdate)
	{
		long rowIndex=objToUpdate.getID();
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("Name", objToUpdate.getName());
		updateSet.put("CategoryId",objToUpdate.getCatId());
		// Rewrites Name and CategoryId for the matching id and returns nothing, so an unknown ID
		// passes silently.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, SubCategory objToDelete)
	{		
		long rowIndex=objToDelete.getID();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when at least one row matched the ID.
	    return noRows>0;
	}
}
