/*
 * Generic form of the server envelope whose data field is a list of Parcelable items, parsed by
 * Gson and passed between components as a Parcelable. The parcel holds the header fields followed
 * by the list written as an object array. The private Parcel constructor reads these back in the
 * same order into a new list.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseArrayResponse<T extends Parcelable> implements Parcelable
{

	@SerializedName("status") private int status;
	@SerializedName("message") private String message;
	@SerializedName("code") private int errorCode;
	@SerializedName("responseTime") private long responseTime;
	@SerializedName("data") private List<T> data;

	public enum RESPONSE
	{
		ERROR,
		OK,
		UNKNOWN
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isSuccess()
	{
		return status == 1;
	}

	public String getMessage()
	{
		return message;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public long getResponseTime()
	{
		return responseTime;
	}

	public List<T> getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "BaseResponse{" +
				"status=" + status +
				", message='" + message + '\'' +
				", errorCode=" + errorCode +
				", responseTime=" + responseTime +
				", data=" + data +
				'}';
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( this.status );
		dest.writeString( this.message );
		dest.writeInt( this.errorCode );
		dest.writeLong( this.responseTime );
		// Each element goes through Parcel's generic value writer, which the Parcelable bound on T
		// allows.
		dest.writeArray( this.data.toArray() );
	}

	private BaseArrayResponse( Parcel in )
	{
		this.status = in.readInt();
		this.message = in.readString();
		this.errorCode = in.readInt();
		this.responseTime = in.readLong();

		// In a freshly built object data is always null here, so this check always creates a new
		// list before the elements are copied in.
		if( this.data == null )
		{
			this.data = new ArrayList<>();
		}
		// Elements are read with this class's loader and cast to T without a runtime check,
		// because of type erasure.
		for( Object obj : in.readArray( getClass().getClassLoader() ) )
		{
			this.data.add( (T) obj );
		}
	}

	/**
	 * The creator uses the raw type, so callers receive a BaseArrayResponse with no type argument.
	 */
	public static final Parcelable.Creator<BaseArrayResponse> CREATOR = new Parcelable.Creator<BaseArrayResponse>()
	{
		@Override
		public BaseArrayResponse createFromParcel( Parcel source )
		{
			return new BaseArrayResponse( source );
		}

		@Override
		public BaseArrayResponse[] newArray( int size )
		{
			return new BaseArrayResponse[size];
		}
	};
}
