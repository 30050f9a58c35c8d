/*
 * Envelope for a list of payment records. It has the same shape as the shared API envelope but
 * uses a long code and does not implement Parcelable.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentResponse implements Serializable
{

	@SerializedName("status") private int status;
	@SerializedName("message") private String message;
	@SerializedName("code") private long errorCode;
	@SerializedName("responseTime") private long responseTime;
	@SerializedName("data") private List<PaymentInfo> data;

	public int getStatus()
	{
		return status;
	}

	/**
	 * Only status 1 counts as success.
	 */
	public boolean isSuccess()
	{
		return status == 1;
	}

	public String getMessage()
	{
		return message;
	}

	public long getErrorCode()
	{
		return errorCode;
	}

	public long getResponseTime()
	{
		return responseTime;
	}

	public List<PaymentInfo> getData()
	{
		return data;
	}

}
