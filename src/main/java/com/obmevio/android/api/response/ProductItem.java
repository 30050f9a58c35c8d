/*
 * Gson-mapped shop product with an id, title, image, link, points, a max count and a minimum
 * level.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductItem implements Serializable
{

	@SerializedName("product_id") private String id;
	@SerializedName("title") private String title;
	@SerializedName("image") private String image;
	@SerializedName("url") private String url;
	/**
	 * Points stay a string, so callers must parse them before doing arithmetic.
	 */
	@SerializedName("points") private String points;
	@SerializedName("max") private int max;
	@SerializedName("min_level") private int min_level;

	/**
	 * With a public no-arg constructor present, Gson builds instances through it.
	 */
	public ProductItem()
	{
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getImage()
	{
		return image;
	}

	public String getUrl()
	{
		return url;
	}

	public String getPoints()
	{
		return points;
	}

	public int getMax()
	{
		return max;
	}

	public int getMin_level()
	{
		return min_level;
	}

}
