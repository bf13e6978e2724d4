/*
 * Android activity that creates MyGame, with itself as the BuyInterface and an Ad built on this
 * Context. buyItem maps an item number to a SKU, builds a new IabHelper and starts the purchase
 * flow once setup succeeds. The result comes back through onActivityResult, then
 * handleActivityResult, then mPurchaseFinishedListener. The premium SKU marks the game as premium;
 * the other SKUs are consumed first and only then add score. A null iabHelper makes every callback
 * return early.
 */
package ir.elronex.jadval2.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import ir.elronex.jadval2.BuyInterface;
import ir.elronex.jadval2.MyGame;
import ir.elronex.jadval2.android.util.IabHelper;
import ir.elronex.jadval2.android.util.IabResult;
import ir.elronex.jadval2.android.util.Market;
import ir.elronex.jadval2.android.util.Purchase;

public class AndroidLauncher extends AndroidApplication implements BuyInterface {
    // The helper object
    private IabHelper iabHelper;
    // request code for the purchase flow
    private static final int RC_REQUEST = 20003;
    /**
     * The premium SKU is never consumed; the three plan SKUs are consumed after purchase.
     */
    private static final String SKU_PLAN_PREM = "jadval2_planPrem";
    private static final String SKU_PLAN1 = "jadval2_plan1";
    private static final String SKU_PLAN2 = "jadval2_plan2";
    private static final String SKU_PLAN3 = "jadval2_plan3";
    /**
     * Score added once a plan's consumption succeeds; for example, plan 2 adds 120.
     */
    private static final int PLAN1_UP_SCORE = 50;
    private static final int PLAN2_UP_SCORE = 120;
    private static final int PLAN3_UP_SCORE = 300;
    private MyGame game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        game = new MyGame(this, new Ad(this));
        initialize(game, config);
    }

    @Override
    public void buyItem(int item) {
        // Items 1 to 3 pick a plan and 4 picks premium; any other value throws an Error before any
        // billing starts.
        final String plan;
        if(item == 1)
            plan = SKU_PLAN1;
        else if(item == 2)
            plan = SKU_PLAN2;
        else if(item == 3)
            plan = SKU_PLAN3;
        else if(item == 4)
            plan = SKU_PLAN_PREM;
        else
            throw new Error("Buying item should be between 1 and 4");

        // Each purchase makes a new helper and replaces the field, which the listeners read when
        // they run.
        iabHelper = new IabHelper(this, Market.getPublicKey());
        iabHelper.enableDebugLogging(true);
        try {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // A failed setup ends the purchase with no message; the null check covers the
                    // field having been cleared by the catch below.
                    if (result.isFailure() || iabHelper == null) {
                        return;
                    }

                    // Connected to Market, start the purchase
                    iabHelper.launchPurchaseFlow(AndroidLauncher.this, plan, RC_REQUEST,
                            mPurchaseFinishedListener, "");
                }
            });
        } catch (Exception e) {
            // Shows a short toast that includes Market.getTitle() and clears the helper, so later
            // callbacks and onActivityResult return at once.
            e.printStackTrace();
            Toast.makeText(AndroidLauncher.this,
                    "خطا در برقراری ارتباط با «" + Market.getTitle() + "»!", Toast.LENGTH_SHORT).show();
            iabHelper = null;
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // If the helper has been cleared, the purchase result is ignored.
            if (iabHelper == null) return;

            if (result.isSuccess()) {
                if (!verifyDeveloperPayload(purchase)) {
                    return;
                }
                if(purchase.getSku().equals(SKU_PLAN_PREM)) {
                    game.setAsPremium();
                } else {
                    // Score is added only in mConsumeFinishedListener, after consumption finishes.
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        }
    };

    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (iabHelper == null)
                return;
            if (result.isSuccess()) {
                // An unknown SKU leaves 0, so addScore only rewrites the current score unchanged.
                int score = 0;
                if (purchase.getSku().equals(SKU_PLAN1))
                    score = PLAN1_UP_SCORE;
                else if (purchase.getSku().equals(SKU_PLAN2))
                    score = PLAN2_UP_SCORE;
                else if (purchase.getSku().equals(SKU_PLAN3))
                    score = PLAN3_UP_SCORE;
                // addScore saves the new score and refreshes the GameScreen if it is showing.
                game.addScore(score);
            } else {
                Toast.makeText(AndroidLauncher.this, "خطا در ثبت خرید!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no helper, the method returns without passing the result to super.
        if (iabHelper == null) return;

        // handleActivityResult returns true when it has handled the result of the purchase flow
        // started with RC_REQUEST.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by in-app billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
