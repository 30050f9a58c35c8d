/*
 * Gson-mapped object found under CdnResponse's cache key, holding two long values read from the
 * purchase and role_id_map keys.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CacheEntity implements Serializable
{

	@SerializedName("purchase") private long purchase;
	@SerializedName("role_id_map") private long roleIdMapUpdateTime;

	public long getPurchase()
	{
		return purchase;
	}

	public long getRoleIdMapUpdateTime()
	{
		return roleIdMapUpdateTime;
	}
}
