package com.obmevio.android.api.response;

import com.google.gson.a.c;

import java.io.Serializable;
import java.util.List;

/**
 * The list is null when the JSON has no banners key.
 */
public class BannerResponse implements Serializable
{

	@c("banners") private List<BannerItem> banners;

	public List<BannerItem> getBanners()
	{
		return banners;
	}
}
