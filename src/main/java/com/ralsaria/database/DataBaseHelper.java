/*
 * Provides the app's SQLite database by copying a prebuilt file from the app's assets into a fixed
 * databases folder when no openable file exists there. The file is then opened read-write, and the
 * handle is kept in the public myDataBase field. The constructor runs the whole sequence:
 * checkDataBase probes for the file, createDatabse copies one in if needed, and openDataBase opens
 * it. The version passed to SQLiteOpenHelper decides when onUpgrade reshapes an older file in
 * place. emptyTable, insertContent and deleteOldDB all act on the open handle.
 */
package com.ralsaria.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsaria.custom.AppDebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper
{	
	@SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/com.nortevia.ralsaria/databases/";
	
	private static String DB_NAME ="ralsaria.sqlite";
	
	public SQLiteDatabase myDataBase; 
 
	private final Context myContext;
 
    public DataBaseHelper(Context context) 
    {	
    	// SQLiteOpenHelper compares version 3 with the file's stored version whenever it opens the
    	// database through getReadableDatabase or getWritableDatabase. It then calls onCreate or
    	// onUpgrade as needed.
    	super(context, DB_NAME, null, 3);
    	AppDebugLog.println("In DataBaseHelper : 3");
    	myContext=context;
    	// The file has to be in place before openDataBase runs. That method opens with
    	// OPEN_READWRITE only, so it throws on a missing file instead of creating one.
    	createDatabse();
    	openDataBase();
    }	
 
   /**
     * Creates a empty database on the system and rewrites it with your own database.
   */
	public boolean createDatabse()
	{ 	boolean dbExist=checkDataBase();
			
		if(!dbExist)
		{
			try 
			{	getReadableDatabase();
				copyDataBase();
				dbExist=true;
			} 
 
			catch (IOException e) 
			{	dbExist=false;
				AppDebugLog.println("Error copying data"+e.toString()+e.getMessage());
			}
		}
		// True if a file was found or the copy finished. False when copyDataBase threw an
		// IOException, which is logged and not rethrown.
		return dbExist;
	}
	
	/**
     * Check if the database file exists in data/data and can be opened
     */
	 
	public boolean checkDataBase()
	{
		SQLiteDatabase checkDB =null;
		// The file counts as present only if it exists and opens. A SQLiteException during the
		// open is logged and leaves checkDB null, so the method returns false.
		try
		{	String myPath=DB_PATH+DB_NAME;
    		File file=new File(myPath);
			if  ((file.exists()) && !(checkDB!=null && checkDB.isOpen()))
    		{
    			checkDB=SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY+SQLiteDatabase.CREATE_IF_NECESSARY);
    		}
		}
		catch(SQLiteException e)
		{
			AppDebugLog.println("Exception: checkDatabase: "+e.getMessage());
		}
	 
		// The handle is only a probe, so it is closed before returning.
		if(checkDB!=null)
		{	checkDB.close();}

		return checkDB!=null;
	}
 
	/**
     * Copies data base from assets path to the system 
     */
	public void copyDataBase() throws IOException
	{
    	//Open the shipped database as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName=DB_PATH+DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in 1024-byte chunks until read reports the end of the stream, writing exactly the
    	// number of bytes read each time.
    	while ((length = myInput.read(buffer))>0)
    	{	myOutput.write(buffer, 0, length);	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
	}
	
	//Open database.
	 
	public void openDataBase() throws SQLException
    {   //Open the database
		String myPath = DB_PATH + DB_NAME;
    	// A missing or unreadable file makes this throw, leaving myDataBase unset.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
	 
	//Close database 
	 
	@Override
	public synchronized void close() 
	{    	if(myDataBase != null)
    		    myDataBase.close(); 	   
    	    // The field's handle and any database the helper opened itself are separate
    	    // connections, so both are closed.
    	    super.close();
	}
	
	//onCreate method is called for the 1st time when database doesn't exists.
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// No tables are created here, because the schema comes from the copied asset file.
		AppDebugLog.println("In onCreate of DataBaseHelper : "+db.getVersion());

	}
	
	//onUpgrade method is called when database version changes.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		AppDebugLog.println("In onUpgrade of DataBaseHelper : "+oldVersion+" : "+newVersion);
		
		// The same block runs for any older version. It expects a statics table without the four
		// new columns, a user table to drop, and no reminder table. ALTER TABLE ADD COLUMN and
		// CREATE TABLE throw if their targets already exist.
		if(newVersion>oldVersion)
		{
			AppDebugLog.println("Altering DB : "+oldVersion+" : "+newVersion);
			
			db.execSQL("ALTER TABLE statics ADD COLUMN  skippedCount INTEGER");
			db.execSQL("ALTER TABLE statics ADD COLUMN  wrongCount INTEGER");
			db.execSQL("ALTER TABLE statics ADD COLUMN  score TEXT");
			db.execSQL("ALTER TABLE statics ADD COLUMN  result TEXT");

			// Dropping and recreating user discards all of its rows. The new definition includes
			// the two favorite-ID text columns.
			db.execSQL("DROP TABLE user");
			db.execSQL("CREATE TABLE user (ID INTEGER PRIMARY KEY  NOT NULL ,name TEXT,email TEXT,phoneno TEXT,password TEXT,favoriteQuestionIds TEXT DEFAULT (null) ," +
					"favoriteArticleIds TEXT DEFAULT (null) )");
			db.execSQL("CREATE TABLE reminder (id INTEGER PRIMARY KEY  NOT NULL,reminderTime TEXT DEFAULT (null) ,message TEXT,type INTEGER NOT NULL  DEFAULT (1) ,userId INTEGER,notificationId INTEGER)");

			// Every question outside the first fixed ID list gets Flag '1'. The next statement
			// then sets Flag '2' on the second list, so any ID in both lists ends with '2'.
			db.execSQL("UPDATE question SET Flag = '1' WHERE ID NOT IN (90,137,187,191,196,207,208,283,372,379,381,385,480,556,557,660,667,680,827,937,1037)");
			db.execSQL("UPDATE question SET Flag = '2' WHERE ID IN (43,92,110,120,122,126,127,135,140,149,221,226,228,231,238,267,344,362,374,383,467,513" +
					",523,541,545,549,555,558,564,591,602,621,628,629,633,642,645,652,668,669,681,691,753,774,798,807,836,863,890,904,906,955,982,989,990,993,1002,1019,1021,1030,1035,1040,1047)");			
			
			// Stores the new version in the file, so this branch is skipped the next time the file
			// is opened at that version.
			db.setVersion(newVersion);
		}
		else
		{
			AppDebugLog.println("No Need to Alter DB : "+oldVersion+" : "+newVersion);
		}
	}
	
	public void emptyTable(String tableName)
	{	
		// The where clause "1" is true for every row, so all rows are deleted while the table
		// stays.
		myDataBase.delete(tableName, "1",null);
	}
	
	public long insertContent(String tableName, ContentValues colonValues)
	{	
		// Returns the new row ID, or -1 if the insert fails.
		return myDataBase.insert(tableName,null, colonValues);
	}
	
	public void deleteOldDB()
	{
    	String myPath = DB_PATH + DB_NAME;
    	File db = new File(myPath);
    	if(db.exists())
    	{
    		// The connections are closed before the file is deleted. The next construction finds
    		// no file and copies a fresh one from assets.
    		close();
    		db.delete();
    	}
	}	
}
