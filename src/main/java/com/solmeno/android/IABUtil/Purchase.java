package com.solmeno.android.IABUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verified in-app purchase, read from the purchase data's JSON.
 */
public class Purchase 
{
	String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException
	{
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku()
	{
		return mSku;
	}
}
