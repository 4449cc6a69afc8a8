/*
 * Connects to Google Play billing when constructed. A successful setup is followed at once by an
 * inventory query. Launching checks that the app may buy and that the billing type is supported,
 * then starts the flow. Each finished purchase is held under a counter-issued request id until it
 * is completed, which also decides consumption from the catalog. A separate polling path asks a
 * server about a pending order through HttpRequest. It packs the request id and retry count into
 * one int and reschedules itself from the server's reply.
 */
package com.welvinor.card.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.card4fun.solitaire.free.R;
import com.welvinor.card.product.ProductCatalog;
import com.welvinor.card.util.MessageDispatcher;
import com.welvinor.card.util.AppUtil;
import com.welvinor.card.util.CryptoUtil;
import com.welvinor.card.util.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps BillingHelper. It connects to Google Play billing, queries owned items and launches
 * purchase flows. Results are passed on as MessageDispatcher messages 4001, 4003, 4007 and 4011.
 */
public class PurchaseManager {

    /**
     * Static, so it is shared by every instance. When it is true, setup enables the helper's debug
     * logging.
     */
    private static boolean reconnectPending = false;

    public PurchaseManager(Context context, HttpRequest messageSender) {
        this.context = context;
        this.messageSender = messageSender;
        setup();
    }

