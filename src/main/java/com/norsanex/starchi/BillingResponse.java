/*
 * Maps numeric billing result codes to named constants by their position.
 */
package com.norsanex.starchi;

public enum BillingResponse {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Codes index the constants in declared order, so 2 gives RESULT_SERVICE_UNAVAILABLE, while -1
     * or 7 fall back to RESULT_ERROR.
     */
    public static BillingResponse fromCode(int code) {
        BillingResponse[] values = BillingResponse.values();
        if (code >= 0 && code < values.length) {
            return values[code];
        }

        return RESULT_ERROR;
    }
}
