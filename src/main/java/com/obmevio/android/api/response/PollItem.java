package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer of a poll. Button type 1 goes back to the game, 2 opens the store page and 3 the
 * external link.
 */
public class PollItem implements Serializable
{

	@SerializedName("poll_item_id") private int id;
	@SerializedName("title") private String title;
	@SerializedName("message") private String message;
	/**
	 * 1, 2 or 3, as described in the class comment.
	 */
	@SerializedName("button_type") private int buttonType;
	/**
	 * Used only with button type 3.
	 */
	@SerializedName("external_link") private String externalLink;

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public int getButtonType()
	{
		return buttonType;
	}

	public String getExternalLink()
	{
		return externalLink;
	}
}
