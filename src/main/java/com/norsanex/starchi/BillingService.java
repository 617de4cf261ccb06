package com.norsanex.starchi;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Asks the market for the level pack and hands each of its answers to BillingManager.
 */
final class BillingService 
{
	private MarketBillingService market;
	
	void setContext(Context context)
	{
		market = new MarketBillingService();
	}
	
	boolean checkBillingSupported()
	{
		return BillingResponse.fromCode(market.checkBillingSupported()) == BillingResponse.RESULT_OK;
	}
	
	/**
	 * Each product the market reports as owned is answered as paid.
	 */
	void restoreTransactions()
	{
		for (String productId : market.restoreTransactions())
		{
			BillingManager.answer(productId, BillingResponse.RESULT_OK);
		}
	}
	
	void requestPurchase(String productId, String developerPayload)
	{
		BillingManager.answer(productId, BillingResponse.fromCode(market.requestPurchase(productId, developerPayload)));
	}
	
	void unbind()
	{
		market = null;
	}
}
