/*
 * Gson-mapped banner entry holding a link URL, an image reference, and start and end values kept
 * as raw strings, so any date parsing is left to callers.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable
{

	@SerializedName("url") private String url;
	@SerializedName("image") private String image;
	@SerializedName("start_at") private String startAt;
	@SerializedName("end_at") private String endAt;

	public String getUrl()
	{
		return url;
	}

	public String getImage()
	{
		return image;
	}

	public String getStartAt()
	{
		return startAt;
	}

	public String getEndAt()
	{
		return endAt;
	}
}
