/*
 * A public constant array holding the two indices 0 and 2.
 */
package com.welvinor.card.product;

public class RemoveAdsSkus {
    public static final int INDICES[] = {0, 2};
}
