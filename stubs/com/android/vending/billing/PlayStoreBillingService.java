// Stand-in for the Play Store app's in-app billing service (package com.android.vending, bound with action
// com.android.vending.billing.InAppBillingService.BIND, API 3): billing supported, nothing owned, every purchase
// cancelled by the user; only a test's own call marks an item owned or lets the next purchase go through.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends Service {
    // sku -> {item type, purchase data JSON, purchase token}
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static boolean allowNext;
    private static String lastPurchaseData;
    private static int counter;

    public static synchronized void setOwned(String sku) {
        own(sku, "inapp");
    }

    public static synchronized void allowNextPurchase() {
        allowNext = true;
    }

    public static synchronized void reset() {
        owned.clear();
        allowNext = false;
        lastPurchaseData = null;
    }

    /** The activity result data of the last buy request: user cancelled (1) unless it was allowed. */
    public static synchronized Intent lastPurchaseResult() {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", lastPurchaseData == null ? 1 : 0);
        data.putExtra("INAPP_PURCHASE_DATA", lastPurchaseData);
        return data;
    }

    private static String own(String sku, String type) {
        counter++;
        String token = "token." + counter;
        String json = "{\"orderId\":\"GPA." + counter + "\",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseToken\":\"" + token + "\"}";
        owned.put(sku, new String[] {type, json, token});
        return json;
    }

    private static synchronized void buy(String sku, String type) {
        lastPurchaseData = allowNext ? own(sku, type) : null;
        allowNext = false;
    }

    private static synchronized ArrayList<String> purchases(String type) {
        ArrayList<String> list = new ArrayList<>();
        for (String[] item : owned.values()) {
            if (item[0].equals(type)) {
                list.add(item[1]);
            }
        }
        return list;
    }

    private static synchronized int consume(String token) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[2].equals(token)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // Unlike the Play Store, the purchase is recorded as soon as the buy intent is
                // asked for, and only after allowNextPurchase.
                buy(sku, type);
                Bundle bundle = new Bundle();
                // Always 0 here, even for an sku already owned, where the Play Store answers 7.
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this, 0,
                        new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                // Only the data list is filled, while the Play Store also sends sku and signature
                // lists; continuationToken is ignored.
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases(type));
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return consume(purchaseToken);
            }
        };
    }
}
