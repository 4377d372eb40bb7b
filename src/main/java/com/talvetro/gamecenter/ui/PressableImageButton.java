/*
 * Builds a two-state background from the given drawables.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

/** An image button whose background shows the pressed drawable while pressed. */
public class PressableImageButton extends ImageButton {
    public PressableImageButton(Context context, Drawable normal, Drawable pressed) {
        super(context);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // Must follow the pressed state: StateListDrawable picks the first matching set, and this
        // empty set matches every state.
        states.addState(new int[0], normal);
        setBackground(states);
    }
}
