/*
 * Models the server's common envelope (status, message, numeric code, response time in seconds and
 * payload) for Gson, and lets it pass between Android components as a Parcelable. Gson fills the
 * fields through the private no-arg constructor. The success and fail factories build results
 * stamped with the current time, and only status 1 counts as success.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Parcelable
{

	@SerializedName("status") private int status;
	@SerializedName("message") private String message;
	@SerializedName("code") private int errorCode;
	@SerializedName("responseTime") private long responseTime;
	@SerializedName("data") private ResponseData data;

	private ApiResponse()
	{
	}

	/**
	 * A success result keeps errorCode at 0 and message null; a fail result keeps data null.
	 */
	public static ApiResponse success( ResponseData data )
	{
		ApiResponse response = new ApiResponse();
		response.status = 1;
		// Milliseconds divided by 1000 give whole seconds: 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		response.responseTime = System.currentTimeMillis() / 1000L;
		response.data = data;
		return response;
	}

	public static ApiResponse fail(String message, int errorCode)
	{
		ApiResponse response = new ApiResponse();
		response.status = 0;
		response.message = message;
		response.errorCode = errorCode;
		response.responseTime = System.currentTimeMillis() / 1000L;
		return response;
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

	public ResponseData getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "ApiResponse{" +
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

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back in exactly that
	 * order. Changing one side alone shifts every later field.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( this.status );
		dest.writeString( this.message );
		dest.writeInt( this.errorCode );
		dest.writeLong( this.responseTime );
		dest.writeParcelable( this.data, flags );
	}

	protected ApiResponse( Parcel in )
	{
		this.status = in.readInt();
		this.message = in.readString();
		this.errorCode = in.readInt();
		this.responseTime = in.readLong();
		// The payload is read with ResponseData's class loader so that its Parcelable class can be
		// resolved.
		this.data = in.readParcelable( ResponseData.class.getClassLoader() );
	}

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ApiResponse> CREATOR = new Parcelable.Creator<ApiResponse>()
	{
		@Override
		public ApiResponse createFromParcel( Parcel source )
		{
			return new ApiResponse( source );
		}

		@Override
		public ApiResponse[] newArray( int size )
		{
			return new ApiResponse[size];
		}
	};
}