    /**
     * With the helper cleared, the listeners below return early for any callback that arrives
     * after disposal.
     */
    public void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    // product：0、1 为 inapp 商品，2 为订阅
    public void launchPurchase(Activity activity, String skuID, int product) {
        MessageDispatcher adReporter = MessageDispatcher.getInstance(context);
        // Without a MessageDispatcher no failure can be reported, so nothing happens.
        if (adReporter == null) return;
        if (!AppUtil.canPurchase(context)) {
            adReporter.sendEmptyMessage(4011);
            return;
        }

        // Without a connected billing service the call returns silently and no 4011 is sent.
        if (billingHelper == null || billingHelper.billingService == null) {
            return;
        }

        // Types 0 and 1 both buy as "inapp" and type 2 buys as "subs". Any other value does
        // nothing. Each branch checks support at billing API version 3 and sends 4011 for any
        // response code other than 0.
        switch (product) {
            case 0: {
                try {
                    int responseCode = billingHelper.billingService.isBillingSupported(3, context.getPackageName(), "inapp");
                    if (responseCode == 0) {
                        billingHelper.launchingPurchase = true;
                        billingHelper.launchPurchaseFlow(activity,
                                skuID,
                                10001,
                                consumeListener,
                                publicKey);
                    } else {
                        adReporter.sendEmptyMessage(4011);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    int responseCode = billingHelper.billingService.isBillingSupported(3, context.getPackageName(), "inapp");
                    if (responseCode == 0) {
                        billingHelper.launchingPurchase = true;
                        billingHelper.launchPurchaseFlow(activity,
                                skuID,
                                10001,
                                consumeListener,
                                publicKey);
                    } else {
                        adReporter.sendEmptyMessage(4011);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    int responseCode = billingHelper.billingService.isBillingSupported(3, context.getPackageName(), "subs");
                    if (responseCode == 0) {
                        billingHelper.launchingPurchase = true;
                        billingHelper.launchSubscriptionPurchaseFlow(activity,
                                skuID,
                                10001,
                                consumeListener,
                                publicKey);
                    } else {
                        adReporter.sendEmptyMessage(4011);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                break;
            }

        }
    }

     /**
     * 设置，和google服务建立连接
     */
    private void setup() {
        if (billingHelper == null && null != context) {
            publicKey = context.getResources().getString(R.string.gp_key);
            publicKey = CryptoUtil.decodeString(publicKey);
            billingHelper = new BillingHelper(context, publicKey);
        }
        if (reconnectPending) {
            billingHelper.enableDebugLogging(true);
        }

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(Purchase result) {
                // A failed setup leaves setupSucceeded false, so no inventory query runs and
                // isInventoryLoaded stays false. BillingHandler then depends on its ten-second
                // local fallback.
                if (!result.isSuccess()) return;

                setupSucceeded = true;
                queryInventory();
            }
        });
    }

    /**
     * 询问有没有新的商品信息
     */
    private void queryInventory() {
        if (!setupSucceeded) return;
        if (billingHelper == null) return;
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    public boolean isInventoryLoaded(){
        return inventoryQueried;
    }

    private BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(Purchase result, Inventory inventory) {
            // This is set before the other checks, so a failed query or one returning after
            // dispose still counts as loaded. Only a successful one sends 4001.
            inventoryQueried = true;

            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                return;
            }

            MessageDispatcher adReporter = MessageDispatcher.getInstance(context);
            if (adReporter == null) return;
            PurchaseRequest requst = new PurchaseRequest();
            requst.manager = PurchaseManager.this;
            requst.purchase = result;
            requst.inventory = inventory;
            // BillingHandler reads the inventory from this request when it handles 4001.
            adReporter.sendObjectMessage(4001, requst);
            setBusy(false);
        }
    };

    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseInfo info, Purchase result) {
            if (billingHelper == null) return;
            result.isSuccess();
            setBusy(false);
        }
    };

    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase result, PurchaseInfo info) {
            if (billingHelper == null) return;
            if (result.isFailure()) {
                setBusy(false);
                return;
            }

            // canConsume returns true, so every successful purchase takes this branch.
            if (canConsume(info)) {
                // Request ids count up from 1 for each manager. They key pendingPurchases, where
                // onPurchaseCompleted finds the purchase.
                int requestId = ++requestCounter;
                pendingPurchases.put(requestId, info);
                MessageDispatcher adReporter = MessageDispatcher.getInstance(context);
                if (adReporter != null) {
                    adReporter.sendObjectMessage(4007, info);
                }

                onPurchaseCompleted(requestId);
            } else {
                setBusy(false);
            }
        }
    };

    public boolean canConsume(PurchaseInfo item) {
        return true;
    }

    private void onPurchaseCompleted(int requestId) {
        PurchaseInfo info = pendingPurchases.get(requestId);
        // An id with no stored purchase, for example from a server reply, is ignored.
        if (info == null) return;

        String sku = info.getSku();
        MessageDispatcher adReporter = MessageDispatcher.getInstance(context);
        if (adReporter != null) {
            adReporter.sendObjectMessage(4003, sku);
        }

        // The purchase is consumed when the catalog marks the SKU as consumable, and also when the
        // SKU is not retained.
        if (ProductCatalog.shouldConsume(sku)) {
            consumePurchase(info);
        }
        if (!ProductCatalog.isRetained(sku)) {
            consumePurchase(info);
        }
    }

    public void consumePurchase(PurchaseInfo info) {
        // The consumption result goes to purchaseListener.
        billingHelper.consumeAsync(info, purchaseListener);
    }

    private SparseArray<String> pendingSkus = new SparseArray<>();
    private SparseArray<PurchaseInfo> pendingPurchases = new SparseArray<>();
    Context context;
    HttpRequest messageSender;
    String publicKey;
    BillingHelper billingHelper;
    boolean setupSucceeded;
    int requestCounter;
    boolean inventoryQueried;
    /**
     * Minimum delay between server status polls, in milliseconds.
     */
    private static final long QUERY_INTERVAL_MS = 2000;

    private void sendQueryMessage(int requestId, int retryCount){
        String url =  pendingSkus.get(requestId);
        // pendingSkus holds the URL polled for each request id. With no entry, nothing is sent.
        if (!TextUtils.isEmpty(url)) {
            try {
                // The retry count occupies the low 8 bits and the request id sits above them. For
                // example, id 3 with retry 2 gives 3<<8|2 = 770, which handleQueryResponse splits
                // back into 3 and 2.
                int arg2 = (requestId << 8) | retryCount;
                // The reply arrives as message 4002, which BillingHandler passes to
                // handleQueryResponse.
                messageSender.requestInBackground(url, true, true, 4002, arg2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleQueryResponse(Message msg) {
        String content = (String)msg.obj;

        int requestId = msg.arg2 >> 8;
        int retryCount = msg.arg2 & 0xFF;
        long tryQueryAfter = QUERY_INTERVAL_MS;

        // The body is parsed only when arg1 is non-zero and the content is non-empty. Otherwise
        // the default interval applies and the poll repeats.
        if (msg.arg1 != 0 && !TextUtils.isEmpty(content)) {
            try {
                JSONObject responseJson = new JSONObject(content);
                JSONObject data = responseJson.optJSONObject("data");
                if (data != null) {
                    // A pending order waits at least two seconds, or longer if the server's
                    // tryQueryAfter says so. For example, 5000 gives 5000, while 500 or a missing
                    // value gives 2000.
                    if (data.optBoolean("pedding")) {
                        tryQueryAfter = data.optLong("tryQueryAfter");
                        tryQueryAfter = Math.max(QUERY_INTERVAL_MS, tryQueryAfter);
                    }
                    else if (data.optBoolean("paySuccess")) {
                        // A confirmed payment completes the purchase, and the zero delay stops
                        // further polling.
                        onPurchaseCompleted(requestId);
                        tryQueryAfter = 0;
                    }
                }
            } catch (JSONException ex) {
                // An unparsable reply keeps the default interval, so it is retried like any other.
                ex.printStackTrace();
            }
        }

        final int maxRetry = 3;

        // Retry counts 0, 1 and 2 schedule another query, and 3 stops, so at most three follow-ups
        // run. Without a MessageDispatcher no query is scheduled.
        if (tryQueryAfter > 0 && retryCount < maxRetry) {
            MessageDispatcher adReporter = MessageDispatcher.getInstance(context);
            if (adReporter != null) {
                adReporter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendQueryMessage(requestId, retryCount + 1);
                    }
                }, tryQueryAfter);
            }
        }
    }

    private void setBusy(boolean busy){
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            // After dispose the activity result is dropped.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Carrier for message 4001. BillingHandler reads only its inventory.
     */
    public static class PurchaseRequest {
        public PurchaseManager manager;

        public Purchase purchase;

        public Inventory inventory;
    }
}
