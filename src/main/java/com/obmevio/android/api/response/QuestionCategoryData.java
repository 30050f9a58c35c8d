/*
 * Question category with an id, a title and a sort order read from JSON, plus a map of types that
 * can also be set through setTypes. Sorting puts categories in ascending ordering.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class QuestionCategoryData implements Serializable, Comparable<QuestionCategoryData>
{

	@SerializedName("id") private String id;
	@SerializedName("title") private String title;
	@SerializedName("ordering") private int ordering;
	/**
	 * This field has no annotation, so Gson maps it by its own name, types.
	 */
	private Map<String, QuestionTypeData> types;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public Map<String, QuestionTypeData> getTypes()
	{
		return types;
	}

	public void setTypes( Map<String, QuestionTypeData> types )
	{
		this.types = types;
	}

	@Override
	public String toString()
	{
		// String conversion shows the title alone, or "null" when it is missing.
		return title;
	}

	@Override
	public int compareTo( QuestionCategoryData another )
	{
		// The subtraction sorts in ascending order; for example, ordering 3 against 5 gives -2,
		// which puts the first category ahead.
		return this.ordering - another.ordering;
	}
}
