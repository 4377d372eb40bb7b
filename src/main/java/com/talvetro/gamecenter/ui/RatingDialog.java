/*
 * Builds a dialog with a message and two buttons whose click actions are attached later through
 * the two setters.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvetro.gc.DGCInternal;

/** Asks the player to rate the game; the two actions are set by the caller. */
public class RatingDialog extends Dialog {
    final Button positive;
    final Button negative;

    public RatingDialog(Activity activity) {
        super(activity);
        DGCInternal api = DGCInternal.getInstance();
        LinearLayout layout = SkynetAboutActivity.column(activity);
        SkynetAboutActivity.text(layout, api.getResourceText("RATING_MESSAGE"));
        // Both buttons start with no listener, so a tap does nothing until a setter is called; the
        // dialog never dismisses itself, which is left to the listener.
        positive = SkynetAboutActivity.button(layout, api.getResourceText("RATE"), null);
        negative = SkynetAboutActivity.button(layout, api.getResourceText("CANCEL"), null);
        setContentView(layout);
    }

    public void setPositiveAction(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeAction(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
