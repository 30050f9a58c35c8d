package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question type of a category; content is the template that prefills the description.
 */
public class QuestionTypeData implements Serializable
{

	@SerializedName("id") private String id;
	@SerializedName("title") private String title;
	@SerializedName("content") private String content;

	public String getId()
	{
		return id;
	}

	public String getContent()
	{
		return content;
	}

	@Override
	public String toString()
	{
		// Anything that renders items with toString, such as an ArrayAdapter, shows the title; the
		// title has no getter.
		return title;
	}
}
