package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's valid points and how many of each point product (by product id) were bought.
 */
public class PointsAndPurchasedInfoResponse implements Parcelable
{

	@SerializedName("points") private long points;
	@SerializedName("purchased") private Map<String, Integer> purchased;

	public long getPoints()
	{
		return points;
	}

	public Map<String, Integer> getPurchased()
	{
		return purchased;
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
		dest.writeMap( this.purchased );
	}

	private PointsAndPurchasedInfoResponse( Parcel in )
	{
		this.points = in.readLong();
		this.purchased = new HashMap<>();
		in.readMap( this.purchased, Integer.class.getClassLoader() );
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
