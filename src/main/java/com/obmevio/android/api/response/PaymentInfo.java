/*
 * Gson-mapped, read-only record of one payment order: order and payment ids, a finished time as a
 * long, an amount, an exchange status code and a server code.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentInfo implements Serializable
{

	@SerializedName("order_id") private String orderId;
	@SerializedName("order_pay_id") private String orderPayId;
	@SerializedName("exchange_finished_date") private long exchangeFinishedDate;
	/**
	 * The amount is held as a double, so it is subject to binary floating-point rounding.
	 */
	@SerializedName("twd_money") private double twdMoney;
	@SerializedName("exchange_status") private int exchangeStatus;
	@SerializedName("server_code") private String serverCode;

	public String getOrderId()
	{
		return orderId;
	}

	public String getOrderPayId()
	{
		return orderPayId;
	}

	public long getExchangeFinishedDate()
	{
		return exchangeFinishedDate;
	}

	public double getTwdMoney()
	{
		return twdMoney;
	}

	public int getExchangeStatus()
	{
		return exchangeStatus;
	}

	public String getServerCode()
	{
		return serverCode;
	}

}
