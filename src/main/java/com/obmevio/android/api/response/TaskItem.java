package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One task of the game's task list; start and end are epoch seconds.
 */
public class TaskItem implements Serializable
{

	@SerializedName("title") private String title;
	@SerializedName("description") private String description;
	@SerializedName("is_time_limited") private boolean isTimeLimited;
	/**
	 * Epoch seconds, so multiply by 1000 before building a Date.
	 */
	@SerializedName("start_at") private long startAt;
	@SerializedName("end_at") private long endAt;

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The getter names keep the JSON spelling.
	 */
	public boolean getIs_time_limited()
	{
		return isTimeLimited;
	}

	public long getStart_at()
	{
		return startAt;
	}

	public long getEnd_at()
	{
		return endAt;
	}
}
