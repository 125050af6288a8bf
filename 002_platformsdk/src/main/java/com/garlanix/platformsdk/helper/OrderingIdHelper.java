/*
 * Supplies ordering ids: a positive id is kept, otherwise current epoch milliseconds replace it.
 */
package com.garlanix.platformsdk.helper;

public class OrderingIdHelper {
    public static long getOrderingId() {
        return System.currentTimeMillis();
    }

    public static long ensureValidOrderingId(long orderingId) {
        return (orderingId > 0) ? orderingId : getOrderingId();
    }
}
