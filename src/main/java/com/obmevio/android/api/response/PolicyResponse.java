package com.obmevio.android.api.response;

import com.google.gson.a.c;

/**
 * Both fields hold whatever text the server sends under user_agreement and privacy_policy.
 */
public class PolicyResponse
{
	@c("user_agreement") private String agreement;
	@c("privacy_policy") private String policy;

	public String getAgreement()
	{
		return agreement;
	}

	public String getPolicy()
	{
		return policy;
	}
}
