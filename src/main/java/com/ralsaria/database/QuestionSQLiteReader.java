/*
 * Loads rows of the question table into the shared ApplicationData question list and writes single
 * questions back by ID. The two readers are identical except that readLatestRecords also reads the
 * Flag column at position 8. Each loaded question gets its four answer texts appended to its
 * answer list in column order. Insert and update write all eight data columns, Flag included.
 */
package com.ralsaria.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Question;

import java.util.ArrayList;

public class QuestionSQLiteReader 
{	String tableName="question";
	
	public ArrayList<Question> readOldRecords(SQLiteDatabase dataBase)
	{
		// Questions are appended to the shared list, which is returned as is. Calling both readers
		// adds every row twice.
		ArrayList<Question> questionList = ApplicationData.getSharedInstance().getQuestions();

		Cursor cursor = dataBase.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("Total Records in QuestionSQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{	Question tmpQues=new Question();	
				// Positions: 0 id, 1 question text, 2 to 5 the four answers, 6 correct index, 7
				// category ID read as a string.
				tmpQues.setID(cursor.getInt(0));
				tmpQues.setQuestion(cursor.getString(1));
				tmpQues.setAns1(cursor.getString(2));
				tmpQues.setAns2(cursor.getString(3));
				tmpQues.setAns3(cursor.getString(4));
				tmpQues.setAns4(cursor.getString(5));
				tmpQues.setDBAnswerIndex(cursor.getInt(6));
				tmpQues.setSubCatId(cursor.getString(7));
				// Answers go in column order, so list position 0 holds Answer1 and position 3
				// holds Answer4.
				tmpQues.getAnswers().add(tmpQues.getAns1());
				tmpQues.getAnswers().add(tmpQues.getAns2());
				tmpQues.getAnswers().add(tmpQues.getAns3());
				tmpQues.getAnswers().add(tmpQues.getAns4());
				questionList.add(tmpQues);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		return questionList;
	}	
	
	public ArrayList<Question> readLatestRecords(SQLiteDatabase dataBase)
	{
		ArrayList<Question> questionList = ApplicationData.getSharedInstance().getQuestions();

		Cursor cursor = dataBase.query(tableName, null, null, null, null, null, null);
		AppDebugLog.println("Total Records in QuestionSQLiteReader : "+cursor.getCount());
		if (cursor!=null && cursor.moveToFirst())
		{
			do
			{	Question tmpQues=new Question();	
				// Same positions as readOldRecords, with position 8 added.
				tmpQues.setID(cursor.getInt(0));
				tmpQues.setQuestion(cursor.getString(1));
				tmpQues.setAns1(cursor.getString(2));
				tmpQues.setAns2(cursor.getString(3));
				tmpQues.setAns3(cursor.getString(4));
				tmpQues.setAns4(cursor.getString(5));
				tmpQues.setDBAnswerIndex(cursor.getInt(6));
				tmpQues.setSubCatId(cursor.getString(7));
				// Only this reader sets the flag. readOldRecords leaves it at the Question's
				// default, so it can run on a table that has no column 8.
				tmpQues.setFlag(cursor.getInt(8));
				tmpQues.getAnswers().add(tmpQues.getAns1());
				tmpQues.getAnswers().add(tmpQues.getAns2());
				tmpQues.getAnswers().add(tmpQues.getAns3());
				tmpQues.getAnswers().add(tmpQues.getAns4());
				questionList.add(tmpQues);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		return questionList;
	}	
	
	public boolean insertRecord(SQLiteDatabase dataBase, Question objToInsert)
	{
	    ContentValues updateSet=new ContentValues();
    
	    // SQLite matches column names without regard to case, so these capitalized names and the
	    // lower-case "id" in the where clauses name the same columns as the schema.
	    updateSet.put("Question",objToInsert.getQuestion());
	    updateSet.put("Answer1",objToInsert.getAns1());
	    updateSet.put("Answer2",objToInsert.getAns2());
	    updateSet.put("Answer3",objToInsert.getAns3());
	    updateSet.put("Answer4",objToInsert.getAns4());
	    updateSet.put("CorrectIndex",objToInsert.getDBAnswerIndex());
	    // The sub-category ID is stored in the CategoryID column.
	    updateSet.put("CategoryID",objToInsert.getSubCatId());
	    updateSet.put("Flag",objToInsert.getFlag());
	    
		// On failure insert gives -1, which is stored as the ID and reported as false.
		long theId = dataBase.insert(tableName, null, updateSet);
	    objToInsert.setID(theId);
	    
	    return theId != -1;
	}	
	
	public void updateRecord(SQLiteDatabase dataBase, Question objToUpdate)
	{
		long rowIndex=objToUpdate.getID();
		ContentValues updateSet=new ContentValues();
		
		updateSet.put("Question",objToUpdate.getQuestion());
		updateSet.put("Answer1",objToUpdate.getAns1());
		updateSet.put("Answer2",objToUpdate.getAns2());
		updateSet.put("Answer3",objToUpdate.getAns3());
		updateSet.put("Answer4",objToUpdate.getAns4());
		updateSet.put("CorrectIndex",objToUpdate.getDBAnswerIndex());
		updateSet.put("CategoryID",objToUpdate.getSubCatId());
		updateSet.put("Flag",objToUpdate.getFlag());
		
		// Rewrites all eight data columns of the row whose id matches. Nothing is returned, so an
		// unmatched ID goes unreported.
		dataBase.update(tableName, updateSet, "id="+rowIndex, null);
	}

	public boolean deleteRecord(SQLiteDatabase dataBase, Question objToDelete)
	{		
		long rowIndex=objToDelete.getID();
	    int noRows=dataBase.delete(tableName, "id="+rowIndex, null);
	    // True only when a row with that ID was deleted.
	    return noRows>0;
	}
}
