/*
 * Plain holder for one quiz record, filled and read through getters and setters. The exam-time and
 * total-time accessors share the single totalTime field: after setExamTime(600), getTotalTime()
 * returns 600, and a later setTotalTime(900) makes getExamTime() return 900. The four user counts
 * are separate ints that nothing here checks against totalQuestions.
 */
package com.ralsaria.data;

/**
 * One quiz record of a user. Times are in seconds; the exam time is stored as totalTime.
 */
public class Statics
{
	private long ID;
	/**
	 * A string as given; no date format is applied here.
	 */
	private String testDate;
	/**
	 * score and result are strings as given, not computed from the counts.
	 */
	private String score;
	private String result;
	private int totalQuestions;
	private int totalTime;
	private int takenTime;
	private int userAnsweredCount;
	private int userRightCount;
	private int userSkippedCount;
	private int userWrongCount;
	/**
	 * Ties the record to a user; 0 until set.
	 */
	private int userId;

	public long getID()
	{
		return ID;
	}

	public void setID(long ID)
	{
		this.ID = ID;
	}

	public String getTestDate()
	{
		return testDate;
	}

	public void setTestDate(String testDate)
	{
		this.testDate = testDate;
	}

	public int getTotalQuestions()
	{
		return totalQuestions;
	}

	public void setTotalQuestions(int totalQuestions)
	{
		this.totalQuestions = totalQuestions;
	}

	public int getTotalTime()
	{
		return totalTime;
	}

	public void setTotalTime(int totalTime)
	{
		this.totalTime = totalTime;
	}

	public int getExamTime()
	{
		return totalTime;
	}

	/**
	 * Writes totalTime, so whichever of the two setters runs last wins.
	 */
	public void setExamTime(int examTime)
	{
		totalTime = examTime;
	}

	public int getTakenTime()
	{
		return takenTime;
	}

	public void setTakenTime(int takenTime)
	{
		this.takenTime = takenTime;
	}

	public int getUserAnsweredCount()
	{
		return userAnsweredCount;
	}

	public void setUserAnsweredCount(int userAnsweredCount)
	{
		this.userAnsweredCount = userAnsweredCount;
	}

	public int getUserRightCount()
	{
		return userRightCount;
	}

	public void setUserRightCount(int userRightCount)
	{
		this.userRightCount = userRightCount;
	}

	public int getUserSkippedCount()
	{
		return userSkippedCount;
	}

	public void setUserSkippedCount(int userSkippedCount)
	{
		this.userSkippedCount = userSkippedCount;
	}

	public int getUserWrongCount()
	{
		return userWrongCount;
	}

	public void setUserWrongCount(int userWrongCount)
	{
		this.userWrongCount = userWrongCount;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}
}
