/*
 * Maps rows of the "user" SQLite table to User objects and writes User objects back to it.
 * readRecords appends every row to the user list held by ApplicationData. insertRecord adds a row
 * and stores the new row id on the User; updateRecord and deleteRecord find their row through that
 * ID. Rows are read by column position, so the table's column order must match the indices used
 * below.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;

import java.util.ArrayList;

public class UserSQLiteReader

{
    String tableName = "user";
    
    public UserSQLiteReader()
    {
        
    }
    
    /**
     * Adds rows to the list returned by ApplicationData and returns that same list. Each call adds
     * every row again without checking for users already in the list.
     */
    public ArrayList<User> readRecords(SQLiteDatabase db)
    {
        ArrayList<User> userList;
        
        ApplicationData appdata = ApplicationData.getSharedInstance();
        userList = appdata.getUsers();
        
        // With every argument null the query selects all rows and all columns in table order.
        // Indices 0 to 6 below therefore assume the order id, name, email, phone, password,
        // favorite question ids, favorite article ids.
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        
        AppDebugLog.println("Total Records in UserSQLiteReader : "+c.getCount());
        
        // moveToFirst is false on an empty table, so the loop is skipped and the list is returned
        // unchanged.
        if(c != null  && c.moveToFirst())
        {
            do
            {
                User record = new User();

                record.setID(c.getInt(0));
                
                record.setName(c.getString(1));
                record.setEmail(c.getString(2));
                record.setPhone(c.getString(3));
                record.setPwd(c.getString(4));
                
                record.setFavoriteQuestionIds(c.getString(5));
                record.setFavoriteArticlesIds(c.getString(6));
                
                AppDebugLog.println("User : "+record.getID()+" : "+record.getName());
                
                userList.add(record);
                
            }while(c.moveToNext());
        }
        c.close();
        
        return userList;
    }
    
    public boolean insertRecord(SQLiteDatabase db, User record)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("name", record.getName());
        initialValues.put("email", record.getEmail());
        initialValues.put("phoneno", record.getPhone());
        initialValues.put("password", record.getPwd());
        
        initialValues.put("favoriteQuestionIds", record.getFavoriteQuestionIds());
        initialValues.put("favoriteArticleIds", record.getFavoriteArticlesIds());
        
        // insert returns -1 on failure; that value is stored as the record id and reported as false.
        long id = db.insert(tableName, null, initialValues);
        // The id is written back into the record because updateRecord and deleteRecord build their
        // "id=" clause from it.
        record.setID(id);
        
        AppDebugLog.println("Inserted User : "+id);
        
        return id != -1;
    }
    
    public void updateRecord(SQLiteDatabase db, User record)
    {
        long id = record.getID();
        
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("name", record.getName());
        initialValues.put("email", record.getEmail());
        initialValues.put("phoneno", record.getPhone());
        initialValues.put("password", record.getPwd());
        
        initialValues.put("favoriteQuestionIds", record.getFavoriteQuestionIds());
        initialValues.put("favoriteArticleIds", record.getFavoriteArticlesIds());
        
        // The WHERE clause is built by concatenation, for example "id=5". If no row has that id,
        // nothing changes and the caller is not told.
        db.update(tableName, initialValues, "id="+id, null);
    }
    
    public boolean deleteRecord(SQLiteDatabase db, User record)
    {
        long id = record.getID();
        
        // Returns true only when at least one row matched the record's id.
        int rowAffected = db.delete(tableName, "id="+id, null);
        
        return rowAffected > 0;
    }
}
