/*
 * Holds one subcategory's fields and a final question list that callers fill through the returned
 * list itself.
 */
package com.ralsaria.data;

import java.util.ArrayList;

/**
 * A subcategory of a category, with its questions and whether the quiz draws from it.
 */
public class SubCategory
{
	private long ID;
	private String name;
	private String bgrColor;
	/**
	 * The ID of the parent category; 0 until set.
	 */
	private int catId;
	/**
	 * False by Java's default, so a new subcategory is left out of the quiz until a caller sets
	 * it.
	 */
	private boolean checkedForQuiz;
	private final ArrayList<Question> questions = new ArrayList<Question>();

	public long getID()
	{
		return ID;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getCatId()
	{
		return catId;
	}

	public void setCatId(int catId)
	{
		this.catId = catId;
	}

	public String getBgrColor()
	{
		return bgrColor;
	}

	public void setBgrColor(String bgrColor)
	{
		this.bgrColor = bgrColor;
	}

	public boolean isCheckedForQuiz()
	{
		return checkedForQuiz;
	}

	public void setCheckedForQuiz(boolean checkedForQuiz)
	{
		this.checkedForQuiz = checkedForQuiz;
	}

	public ArrayList<Question> getQuestions()
	{
		return questions;
	}
}
