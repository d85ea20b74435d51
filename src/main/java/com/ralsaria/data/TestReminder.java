/*
 * Plain holder for one reminder, with Java's defaults except reminderType. Its date and time are
 * two separate fields that nothing here keeps in step: setting reminderTime leaves reminderDate
 * unchanged.
 */
package com.ralsaria.data;

/**
 * A reminder alarm. Type 1 is a scheduled test (the default), type 2 a pending-quiz reminder.
 */
public class TestReminder
{
	private long id;
	private long reminderTime;
	/**
	 * A string, not parsed here, so a malformed date is stored as given.
	 */
	private String reminderDate;
	private String reminderMsg;
	private int reminderType = 1;
	/**
	 * The owning user's id.
	 */
	private int userId;
	/**
	 * Stays 0 until a caller sets it; nothing here makes ids unique.
	 */
	private int notificationId;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	/** In AppConstant.dateFormat. */
	public String getReminderDate()
	{
		return reminderDate;
	}

	public void setReminderDate(String reminderDate)
	{
		this.reminderDate = reminderDate;
	}

	/** In milliseconds. */
	public long getReminderTime()
	{
		return reminderTime;
	}

	public void setReminderTime(long reminderTime)
	{
		this.reminderTime = reminderTime;
	}

	public String getReminderMsg()
	{
		return reminderMsg;
	}

	public void setReminderMsg(String reminderMsg)
	{
		this.reminderMsg = reminderMsg;
	}

	public int getReminderType()
	{
		return reminderType;
	}

	public void setReminderType(int reminderType)
	{
		this.reminderType = reminderType;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(int notificationId)
	{
		this.notificationId = notificationId;
	}
}
