/*
 * Plain holder for one article: fields are set and read only through the getters and setters, with
 * no checks or defaults beyond Java's zeros and nulls.
 */
package com.ralsaria.data;

/**
 * An article with HTML content, filed under a category.
 */
public class Article
{
	private long ID;
	private String title;
	private String content;
	private String author;
	private int type;
	/**
	 * The ID of the category the article is filed under; 0 until set.
	 */
	private int catId;

	public long getID()
	{
		return ID;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getCatId()
	{
		return catId;
	}

	public void setCatId(int catId)
	{
		this.catId = catId;
	}
}
