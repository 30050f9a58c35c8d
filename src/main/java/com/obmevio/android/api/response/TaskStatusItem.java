package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Whether one of the user's tasks is done.
 */
public class TaskStatusItem implements Serializable
{

	/**
	 * False when the key is missing from the JSON.
	 */
	@SerializedName("completed") private boolean completed;

	public boolean getCompleted()
	{
		return completed;
	}
}
