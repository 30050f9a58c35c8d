/*
 * Gson-mapped wrapper for the banners array. The list is null when that key is missing from the
 * JSON.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BannerResponse implements Serializable
{

	@SerializedName("banners") private List<BannerItem> banners;

	public List<BannerItem> getBanners()
	{
		return banners;
	}
}
