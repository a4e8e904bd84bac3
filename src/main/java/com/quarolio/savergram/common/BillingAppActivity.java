/*
 * Shows three subscription buttons and the stored order id, and runs purchases through a
 * BillingProcessor built in onCreate with keys read from MainActivity. Each button checks that the
 * in-app billing service is available before asking the processor to start the subscription flow
 * for its product id. Results come back through onActivityResult, which the processor must see
 * first. A successful purchase marks the user as VIP and stores the subscription's order id
 * through Utils. The processor is released in onDestroy.
 */
package com.quarolio.savergram.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quarolio.savergram.R;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class BillingAppActivity extends AppCompatActivity {

    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String SUBSCRIPTION_ID_1 = "instasaver_v1";
    private static final String SUBSCRIPTION_ID_2 = "instasaver_v2";
    private static final String SUBSCRIPTION_ID_3 = "instasaver_v3";

    private boolean readyToPurchase = false;

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String TAG = BillingAppActivity.class.getSimpleName();

    /**
     * Created once in onCreate and used by the click listeners, onActivityResult and the purchase
     * callback until onDestroy releases it.
     */
    BillingProcessor bp;

    Button bt_vip_1, bt_vip_2, bt_vip_3;
    TextView tv_order_id;

    /**
     * Holds this activity so the anonymous click listeners can pass it to subscribe, since inside
     * a listener this refers to the listener.
     */
    Activity currentActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        setContentView(R.layout.activity_billing);

        bt_vip_1 = findViewById(R.id.bt_vip_1);
        bt_vip_2 = findViewById(R.id.bt_vip_2);
        bt_vip_3 = findViewById(R.id.bt_vip_3);
        tv_order_id = findViewById(R.id.tv_order_id);

        // Shows the order id saved by an earlier purchase; onProductPurchased stores a new id
        // through Utils but does not update this view.
        tv_order_id.setText(Utils.getOrderID());

        // Only warns: setup continues and the processor is still created, and the click listeners
        // repeat this check and do nothing when the service is missing.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(
                    this,
                    "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                    Toast.LENGTH_LONG)
                    .show();
        }
        // The callbacks below run when the processor finishes setup, completes a purchase,
        // restores history or reports an error.
        bp =
                new BillingProcessor(
                        this,
                        MainActivity.getLicenseKey(),
                        MainActivity.getMerchantId(),
                        new BillingProcessor.IBillingHandler() {
                            @Override
                            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                                // VIP status is set before the order id lookup, so it stays set
                                // even when the lookup below finds no details.
                                Utils.setVIPMember(true);
                                try {
                                    // The order id is read from the processor's stored
                                    // subscription details for productId, not from the details
                                    // argument passed to this callback.
                                    Utils.setOrderID(bp.getSubscriptionTransactionDetails(productId).orderId);
                                } catch (NullPointerException e) {
                                    // no subscription details available, keep the previous order id
                                }
                            }

                            @Override
                            public void onPurchaseHistoryRestored() {
                                LogUtils.d(TAG, "onPurchaseHistoryRestored");
                            }

                            @Override
                            public void onBillingError(int errorCode, @Nullable Throwable error) {
                                // Errors are only logged, so the user sees no message and VIP
                                // status is left unchanged.
                                LogUtils.d(TAG, "onBillingError: " + Integer.toString(errorCode));
                            }

                            @Override
                            public void onBillingInitialized() {
                                readyToPurchase = true;
                                LogUtils.d(TAG, "onBillingInitialized");

                            }
                        });

        bt_vip_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the service the click does nothing; this button logs only after the
                // check passes, while buttons 2 and 3 log before it.
                if (!BillingProcessor.isIabServiceAvailable(getBaseContext())) {
                    return;
                }
                LogUtils.d(TAG, "Button 1 clicked");
                bp.subscribe(currentActivity, SUBSCRIPTION_ID_1);
            }
        });

        bt_vip_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "Button 2 clicked");
                if (!BillingProcessor.isIabServiceAvailable(getBaseContext())) {
                    return;
                }
                bp.subscribe(currentActivity, SUBSCRIPTION_ID_2);
            }
        });

        bt_vip_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "Button 3 clicked");
                if (!BillingProcessor.isIabServiceAvailable(getBaseContext())) {
                    return;
                }
                bp.subscribe(currentActivity, SUBSCRIPTION_ID_3);
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the first chance at every result, and only results it does not handle
        // fall through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the processor's connection to the billing service before the activity is torn
        // down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

}
