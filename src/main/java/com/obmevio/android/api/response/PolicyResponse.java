/*
 * Gson-mapped pair of texts read from the user_agreement and privacy_policy keys.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class PolicyResponse
{
	@SerializedName("user_agreement") private String agreement;
	@SerializedName("privacy_policy") private String policy;

	public String getAgreement()
	{
		return agreement;
	}

	public String getPolicy()
	{
		return policy;
	}
}
