/*
 * Turns billing messages, keyed by msg.what, into purchase-state updates for the game. The game
 * receives them through the inherited callback as "IapManager" HandleMessage results. Message 1
 * with arg1 0 creates the PurchaseManager and arms a ten-second fallback to purchase flags kept in
 * a local file. Message 4001 applies the Google Play inventory once it arrives. Every update goes
 * through updatePurchaseBySku. That method ORs the new flag into an in-memory map, so a purchase
 * once seen stays true for the session. It then stores the result and forwards it to the game, but
 * before the inventory has loaded only redetect updates get that far. Purchases of remove-ads
 * products also set the "remove_ads" preference. The other codes launch purchases, pass activity
 * results and server replies to the manager, upload statistics and show a payment-failure dialog.
 */
package com.welvinor.card.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.card4fun.solitaire.free.R;
import com.welvinor.card.product.ProductCatalog;
import com.welvinor.card.product.RemoveAdsSkus;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.ActivityHandler;
import com.welvinor.card.util.MessageDispatcher;
import com.welvinor.card.util.HttpRequest;
import com.welvinor.card.util.PrefsStore;
import com.welvinor.card.util.ResultCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Iap manager
 */
public class BillingHandler extends ActivityHandler {

    /**
     * Built on first use and reused, so repeated failures show the same dialog.
     */
    private AlertDialog dialog;

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case 1:
                int mark = msg.arg1;
                // Only arg1 0 starts the queries. Any other mark is ignored but still counts as
                // handled.
                if (mark != 0) {
                    break;
                }
                startQueries(activity);
                break;
            case 2: {
                break;
            }
            case 14: {
                if (purchaseManager != null) {
                    // arg1, arg2 and obj are read as the request code, the result code and the
                    // result Intent.
                    purchaseManager.handleActivityResult(msg.arg1, msg.arg2, (Intent)msg.obj);
                }
                break;
            }
            case 4001: {
                // obj is the PurchaseRequest built by PurchaseManager's inventory listener.
                onInventoryLoaded((PurchaseManager.PurchaseRequest) msg.obj);
                break;
            }
            case 4002: {
                if (purchaseManager != null) {
                    purchaseManager.handleQueryResponse(msg);
                }
                break;
            }
            case 4003: {
                // Sent by PurchaseManager when a purchase completes. If the SKU's catalog index is
                // a remove-ads product, "remove_ads" is written once. The SKU is then marked
                // purchased either way.
                String skuId = (String) msg.obj;
                int index = ProductCatalog.indexOf(skuId);
                for (int i = 0; i < RemoveAdsSkus.INDICES.length; i++) {
                    if (RemoveAdsSkus.INDICES[i] == index) {
                        SharedPreferences preferences =
                                hostActivity.getSharedPreferences("Solitaire",
                                        Context.MODE_PRIVATE);
                        boolean hasRemoveAds = preferences.getBoolean("remove_ads", false);
                        if (!hasRemoveAds) {
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("remove_ads", true);
                            edit.commit();
                        }
                        break;
                    }
                }

                // When the index is negative, updatePurchaseBySku falls back to skuId, which is
                // why the SKU is passed as well.
                updatePurchaseBySku(index, true, BillingHandler.CALL_CONSUME_RESULT, false, skuId);
                break;
            }
            case 4004: {
                if (purchaseManager != null) {
                    int index = msg.arg1;
                    String sku;
                    // A negative arg1 means the SKU string travels in obj, which allows purchases
                    // outside the catalog index. Otherwise the index selects the catalog SKU.
                    if (index < 0) {
                        sku = (String)msg.obj;
                    }
                    else {
                        sku = ProductCatalog.getSku(index);
                    }
                    int type = ProductCatalog.getPurchaseType(sku);
                    Log.d("billing","Android 开始内购: sku = " + sku);
                    purchaseManager.launchPurchase(hostActivity, sku, type);
                    // The purchase start is uploaded as event "j005" with status "0". Message 4007
                    // later uploads the same event with "1" and the order id.
                    uploader.upload59Statistics(sku,"j005","0","");
                }
                break;
            }
            case 4006: {
                int index = msg.arg1;
                if (index < 0) {
                    // Late callbacks (source 1) touch neither the in-memory map nor the local
                    // file. They only forward the merged state to the game, and only once the
                    // inventory has loaded.
                    updatePurchaseBySku(-1, false, BillingHandler.CALL_LATE_CALLBACK, false,
                            (String) msg.obj);
                    break;
                }
                updatePurchase(index, false, BillingHandler.CALL_LATE_CALLBACK);
                break;
            }
            case 4007: {
                PurchaseInfo info = (PurchaseInfo) msg.obj;
                uploader.upload59Statistics(info.getSku(),
                                            "j005",
                                                 "1",
                                                 info.getOrderId());
                break;
            }
            case 4011: {
                showPayFailDialog();
                break;
            }
            case 4019: {
                // Reports every catalog product whose purchase type is 2, the subscription type in
                // PurchaseManager.launchPurchase, as event "f000".
                for (int i = 0; i < ProductCatalog.count(); i++) {
                    String sku = ProductCatalog.getSku(i);
                    if (ProductCatalog.getPurchaseType(sku) == 2) {
                        uploader.upload59Statistics(sku, "f000", "1", "");
                    }
                }
                break;
            }
            default:
                return false;
        }

        return true;
    }

    private StatisticsUploader uploader;
    /**
     * Local purchase flags keyed by SKU. The ten-second fallback reads them, and updates write
     * them once queries have started.
     */
    private PrefsStore store;
    private PurchaseManager purchaseManager;
    private HttpRequest messageSender;
    private Inventory inventory;
    /**
     * Session cache of purchase state per SKU. Values only ever move to true, because every update
     * ORs into them.
     */
    private HashMap<String, Boolean> purchasedSkus = new HashMap<String, Boolean>();

    @Override
    protected void init() {
        uploader = StatisticsUploader.getInstance(hostActivity);

        MessageDispatcher adReporter = MessageDispatcher.getInstance(hostActivity);
        messageSender = new HttpRequest(adReporter);

        String fileName = "900913.dat";

        store = new PrefsStore(hostActivity, adReporter, fileName, "", Context.MODE_PRIVATE);
    }

    @Override
    public void release() {
        // Clearing the field lets a later message 1 build a fresh PurchaseManager.
        if (purchaseManager != null) {
            purchaseManager.dispose();
            purchaseManager = null;
        }
    }

    private boolean started;

    private void startQueries(final Activity activity)
    {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager((Context) activity, messageSender);
        }
        // From here on, updates that pass the inventory gate are written to the local store.
        started = true;

        // store是本地存储的购买记录。10 秒后Google Play 仍未返回库存时，按本地记录设置购买状态。

        MessageDispatcher adReporter = MessageDispatcher.getInstance(activity);
        // Without a MessageDispatcher, no fallback is scheduled.
        if (adReporter == null) return;
        adReporter.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the inventory query has returned within ten seconds, its result stands and
                // the local records are not used.
                if (isManagerReady()) {
                    return;
                }
                for (int i = 0; i < ProductCatalog.count(); i++) {
                    String skuId = ProductCatalog.getSku(i);
                    boolean purchased = store.getBoolean(skuId);
                    // CALL_REDETECT is the only source let through before the inventory loads, so
                    // these stored flags reach the game. Because they are ORed into the cache, a
                    // later false for the same SKU does not clear a stored true within the
                    // session.
                    updatePurchase(i, purchased, CALL_REDETECT);
                }
            }
        }, 10 * 1000);
    }

    private void onInventoryLoaded(PurchaseManager.PurchaseRequest req) {
        SharedPreferences preferences =
                hostActivity.getSharedPreferences("Solitaire",
                        Context.MODE_PRIVATE);
        boolean hasRemoveAds = preferences.getBoolean("remove_ads", false);
        inventory = req.inventory;
        // Catalog SKUs are removed from this list as they are matched. What remains are owned SKUs
        // outside the catalog, which the final loop handles.
        List<String> skus = inventory.getAllOwnedSkus();
        boolean ensureRemoveAds = false;

        for (int i = 0; i < ProductCatalog.count(); i++) {
            String skuId = ProductCatalog.getSku(i);
            boolean purchased = skus.contains(skuId);
            if (purchased) {
                skus.remove(skuId);
            }

            // The search runs only while the preference is unset and no remove-ads product has
            // been found yet. The preference is written once, after the loop.
            if (purchased && !hasRemoveAds && !ensureRemoveAds) {
                for (int j = 0; j < RemoveAdsSkus.INDICES.length; j++) {
                    if (RemoveAdsSkus.INDICES[j] == i) {
                        ensureRemoveAds = true;
                        break;
                    }
                }
            }

            // Every catalog SKU is sent, owned or not. A false here cannot undo a true already
            // cached.
            updatePurchase(i, purchased, CALL_INVENTORY_LOADED);
        }

        // remove_ads is set here and by message 4003, never cleared.
        if (ensureRemoveAds) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("remove_ads", true);
            edit.commit();
        }

        if (skus.size() > 0) {
            for (String skuId : skus) {
                // Uncatalogued owned SKUs are reported with index -1 and their SKU string.
                updatePurchaseBySku(-1, true, CALL_INVENTORY_LOADED, false, skuId);
            }
        }
    }

    /**
     * Only the numeric values are tested. Source 1 skips caching and storing, source 0 passes the
     * inventory-loaded gate, and any other value takes the default path.
     */
    private static final int CALL_REDETECT = 0;
    private static final int CALL_LATE_CALLBACK = 1;
    private static final int CALL_CONSUME_RESULT = 2;
    private static final int CALL_INVENTORY_LOADED = 2;

    private void updatePurchase(int index, boolean purchased, int callSource) {
        updatePurchaseFlagged(index, purchased, callSource, false);
    }

    private void updatePurchaseFlagged(int index, boolean purchased, int callSource, boolean missing) {
        updatePurchaseBySku(index, purchased, callSource, missing, "");
    }

    private void updatePurchaseBySku(int index, boolean purchased, int callSource, boolean missing, String skuID) {
        // A non-negative index takes the catalog SKU and ignores skuID. A negative index uses
        // skuID.
        String skuId = index >= 0 ? ProductCatalog.getSku(index) : skuID;
        Boolean cachedValue = purchasedSkus.get(skuId);
        // Sticky OR: a cached true with purchased false stays true. A missing entry counts as
        // false.
        boolean isPurchased = purchased | ((cachedValue == null) ? false : cachedValue.booleanValue());
        if (callSource != 1) {
            purchasedSkus.put(skuId, isPurchased);
        }

        // Before the inventory loads, non-redetect updates stop here after refreshing the cache,
        // so neither the store nor the game sees them.
        if (!isManagerReady() && callSource != CALL_REDETECT) {
            return;
        }

        if (callSource != 1) {
            if (started) {
                store.putBoolean(skuId, isPurchased);
                store.save();
            }
        }

        if (callback != null) {
            Log.d("GameCallbackIAP", "skuID = " + skuId + "isPurchased " + isPurchased + " callSource = " + callSource);
            sendPurchaseMessage(callback, index, skuId, isPurchased, missing);
        }
    }

    private void sendPurchaseMessage(ResultCallback callback, int index, String skuId, boolean purchased, boolean missing) {
        // missing selects message 4016 instead of 4005.
        int mid = missing ? 4016 : 4005;
        // The ints are the catalog index (-1 for uncatalogued SKUs) and 1 or 0 for purchased.
        callback.onResult("IapManager", "HandleMessage", mid, index, purchased ? 1 : 0, skuId);
    }

    boolean isManagerReady() {
        // True once any inventory result has come back, including a failed one.
        return (purchaseManager != null) && purchaseManager.isInventoryLoaded();
    }

    private void showPayFailDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

            builder.setTitle(R.string.pay_fail_dialog_title);
            builder.setMessage(R.string.pay_fail_dialog_content);
            builder.setPositiveButton(R.string.pay_fail_dialog_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        dialogInterface.dismiss();
                    }
                }
            });

            dialog = builder.create();
        }

        dialog.show();
    };
}
