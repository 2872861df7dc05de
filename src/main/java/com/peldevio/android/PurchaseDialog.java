/*
 * Shows an upgrade dialog that sells one in-app product through BillingProcessor, records the
 * purchase in shared preferences and pushes it to a connected wearable. onCreate starts billing
 * and a Wearable GoogleApiClient. Billing then calls onBillingInitialized, which fills the listing
 * text and keeps title, currency and price for later analytics. The purchase flow returns through
 * onActivityResult, which hands the result to BillingProcessor so it can report success or an
 * error. The Has_Purchased_Pro flag in MY_PREFERENCES is read by onViewCreated to disable the
 * button and written by the purchase and restore callbacks, and wear sync runs only while
 * isConnectedToWear is set by the GoogleApiClient callbacks.
 */
package com.peldevio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

/**
 * Acts as its own billing handler and GoogleApiClient listener, so the billing and connection
 * callbacks below run on this fragment and update its views directly.
 */
public class PurchaseDialog extends DialogFragment implements BillingProcessor.IBillingHandler, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final static String IN_APP_BILLING_KEY = PurchaseDialog.TESTING ? "" : "YOUR_LICENSE_KEY";
    private static String PRODUCT_ID = PurchaseDialog.TESTING ? "android.test.purchased" : "com.peldevio.android.pro";
    private final static String MERCHANT_ID = "YOUR_MERCHANT_ID";

    private static boolean TESTING = false; //Change this to true to test purchase functionality for free.
    BillingProcessor billingProcessor;
    /**
     * Listing data copied from SkuDetails in onBillingInitialized; onProductPurchased reads these
     * for the purchase analytics event.
     */
    String title, description, priceText, currency;
    Double priceValue;
    View dialogView;
    TextView purchaseTitle, purchaseDescription, transactionDetailsText, purchasePrice;
    Button purchaseButton,resetButton;
    GoogleApiClient googleApiClient;

    /**
     * Set by onConnected and cleared on suspension or failure; the purchase and restore callbacks
     * send the unlock data item only while it is true.
     */
    boolean isConnectedToWear = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logCustom(new CustomEvent("Viewed upgrade popup"));
        // Passing this as the handler routes initialization, purchase, restore and error callbacks
        // to the methods below.
        billingProcessor = new BillingProcessor(getContext(), IN_APP_BILLING_KEY,MERCHANT_ID, this);
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        // Connection is asynchronous; until onConnected runs, isConnectedToWear stays false and no
        // unlock is sent to the watch.
        googleApiClient.connect();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.payment_dialog, container, false);
        this.dialogView = dialogView;
        super.onCreateView(inflater, container, savedInstanceState);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogView = view;
        this.transactionDetailsText = view.findViewById(R.id.transactionDetails);
        this.resetButton = view.findViewById(R.id.resetPaymentButton);
        this.purchaseButton = view.findViewById(R.id.purchaseButton);
        this.purchaseTitle = view.findViewById(R.id.purchaseTitle);
        this.purchaseDescription = view.findViewById(R.id.purchaseDescription);
        this.purchasePrice = view.findViewById(R.id.purchasePriceText);


        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the Play purchase flow from the host activity; the outcome comes back
                // through onActivityResult below.
                billingProcessor.purchase(getActivity(), PRODUCT_ID);
            }
        });


        // Reads the same flag that the purchase and restore callbacks write, so after a purchase
        // the button is disabled whenever the dialog is shown again.
        SharedPreferences preferences = getActivity().getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
        boolean hasUpgraded = preferences.getBoolean("Has_Purchased_Pro", false);
        if(hasUpgraded){
            purchaseButton.setEnabled(false);
            transactionDetailsText.setText(R.string.upgrade_already_purchased);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("Peldevio", "onProductPurchased");

        // Persists the unlock and its purchase token under the keys that onViewCreated and the
        // restore path use; apply writes in the background.
        SharedPreferences preferences = getActivity().getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Has_Purchased_Pro", true);
        editor.putString("Purchased_Pro_Token", details.purchaseToken);
        editor.apply();
        purchaseButton.setEnabled(false);

        Answers.getInstance().logCustom(new CustomEvent("Purchased upgrade"));
        // Uses currency, title and priceValue captured in onBillingInitialized, so this depends on
        // billing having initialized first.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putCurrency(Currency.getInstance(currency))
                .putItemId(PRODUCT_ID)
                .putItemName(title)
                .putItemPrice(BigDecimal.valueOf(priceValue))
                .putSuccess(true));
        dialogView.invalidate();

        if (isConnectedToWear) {

            // Uses the same path and keys as onPurchaseHistoryRestored. The current time makes
            // each put differ from the previous one, so the data item changes even when the token
            // and flag repeat.
            PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/com/peldevio/wear/unlocked");
            putDataMapReq.getDataMap().putString("PurchaseToken", details.purchaseToken);
            putDataMapReq.getDataMap().putBoolean("HasUpgraded", true);
            putDataMapReq.getDataMap().putLong("time",new Date().getTime());
            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
            Wearable.DataApi.putDataItem(googleApiClient,putDataReq);

        }
        // Reports back to the fragment set as this dialog's target, passing its request code with
        // the fixed result code 24 and an empty Intent.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 24, new Intent());
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("Peldevio", "onPurchaseHistoryRestored");

        // Checks the product against the restored purchase history; when it is not owned, nothing
        // is stored or shown.
        boolean isOwned = billingProcessor.isPurchased(PRODUCT_ID);
        if (isOwned) {
            TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(PRODUCT_ID);


            // Stores the same flag and token as a fresh purchase, but sends no analytics and does
            // not notify the target fragment.
            SharedPreferences preferences = getActivity().getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Has_Purchased_Pro", true);
            transactionDetailsText.setText(details.toString());
            editor.putString("Purchased_Pro_Token", details.purchaseToken);
            editor.apply();
            if (isConnectedToWear) {

                PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/com/peldevio/wear/unlocked");
                putDataMapReq.getDataMap().putString("PurchaseToken", details.purchaseToken);
                putDataMapReq.getDataMap().putBoolean("HasUpgraded", true);
                putDataMapReq.getDataMap().putLong("time",new Date().getTime());
                PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                Wearable.DataApi.putDataItem(googleApiClient,putDataReq);

            }
            purchaseButton.setEnabled(false);
            transactionDetailsText.setText(R.string.upgrade_puchase_restored);



        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("Peldevio", "onBillingError");

        // Fills the purchase_error format with the numeric code and the error's localized message,
        // or an empty string when no Throwable is given.
        transactionDetailsText.setText(String.format(getContext().getString(R.string.purchase_error), errorCode, error == null ? "" : error.getLocalizedMessage()));
    }

    @Override
    public void onBillingInitialized() {
        Log.d("Peldevio", "onBillingInitialized");

        // Fetched here because this callback marks billing as ready. The cached fields feed the
        // analytics in onProductPurchased.
        SkuDetails details = billingProcessor.getPurchaseListingDetails(PRODUCT_ID);
        this.title = details.title;
        this.description = details.description;
        this.priceText = details.priceText;
        this.currency = details.currency;
        this.priceValue = details.priceValue;
        purchaseDescription.setText(description);
        purchasePrice.setText(priceText);
    }



    @Override
    public void onDestroyView() {
        if (billingProcessor != null) {
            // Releases the billing connection together with the view.
            billingProcessor.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onConnected(Bundle bundle) {
        isConnectedToWear = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Peldevio", "onConnectionSuspended: " + i);
        isConnectedToWear = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Peldevio", "onConnectionFailed: " + connectionResult);
        isConnectedToWear = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingProcessor gets the result first and handles it when it belongs to its purchase
        // request; any other result falls through to the fragment's default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

}
