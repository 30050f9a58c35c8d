/*
 * A serializable record of a guest id, a freeze flag and an expiry time in epoch milliseconds,
 * mapped to JSON keys through Gson annotations.
 */
package com.obmevio.android.api.cache;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuestCache implements Serializable
{
	@SerializedName("guest_id") private String guestId;
	@SerializedName("freeze") private boolean freeze;
	@SerializedName("timestamp") private long timestamp;

	public String getGuestId()
	{
		return guestId;
	}

	public boolean isFreeze()
	{
		return freeze;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Setting an id also resets timestamp, measured from the current clock, so each new id gets a
	 * fresh window. setFreeze leaves the timestamp as it was.
	 */
	public void setGuestId( String guestId )
	{
		this.guestId = guestId;
		// 8 hours from now
		this.timestamp = System.currentTimeMillis() + 28800000L;
	}

	public void setFreeze( boolean freeze )
	{
		this.freeze = freeze;
	}

	@Override
	public String toString()
	{
		return "GuestCache{" +
				"guestId='" + guestId + '\'' +
				", freeze=" + freeze +
				", timestamp=" + timestamp +
				'}';
	}

}
