package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Result of buying a point product: the points left.
 */
public class BuyBonusResponseData implements Parcelable
{

	/**
	 * Gson fills this from "points"; without a no-arg constructor it creates the object without
	 * running any constructor.
	 */
	@SerializedName("points") private long points;

	public long getPoints()
	{
		return points;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeLong( this.points );
	}

	/**
	 * Reads exactly what writeToParcel writes: one long.
	 */
	private BuyBonusResponseData( Parcel in )
	{
		this.points = in.readLong();
	}

	public static final Parcelable.Creator<BuyBonusResponseData> CREATOR = new Parcelable.Creator<BuyBonusResponseData>()
	{
		@Override
		public BuyBonusResponseData createFromParcel( Parcel source )
		{
			return new BuyBonusResponseData( source );
		}

		@Override
		public BuyBonusResponseData[] newArray( int size )
		{
			return new BuyBonusResponseData[size];
		}
	};
}
