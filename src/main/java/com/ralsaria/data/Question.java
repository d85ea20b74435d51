/*
 * Holds one question in two forms: the four answer texts as separate fields, and the answers list,
 * which starts empty and which no setter here fills, so callers must build it. The index fields
 * are plain ints with no range checks, and the setters accept any value.
 */
package com.ralsaria.data;

import java.util.ArrayList;

/**
 * A question with its four answers. dbAnswerIndex (1 to 4) is the stored correct answer;
 * correctAnswerIndex is its row after shuffling, selectedAnswerIndex the user's pick (-1: none).
 */
public class Question
{
	private long ID;
	private String question;
	private String ans1;
	private String ans2;
	private String ans3;
	private String ans4;
	/**
	 * A string rather than a number because it may hold several joined ids.
	 */
	private String subCatId;
	/**
	 * Starts empty rather than null until a caller sets it.
	 */
	private String randomIndexStr = "";
	private int dbAnswerIndex;
	/**
	 * Java's default 0 until a caller sets it.
	 */
	private int correctAnswerIndex;
	private int flag;
	private int isVisited;
	private int selectedAnswerIndex = -1;
	/**
	 * Separate from ans1 to ans4: setting those leaves this list unchanged.
	 */
	private final ArrayList<String> answers = new ArrayList<String>();

	public long getID()
	{
		return ID;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	public String getQuestion()
	{
		return question;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	public String getAns1()
	{
		return ans1;
	}

	public void setAns1(String ans1)
	{
		this.ans1 = ans1;
	}

	public String getAns2()
	{
		return ans2;
	}

	public void setAns2(String ans2)
	{
		this.ans2 = ans2;
	}

	public String getAns3()
	{
		return ans3;
	}

	public void setAns3(String ans3)
	{
		this.ans3 = ans3;
	}

	public String getAns4()
	{
		return ans4;
	}

	public void setAns4(String ans4)
	{
		this.ans4 = ans4;
	}

	public ArrayList<String> getAnswers()
	{
		return answers;
	}

	public int getDBAnswerIndex()
	{
		return dbAnswerIndex;
	}

	public void setDBAnswerIndex(int dbAnswerIndex)
	{
		this.dbAnswerIndex = dbAnswerIndex;
	}

	public int getCorrectAnswerIndex()
	{
		return correctAnswerIndex;
	}

	/**
	 * Nothing here checks that it lies within the answers list.
	 */
	public void setCorrectAnswerIndex(int correctAnswerIndex)
	{
		this.correctAnswerIndex = correctAnswerIndex;
	}

	public int getSelectedAnswerIndex()
	{
		return selectedAnswerIndex;
	}

	public void setSelectedAnswerIndex(int selectedAnswerIndex)
	{
		this.selectedAnswerIndex = selectedAnswerIndex;
	}

	/** The ';'-joined subcategory ids. */
	public String getSubCatId()
	{
		return subCatId;
	}

	public void setSubCatId(String subCatId)
	{
		this.subCatId = subCatId;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public String getRandomIndexStr()
	{
		return randomIndexStr;
	}

	public void setRandomIndexStr(String randomIndexStr)
	{
		this.randomIndexStr = randomIndexStr;
	}

	public int getIsVisited()
	{
		return isVisited;
	}

	public void setIsVisited(int isVisited)
	{
		this.isVisited = isVisited;
	}
}
