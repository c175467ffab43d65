/*
 * Stand-in for Play billing's in-app billing service. It answers unpaid: getPurchases lists only
 * the products a test's own call set as owned (none otherwise), and a buy request purchases
 * nothing; purchaseResult is what the store hands back to the app for a buy request.
 */
package stubs;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class BillingStandIn extends IInAppBillingService.Stub {

    private final Application application;
    private final Set<String> owned = new HashSet<>();

    /** Hands this service's binder to the app's bind intent, as the store app does on a device. */
    public BillingStandIn(Application application) {
        this.application = application;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), this);
    }

    /** For tests only: the product counts as bought. */
    public void setOwned(String productID) {
        owned.add(productID);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        bundle.putString("INAPP_CONTINUATION_TOKEN", null);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The result data of a buy request: 0 with the purchase for an owned product, else 1 (cancelled). */
    public Intent purchaseResult(String productID) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", owned.contains(productID) ? 0 : 1);
        if (owned.contains(productID)) {
            data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productID + "\",\"purchaseState\":0}");
        }
        return data;
    }
}
