/*
 * Maps rows of the article table to Article objects and back, through a SQLiteDatabase that the
 * caller passes in and keeps open and closed. Reads append every row to the list held by the
 * shared ApplicationData instance. Insert, update and delete each work on one row, matched by the
 * Article's ID.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Article;

import java.util.ArrayList;

public class ArticleSQLiteReader 
{	
	String tableName="article";
	
	public ArrayList<Article> readRecords(SQLiteDatabase dataBase)
	{
		// Rows are added to the list returned by the shared ApplicationData instance, and that
		// same list is returned. Nothing here clears it first.
		ArrayList<Article> articleList = ApplicationData.getSharedInstance().getArticles();

		Cursor cursor = dataBase.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("Total Records in ArticleSQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{
				Article tmpObj=new Article();	
				// Columns are read by position, so the table must keep the order id, title,
				// content, author, type, category ID. A reordered schema would shift every field.
				tmpObj.setID(cursor.getInt(0));
				tmpObj.setTitle(cursor.getString(1));
				tmpObj.setContent(cursor.getString(2));
				tmpObj.setAuthor(cursor.getString(3));
				tmpObj.setType(cursor.getInt(4));
				tmpObj.setCatId(cursor.getInt(5));
				articleList.add(tmpObj);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return articleList;
	}
	
	public boolean insertRecord(SQLiteDatabase dataBase, Article objToInsert)
	{				
	    // The ID is left out of the values, so SQLite assigns the row ID, which is then written
	    // back onto the passed Article.
	    ContentValues updateSet=new ContentValues();

	    updateSet.put("title", objToInsert.getTitle());
	    updateSet.put("content", objToInsert.getContent());
	    updateSet.put("author", objToInsert.getAuthor());
	    updateSet.put("type",objToInsert.getType());
	    updateSet.put("categoryID",objToInsert.getCatId());

		// insert returns -1 on failure; that value is stored as the ID and reported as false.
		long theId = dataBase.insert(tableName, null, updateSet);
		objToInsert.setID(theId);
		return theId != -1;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, Article objToUpdate)
	{
		long rowIndex=objToUpdate.getID();
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("title", objToUpdate.getTitle());
		updateSet.put("content", objToUpdate.getContent());
		updateSet.put("author", objToUpdate.getAuthor());
		updateSet.put("type",objToUpdate.getType());
		updateSet.put("categoryID",objToUpdate.getCatId());
		// The ID is joined into the where clause, and all five fields of that row are rewritten.
		// Nothing is returned, so an ID that matches no row goes unnoticed.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, Article objToDelete)
	{		
		long rowIndex=objToDelete.getID();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when at least one row had the given ID.
	    return noRows>0;
	}
}
