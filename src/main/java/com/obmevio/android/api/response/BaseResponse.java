/*
 * Generic server envelope whose data field holds one Parcelable payload of type T, filled by Gson
 * and passed between components as a Parcelable. writeToParcel and the private Parcel constructor
 * must keep the same field order: status, message, code, response time, then the payload.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T extends Parcelable> implements Parcelable
{

	@SerializedName("status") private int status;
	@SerializedName("message") private String message;
	@SerializedName("code") private int errorCode;
	@SerializedName("responseTime") private long responseTime;
	/**
	 * Gson can fill this as T only when it is given the full generic type, for example through a
	 * TypeToken. Parsed with the raw class, it cannot know T.
	 */
	@SerializedName("data") private T data;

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

	public T getData()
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
		dest.writeParcelable( this.data, flags );
	}

	private BaseResponse( Parcel in )
	{
		this.status = in.readInt();
		this.message = in.readString();
		this.errorCode = in.readInt();
		this.responseTime = in.readLong();
		// The payload is read with ResponseData's class loader whatever T is, and it is assigned
		// to T without a check.
		this.data = in.readParcelable( ResponseData.class.getClassLoader() );
	}

	public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>()
	{
		@Override
		public BaseResponse createFromParcel( Parcel source )
		{
			return new BaseResponse( source );
		}

		@Override
		public BaseResponse[] newArray( int size )
		{
			return new BaseResponse[size];
		}
	};
}
