/*
 * Gson-mapped configuration document carrying environment, cache, policy, bulletin, logging, menu
 * and sharing settings. Unlike most neighbouring models, it does not implement Serializable.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CdnResponse
{
	@SerializedName("env") private String env;
	@SerializedName("env_aos") private String envAos;
	@SerializedName("cache") private CacheEntity cache;
	@SerializedName("policy_version") private int policyVersion;
	@SerializedName("bulletin") private boolean bulletin;
	@SerializedName("bulletin_version") private int bulletinVersion;
	@SerializedName("log") private boolean log;
	@SerializedName("menu") private List<Integer> menu;
	@SerializedName("multi_role") private boolean multiRole;
	@SerializedName("facebook_share_url") private String facebookShareUrl;

	/**
	 * env_aos overrides env when present. For example, env "a" with env_aos "b" yields "b", and
	 * with env_aos absent the result is "a".
	 */
	public String getEnv()
	{
		if( envAos == null )
		{
			return env;
		}
		return envAos;
	}

	public CacheEntity getCache()
	{
		return cache;
	}

	public int getPolicyVersion()
	{
		return policyVersion;
	}

	public boolean isBulletin()
	{
		return bulletin;
	}

	public int getBulletinVersion()
	{
		return bulletinVersion;
	}

	public boolean isLog()
	{
		return log;
	}

	public List<Integer> getMenu()
	{
		return menu;
	}

	public boolean isMultiRole()
	{
		return multiRole;
	}

	public String getFacebookShareUrl()
	{
		return facebookShareUrl;
	}

	/**
	 * Only env changes, so the new value shows through getEnv only while envAos is null.
	 */
	public void setEnv( String env )
	{
		this.env = env;
	}
}
