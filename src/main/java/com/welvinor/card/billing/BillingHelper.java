/*
 * Wraps the Play billing service interface. startSetup binds the service and must have connected
 * before the other calls, which read billingService. Queries and consumes run on a new thread and
 * post their result to the main looper, while a purchase starts an intent sender and finishes only
 * when the activity passes its result to handleActivityResult. Results come as Purchase objects
 * holding a response code, 0 meaning success. requestCode and purchaseListener hold a single
 * purchase in progress, so a second launch replaces the first one's listener.
 */
package com.welvinor.card.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API 3): setup, owned items, purchase flows
 * and consumes. Async answers arrive on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    /**
     * Play billing response codes that this class reports itself: user canceled, billing
     * unavailable and error.
     */
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ERROR = 6;

    public interface SetupFinishedListener {
        void onSetupFinished(Purchase result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(Purchase result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase result, PurchaseInfo info);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PurchaseInfo info, Purchase result);
    }

    public IInAppBillingService billingService;
    /**
     * This class only ever sets this to false, at the end of a failed launch or a handled result.
     */
    public boolean launchingPurchase;

    private final Context context;
    /**
     * Async results are posted here so listeners always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    private boolean debugLogging;
    /**
     * The request code to match in handleActivityResult, and the listener to call once for it.
     */
    private int requestCode;
    private ConsumeFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final SetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // With no usable binder the response stays at billing unavailable.
                billingService = IInAppBillingService.Stub.asInterface(service);
                int response = RESPONSE_BILLING_UNAVAILABLE;
                if (billingService != null) {
                    try {
                        // A remote failure counts as error 6.
                        response = billingService.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    } catch (RemoteException e) {
                        response = RESPONSE_ERROR;
                    }
                }
                logDebug("setup response " + response);
                // ServiceConnection callbacks arrive on the main thread, so the listener runs
                // there.
                listener.onSetupFinished(new Purchase(response, "setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; the connection stays bound and may be
                // connected again.
                billingService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no app offers the billing service, and the listener then
        // hears billing unavailable at once, before this method returns.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new Purchase(RESPONSE_BILLING_UNAVAILABLE, "setup"));
        }
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        // Read once before the thread starts; this needs a connected service from startSetup.
        final IInAppBillingService service = billingService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                int response = queryPurchases(service, "inapp", inventory);
                // Subscriptions are queried only after in-app items succeed, and both fill the
                // same map keyed by sku, so an equal sku seen later replaces the earlier entry.
                if (response == 0) {
                    response = queryPurchases(service, "subs", inventory);
                }
                final Purchase result = new Purchase(response, "query inventory");
                logDebug(result.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(IInAppBillingService service, String itemType, Inventory inventory) {
        try {
            // The null continuation token asks for the first page of owned items, and only that
            // page is read.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String data : dataList) {
                PurchaseInfo info = new PurchaseInfo(data);
                // The map keeps insertion order, so getAllOwnedSkus lists in-app items before
                // subscriptions.
                inventory.purchases.put(info.getSku(), info);
            }
            return 0;
        } catch (RemoteException | JSONException e) {
            return RESPONSE_ERROR;
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   ConsumeFinishedListener listener, String payload) {
        launchFlow(activity, sku, "inapp", requestCode, listener, payload);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               ConsumeFinishedListener listener, String payload) {
        launchFlow(activity, sku, "subs", requestCode, listener, payload);
    }

    private void launchFlow(Activity activity, String sku, String itemType, int requestCode,
                            ConsumeFinishedListener listener, String payload) {
        int response;
        try {
            // Needs a connected service; payload is passed through as the developer payload.
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
            response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored only once the buy intent is valid, so a failed launch leaves no listener
                // behind.
                this.requestCode = requestCode;
                purchaseListener = listener;
                // The purchase screen answers the activity's onActivityResult with this
                // requestCode, which must be forwarded to handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = RESPONSE_ERROR;
        }
        logDebug("buy intent response " + response);
        launchingPurchase = false;
        purchaseListener = null;
        // Failures reach the listener synchronously, on the caller's thread, with null info.
        listener.onConsumeFinished(new Purchase(response, "buy intent"), null);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and any repeat after the listener has been taken, are
        // ignored.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return;
        }
        ConsumeFinishedListener listener = purchaseListener;
        purchaseListener = null;
        launchingPurchase = false;
        // No data counts as error, while data lacking RESPONSE_CODE reads as 0.
        int response = data == null ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        // Example: RESULT_CANCELED with code 0 becomes 1, user canceled; a nonzero code sent by
        // Play is kept as is.
        if (resultCode != Activity.RESULT_OK && response == 0) {
            response = RESPONSE_USER_CANCELED;
        }
        PurchaseInfo info = null;
        if (response == 0) {
            try {
                info = new PurchaseInfo(data.getStringExtra("INAPP_PURCHASE_DATA"));
            } catch (JSONException e) {
                response = RESPONSE_ERROR;
            }
        }
        logDebug("purchase response " + response);
        listener.onConsumeFinished(new Purchase(response, "purchase"), info);
    }

    public void consumeAsync(final PurchaseInfo info, final PurchaseFinishedListener listener) {
        final IInAppBillingService service = billingService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase is consumed by its token.
                    response = service.consumePurchase(API_VERSION, context.getPackageName(), info.token);
                } catch (RemoteException e) {
                    response = RESPONSE_ERROR;
                }
                final Purchase result = new Purchase(response, "consume " + info.getSku());
                logDebug(result.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseFinished(info, result);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        if (serviceConnection != null) {
            // The connection is cleared after unbinding, so a second dispose does not unbind
            // again.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        billingService = null;
        // With the listener cleared, a later result for a pending purchase is ignored.
        purchaseListener = null;
    }
}
