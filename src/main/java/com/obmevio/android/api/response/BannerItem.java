package com.obmevio.android.api.response;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Start and end are kept as the server's strings; no date parsing happens here.
 */
public class BannerItem implements Serializable
{

	@c("url") private String url;
	@c("image") private String image;
	@c("start_at") private String startAt;
	@c("end_at") private String endAt;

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
