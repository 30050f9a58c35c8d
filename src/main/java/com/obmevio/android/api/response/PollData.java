package com.obmevio.android.api.response;

import com.google.gson.a.c;

import java.io.Serializable;
import java.util.List;

/**
 * Dates are longs as sent; items may be null if absent from the JSON.
 */
public class PollData implements Serializable
{

	@c("poll_id") private int id;
	@c("subject") private String subject;
	@c("description") private String description;
	@c("start_date") private long startDate;
	@c("end_date") private long endDate;
	@c("trigger_code") private String triggerCode;
	@c("trigger_desc") private String triggerDesc;
	@c("items") private List<PollItem> items;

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
