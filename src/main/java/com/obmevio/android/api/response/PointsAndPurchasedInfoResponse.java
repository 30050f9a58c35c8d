package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user's valid points.
 */
public class PointsAndPurchasedInfoResponse implements Parcelable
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
	private PointsAndPurchasedInfoResponse( Parcel in )
	{
		this.points = in.readLong();
	}

	public static final Parcelable.Creator<PointsAndPurchasedInfoResponse> CREATOR = new Parcelable.Creator<PointsAndPurchasedInfoResponse>()
	{
		@Override
		public PointsAndPurchasedInfoResponse createFromParcel( Parcel source )
		{
			return new PointsAndPurchasedInfoResponse( source );
		}

		@Override
		public PointsAndPurchasedInfoResponse[] newArray( int size )
		{
			return new PointsAndPurchasedInfoResponse[size];
		}
	};
}
