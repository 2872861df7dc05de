package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.peldevio.android.fragments.FontConfigFragment;
import com.peldevio.android.fragments.ThemeConfigFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseDialogTest {
    private static final String PRODUCT = "com.peldevio.android.pro";

    private static String purchase(String token) {
        // Builds purchase JSON with just these four fields; for example purchase("bought") gives
        // productId PRODUCT and purchaseToken "bought", the token assertProForEveryone then
        // expects to find stored.
        return "{\"orderId\":\"GPA.1\",\"productId\":\"" + PRODUCT + "\",\"purchaseTime\":1,\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * Set by openDialog, so a test may use it only after calling that.
     */
    private WidgetConfigActivity activity;

    /** As the user: opens the settings and taps the theme tab's unlock button. */
    private PurchaseDialog openDialog() {
        activity = Host.configureWidget(Host.placeWidget()).get();
        Host.page(activity, ThemeConfigFragment.class).getView().findViewById(R.id.ThemeUnlockButton).performClick();
        // Runs the queued main-looper work so the dialog fragment is added before it is looked up
        // by tag; otherwise findFragmentByTag gives null and the first text() call would throw.
        Host.idle();
        return (PurchaseDialog) activity.getSupportFragmentManager().findFragmentByTag("purchase pro");
    }

    private static String text(PurchaseDialog dialog, int id) {
        // Assumes the view with that id inside the dialog's own view is a TextView.
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheListingAndAPurchaseAnsweredUnpaidShowsTheError() {
        Host.bindBilling();
        PurchaseDialog dialog = openDialog();
        assertEquals("Unlocks every clock setting and removes the ads.", text(dialog, R.id.purchaseDescription));
        assertEquals("€1.99", text(dialog, R.id.purchasePriceText));

        dialog.getView().findViewById(R.id.purchaseButton).performClick();
        Host.idle();
        assertEquals("Purchase failed (error 101) ", text(dialog, R.id.transactionDetails));
        assertFalse(Host.prefs().getBoolean(AppConstants.PREFERENCE_HAS_PURCHASED_PRO, false));
    }

    @Test
    public void aResultDeliveredToTheActivityReachesTheDialog() {
        Host.bindBilling();
        PurchaseDialog dialog = openDialog();
        // Hands a result straight to the activity rather than through the dialog; the
        // RESPONSE_CODE extra of 1 is what must appear as "error 1" in the dialog's text.
        activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Purchase failed (error 1) ", text(dialog, R.id.transactionDetails));
    }

    /**
     * Buying and restoring must both leave the same four traces: the Pro flag and token in
     * preferences, and the HasUpgraded and PurchaseToken entries of the data item read back at
     * WEAR_UPGRADE_PATH.
     */
    private static void assertProForEveryone(String token) {
        assertTrue(Host.prefs().getBoolean(AppConstants.PREFERENCE_HAS_PURCHASED_PRO, false));
        assertEquals(token, Host.prefs().getString(AppConstants.PREFERENCE_PURCHASED_PRO_TOKEN, null));
        PutDataRequest toWatch = Wearable.DataApi.getDataItem(AppConstants.WEAR_UPGRADE_PATH);
        assertTrue(toWatch.getDataMap().getBoolean("HasUpgraded"));
        assertEquals(token, toWatch.getDataMap().getString("PurchaseToken"));
    }

    @Test
    public void aPurchaseUnlocksEveryOpenTabAndTellsTheWatch() throws Exception {
        Host.bindBilling();
        PurchaseDialog dialog = openDialog();

        // Past the licence check, which only the Play Store's signed answer passes
        dialog.onProductPurchased(PRODUCT, new TransactionDetails(new PurchaseInfo(purchase("bought"), "signature")));

        assertProForEveryone("bought");
        // Besides disabling the buy button, the locked views on both the theme and the font tab
        // must be hidden, so every open page is updated, not only the one that opened the dialog.
        assertFalse(dialog.getView().findViewById(R.id.purchaseButton).isEnabled());
        assertEquals(View.GONE, Host.page(activity, ThemeConfigFragment.class).getView().findViewById(R.id.ThemeLockedText).getVisibility());
        assertEquals(View.GONE, Host.page(activity, FontConfigFragment.class).getView().findViewById(R.id.FontProBlock).getVisibility());
    }

    @Test
    public void aRestoredPurchaseIsStoredAndTellsTheWatch() {
        // A store that owns the purchase: set up by the test alone
        Host.bindBilling(new InAppBillingServiceStandIn() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Starts from the base answer, RESPONSE_CODE OK and three empty lists, and
                // replaces the lists only for in-app queries; the three lists are parallel, one
                // entry each for the same purchase.
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                if ("inapp".equals(type)) {
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList(PRODUCT)));
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase("restored"))));
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("signature")));
                }
                return owned;
            }
        });
        // No button is pressed: opening the dialog alone must find the owned purchase and store
        // it.
        PurchaseDialog dialog = openDialog();

        assertProForEveryone("restored");
        assertEquals("Your Pro upgrade has been restored.", text(dialog, R.id.transactionDetails));
        assertFalse(dialog.getView().findViewById(R.id.purchaseButton).isEnabled());
    }

    @Test
    public void onceBoughtThePurchaseButtonIsOff() {
        Host.bindBilling();
        // commit writes synchronously, so the flag is already stored when the dialog opens and
        // reads it.
        Host.prefs().edit().putBoolean(AppConstants.PREFERENCE_HAS_PURCHASED_PRO, true).commit();
        PurchaseDialog dialog = openDialog();
        assertFalse(dialog.getView().findViewById(R.id.purchaseButton).isEnabled());
        assertEquals("You already own the Pro upgrade. Thank you!", text(dialog, R.id.transactionDetails));
    }
}
