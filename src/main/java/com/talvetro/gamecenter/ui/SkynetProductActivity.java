/*
 * Lists each item from PaymentAPI.getItems() as a button labelled with its name and price, and
 * hands the tapped product's id to purchaseProduct.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;

/** The synced products, each with its price; tapping one buys it. */
public class SkynetProductActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        final PaymentAPI payment = PaymentAPI.getInstance(this);
        LinearLayout layout = SkynetAboutActivity.column(this);
        for (Item item : payment.getItems()) {
            // Copied into a final local so each button's listener keeps its own product id.
            final String id = item.product.id;
            // The label is the name, two spaces, then the price: name "Gold" and price 2.5 give
            // "Gold  2.5".
            SkynetAboutActivity.button(layout, item.product.name + "  " + item.product.price, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    payment.purchaseProduct(SkynetProductActivity.this, id);
                }
            });
        }
        SkynetAboutActivity.show(this, layout);
    }
}
