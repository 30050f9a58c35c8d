package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Server paths of the uploaded files, as one string passed on to service/create.
 */
public class UploadResponseData implements Parcelable
{

	/**
	 * One string for all paths, passed on unchanged.
	 */
	@SerializedName("paths") private String paths;

	public String getPaths()
	{
		return paths;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( this.paths );
	}

	private UploadResponseData( Parcel in )
	{
		// A null path stays null through the parcel.
		this.paths = in.readString();
	}

	public static final Parcelable.Creator<UploadResponseData> CREATOR = new Parcelable.Creator<UploadResponseData>()
	{
		@Override
		public UploadResponseData createFromParcel( Parcel source )
		{
			return new UploadResponseData( source );
		}

		@Override
		public UploadResponseData[] newArray( int size )
		{
			return new UploadResponseData[size];
		}
	};
}
