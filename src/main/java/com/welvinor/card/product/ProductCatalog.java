/*
 * Holds a fixed product list and answers lookups by SKU. Each row gives a SKU, a purchase type and
 * a price, and the purchase type decides whether a purchase is consumed. Unknown SKUs get type 0
 * and are not retained.
 */
package com.welvinor.card.product;

public class ProductCatalog {
    public static final int productTypes[] = {0, 1, 2};
    /**
     * Rows of five strings: SKU, purchase type (0, 1 or 2), price text, then two numeric fields
     * not read in this class. Row i starts at index i * 5.
     */
    public static final String productTable[] =
            {
                    "com.remove_ads", "0", "$1.99", "0", "0",
                    "com.get_coins4.pack", "0", "$6.49", "0", "0",
                    "com.remove_ads.pack", "0", "$2.99", "0", "0",
                    "com.get_coins1", "1", "$0.99", "200", "3918",
                    "com.get_coins2", "1", "$1.99", "0", "0",
                    "com.get_coins3", "1", "$3.75", "0", "0",
                    "com.get_coins4", "1", "$6.45", "0", "0",
                    "com.vip_1month", "2", "$18.99", "0", "0",
                    "com.vip_6month.new", "2", "$89.94", "0", "0",
                    "com.vip_12month.new1", "2", "$119.88", "0", "0"
            };

    public static int count() {
        // 50 entries make 10 rows; the division would drop an incomplete row at the end.
        return productTable.length / 5;
    }

    public static String getSku(int index) {
        return productTable[index * 5];
    }

    /**
     * Linear search that returns the first matching row, or -1; a null sku finds nothing.
     */
    public static int indexOf(String sku) {
        for (int i = 0; i < count(); i++) {
            if (getSku(i).equals(sku)) {
                return i;
            }
        }
        return -1;
    }

    public static int getPurchaseType(String sku) {
        int index = indexOf(sku);
        // For example, "com.vip_1month" gives 2, while an unknown SKU gives 0, the same as the
        // rows marked 0.
        return index < 0 ? 0 : Integer.parseInt(productTable[index * 5 + 1]);
    }

    /**
     * True only for rows marked 1, com.get_coins1 to com.get_coins4. com.get_coins4.pack is type
     * 0, so it is not consumed.
     */
    public static boolean shouldConsume(String sku) {
        return getPurchaseType(sku) == 1;
    }

    /**
     * True for any SKU in the table, whatever its type.
     */
    public static boolean isRetained(String sku) {
        return indexOf(sku) >= 0;
    }
}
