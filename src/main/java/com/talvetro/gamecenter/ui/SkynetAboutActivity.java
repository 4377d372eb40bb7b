/*
 * Shows a page of text whose resource keys come from page(), and provides static layout helpers
 * that the other SDK screens use to build theirs. A screen starts with column(), adds views with
 * text() and button(), and ends with show().
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.util.DensityUtil;
import com.talvetro.gc.DGCInternal;

/** A text page: the title and content texts of page() and a close button. Also holds the screens' view helpers. */
public class SkynetAboutActivity extends Activity {
    /**
     * Subclasses override this key prefix; SkynetGuideActivity returns "GUIDE", so its keys become
     * GUIDE_TITLE and GUIDE_CONTENT.
     */
    String page() {
        return "ABOUT";
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        DGCInternal api = DGCInternal.getInstance();
        LinearLayout layout = column(this);
        text(layout, api.getResourceText(page() + "_TITLE")).setTextSize(20);
        text(layout, api.getResourceText(page() + "_CONTENT"));
        button(layout, api.getResourceText("CLOSE"), new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        show(this, layout);
    }

    static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp of padding to pixels: at density 2.0 this gives 32.
        int pad = (int) (16 * DensityUtil.getDensity(context));
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    /**
     * Returns the view so callers can style it, as with setTextSize(20).
     */
    static TextView text(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
        return view;
    }

    /**
     * A null listener leaves the button without an action; RatingDialog passes null and sets its
     * actions later.
     */
    static Button button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * The column goes into a ScrollView so long text stays reachable on small screens.
     */
    static void show(Activity activity, LinearLayout layout) {
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        activity.setContentView(scroll);
    }
}
