/*
 * Holds one user's account fields and four lists. Favourites are held twice, as the id strings and
 * as object lists, and no setter here links them: changing one form leaves the other as it was.
 * The lists are final, created empty and returned themselves, so callers add to them in place.
 */
package com.ralsaria.data;

import java.util.ArrayList;

/**
 * A local user account with its favourites (';'-joined ids as stored), reminders and records.
 */
public class User
{
	private long ID;
	private String name;
	private String email;
	private String phone;
	private String pwd;
	/**
	 * No initializer, so null until set, unlike the lists, which are never null.
	 */
	private String favoriteQuestionIds;
	private String favoriteArticlesIds;
	/**
	 * Not filled from favoriteQuestionIds by this class.
	 */
	private final ArrayList<Question> favoriteQuestions = new ArrayList<Question>();
	private final ArrayList<Article> favoriteArticles = new ArrayList<Article>();
	/**
	 * Holds this user's TestReminder objects; nothing here checks their userId against ID.
	 */
	private final ArrayList<TestReminder> reminders = new ArrayList<TestReminder>();
	/**
	 * Holds this user's Statics records.
	 */
	private final ArrayList<Statics> staticsList = new ArrayList<Statics>();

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

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPwd()
	{
		return pwd;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public String getFavoriteQuestionIds()
	{
		return favoriteQuestionIds;
	}

	public void setFavoriteQuestionIds(String favoriteQuestionIds)
	{
		this.favoriteQuestionIds = favoriteQuestionIds;
	}

	public String getFavoriteArticlesIds()
	{
		return favoriteArticlesIds;
	}

	public void setFavoriteArticlesIds(String favoriteArticlesIds)
	{
		this.favoriteArticlesIds = favoriteArticlesIds;
	}

	public ArrayList<Question> getFavoriteQuestions()
	{
		return favoriteQuestions;
	}

	public ArrayList<Article> getFavoriteArticles()
	{
		return favoriteArticles;
	}

	public ArrayList<TestReminder> getReminders()
	{
		return reminders;
	}

	public ArrayList<Statics> getStaticsList()
	{
		return staticsList;
	}
}
