package com.obmevio.android.api.response;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Points come as a string; max and min_level default to zero when missing.
 */
public class ProductItem implements Serializable
{

	@c("product_id") private String id;
	@c("title") private String title;
	@c("image") private String image;
	@c("url") private String url;
	@c("points") private String points;
	@c("max") private int max;
	@c("min_level") private int min_level;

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
