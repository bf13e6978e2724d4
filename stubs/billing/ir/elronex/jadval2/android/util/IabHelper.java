/*
 * Stand-in for the market's in-app billing client. The real client talks to the market's
 * billing service, which is not rebuilt here: this one answers at once, as the service would
 * for a user who does not pay. Only a test marks a product paid, by putting it in paidSkus:
 * nothing here or in the game writes that set.
 */
package ir.elronex.jadval2.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> paidSkus = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (Market.isInstalled())
            listener.onIabSetupFinished(new IabResult(RESULT_OK));
        else
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE));
    }

    /**
     * Answers at once: a purchase of the product when a test marked it paid (the mark is used up),
     * else a cancelled flow with no purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (paidSkus.remove(sku))
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK), new Purchase(sku));
        else
            listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(RESULT_OK));
    }

    /**
     * Purchase flows answer without starting the market's activity, so no result is theirs.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
