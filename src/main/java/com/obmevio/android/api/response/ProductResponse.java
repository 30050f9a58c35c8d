/*
 * Gson-mapped shop listing: the game_shop_url link plus the list of ProductItem entries. Either
 * one is null when its key is missing.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductResponse implements Serializable
{

	@SerializedName("game_shop_url") private String url;
	@SerializedName("products") private List<ProductItem> products;

	public String getUrl()
	{
		return url;
	}

	public List<ProductItem> getProducts()
	{
		return products;
	}
}
