package com.obmevio.android.api.response;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Amounts arrive as a double in the twd_money field; dates as a long.
 */
public class PaymentInfo implements Serializable
{

	@c("order_id") private String orderId;
	@c("order_pay_id") private String orderPayId;
	@c("exchange_finished_date") private long exchangeFinishedDate;
	@c("twd_money") private double twdMoney;
	@c("exchange_status") private int exchangeStatus;
	@c("server_code") private String serverCode;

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
