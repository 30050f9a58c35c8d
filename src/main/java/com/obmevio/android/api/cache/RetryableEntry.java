/*
 * Identifies one stored request by its cache key and counts retry attempts in memory. Entries
 * order by key alone, so sorted sets treat equal keys as one entry.
 */
package com.obmevio.android.api.cache;

public class RetryableEntry implements Comparable<RetryableEntry>
{
	@Override
	public int compareTo( RetryableEntry o )
	{
		return compareByKey(o);
	}

	private final String cacheKey;

	private int retryCount;

	public RetryableEntry( String cacheKey )
	{
		this.cacheKey = cacheKey;
	}

	String getCacheKey()
	{
		return cacheKey;
	}

	int getRetryCount()
	{
		return retryCount;
	}

	/**
	 * The count is raised before the check, so calls one to five return true and the sixth returns
	 * false.
	 */
	boolean tryRetry()
	{
		retryCount++;
		return retryCount <= 5;
	}

	public int compareByKey( RetryableEntry another )
	{
		return this.cacheKey.compareTo( another.cacheKey );
	}
}
