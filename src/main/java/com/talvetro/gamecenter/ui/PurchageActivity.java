/*
 * Builds a purchase screen from intent extras and orders the product from the server when a
 * payment channel is tapped. onCreate resolves the Item, fills product, price and extraInfo, and
 * adds one image button per channel. order() reads those fields to build the request. A paid
 * answer reports onProductPurchased to the PaymentAPI delegate and closes the screen. A missing
 * product, a server or parse error, an unpaid answer or the back key goes through failed(), which
 * reports onProductPurchaseFailed and closes the screen.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetro.gamecenter.bean.PayChannel;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;
import com.talvetro.lib.internal.Transmitter;

import java.util.HashMap;

import org.json.JSONObject;

/** Shows a product and its payment channels; a channel orders it from the server's billing. */
public class PurchageActivity extends Activity {
    /**
     * Set in both paths of onCreate, including the missing-item path, so failed() has a product to
     * report even then.
     */
    PayableProduct product;
    double price;
    String extraInfo;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        DGCInternal api = DGCInternal.getInstance();
        Intent intent = getIntent();
        // 1: a synced product, 2: a custom product passed along
        int type = intent.getIntExtra("product_type", 1);
        // Any type other than 2 is looked up by its identifier among the synced items; a null
        // result from either branch ends the screen at once.
        Item item = type == 2 ? (Item) intent.getSerializableExtra("item")
                : PaymentAPI.getInstance(this).findItem(intent.getStringExtra("identifier"));
        extraInfo = intent.getStringExtra("extraInfo");
        if (item == null) {
            product = new PayableProduct(intent.getStringExtra("identifier"));
            failed(api.getResourceText("PRODUCT_NOT_FOUND"));
            return;
        }
        product = new PayableProduct(item.product);
        // Unit price times quantity, with quantity 1 when the extra is absent: a price of 2.5 and
        // a quantity of 3 give 7.5, which order() sends as the string "7.5".
        price = product.price * intent.getIntExtra("quantity", 1);
        LinearLayout layout = SkynetAboutActivity.column(this);
        SkynetAboutActivity.text(layout, product.name).setTextSize(20);
        SkynetAboutActivity.text(layout, product.description);
        SkynetAboutActivity.text(layout, api.getResourceText("PRICE") + ": " + price);
        // One button per channel returned for this item and type; the final loop variable is
        // captured so each button orders with its own channel.
        for (final PayChannel channel : api.getPaymentButtons(item, type, false)) {
            PressableImageButton button = new PressableImageButton(this, api.loadDrawable(channel.normalImage), api.loadDrawable(channel.pressedImage));
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    order(channel);
                }
            });
            layout.addView(button);
        }
        SkynetAboutActivity.show(this, layout);
    }

    void order(final PayChannel channel) {
        final DGCInternal api = DGCInternal.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("product_id", product.identifier);
        params.put("channel", channel.id);
        params.put("price", String.valueOf(price));
        // A missing extraInfo goes to the server as an empty string rather than being left out.
        params.put("extra_info", extraInfo == null ? "" : extraInfo);
        RequestManager.request("POST", "orders/create", params, 4353, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                JSONObject answer;
                // An answer that is not valid JSON becomes the library's parse error and is
                // handled like any server failure.
                try {
                    answer = new JSONObject(String.valueOf(result));
                } catch (Exception e) {
                    onFailed(Transmitter.PARSE_ERROR);
                    return;
                }
                // A missing or false "paid" flag counts as a failed purchase, and the server's
                // message, empty if absent, goes to the delegate.
                if (!answer.optBoolean("paid")) {
                    failed(answer.optString("message"));
                    return;
                }
                // The payment is recorded with the channel id as a number and the total price
                // before the delegate hears of the purchase.
                api.recordPayment(Integer.parseInt(channel.id), price);
                PaymentDelegate delegate = PaymentAPI.getInstance(PurchageActivity.this).getDelegate();
                if (delegate != null)
                    delegate.onProductPurchased(product);
                finish();
            }

            @Override public void onFailed(ServerError error) {
                failed(api.getErrorMessage(error));
            }
        });
    }

    /**
     * Shared end of every unsuccessful path: the delegate, if one is set, gets the message wrapped
     * in a PaymentError, and the screen closes either way.
     */
    void failed(String message) {
        PaymentDelegate delegate = PaymentAPI.getInstance(this).getDelegate();
        if (delegate != null)
            delegate.onProductPurchaseFailed(product, new PaymentError(message));
        finish();
    }

    /**
     * Back counts as a cancelled purchase; finish() inside failed() closes the screen, so the
     * default back handling is not called.
     */
    @Override public void onBackPressed() {
        failed(DGCInternal.getInstance().getResourceText("PAY_CANCELLED"));
    }
}
