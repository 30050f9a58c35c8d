/*
 * Holds the URL and form body of a request so they can be written to disk as JSON and later used
 * to rebuild the request. Instances are made only through the nested builder, whose values are
 * copied once when build is called.
 */
package com.obmevio.android.api.cache;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class CachedRequest implements Serializable
{
	@SerializedName( "url" )
	private final String url;
	@SerializedName( "body" )
	private final String body;

	private CachedRequest( Builder builder )
	{
		this.url = builder.url;
		this.body = builder.body;
	}

	public String getUrl()
	{
		return url;
	}

	public String getBody()
	{
		return body;
	}

	public static final class Builder
	{
		private String url;
		private String body;

		public Builder setUrl( String url )
		{
			this.url = url;
			return this;
		}

		public Builder setBody( String body )
		{
			this.body = body;
			return this;
		}

		/**
		 * A field that was never set stays null, and nothing is checked here.
		 */
		public CachedRequest build()
		{
			return new CachedRequest( this );
		}
	}
}
