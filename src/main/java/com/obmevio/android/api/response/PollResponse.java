/*
 * Gson-mapped map from string keys to PollData, read from the data key.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PollResponse
{

	@SerializedName("data") private Map<String, PollData> data;

	public Map<String, PollData> getData()
	{
		return data;
	}
}
