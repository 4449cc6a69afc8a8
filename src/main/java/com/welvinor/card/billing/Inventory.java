package com.welvinor.card.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items owned at the time of a query, by sku.
 */
public class Inventory {
    final Map<String, PurchaseInfo> purchases = new LinkedHashMap<String, PurchaseInfo>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
