/*
 * Renders the login dialog that the start shows and reports it. The view tree is walked and
 * printed first. The tree is then measured and laid out at the configured 800x480 landscape size
 * and drawn into a bitmap that is saved as a PNG. Native graphics mode is what makes the drawing
 * produce real pixels.
 */
package com.solmera.fishtycoonLeDou;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (README): launches the game against the server stand-in, prints what the login
 * dialog shows and writes a picture of it to target/login-dialog.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame extends GameTest {
    @Test
    public void start() throws Exception {
        // The latest dialog at this point is the one the game start put up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("FishTycoon started against " + server.url() + "; the login dialog shows:");
        View root = dialog.getWindow().getDecorView();
        print(root);
        // Exact 800 by 480 specs match the bitmap size, so the decor view fills the picture
        // without scaling.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or the stream throws; PNG is lossless, so the quality
        // value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/login-dialog.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the dialog: target/login-dialog.png");
    }

    /**
     * Prints only visible views and recurses depth-first through groups, so a hidden group hides
     * its whole subtree. TextViews, including EditText and Button subclasses, print their text and
     * hint; ImageViews with a click listener print their id in hex, which is how the form's
     * clickable images can be located.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + " text='" + text.getText()
                    + "' hint='" + text.getHint() + "'");
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println("  button id=0x" + Integer.toHexString(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
