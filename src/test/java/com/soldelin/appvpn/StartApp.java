/*
 * Builds MainActivity, waits until RealmHelper holds at least one server, then lays the window out
 * at 480 by 800 pixels, renders it to a PNG and prints its visible view tree, followed by any
 * dialog still showing. NATIVE graphics mode is what makes drawing produce real pixels.
 */
package com.soldelin.appvpn;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.appvpn.Realm.RealmHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not one of the tests: opens MainActivity with Robolectric as the
 * host, lets it scan the API stand-in, prints what the screen shows (and a dialog showing at start)
 * and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        new Host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until the server list is non-empty, so the screen is captured after the scan has
        // filled it.
        Host.waitFor(() -> !RealmHelper.getServers().isEmpty());
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480x800; without measure and layout the view has
        // zero size and draws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file lands under target in the working directory;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog showing:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("Drawn to target/screen.png");
    }

    /**
     * Depth-first walk printing one line per shown view, indented two more spaces per level; the
     * early return skips a hidden view together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Only positive ids with a resource package get an entry name; views without an id (NO_ID
        // is -1) print their class name alone.
        if (view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()) != null) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        // TextView also covers subclasses such as buttons, which print their text rather than
        // being marked as images.
        if (view instanceof TextView) {
            line += ": \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line += " (image)";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
