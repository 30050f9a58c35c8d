/*
 * Gson-mapped poll definition: an id, a subject, a description, start and end times as longs, a
 * trigger code with its description, and the list of PollItem choices.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PollData implements Serializable
{

	/**
	 * Read from the poll_id key into an int, so a fractional or out-of-range number makes Gson
	 * fail.
	 */
	@SerializedName("poll_id") private int id;
	@SerializedName("subject") private String subject;
	@SerializedName("description") private String description;
	@SerializedName("start_date") private long startDate;
	@SerializedName("end_date") private long endDate;
	@SerializedName("trigger_code") private String triggerCode;
	@SerializedName("trigger_desc") private String triggerDesc;
	/**
	 * This list is null when the items key is missing from the JSON.
	 */
	@SerializedName("items") private List<PollItem> items;

	public int getId()
	{
		return id;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getDescription()
	{
		return description;
	}

	public long getStartDate()
	{
		return startDate;
	}

	public long getEndDate()
	{
		return endDate;
	}

	public String getTriggerCode()
	{
		return triggerCode;
	}

	public String getTriggerDesc()
	{
		return triggerDesc;
	}

	public List<PollItem> getItems()
	{
		return items;
	}
}
