package com.welvinor.card.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;
import com.card4fun.solitaire.free.R;
import com.cs.statistic.StatisticsManager;
import com.unity3d.player.UnityPlayer;
import com.welvinor.card.GameTestBase;
import com.welvinor.card.product.ProductCatalog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Purchases through the Play Store stand-in, as GameActivity starts them. */
public class PurchaseTest extends GameTestBase {
    /**
     * Counts consumePurchase calls across the whole test; each test instance starts it at 0.
     */
    private final AtomicInteger consumes = new AtomicInteger();

    /** Binds the Play Store's billing service through a counter of its consume calls. */
    @Before
    public void countConsumes() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The store's service is set up and bound once, and the wrapper below forwards each of the
        // four calls to it.
        IInAppBillingService store = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(PlayStoreBillingService.class).onBind(bind));
        // Registered for the same action and package the game binds with, so the game's
        // bindService gets the counting wrapper.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), new IInAppBillingService.Stub() {
                    public int isBillingSupported(int v, String p, String type) throws RemoteException {
                        return store.isBillingSupported(v, p, type);
                    }

                    public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) throws RemoteException {
                        return store.getBuyIntent(v, p, sku, type, payload);
                    }

                    public Bundle getPurchases(int v, String p, String type, String token) throws RemoteException {
                        return store.getPurchases(v, p, type, token);
                    }

                    public int consumePurchase(int v, String p, String token) throws RemoteException {
                        // Counted before forwarding, so a consume that then fails still counts.
                        consumes.incrementAndGet();
                        return store.consumePurchase(v, p, token);
                    }
                });
    }

    private static String reported(int row, int owned) {
        // One expected 4005 message for a catalog row, with owned as arg2 and that row's SKU as
        // extra; for example, row 3 owned gives arg1 3 and arg2 1.
        return "{\"what\":4005,\"arg1\":" + row + ",\"arg2\":" + owned + ",\"extra\":\"" + ProductCatalog.getSku(row) + "\"}";
    }

    private List<String> iap() {
        return unity("IapManager", "HandleMessage");
    }

    private boolean removeAds() {
        return app.getSharedPreferences("Solitaire", Context.MODE_PRIVATE).getBoolean("remove_ads", false);
    }

    private void started() throws Exception {
        startGame();
        // Startup reports one message per catalog row. Once they are all in, they are cleared, so
        // tests see only later messages.
        waitFor(() -> iap().size() >= ProductCatalog.count());
        UnityPlayer.messages.clear();
    }

    /** 4004 for that catalog row, then the Play Store's answer back through onActivityResult. */
    private void buy(int row) throws Exception {
        activity.sendMessage(4004, row, 0);
        idle(0);
        // Returns RESULT_OK with the store's last purchase data under the request code the buy was
        // launched with, as the Play Store would.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, PlayStoreBillingService.lastPurchaseResult());
        idle(0);
    }

    @Test
    public void startReportsEveryCatalogSkuAndOwnedRemoveAdsPack() throws Exception {
        PlayStoreBillingService.setOwned("com.remove_ads.pack");
        startGame();
        waitFor(() -> iap().size() >= ProductCatalog.count());
        for (int i = 0; i < ProductCatalog.count(); i++) {
            // Only row 2, the owned remove-ads pack, is reported with arg2 1.
            assertEquals(reported(i, i == 2 ? 1 : 0), iap().get(i));
        }
        assertEquals(ProductCatalog.count(), iap().size());
        // Owning the pack at start turns remove_ads on.
        assertTrue(removeAds());
    }

    @Test
    public void unpaidPurchaseCompletesNothing() throws Exception {
        started();
        buy(3);
        // Without allowNextPurchase the buy is unpaid: even a second later there is no report, no
        // purchase upload and no consume.
        idle(1000);
        assertTrue(iap().isEmpty());
        assertFalse(StatisticsManager.uploads.toString().contains("||j005||1||"));
        assertEquals(0, consumes.get());
    }

    @Test
    public void paidPurchasesReportOwnedConsumeCoinsOnceAndRemoveAdsByRow() throws Exception {
        started();
        PlayStoreBillingService.allowNextPurchase();
        buy(3);
        waitFor(() -> iap().contains(reported(3, 1)));
        assertEquals(List.of(reported(3, 1)), iap());
        // Row 3 is a coins SKU: it is reported owned, uploaded once, and leaves remove_ads off.
        assertTrue(StatisticsManager.uploads.toString().contains("||com.get_coins1||j005||1||"));
        assertFalse(removeAds());

        PlayStoreBillingService.allowNextPurchase();
        buy(1);
        waitFor(() -> iap().contains(reported(1, 1)));
        assertFalse(removeAds());

        PlayStoreBillingService.allowNextPurchase();
        buy(2);
        waitFor(() -> iap().contains(reported(2, 1)));
        // Only the row 2 buy turns remove_ads on. A single consume over three buys shows that only
        // the coins purchase was consumed.
        assertTrue(removeAds());
        assertEquals(1, consumes.get());
    }

    @Test
    public void withoutPlayStoreAppPurchaseShowsPayFailDialog() throws Exception {
        started();
        // With the Play Store package gone, the buy shows the pay-fail dialog and launches no
        // intent sender.
        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        activity.sendMessage(4004, 3, 0);
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pay_fail_dialog_content), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void withoutInventoryTheLocalStoreIsReportedAfterTenSeconds() throws Exception {
        try (FileOutputStream out = app.openFileOutput("900913.dat", 0)) {
            // Seeds the local store file, in Properties form, with the coins SKU as bought.
            out.write("com.get_coins1=true\n".getBytes());
        }
        // The billing service cannot be bound, so no inventory comes from the store.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        startGame();
        // Nothing is reported at 9 s. One more second reaches 10 s, and the local store is then
        // reported with row 3 owned.
        idle(9000);
        assertTrue(iap().isEmpty());
        idle(1000);
        assertEquals(ProductCatalog.count(), iap().size());
        for (int i = 0; i < ProductCatalog.count(); i++) {
            assertEquals(reported(i, i == 3 ? 1 : 0), iap().get(i));
        }
    }

    @Test
    public void subscriptionsAreUploaded() throws Exception {
        startGame();
        StatisticsManager.uploads.clear();
        // Message 4019 uploads one record per subscription SKU, three in all.
        activity.sendMessage(4019, 0, 0);
        idle(0);
        String uploads = StatisticsManager.uploads.toString();
        assertEquals(3, StatisticsManager.uploads.size());
        for (String sku : new String[] {"com.vip_1month", "com.vip_6month.new", "com.vip_12month.new1"}) {
            assertTrue(uploads.contains("||" + sku + "||f000||1||"));
        }
    }
}
