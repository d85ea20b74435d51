/*
 * Holds one category's fields plus three lists that callers fill in place: each list is final,
 * created empty and returned itself, so adding to what a getter returns changes the category.
 */
package com.ralsaria.data;

import java.util.ArrayList;

/**
 * A study category with its subcategories, questions and articles.
 */
public class Category
{
	private long ID;
	private String name;
	/**
	 * Kept as the string given; nothing here parses or checks it.
	 */
	private String bgrColor;
	private int type;
	private final ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();
	private final ArrayList<Question> questions = new ArrayList<Question>();
	private final ArrayList<Article> articles = new ArrayList<Article>();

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

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getBgrColor()
	{
		return bgrColor;
	}

	public void setBgrColor(String bgrColor)
	{
		this.bgrColor = bgrColor;
	}

	/**
	 * Never null, since the list is made with the object.
	 */
	public ArrayList<SubCategory> getSubCategories()
	{
		return subCategories;
	}

	public ArrayList<Question> getQuestions()
	{
		return questions;
	}

	public ArrayList<Article> getArticles()
	{
		return articles;
	}
}
