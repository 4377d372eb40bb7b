/*
 * Shows a text box and a Send button; send() posts the typed text as the content parameter and
 * reacts with a toast.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseListener;
import com.talvetro.lib.internal.ServerError;

import java.util.HashMap;

/** Sends the player's feedback text to the server. */
public class SkynetFeedbackActivity extends Activity {
    EditText input;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        DGCInternal api = DGCInternal.getInstance();
        LinearLayout layout = SkynetAboutActivity.column(this);
        SkynetAboutActivity.text(layout, api.getResourceText("FEEDBACK_TITLE"));
        input = new EditText(this);
        input.setMinLines(4);
        layout.addView(input);
        SkynetAboutActivity.button(layout, api.getResourceText("SEND"), new View.OnClickListener() {
            @Override public void onClick(View v) {
                send();
            }
        });
        SkynetAboutActivity.show(this, layout);
    }

    void send() {
        final DGCInternal api = DGCInternal.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The text is sent exactly as typed, and an empty box is sent too.
        params.put("content", input.getText().toString());
        // Each tap on Send starts its own request.
        RequestManager.request("POST", "feedback/create", params, 4353, -1, new ResponseListener() {
            @Override public void onSuccess(Object result) {
                // On success the player sees a confirmation and the screen closes.
                api.makeToast(api.getResourceText("FEEDBACK_SENT"));
                finish();
            }

            @Override public void onFailed(ServerError error) {
                // On failure the screen stays open with the text kept, so the player can send
                // again.
                api.makeToast(api.getErrorMessage(error));
            }
        });
    }
}
