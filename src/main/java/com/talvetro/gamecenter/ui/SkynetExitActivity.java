/*
 * Shows an exit question with Exit and Cancel buttons and reports the choice to the exit callback
 * held by DGCInternal.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetro.gc.DGCInternal;

/** Asks whether to leave the game; the answer goes to the ExitCallback given to showExitPage. */
public class SkynetExitActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        final DGCInternal api = DGCInternal.getInstance();
        LinearLayout layout = SkynetAboutActivity.column(this);
        SkynetAboutActivity.text(layout, api.getResourceText("EXIT_MESSAGE"));
        SkynetAboutActivity.button(layout, api.getResourceText("EXIT"), new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                // The screen is closed first, then onConfirmExit is called.
                api.getExitCallback().onConfirmExit();
            }
        });
        SkynetAboutActivity.button(layout, api.getResourceText("CANCEL"), new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel shares the back-key path, so both report onCancelExit the same way.
                onBackPressed();
            }
        });
        SkynetAboutActivity.show(this, layout);
    }

    /**
     * Closes the screen itself instead of using the default handling, then calls onCancelExit.
     */
    @Override public void onBackPressed() {
        finish();
        DGCInternal.getInstance().getExitCallback().onCancelExit();
    }
}
