/*
 * Drives a cold start under Robolectric. It builds LaunchActivity from a launcher intent, runs the
 * main looper long enough for the splash to start its next screen, and builds that screen. Then it
 * walks the screen's view tree, printing visible texts, and draws the decor view into a PNG.
 */
package com.aldaza.teacheredition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaza.teacheredition.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: boots TEApp and LaunchActivity as the launcher
 * would, opens the screen the splash hands on to, prints its visible texts and writes its
 * screenshot to target/screen.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // firstScreen returns with its looper already idled, so views filled by posted work are in
        // place before they are read.
        Activity screen = firstScreen();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + "\n" + texts);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Launches LaunchActivity from the launcher and opens the activity it starts after its splash. */
    public static Activity firstScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // The main looper's clock is moved on 1.5 s so that work the splash posts with a delay up
        // to that long runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // This is null if the splash started nothing within that time, and the next line then
        // fails.
        Intent next = shadowOf(launch).getNextStartedActivity();
        // The started intent names its class only as a string, so it is loaded and checked to be
        // an Activity before building it.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // This runs whatever the new screen posted during setup, such as list bindings, before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so the subtree is skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Only an empty EditText falls back to its hint, in brackets, so an empty search box
            // prints "[hint text]", or "[null]" with no hint. Any other empty TextView gives empty
            // text, and the next check drops it.
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText)
                    ? textView.getText() : "[" + textView.getHint() + "]";
            if (text != null && text.length() > 0) {
                texts.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first walk in child order, so the texts print roughly in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
