/*
 * Singleton holding the synced item list and an optional PaymentDelegate. syncProducts fetches
 * products/list and swaps in a new list only when every entry parses, then reports the products to
 * the delegate; purchaseProduct looks the identifier up in that list before opening DGCInternal's
 * purchase screen. Spending limits come straight from DGCInternal's remaining daily and monthly
 * amounts.
 */
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.content.Context;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Products synced from the server and the purchase entry point. */
public final class PaymentAPI {
    private static PaymentAPI instance;
    private PaymentDelegate delegate;
    /**
     * Empty until a sync succeeds, so findItem returns null until then; syncProducts replaces the
     * list rather than changing it.
     */
    private List<Item> items = new ArrayList<Item>();

    private PaymentAPI() {
    }

    public static synchronized PaymentAPI getInstance(Context context) {
        if (instance == null)
            instance = new PaymentAPI();
        return instance;
    }

    public void setDelegate(PaymentDelegate delegate) {
        this.delegate = delegate;
    }

    public PaymentDelegate getDelegate() {
        return delegate;
    }

    public List<Item> getItems() {
        return items;
    }

    public void syncProducts() {
        RequestManager.request("GET", "products/list", null, 256, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                List<Item> synced = new ArrayList<Item>();
                List<PayableProduct> products = new ArrayList<PayableProduct>();
                try {
                    // The result's text must be a JSON object with a "products" array; each
                    // element becomes an Item and, from its product, a PayableProduct.
                    JSONArray array = new JSONObject(String.valueOf(result)).getJSONArray("products");
                    for (int i = 0; i < array.length(); i++) {
                        Item item = Property.fromJson(array.getJSONObject(i), Item.class);
                        synced.add(item);
                        // An element without a product makes this constructor throw, which the
                        // catch turns into a failure of the whole sync.
                        products.add(new PayableProduct(item.product));
                    }
                } catch (Exception e) {
                    // Failures go through this listener's own onFailed, so the delegate hears
                    // onProductsSyncFailed and the previous item list stays in place.
                    onFailed(Transmitter.PARSE_ERROR);
                    return;
                }
                items = synced;
                if (delegate != null)
                    delegate.onProductsSynced(products);
            }

            @Override public void onFailed(ServerError error) {
                if (delegate != null)
                    delegate.onProductsSyncFailed(new PaymentError(DGCInternal.getInstance().getErrorMessage(error)));
            }
        });
    }

    /** 2 = daily limit reached, 3 = monthly limit reached, 0 = payments possible. */
    public int getPaymentStatus() {
        if (DGCInternal.getInstance().getRemainingDaily() == 0)
            return 2;
        if (DGCInternal.getInstance().getRemainingMonthly() == 0)
            return 3;
        return 0;
    }

    public float getDailyBalance() {
        return DGCInternal.getInstance().getRemainingDaily();
    }

    public float getMonthlyBalance() {
        return DGCInternal.getInstance().getRemainingMonthly();
    }

    public Item findItem(String identifier) {
        // Linear search by product id; items lacking a product or id are skipped, and the first
        // match wins if ids repeat.
        for (Item item : items)
            if (item.product != null && item.product.id != null && item.product.id.equals(identifier))
                return item;
        return null;
    }

    public void purchaseProduct(Activity activity, String identifier) {
        DGCInternal api = DGCInternal.getInstance();
        // An unknown identifier is reported at once through onProductPurchaseFailed with a
        // PayableProduct holding only that identifier, or dropped if no delegate is set.
        if (findItem(identifier) != null)
            api.openPurchaseActivity(identifier, "", null);
        else if (delegate != null)
            delegate.onProductPurchaseFailed(new PayableProduct(identifier), new PaymentError(api.getResourceText("PRODUCT_NOT_FOUND")));
    }

    /** Offline items: none, as no Charge.xml ships (getChargeXml() is null). */
    public List<Item> nativeItems(Context context) {
        return new ArrayList<Item>();
    }
}
