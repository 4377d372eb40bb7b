/*
 * Builds a single-column dialog with SkynetAboutActivity's static helpers, holding the
 * CHARGE_MESSAGE text and a CHARGE button, both taken from DGCInternal's resource texts.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetro.gc.DGCInternal;

/** Offers to top up the account; the button opens the charge page for the product. */
public class ChargeDialog extends Dialog {
    public ChargeDialog(Activity activity, String callbackID, final String productID, final String extraInfo) {
        super(activity);
        final DGCInternal api = DGCInternal.getInstance();
        LinearLayout layout = SkynetAboutActivity.column(activity);
        SkynetAboutActivity.text(layout, api.getResourceText("CHARGE_MESSAGE"));
        SkynetAboutActivity.button(layout, api.getResourceText("CHARGE"), new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Asks DGCInternal to open the charge info for this product and extra info first,
                // then closes the dialog.
                api.openChargeInfo(extraInfo, productID);
                dismiss();
            }
        });
        setContentView(layout);
    }
}
