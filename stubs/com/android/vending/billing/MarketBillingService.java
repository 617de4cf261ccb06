// Stand-in for the market's billing service, which can't be had here: it answers in response
// codes and always unpaid. Nothing is owned unless a test's own call marks it so.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MarketBillingService
{
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> owned = new HashSet<String>();

    /** For tests only: the market then reports the product as owned. */
    public static synchronized void markOwned(String productId)
    {
        owned.add(productId);
    }

    public int checkBillingSupported()
    {
        return RESULT_OK;
    }

    /** No purchase completes: the buyer never pays. */
    public int requestPurchase(String productId, String developerPayload)
    {
        return RESULT_USER_CANCELED;
    }

    /** The products owned by this user. */
    public List<String> restoreTransactions()
    {
        synchronized (MarketBillingService.class)
        {
            return new ArrayList<String>(owned);
        }
    }
}
