package com.norsanex.starchi;

/**
 * Hands each billing answer to the registered observer; answers with none registered are dropped.
 */
final class BillingManager 
{
	private static PurchaseObserver observer;
	
	static synchronized void register(PurchaseObserver purchaseObserver)
	{
		observer = purchaseObserver;
	}
	
	static synchronized void unregister()
	{
		observer = null;
	}
	
	static synchronized void answer(String productId, BillingResponse response)
	{
		if (observer != null)
		{
			observer.post(productId, response);
		}
	}
}
